/*
 * Browses and manages one Google Drive account inside the shared cloud file-list screen. onCreate
 * builds the OAuth credential. reloadContent2 then runs connectDrive, which checks Play services,
 * an account and the network before building the Drive client and loading the quota and root items
 * on a background thread. listFiles presents a virtual root of My Drive, shared, starred and bin
 * folders with fixed ids, or else runs a parent query. rootFolder and currentFolder, which the
 * helper task classes share, decide which actions apply. Menu actions become EntryTask or BaseTask
 * jobs that call the Drive API off the UI thread and post results back through messenger.
 */
package app.drive;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.common.Action;
import app.common.BaseTask;
import app.common.ChooserSession;
import app.common.CountingInputStream;
import app.common.Repository;
import app.common.TaskListener;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;
import com.torvazo.common.beans.Search;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.R;

import app.analyzer.TaskRegistry;
import app.archive2.FileUploadTask;
import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.explorer.DriveFileEntry;
import app.explorer.FileEntry;
import app.explorer.FileRef;
import app.explorer.PickerOptions;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.files2.ImageUtils;
import app.files2.LocalNetwork;
import app.files2.Reflection;
import app.files2.SearchDialog;
import app.files2.StorageFile;
import app.model.ExplorerException;
import app.model.LibraryType;
import app.model.SourceFactory;
import app.model.StorageType;
import pub.devrel.easypermissions.EasyPermissions;
import app.storage.EntryTask;
import app.storage.UploadTask;
import drive.share.DriveShareHelper;
import drive.share.UploadContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Entries built with this fragment get it as their DriveFileEntry.DriveAccess. It also receives
 * the EasyPermissions callbacks for the accounts permission.
 */
public class DriveExplorerFragment extends CloudFileListFragment
 implements EasyPermissions.PermissionCallbacks, DriveFileEntry.DriveAccess {

	/**
	 * Request codes are matched in onActivityResult and in the permission callbacks, so each must
	 * differ from the others for a result to reach the right step.
	 */
	private static final int REQUEST_ACCOUNT_PICKER2 = 102;
	private static final int REQUEST_AUTHORIZATION = 103;
	private static final int REQUEST_GOOGLE_PLAY_SERVICES2 = 104;
	private static final int REQUEST_CONTACTS_PERMISSIONS = 202;

	/**
	 * The full Drive scope, which the credential requests in onCreate.
	 */
	private static final String[] DRIVE_SCOPES = { DriveScopes.DRIVE };
	static final String TAG2 = "l2.d";

	/**
	 * A system property that, when set, is the Drive service's root URL instead of Google's (e.g.
	 * a Drive server replacement on this machine).
	 */
	public static final String ROOT_URL_PROPERTY = "drive.root.url";

	/**
	 * Built in onCreate and also applied to every request by the client's initializer. Whether it
	 * has a selected account name decides if connectDrive must pick an account first.
	 */
	private GoogleAccountCredential credential;

	/**
	 * Free space from the last quota that had a limit; it caps uploads. It stays 0 until such a
	 * quota has been seen.
	 */
	private long freeBytes;
	/**
	 * Read from the entry arguments in reloadContent2, together with rootId, currentId and
	 * highlightIds. loadRootItems and chooseAccount use them.
	 */
	private String accountName;
	private String rootId;
	private String currentId;
	private String[] highlightIds;
	/**
	 * Set once the first about request and root load succeed, so later reloads skip connectDrive
	 * and only reload the Drive info.
	 */
	private boolean loaded;

	/**
	 * The real My Drive root. It is fetched each time the virtual root is listed. Its id stays
	 * null until then, which keeps isAtDriveRoot false.
	 */
	File rootFolder = new File();
	/**
	 * The folder recorded by updateCurrentFolder. It is an empty File with a null id at the
	 * virtual root and at start.
	 */
	private File currentFolder = new File();

	/**
	 * The Drive client, null until connectDrive builds it. The task classes in this package reach
	 * it through the fragment.
	 */
	Drive drive;
	/**
	 * The quota thread now running, if any; refreshQuota starts no second one while it is set.
	 */
	private Thread refreshThread;

	@Override
	protected void onFirstShow() {
		showStatus(getStringResource(R.string.google_drive),
				credential.getSelectedAccountName());
		addDefaultSortButton(loaded);
		addMoreMenuItem(true, loaded, new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				showActionMenu();
			}
		});
	}

	/**
	 * emptyTrash2 runs only after the user accepts the warning dialog.
	 */
	private void confirmEmptyTrash() {
		DialogUtils.showAcceptDialog(ExtendedAlertDialog.createWithMessage(getContext(),
				getStringResource(R.string.empty_trash), getStringResource(R.string.sure_delete_permanently_all_files_in_trash)),
				new Action.BooleanAction() {
					@Override
					public boolean execute() {
						emptyTrash2();
						return true;
					}
				});
	}

	
	@Override
	protected void onFilesLoaded(StorageFile[] files, List allFiles) {
		// Receives the destination entry when the worker completes. The notification click reads
		// it and does nothing before then.
		ObjectHolder h_ = new ObjectHolder();
		
		UploadTask task = new UploadTask(getContext(), getStringResource(R.string.google_drive));
		task.getUpload().setFiles(files);
		task.getUpload().setMaxSpace(freeBytes);
		task.getUpload().setReportTotal(true);
		task.getUpload().setIgnoreErrors(true);
		
		final DriveFileEntry current = isAtDriveRoot() 
				? (DriveFileEntry)chooserView.getCurrentItem() : createRootItem();
		
		// On completion the destination's id and path become the upload's parent data, and the
		// entry is stored for the notification click.
		task.getWorker().setListener(new TaskListener() {
			@Override
			public void onComplete() {
				String id = current.getDriveFile().getId();
				String path = current.getPath();
				task.getUpload().setParentData(new FileRef(id, path));
				h_.setValue(current);
			}
		});
		
		task.getUpload().setHandler(new FileUploadTask.UploadHandler() {
			
			// Shared by every resolveEntry call of this upload, so a conflict choice applied to
			// all keeps being used for later items.
			private final ObjectHolder pendingHolder = new ObjectHolder();
			
			// Lets DialogUtils settle a name clash through a Repository. load finds an existing
			// non-trashed child of the same kind, fetch builds new unsaved metadata, and save puts
			// the chosen File into holder. Callers return null for a null value, treat a File with
			// an id as the existing item, and create one without an id.
			private void resolveEntry(final FileRef parent, final String name, 
					final boolean folder, final ObjectHolder holder) 
					throws ExplorerException, IOException {
				final String path = parent.getPath() + "/" + name;
				Repository repo = new Repository() {
					@Override
					public void save(Object entry_) {
						store((File)entry_);
					}
					@Override
					public File load() throws IOException {
						return findChildFile(parent.getId(), name, folder);
					}
					@Override
					public File fetch() {
						return newFileEntry(parent.getId(), name, folder);
					}
					public void store(File entry) {
						holder.setValue(entry);
					}
				};
				DialogUtils.resolveFileConflictApplyAll(getContext(), 
						messenger, pendingHolder, path, folder, repo);
			}
			
			@Override
			public FileRef createDirectory(final FileRef parent, String name) 
					throws ExplorerException, IOException {
				ObjectHolder h_ = new ObjectHolder();
				resolveEntry(parent, name, true, h_);
				File folder = (File)h_.getValue();
				if (folder == null) {
					return null;
				}
				// A new folder gets a free name by appending " (n)" counting from 0. Example:
				// "Photos" taken gives "Photos (0)", and if that is taken too, "Photos (1)".
				if (folder.getId() == null) {
					String base = folder.getName();
					int index = 0;
					while (findChildFile(parent.getId(), base, true) != null) {
						base = folder.getName() + " (" + index + ")";
						index += 1;
					}
					folder.setName(base);
					folder.setId(drive.files().create(folder).setFields("id").execute().getId());
				}
				// The path uses the final name, so nested items are placed under the folder
				// actually created or reused.
				String path = parent.getPath() + "/" + folder.getName();
				return new FileRef(folder.getId(), path);
			}
			
			@Override
			public FileRef uploadSingleFile(FileRef parent, StorageFile file, 
					TaskListener listener) throws ExplorerException, IOException {
				// The metadata, with its MIME type from the extension, is built before conflict
				// resolution because the upload content needs that type.
				File temp = newFileEntry(parent.getId(), file.getName(), false);
				UploadContent content = new UploadContent(temp.getMimeType(), file);
								
				// Progress is reported as bytes are flushed to the upload, not as they are read
				// from the local file.
				content.setListener(new CountingInputStream.ReadListener() {
					@Override
					public void onBytesFlushed(int num_) {
						listener.onBytesDone(num_);
					}
					@Override
					public void onBytesRead(int num_) {}
				});
				
				final UploadContent content2 = content;
				// done ends the watcher thread once this upload returns or throws. h2_ receives
				// the uploader so the watcher can reach its stream.
				final ToggleState done = new ToggleState();
				final ObjectHolder h2_ = new ObjectHolder();
				
				try {
					// The watcher polls every 150 ms. Once task.isReady() is true, it unpauses and
					// resumes the content. If the uploader is already known, it closes the
					// uploader's content stream through Reflection and stops. Otherwise it keeps
					// polling.
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (!done.isEnabled()) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e) {
								}
								if (task.isReady()) {
									content2.setPaused(false);
									content2.resume();
									// closing the uploader's input stream stops a running upload
									MediaHttpUploader uploader = (MediaHttpUploader)h2_.getValue();
									if (uploader != null) {
										try {
											InputStream contentInputStream 
												= (InputStream) Reflection.readFieldOf(uploader, "contentInputStream");
											contentInputStream.close();
										} catch (Exception e) {
										}
										return;
									}
								}
							}
						}
					}).start();
					
					// Conflict resolution may show a dialog and wait for it, so it runs after the
					// watcher has started.
					ObjectHolder h_ = new ObjectHolder();
					resolveEntry(parent, file.getName(), false, h_);
					File entry = (File)h_.getValue();
					
					String toDelete = null;
					
					// The conflict choice skipped this file, so nothing is uploaded.
					if (entry == null) {
						return null;
					}
					// Replacing: the new copy is uploaded first, and the old file is deleted only
					// after that request returns.
					if (entry.getId() != null) {
						toDelete = entry.getId();
					} else {
						// A new file gets numbered names from FileUtils.numberedName until no
						// non-trashed file of that name exists. The final path is reported to the
						// task.
						String base = temp.getName();
						int index = 0;
						while (findChildFile(parent.getId(), base, false) != null) {
							base = FileUtils.numberedName(temp.getName(), index);
							index += 1;
						}
						temp.setName(base);
						task.setUploadName(parent.getPath() + "/" + base);
					}
					
					Drive.Files.Create create = drive.files().create(temp, content);
					// Stored before execute so the watcher can close the stream of this very
					// request.
					h2_.setValue(create.getMediaHttpUploader());
					String id = create.setFields("id").execute().getId();
					if (toDelete != null) {
						drive.files().delete(toDelete).execute();
					}
					cleanupItem(file);
					return new FileRef(id, parent.getPath() + "/" + temp.getName());
				} finally {
					done.setEnabled(true);
				}
			}
			
			// Passes the local item, with the whole selection, to cleanupCancelledFile after each
			// uploaded file and each finished folder.
			private void cleanupItem(StorageFile file) {
				cleanupCancelledFile(task, allFiles, file);
			}
			
			@Override
			public void finishDirectory(FileRef dir, StorageFile folder) {
				cleanupItem(folder);
			}
		});
		
		// After the selection check on the finished notification passes, the list reloads
		// highlighting the uploaded paths if the recorded folder is the Drive root, or the root is
		// revealed with them when automatic navigation is on. The quota is refreshed in either
		// case.
		task.getWorker().getProgressNotification().setShowAction(new Action() {
			@Override
			public void execute() {
				if (!AppUiHelper.hasSelection(task.getWorker().getProgressNotification())) {
					return;
				}
				String[] paths = task.getUpload().getPaths();
				if (isAtDriveRoot()) {
					reloadFiles(paths);
				} else if (adManager.isExpAutoGotoDestTask()) {
					revealRoot(paths);
				}
				refreshQuota();
			}
		});
		
		task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				DriveFileEntry dl = (DriveFileEntry)h_.getValue();
				if (dl != null) {
					String[] paths = task.getUpload().getPaths();
					openInExplorer(dl, paths);
				}
			}
		});
		
		// Registered before running so the notification is listed while the upload is in progress.
		TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
		task.run();		
	}

	/**
	 * Checks in order for Play services, a chosen account and a network connection. A missing one
	 * goes to its own step, and chooseAccount or onActivityResult call back here after success.
	 * Only when all three pass is the Drive client built and loadDriveInfo started.
	 */
	private void connectDrive() {
		if (!isPlayServicesAvailable()) {
			checkPlayServices();
		} else if (credential.getSelectedAccountName() == null) {
			chooseAccount();
		} else if (!LocalNetwork.isConnected(getContext())) {
			setActiveState(false);
			messenger.showToast(getStringResource(R.string.no_network_connection_available));
		} else {
			
			HttpTransport transport = AndroidHttp.newCompatibleTransport();
			JsonFactory factory = JacksonFactory.getDefaultInstance();
			
			// The root URL comes from ROOT_URL_PROPERTY when that is set. Each request is first
			// initialized by the credential, which adds its authorization, and then given the
			// timeouts.
			drive = new Drive.Builder(transport, factory,
					credential).setApplicationName(getStringResource(R.string.app_name))
					.setRootUrl(System.getProperty(ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL))
					.setHttpRequestInitializer(new HttpRequestInitializer() {
						@Override
						public void initialize(HttpRequest request)
								throws IOException {
							credential.initialize(request);
							request.setConnectTimeout(3 * 60000); // 3 minutes connect timeout
							request.setReadTimeout(3 * 60000); // 3 minutes read timeout 
						}
					}).build();
			
			loadDriveInfo();
		}
	}

	/**
	 * Runs the first Drive calls on a new thread: the about request for the quota, then
	 * loadRootItems, then loaded is set and the view activated on the UI thread. A Play services
	 * error goes to handlePlayServicesError. An auth error starts the consent intent, whose result
	 * returns as REQUEST_AUTHORIZATION. Any other failure deactivates the view with a retry
	 * message.
	 */
	private void loadDriveInfo() {
		showStatus(getStringResource(R.string.google_drive),
				credential.getSelectedAccountName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing runs if the fragment was destroyed before the thread started.
				if (isDestroyed()) {
					return;
				}
				try {
					About about = drive.about().get().setFields("user, storageQuota").execute();
					updateQuotaDisplay(about.getStorageQuota());
					loadRootItems();
					loaded = true;
					messenger.post(new Runnable() {
						@Override
						public void run() {
							setActiveState(true);
						}
					});
				} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
					final int code = availabilityException.getConnectionStatusCode();
					messenger.post(new Runnable() {
						@Override
						public void run() {
							handlePlayServicesError(code);
						}
					});
				} catch (UserRecoverableAuthIOException authException) {
					startActivityForResult(authException.getIntent(),
							REQUEST_AUTHORIZATION);
				} catch (Exception e) {
					messenger.post(new Runnable() {
						@Override
						public void run() {
							setActiveState(false);
							showMessage(getStringResource(R.string.operation_failed_try_again));
						}
					});
				}
			}
		}).start();
	}

	private boolean isPlayServicesAvailable() {
		int code = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(getContext());
		// True only for SUCCESS; any other status counts as unavailable.
		return code == ConnectionResult.SUCCESS;
	}

	/**
	 * Case-insensitive scan of a fixed list. mimeFromExtension checks earlier branches first, so
	 * pdf, vor and uof never reach the presentation type through it.
	 */
	private boolean isPresentationExtension(String extension) {
		String[] presentationExtensions = { "ppt", "pps", "pot", "pptx",
				"pptm", "potx", "potm", "sda", "sdd", "sdp", "vor", "uop",
				"uof", "cgm", "pdf" };
		for (int i = 0; i < presentationExtensions.length; i++) {
			if (presentationExtensions[i].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * txt, rtf, csv, htm, html, xml, vor and uof are also matched earlier in mimeFromExtension, so
	 * they get another type there.
	 */
	private boolean isSpreadsheetExtension(String extension) {
		String[] spreadsheetExtensions = { "xls", "xlw", "xlt", "xml", "xlsx",
				"xlsm", "xltx", "xltm", "xlsb", "wk1", "wks", "123", "dif",
				"rtf", "csv", "txt", "sdc", "vor", "dbf", "slk", "uos", "uof",
				"htm", "html", "pxl", "wb2" };
		for (int i = 0; i < spreadsheetExtensions.length; i++) {
			if (spreadsheetExtensions[i].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checked before the spreadsheet and presentation lists, so xml, vor and uof resolve to the
	 * text document type.
	 */
	private boolean isDocumentExtension(String extension) {
		String[] docExtensions = { "doc", "dot", "xml", "docx", "docm", "dotx",
				"dotm", "wpd", "wps", "rtf", "txt", "csv", "sdw", "sgl", "vor",
				"uot", "uof", "jtd", "jtt", "hwp", "602", "pdb", "psw" };
		for (int i = 0; i < docExtensions.length; i++) {
			if (docExtensions[i].equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts a folder's children on a new thread and writes "N elt" into the item on the UI
	 * thread. The result is dropped once toggle is enabled.
	 */
	private void loadChildCountAsync(final File currentFile,
			final ActionItem item, final ToggleState toggle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int count = countChildren(currentFile);
				if (toggle.isEnabled()) {
					return;
				}
				messenger.postRunnable(new Action() {
					@Override
					public void execute() {
						item.setSubtitle(count + " elt");
						item.refresh();
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches each parent of entry and then, recursively, that parent's parents, appending as it
	 * goes. This takes one Drive get per ancestor. Example: a file in A in root R gives [A, R],
	 * nearest first.
	 */
	private void collectParents(File entry, List parents) throws IOException {
		if (entry.getParents() != null) {
			for (String parent : entry.getParents()) {
				File parentEntry = drive.files().get(parent)
						.setFields(buildFileFields()).execute();
				parents.add(parentEntry);
				collectParents(parentEntry, parents);
			}
		}
	}

	/**
	 * Copies each selected file on the server, which the menu allows only when no folder is
	 * selected. Each copy is named with the localized copy word, a space and the original name,
	 * and the new ids are collected for highlighting.
	 */
	private void copyItems(final FileEntry[] entries) {
		final DriveFileEntry target = isAtDriveRoot() 
				? (DriveFileEntry)chooserView.getCurrentItem() 
				: createRootItem();
		final List copies = new ArrayList();
		
		EntryTask task = runOperation(R.drawable.ic_content_copy,
				R.drawable.ic_notif_content_copy,
				getStringResource(R.string.make_a_copy),
				entries, new SourceFactory() {
					public OperationResult copyOne(FileEntry v_) {
						File file = ((DriveFileEntry)v_).getDriveFile();
						File copy = new File();
						copy.setName(getStringResource(R.string.copy) + " " + file.getName());
						try {
							copy = drive
									.files()
									.copy(file.getId(), copy)
									.setFields("id")
									.execute();
							copies.add(copy.getId());
							return OperationResult.createSuccess();
						} catch (IOException e) {
							return OperationResult.createFailed(getStringResource(R.string.unable_copy_file) 
									+ ":\n" + v_.getPath());
						}
					}
					@Override
					public OperationResult createSource(Object v_) {
						return copyOne((FileEntry)v_);
					}
		}, 1000);
		
		// After the task, the list reloads highlighting the copies when the recorded folder is the
		// Drive root. Otherwise the root is revealed if automatic navigation is on, or a message
		// says the files went to My Drive.
		task.getWorker().getProgressDialog().setShowAction(new Action() {
			@Override
			public void execute() {
				String[] ident = (String[]) copies.toArray(new String[0]);
				if (isAtDriveRoot()) {
					reloadFiles(ident);
				} else if (adManager.isExpAutoGotoDestTask()) {
					revealRoot(ident);
				} else {
					showMessage(getStringResource(R.string.files_created_on_my_drive));
				}
				refreshQuota();
			}
		});
		// Opens the destination in the explorer with the copy ids highlighted.
		task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				String[] ident = (String[])copies.toArray(new String[0]);
				openInExplorer(target, ident);
			}
		});
		
		task.startWorker();
	}
	
	@Override
	protected void renameItem(FileEntry v_) {
		File file = ((DriveFileEntry)v_).getDriveFile();
		String oldName = file.getName();
		String baseName = v_.getBaseName();
		ChooserActions.showRenameDialog(getContext(), 
				oldName, baseName, new Action.Matcher2() {
			public boolean checkName(String newName) {
				if (!FileUtils.isValidFileName(newName)) {
					showMessage(getStringResource(R.string.invalid_file_name_avoids_these_chars)
							+ ":\n\t " + FileUtils.illegalCharsText());
					return false;
				}
				if (!newName.equals(oldName)) {
					renameFile(file, newName);
				}
				return true;
			}
			@Override
			public boolean test(Object data_) {
				return checkName((String)data_);
			}
		});
	}
	
	/**
	 * Moves Drive entries to targetId in one EntryTask. onPrepare resolves the target folder and
	 * its parent chain once, and processItem then re-parents each file.
	 */
	private void moveFiles(final DriveFileEntry[] entries, final String targetId) {
		final EntryTask task = new EntryTask(getContext(), entries, null);
		final DriveFileEntry inRoot = (DriveFileEntry)chooserView.getRootItem();
		final ObjectHolder holder = new ObjectHolder();
		
		task.setCallback(new EntryTask.TaskCallback() {
			@Override
			public void onFinished() {
				
			}
			@Override
			public boolean onPrepare() {
				// If the target cannot be fetched or its chain built, a toast is shown and
				// onPrepare returns false.
				DriveFileEntry targetEntry = null;
				try {
					File dir = drive.files().get(targetId).setFields(buildFileFields()).execute();
					targetEntry = buildItemChain(inRoot, dir);
				} catch (IOException e) {
					targetEntry = null;
				}
				if (targetEntry == null) {
					messenger.showToast(getStringResource(R.string.operation_failed));
					return false;
				}
				task.updateNotification(getStringResource(R.string.move_to), R.drawable.ic_move_to,
						R.drawable.ic_notif_move_to, getStringResource(R.string.destination)
						+ ": " + targetEntry.getPath());
				// Kept for processItem and the dialog actions, which read the target entry from
				// here.
				holder.setValue(targetEntry);
				return true;
			}
			@Override
			public OperationResult processItem(FileEntry v_) {
				DriveFileEntry targetEntry = (DriveFileEntry)holder.getValue();
				File file = ((DriveFileEntry)v_).getDriveFile();
				List parents = file.getParents();
				try {
					// One update adds the target as parent and removes every current parent, so a
					// file with several parents ends up with only the target. Example: parents A
					// and B give removeParents "A,B,".
					Drive.Files.Update update = drive.files().update(file.getId(), null)
						.setAddParents(targetEntry.getIdentity());
					if (parents != null && parents.size() > 0) {
						StringBuilder removeParents = new StringBuilder();
						for (Iterator e = parents.iterator(); e.hasNext(); ) {
							removeParents.append((String)e.next());
							removeParents.append(',');
						}
						update.setRemoveParents(removeParents.toString());
					}
					update.setFields("id, parents").execute();
					return OperationResult.createSuccess();
				} catch (IOException e) {
					return OperationResult.createFailed(getStringResource(R.string.unable_move_file) 
							+ ":\n" + v_.getPath());
				}
			}
		});
		
		task.getWorker().getProgressDialog().setShowAction(new Action() {
			@Override
			public void execute() {
				// The target folder is revealed under its parent with the moved paths highlighted,
				// but only when automatic navigation is on and the selection check passes.
				DriveFileEntry moved = (DriveFileEntry)holder.getValue();
				if (moved != null && adManager.isExpAutoGotoDestTask() 
						&& AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
					String[] paths = ChooserActions.getPaths(entries);
					revealFile((DriveFileEntry)moved.getParentEntry(), moved.getDriveFile(), paths);
				}
			}
		});
		
		task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				DriveFileEntry moved = (DriveFileEntry)holder.getValue();
				if (moved != null) {
					String[] paths = ChooserActions.getPaths(entries);
					openInExplorer(moved, paths);
				}
			}
		});
		TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
		task.startWorker();
	}
	
	/**
	 * Synchronized, and skipped when there is no progress bar or a refresh is already running. The
	 * bar shows a loading state, and the about request's quota then goes to updateQuotaDisplay. A
	 * failed request passes null, which hides the bar.
	 */
	final synchronized void refreshQuota() {
		if (progressBar == null || refreshThread != null) {
			return;
		}
		Runnable loadQuota = new Runnable() {
			@Override
			public void run() {
				messenger.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(0);
						progressBar.setText(getStringResource(R.string.loading) + " ..");
						progressBar.setVisibility(View.VISIBLE);
					}
				});
				
				About.StorageQuota quota = null;
				try {
					quota = drive.about().get().setFields("user, storageQuota").execute()
							.getStorageQuota();
				} catch (Exception e) {
					quota = null;
				} finally {
					updateQuotaDisplay(quota);
					// Cleared in finally, so a failed fetch does not block the next refresh.
					refreshThread = null;
				}
			}
		};
		// From the UI thread the fetch moves to a new thread. From any other thread it runs on the
		// caller's thread, which waits for it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			refreshThread = new Thread(loadQuota);
			refreshThread.start();
		} else {
			loadQuota.run();
		}
	}
	
	private void confirmDeletePermanently(final FileEntry[] entries) {
		DialogUtils.showAcceptDialog(ExtendedAlertDialog.createWithMessage(getContext(), 
				getStringResource(R.string.remove_forever),
				getStringResource(R.string.sure_delete_selected_files_permanently)), new Action.BooleanAction() {
			@Override
			public boolean execute() {
				deletePermanently(entries);
				return true;
			}
		});
	}
	
	/**
	 * Deletes each entry permanently, skipping the bin, and asks for a quota refresh after each
	 * one. refreshQuota ignores the call while a refresh is still running.
	 */
	private void deletePermanently(final FileEntry[] entries) {
		runOperation(R.drawable.ic_delete_forever,
			R.drawable.ic_notif_delete_forever, 
			getStringResource(R.string.remove_forever), 
			entries, new SourceFactory() {
				public OperationResult process(FileEntry v_) {
					File file = ((DriveFileEntry) v_).getDriveFile();
					try {
						drive.files().delete(file.getId()).execute();
						refreshQuota();
						return OperationResult.createSuccess();
					} catch (IOException e) {
						return OperationResult.createFailed(getStringResource(R.string.unable_delete_file) 
								+ ":\n" + v_.getPath());
					}
				}
				@Override
				public OperationResult createSource(Object v_) {
					return process((FileEntry)v_);
				}
		}, 1000).startWorker();
	}
	
	/**
	 * Stars or unstars each entry with an update that carries only the starred flag. A failure
	 * gives no message, and the reload afterwards highlights the entries' paths.
	 */
	private void setStarred(final FileEntry[] entries, final boolean starred) {
		final String[] paths = ChooserActions.getPaths(entries);
		runOperation(starred ? R.drawable.ic_star : R.drawable.ic_star_border,
			R.drawable.ic_notif_star, 
			getStringResource(starred ? R.string.add_to_favorites 
				: R.string.remove_from_favorites), 
			entries, new SourceFactory() {
				public OperationResult process(FileEntry v_) {
					File file = ((DriveFileEntry) v_).getDriveFile();
					try {
						File update = new File();
						update.setStarred(starred);
						drive.files().update(file.getId(), update).execute();
						return OperationResult.createSuccess();
					} catch (IOException e) {
						return OperationResult.createFailed(null);
					}
				}
				@Override
				public OperationResult createSource(Object v_) {
					return process((FileEntry)v_);
				}
		}, 1000, paths).startWorker();
	}
	
	/**
	 * Moves entries to the bin or restores them by setting only the trashed flag. The same action
	 * serves remove and restore.
	 */
	private void setTrashed(final FileEntry[] entries, final boolean trashed) {
		runOperation(trashed ? R.drawable.ic_delete : R.drawable.ic_restore,
			trashed ? R.drawable.ic_notif_delete : R.drawable.ic_notif_restore, 
			getStringResource(trashed ? R.string.remove : R.string.restore), 
			entries, new SourceFactory() {
				public OperationResult process(FileEntry v_) {
					File file = ((DriveFileEntry) v_).getDriveFile();
					try {
						File update = new File();
						update.setTrashed(trashed);
						drive.files().update(file.getId(), update).execute();
						return OperationResult.createSuccess();
					} catch (IOException e) {
						return OperationResult.createFailed(getStringResource(R.string.unable_recycle_file) 
								+ ":\n" + v_.getPath());
					}
				}
				@Override
				public OperationResult createSource(Object v_) {
					return process((FileEntry)v_);
				}
		}, 1000).startWorker();
	}

	/**
	 * Posts the quota to the bar on the UI thread. Null hides the bar. A missing or non-positive
	 * limit shows usage over Infinity and leaves freeBytes alone.
	 */
	private void updateQuotaDisplay(final About.StorageQuota quota) {
		if (progressBar == null) {
			return;
		}
		messenger.post(new Runnable() {
			@Override
			public void run() {
				if (quota == null) {
					progressBar.setVisibility(View.GONE);
					return;
				}
				long usage = quota.getUsage();
				long driveSpace = quota.getUsageInDrive();
				Long limit = quota.getLimit();
				if (limit == null || limit <= 0) {
					progressBar.setProgress(0);
					progressBar.setText(FileUtils.formatSizeDefault(usage) + " / Infinity");
				} else {
					freeBytes = limit - usage;
					// Example: usage 3000 of limit 15000 gives freeBytes 12000 and progress 20.
					// Narrow layouts also show the part used in Drive.
					progressBar.setProgress((int) Math.round((double) usage / (double) limit * 100d));
					String text = FileUtils.formatSizeDefault(usage) + " / "
							+ FileUtils.formatSizeDefault(limit);
					if (!wideLayout) {
						text += " - Drive " + FileUtils.formatSizeDefault(driveSpace);
					} 
					progressBar.setText(text);
				}
			}
		});
		
	}
	
	/**
	 * Summarizes the selection's current sharing to prefill the share dialog; owner and organizer
	 * permissions are skipped. access starts at 3 and only goes down: an "anyone" permission sets
	 * 0 if discoverable and 1 otherwise, and any other lowers 3 to 2. role starts at 2: a writer
	 * sets 0, and a commenter lowers 2 to 1. Distinct addresses are joined with ", ". Example: one
	 * commenter by address plus one non-discoverable "anyone" link gives access 1 and role 1.
	 */
	private void shareItems2(FileEntry[] entries) {
		int access = 3;
		int role = 2;
		List emails = new ArrayList();
		for (FileEntry v_ : entries) {
			List permissions = ((DriveFileEntry)v_)
				.getDriveFile().getPermissions();
			if (permissions != null) {
				for (Iterator e = permissions.iterator(); e.hasNext(); ) {
					Permission permission = (Permission)e.next();
					String type = permission.getType();
					String rl = permission.getRole();
					String email = permission.getEmailAddress();
					boolean discoverable = permission.getAllowFileDiscovery() != null 
							? permission.getAllowFileDiscovery() : false;
					if ("organizer".equals(rl) || "owner".equals(rl)) {
						continue;
					}
					if (access > 0) {
						if ("anyone".equals(type)) {
							access = discoverable ? 0 : 1;
						} else if (access > 2) {
							access = 2;
						}
					}
					if (role > 0) {
						if ("writer".equals(rl)) {
							role = 0;
						} else if (role > 1 && "commenter".equals(rl)) {
							role = 1;
						}
					}
					if (email != null && !emails.contains(email)) {
						emails.add(email);
					}
				}
			}
		}
		StringBuilder smails = new StringBuilder();
		for (int i = 0; i < emails.size(); i++) {
			smails.append((String)emails.get(i));
			if (i < emails.size()-1) {
				smails.append(", ");
			}
		}
		showShareDialog(entries, access, role, smails.toString());
	}
	
	/**
	 * DriveShareHelper first runs its share step on the entries. Its callback then opens the share
	 * dialog with the given access, role and addresses. The list reloads when the share session's
	 * selection check passes.
	 */
	private void showShareDialog(final FileEntry[] entries, final int access, final int role, 
			final String emails) {
		DriveShareHelper helper2 = new DriveShareHelper(getContext(), drive);
		final DriveShareHelper helper = helper2;
		helper.setShareListener(new Action.Consumer() {
			public void acceptSession(ChooserSession session_) {
				if (AppUiHelper.hasSelection(session_)) {
					reloadFiles();
				}
			}
			@Override
			public void accept(Object data_) {
				acceptSession((ChooserSession)data_);
			}
		});
		helper.share(ChooserActions.asDriveFileEntries(entries), 
				new Action.BiConsumer() {
			@Override
			public void accept(Object first_, Object second_) {
				shareWith((DriveFileEntry[])first_, (String[])second_);
			}
			public void shareWith(DriveFileEntry[] entries_, String[] emails_) {
				helper.showShareDialog(entries_, emails_, access, role, emails);
			}
		});
	}
	
	/**
	 * Shows a details dialog with id, name and location rows that copy to the clipboard. The type
	 * row is shown for files only. Folders get a content row filled in later by
	 * loadChildCountAsync, files a size row. Owners and permissions are listed up to 10 each, and
	 * an editable description row comes last.
	 */
	private void showDetails2(final FileEntry entry_) {
		final DriveFileEntry entry = (DriveFileEntry)entry_;
		final File file = entry.getDriveFile();
		Drawable copyIcon = AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_content_copy);
		Drawable editIcon = AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_edit);
		
		ExtendedAlertDialog dialog = ExtendedAlertDialog.create(getContext(), getStringResource(R.string.details));
		List items = new ArrayList();
		// Set by the action given to showItemListDialog; once it is set, loadChildCountAsync drops
		// its result.
		final ToggleState toggle = new ToggleState();
		
		items.add(new ActionItem(getStringResource(R.string.id), file.getId())
			.withEndIconAndResult(copyIcon, new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					AppUtils.copyToClipboard(getContext(), file.getId());
					AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
				}
		}));
		items.add(new ActionItem(getStringResource(R.string.name), file.getName())
			.withEndIconAndResult(copyIcon, new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					AppUtils.copyToClipboard(getContext(), file.getName());
					AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
				}
		}));
		items.add(new ActionItem(getStringResource(R.string.location), entry.getParentEntry().getPath())
			.withEndIconAndResult(copyIcon, new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					AppUtils.copyToClipboard(getContext(), entry.getParentEntry().getPath());
					AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
				}
		}));
		if (!entry.isDirectory()) {
			String mimeType = file.getMimeType();
			items.add(
					new ActionItem(getStringResource(R.string.type), 
							AppUtils.isBlank(mimeType) ? "n/a" : mimeType));
		}
		
		String lastModified = FileUtils.formatDateMillis(entry.getModified());
		items.add(new ActionItem(getStringResource(R.string.last_modified),lastModified));
		
		ActionItem content = null;
		if (entry.isDirectory()) {
			content = new ActionItem(getStringResource(R.string.content), "..");
			items.add(content);
		} else {
			String size = FileUtils.formatSizeIn(entry.getLength(), null, AppUtils.defaultSpanCount);
			items.add(new ActionItem(getStringResource(R.string.size), size));
		}
		String owners = DriveFileEntry.ownerNames(file, 10, "\n");
		items.add(new ActionItem(getStringResource(R.string.owners), owners));
		String permissions = DriveFileEntry.permissionNames(getContext(), file, 10, "\n");
		items.add(new ActionItem(getStringResource(R.string.permissions), permissions));
		
		DialogUtils.showItemListDialog(dialog, items, true, new Action() {
			@Override
			public void execute() {
				toggle.setEnabled(true);
			}
		});
		
		String desc = file.getDescription();
		// The row shows at most 500 characters. The full text goes to the edit listener as the
		// prefill and comparison value.
		String descFormatted = AppUiHelper.truncateWithEllipsis(desc, 500);
		items.add(new ActionItem(getStringResource(R.string.description), descFormatted)
			.withEndIconAndResult(editIcon, new DescriptionClickListener(
					this, desc, file, dialog)));
		
		if (content != null) {
			loadChildCountAsync(file, content, toggle);
		}
	}
	
	private void handlePlayServicesError(int connectionStatusCode) {
		setActiveState(false);
		showMessage(getStringResource(R.string.please_install_google_play_services));
	}

	private void checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int code = apiAvailability.isGooglePlayServicesAvailable(getContext());
		if (apiAvailability.isUserResolvableError(code)) {
			handlePlayServicesError(code);
		} else {
			showPlayServicesMissing();
		}
	}

	private void showPlayServicesMissing() {
		showMessage(getStringResource(R.string.please_install_google_play_services));
		setActiveState(false);
	}

	/**
	 * Builds a EntryTask that runs factory.createSource for each entry and sleeps for delay ms
	 * after the last item. When the selection check passes it then reloads the list highlighting
	 * paths. The task is registered but not started; callers call startWorker.
	 */
	private EntryTask runOperation(int notifIcon, int amIcon, String op,
			final FileEntry[] entries, final SourceFactory factory,
			final int delay, final String ... paths) {
		// The notification names the current folder's path as the location.
		BrowsableItem currentItem = chooserView.getCurrentItem();
		final EntryTask task = new EntryTask(getContext(), entries, null);
		task.updateNotification(op, notifIcon, amIcon, getStringResource(R.string.location)
				+ ": " + currentItem.getPath());
		task.setCallback(new EntryTask.TaskCallback() {
			@Override
			public boolean onPrepare() {
				return true;
			}
			@Override
			public OperationResult processItem(FileEntry v_) {
				return factory.createSource(v_);
			}
			// Waits delay ms after the last item before the task finishes.
			@Override
			public void onFinished() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
			}
		});
		
		task.getWorker().getProgressDialog().setShowAction(new Action() {
			@Override
			public void execute() {
				if (AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
					reloadFiles(paths);
				}
			}
		});
		
		TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
		return task;
	}

	@Override
	protected ItemGroup createActionMenu() {
		final DriveFileEntry current = (DriveFileEntry)chooserView.getCurrentItem();
		final String currentId = getCurrentFolderId();
		final ItemGroup main = new ItemGroup();
		
		final boolean writable = ((FileEntry) chooserView.getCurrentItem()).isWritable();
		Drawable reload = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
		main.getChildren().add(new MenuEntry(reload, getStringResource(R.string.reload),
			new Action() {
				@Override
				public void execute() {
					reloadFiles();
			}
		}));
		
		Drawable add = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_add_file);
		main.getChildren().add(new MenuEntry(add, getStringResource(R.string.add_new),
			new Action() {
				@Override
				public void execute() {
					addNewFile();
			}
		}).setEnabled(writable));
		
		Drawable upload = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_file_upload);
		main.getChildren().add(new MenuEntry(upload, getStringResource(R.string.upload_file),
			new Action() {
				@Override
				public void execute() {
					pickUploadFiles();
			}
		}).setEnabled(writable));
		
		if (!"fictitiousBin".equals(currentId)) {
			Drawable search = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
			main.getChildren().add(new MenuEntry(search, getStringResource(R.string.search),
				new Action() {
					@Override
					public void execute() {
						startSearch(current.getSearch());
				}
			}).setEnabled(writable));
		}
		
		if ("fictitiousBin".equals(currentId)) {
			Drawable empty = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_delete_sweep);
			main.getChildren().add(new MenuEntry(empty, getStringResource(R.string.empty_trash),
				new Action() {
					@Override
					public void execute() {
						confirmEmptyTrash();
				}
			}).setEnabled(writable));
		}
		
		return main;
	}

	@Override
	protected List toItemList(BrowsableItem... items_) {
		List results = new ArrayList();
		
		final FileEntry[] entries = ChooserActions.asFileEntries(items_);
		DriveFileEntry current = (DriveFileEntry)chooserView.getCurrentItem();
		String currentId = getCurrentFolderId();
		
		if ("fictitiousBin".equals(currentId)) {
			results.add(new MenuItem(getStringResource(R.string.restore), R.drawable.ic_restore)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						setTrashed(entries, false);
				}}).setEnabled(entries.length > 0));
			results.add(new MenuItem(getStringResource(R.string.remove_forever), R.drawable.ic_delete_forever)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						confirmDeletePermanently(entries);
				}}).setEnabled(entries.length > 0));
			return results;
		}
		
		// Virtual folders listed at the virtual root take no file actions unless a search is
		// showing results.
		if ("fictitiousRoot".equals(current.getDriveFile().getId()) 
				&& current.getSearch() == null) {
			return results;
		}
		
		results.add(new MenuItem(getStringResource(R.string.get_and_open), R.drawable.ic_open)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					entries[0].prepare();
			}}).setEnabled(entries.length == 1 && !entries[0].isDirectory()));
		
		results.add(new MenuItem(getStringResource(R.string.details), R.drawable.ic_info)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					showDetails2(entries[0]);
			}}).setEnabled(entries.length == 1));	
		results.add(new MenuItem(getStringResource(R.string.share), R.drawable.ic_share)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					shareItems2(entries);
			}}).setEnabled(entries.length > 0));
		
		results.add(new MenuItem(getStringResource(R.string.get_shareable_link), R.drawable.ic_link)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// The link dialog starts from access 1 and role 2 with no addresses, whatever
					// the files' current permissions are.
					showShareDialog(entries, 1, 2, null);
			}}).setEnabled(entries.length > 0));
		
		// Shared files cannot be moved from here; they are added to My Drive through a folder
		// picker instead.
		if ("fictitiousSharedWithMe".equals(currentId)) {
			results.add(new MenuItem(getStringResource(R.string.add_to_my_drive), R.drawable.ic_google_add_to_my_drive)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						addToMyDrive(entries);
				}}).setEnabled(entries.length > 0));
		} else {
			results.add(new MenuItem(getStringResource(R.string.move_to), R.drawable.ic_move_to)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						moveItems(entries);
				}}).setEnabled(entries.length > 0));
		}
		
		// Add to favorites is offered when nothing is selected or any entry is not starred. Remove
		// is offered only when all are starred.
		if (entries.length == 0 || anyNotStarred(entries)) {
			results.add(new MenuItem(getStringResource(R.string.add_to_favorites), R.drawable.ic_star)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						setStarred(entries, true);
				}}).setEnabled(entries.length > 0));
		} else {
			results.add(new MenuItem(getStringResource(R.string.remove_from_favorites), R.drawable.ic_star_border)
				.setListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						setStarred(entries, false);
				}}));
		}
		results.add(new MenuItem(getStringResource(R.string.rename), R.drawable.ic_rename)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					renameItem(entries[0]);
			}}).setEnabled(entries.length == 1));
		
		results.add(new MenuItem(getStringResource(R.string.make_a_copy), R.drawable.ic_content_copy)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					copyItems(entries);
			}}).setEnabled(entries.length > 0 && noFolderSelected(entries)));
		
		results.add(new MenuItem(getStringResource(R.string.download), R.drawable.ic_cloud_download)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					copyOrDownload(entries);
			}}).setEnabled(entries.length > 0));
		
		results.add(new MenuItem(getStringResource(R.string.get_and_open_as), R.drawable.ic_open_as)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					entries[0].release();
			}}).setEnabled(entries.length == 1 && !entries[0].isDirectory()));
		
		results.add(new MenuItem(getStringResource(R.string.remove), R.drawable.ic_delete)
			.setListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					setTrashed(entries, true);
			}}).setEnabled(entries.length > 0));		
		
		return results;
	}

	@Override
	public void startSearch(Search search) {
		if (search == null) {
			search = new Search();
		}
		SearchDialog dialog = new SearchDialog(getContext(), search);
		dialog.setAllowEmpty(true);
		DriveFileEntry rootItem = (DriveFileEntry)chooserView.getRootItem();
		DriveFileEntry currentItem = (DriveFileEntry)chooserView.getCurrentItem();
		dialog.show(new SearchExecuteAction(this, search, rootItem, currentItem));
	}

	@Override
	public List listFiles(File dir) throws IOException {
		if (dir == null) {
			return null;
		}
		updateCurrentFolder(dir);
		final boolean rootc = dir.getId().equals("fictitiousRoot");
		messenger.post(new Runnable() {
			@Override
			public void run() {
				disclosureView.setVisibility(rootc ? View.VISIBLE : View.GONE);
			}
		});
		if (rootc) {
			// "root" is the Drive API alias for My Drive, and the fetched File gives rootFolder
			// its real id.
			rootFolder = drive.files().get("root").execute();
			File sharedWithMeFolder = createSharedWithMeFolder();
			File starred = createStarredFolder();
			File bin = createBinFolder();
			List extra = new ArrayList();
			extra.add(rootFolder);
			extra.add(sharedWithMeFolder);
			extra.add(starred);
			// The bin is left out when the host is the chooser activity.
			if (!(getHostActivity() instanceof ChooserActivity)) {
				extra.add(bin);
			}
			chooserView.setAllowStartSelectionMode(false);
			return extra;
		} else {
			Drive.Files.List listFiles = drive.files().list()
					.setFields(buildFilesFieldSpec());
			setListQuery(dir, listFiles);
			chooserView.setAllowStartSelectionMode(true);
			FileList fileList = listFiles.execute();
			return fileList.getFiles();
		}
	}

	/**
	 * Counts a folder's children with the listing's query, asking only for ids. Errors and a
	 * missing list give 0, and the virtual root gives a fixed 4 without a request.
	 */
	public int countChildren(File dir) {
		if (dir == null) {
			return 0;
		}
		if (dir.getId().equals("fictitiousRoot")) {
			return 4;
		}
		try {
			Drive.Files.List list = drive.files().list()
					.setFields("files(id)");
			setListQuery(dir, list);
			FileList fileList = list.execute();
			List children = fileList.getFiles();
			if (children != null) {
				return children.size();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public boolean navigateTo(String fileName, boolean folder) {
		String parentId = null;
		DriveFileEntry parentEntry = null;
		boolean inRoot = isAtDriveRoot();
		if (inRoot) {
			parentEntry = (DriveFileEntry) chooserView.getCurrentItem();
			parentId = parentEntry.getDriveFile().getId();
		}
		showError(getStringResource(folder ? R.string.add_folder : R.string.add_file), 
			new CreateFileTask(this, parentId, fileName, folder, inRoot, parentEntry));
		return true;
	}

	@Override
	protected void reloadContent2() {
		accountName = getEntryArgs().getString("account-name");
		rootId = getEntryArgs().getString("explorer-root");
		currentId = getEntryArgs().getString("explorer-current");
		highlightIds = getEntryArgs().getStringArray("explorer-highlight");
		if (!loaded) {
			connectDrive();
		} else {
			loadDriveInfo();
		}
	}

	@Override
	public synchronized CachedBitmap createResult(ThumbnailHost host, 
			ThumbnailRequest request, ThumbnailSize target, boolean create, 
			ToggleState cancelToken) {
		File file = (File) request.getExtra();
		if (file.getThumbnailLink() == null || isDestroyed()) {
			return null;
		}
		CachedBitmap b2 = ImageUtils.decodeUrl(file.getThumbnailLink(), 
				host.getPlaceholder(target), cancelToken);
		if (b2 == null || isDestroyed()) {
			return null;
		}
		FileFingerprint fp = new FileFingerprint(1001, 
				request.getFormat(), null, file.getSize(), 
				DriveFileEntry.getModifiedMillis(file), request.getFileId());
		b2.setFingerprint(fp);
		return b2;
	}

	/**
	 * Returns false: no stored thumbnail counts as stale here.
	 */
	@Override
	public synchronized boolean isStale(String uuid_, FileFingerprint id_, ToggleState cancelToken_) {
		return false;
	}
	
	@Override
	protected void moveItemsTo(final FileEntry[] toMove, String title) {
		final DriveFileEntry current = (DriveFileEntry)chooserView.getCurrentItem();
		
		PickerOptions options = PickerOptions.forFolders()
				.setSource(StorageType.GOOGLE_DRIVE)
				.setPositiveLabel(getStringResource(R.string.select_folder))
				.setNegativeLabel(getStringResource(R.string.move_to))
				.setTitle(title);
		options.getExtras().putString("account-name", 
				credential.getSelectedAccountName());
		
		pickerHelper.startPicker(options, new Action.Consumer() {
			public void onFolderPicked(String[] values_) {
				if (values_ == null) {
					return;
				}
				
				String id = values_[0];
				if (DriveFileEntry.isRootLike(id)) {
					return;
				}
				if (id.equals(current.getIdentity())) {
					return;
				}
				moveFiles(ChooserActions.asDriveFileEntries(toMove), id);
			}
			@Override
			public void accept(Object data_) {
				onFolderPicked((String[])data_);
			}
		});		
	}
	
	@Override
	public InputStream openStream(File file) {
		if (file == null) {
			return null;
		}
		HttpResponse response = null;
		try {
			response = drive.files().get(file.getId()).executeMedia();
		} catch (Exception e) {
			try {
				String mimeType = resolveExportMime(file, null);
				if (mimeType == null) {
					return null;
				}
				response = drive.files().export(file.getId(), mimeType)
						.executeMedia();
			} catch (Exception e2) {
				response = null;
			}
		}
		if (response != null) {
			try {
				return response.getContent();
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Builds unsaved metadata with a name, a MIME type and, when parentId is not null, a single
	 * parent. Example: "notes.csv" gets text/csv, "a.xml" the OpenDocument text type, and an
	 * extension nothing maps gets text/plain.
	 */
	final File newFileEntry(String parentId, String name, boolean folder) {
		String mimeType = folder ? "application/vnd.google-apps.folder" 
				: mimeFromExtension(FileUtils.extensionOf(name), "text/plain");
		File toCreate = new File();
		toCreate.setName(name);
		toCreate.setMimeType(mimeType);
		if (parentId != null) {
			toCreate.setParents(Collections.singletonList(parentId));
		}
		return toCreate;
	}
	
	/**
	 * Builds the entry chain from parent down to item: an optional bin or shared-with-me node,
	 * then the ancestors from farthest to nearest, then item. Any failed parent fetch returns
	 * null. Example: a trashed X in A in the real root R gives parent, Bin, A, X, because R is
	 * dropped.
	 */
	final DriveFileEntry buildItemChain(DriveFileEntry parent, File item) {
		DriveFileEntry newParent = parent;
		List parents = new ArrayList();
		try {
			collectParents(item, parents);
		} catch (IOException e) {
			return null;
		}
		// For a trashed item the last ancestor is dropped if it is the real root, so the chain
		// runs through the bin and not My Drive.
		if (item.getTrashed() != null && item.getTrashed()) {
			newParent = new DriveFileEntry(this, newParent, createBinFolder());
			if (parents.size() > 0 && ((File)parents.get(parents.size()-1))
					.getId().equals(rootFolder.getId())) {
				parents.remove(parents.size()-1);
			}
		} else if (item.getSharedWithMeTime() != null) {
			newParent = new DriveFileEntry(this, newParent, createSharedWithMeFolder());
		}
		for (int i = parents.size()-1; i >= 0; i--) {
			newParent = new DriveFileEntry(this, newParent, (File)parents.get(i));
		}
		newParent = new DriveFileEntry(this, newParent, item);
		return newParent;
	}
	
	/**
	 * These virtual folders carry fixed ids that setListQuery, countChildren, the menus and the
	 * search compare against. Only the names come from resources, and the root's is "/".
	 */
	private File createRootFolder() {
		File rootFolder = new File();
		rootFolder.setId("fictitiousRoot");
		rootFolder.setName("/");
		rootFolder.setMimeType("application/vnd.google-apps.folder");
		return rootFolder;
	}
	
	private File createSharedWithMeFolder() {
		File sharedWithMeFolder = new File();
		sharedWithMeFolder.setId("fictitiousSharedWithMe");
		sharedWithMeFolder.setName(getStringResource(R.string.shared_with_me));
		sharedWithMeFolder.setMimeType("application/vnd.google-apps.folder");
		return sharedWithMeFolder;
	}
	
	private File createStarredFolder() {
		File starredFolder = new File();
		starredFolder.setId("fictitiousStarred");
		starredFolder.setName(getStringResource(R.string.starred));
		starredFolder.setMimeType("application/vnd.google-apps.folder");
		return starredFolder;
	}
	
	private File createBinFolder() {
		File binFolder = new File();
		binFolder.setId("fictitiousBin");
		binFolder.setName(getStringResource(R.string.bin));
		binFolder.setMimeType("application/vnd.google-apps.folder");
		return binFolder;
	}
	
	/**
	 * A type from the file name's extension wins. Without one, Drive's own document types are
	 * mapped by exportMimeType.
	 */
	private String resolveExportMime(File file, String defaultVal) {
		String mimeType = mimeFromExtension(FileUtils.extensionOf(file.getName()), null);
		return mimeType == null ? exportMimeType(file.getMimeType(), defaultVal) 
				: mimeType;
	}
	
	/**
	 * The branch order decides overlaps. The explicit txt, rtf, pdf, csv and html checks run
	 * first, then the document, spreadsheet and presentation lists in that order. Anything left
	 * goes to FileUtils.mimeTypeOfName, and a null extension gives defaultVal.
	 */
	private String mimeFromExtension(String extension, String defaultVal) {
		if (extension == null) {
			return defaultVal;
		} else if ("txt".equalsIgnoreCase(extension)) {
			return "text/plain";
		} else if ("rtf".equalsIgnoreCase(extension)) {
			return "application/rtf";
		} else if ("jpeg".equalsIgnoreCase(extension)) {
			return "image/jpeg";
		} else	if ("png".equalsIgnoreCase(extension)) {
			return "image/png";
		} else if ("pdf".equalsIgnoreCase(extension)) {
			return "application/pdf";
		} else if ("epub".equalsIgnoreCase(extension)) {
			return "application/epub+zip";
		} else if ("csv".equalsIgnoreCase(extension)) {
			return "text/csv";
		} else if ("tsv".equalsIgnoreCase(extension)) {
			return "text/tab-separated-values";
		} else if ("svg".equalsIgnoreCase(extension)) {
			return "image/svg+xml";
		} else if ("json".equalsIgnoreCase(extension) 
				|| "gson".equalsIgnoreCase(extension)) {
			return "application/vnd.google-apps.script+json";
		} else if ("html".equalsIgnoreCase(extension) 
				|| "htm".equalsIgnoreCase(extension)) {
			return "text/html";
		} else if (isDocumentExtension(extension)) {
			return "application/vnd.oasis.opendocument.text";
		} else if (isSpreadsheetExtension(extension)) {
			return "application/x-vnd.oasis.opendocument.spreadsheet";
		} else if (isPresentationExtension(extension)) { 
			return "application/vnd.oasis.opendocument.presentation";
		} else {
			String type = FileUtils.mimeTypeOfName(extension);
			return type != null ? type : defaultVal;
		}
	}
		
	/**
	 * Returns the fixed field list with any extra fields appended. Example:
	 * buildFilesFieldSpec("x") gives "files(id, name, …, description, x)".
	 */
	private String buildFileFields(String ... moreFields) {
		StringBuilder builder = new StringBuilder();
		builder.append("id, name, mimeType, modifiedTime, size, thumbnailLink, "
				+ "webViewLink, trashed, shared, starred, sharedWithMeTime, "
				+ "owners, permissions, capabilities, parents, description");
		for (String field : moreFields) {
			builder.append(", ").append(field);
		}
		return builder.toString();
	}
	
	final String buildFilesFieldSpec(String ... moreFields) {
		StringBuilder builder = new StringBuilder();
		builder.append("files(").append(buildFileFields(moreFields)).append(")");
		return builder.toString();
	}
	
	// escapes a value placed inside single quotes of a Drive query
	static String escapeQueryValue(String value) {
		// A null value is passed through as null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first, so the backslash added before each quote is not doubled.
		// Example: a\b's becomes a\\b\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Finds a non-trashed child of parentId named exactly fileName and returns the first result of
	 * the asked kind, folder or not. Results without a MIME type are skipped, and no match gives
	 * null.
	 */
	private File findChildFile(String parentId, String fileName, boolean folder) throws IOException {
		Drive.Files.List list = drive.files().list()
				.setFields(buildFilesFieldSpec());
		StringBuilder query = new StringBuilder();
		query.append("'").append(parentId).append("' in parents").append(" and ")
			.append("name = \'" + escapeQueryValue(fileName) + "\'").append(" and trashed=false");
		list.setQ(query.toString());
		
		FileList fileList = list.execute();
		List files = fileList.getFiles();
		if (files == null || files.isEmpty()) {
			return null;
		}
		for (Iterator e = files.iterator(); e.hasNext(); ) {
			File entry = (File)e.next();
			if (entry.getMimeType() == null) {
				continue;
			}
			boolean toFolder = DriveFileEntry.isFolder(entry);
			if (folder) {
				if (toFolder) {
					return entry;
				}
			} else if (!toFolder) {
				return entry;
			}
		}
		return null;
	}
	
	private boolean isAtDriveRoot() {
		// True only when rootFolder has been fetched and the recorded current folder has the same
		// id.
		return rootFolder.getId() != null && rootFolder.getId().equals(getCurrentFolderId());
	}

	public String getCurrentFolderId() {
		// Null at the virtual root and before any folder has been recorded.
		return currentFolder.getId();
	}
	
	/**
	 * Virtual ids map to sharedWithMe, starred or explicitlyTrashed queries. A trashed folder
	 * lists its trashed children, and any other folder its non-trashed ones. Example: id abc gives
	 * 'abc' in parents and trashed=false.
	 */
	private void setListQuery(File dir, Drive.Files.List list) {
		if (dir.getId().equals("fictitiousSharedWithMe")) {
			list.setQ("sharedWithMe=true");
		} else if (dir.getId().equals("fictitiousStarred")) {
			list.setQ("starred=true");
		} else if (dir.getId().equals("fictitiousBin")){
			list.setQ("explicitlyTrashed=true");
		} else if (dir.getTrashed() != null && dir.getTrashed()) {
			// folder within trash
			StringBuilder query = new StringBuilder();
			query.append("'").append(dir.getId()).append("' in parents").append(" and ")
				.append("trashed").append("=").append("true");
			list.setQ(query.toString());
		} else {
			StringBuilder query = new StringBuilder();
			query.append("'").append(dir.getId()).append("' in parents").append(" and ")
				.append("trashed").append("=").append("false");
			list.setQ(query.toString());
		}
	}
	
	/**
	 * At the virtual root the current folder becomes an empty File with a null id. A dir whose id
	 * isSpecialId accepts becomes current. Any other dir leaves the recorded folder as it was.
	 */
	final void updateCurrentFolder(File dir) {
		if (dir.getId().equals("fictitiousRoot")) {
			currentFolder = new File();
		} else if (DriveFileEntry.isSpecialId(dir.getId(), rootFolder.getId())) {
			currentFolder = dir;
		}
	}
	
	private void renameFile(File file, String newName) {
		// The rename runs as a RenameTask under showError, with the rename title.
		showError(getStringResource(R.string.rename), new RenameTask(this, newName, file));
	}
	
	/**
	 * Saves a description with an update carrying only that field, then reloads the list on the UI
	 * thread.
	 */
	final void setDescription(File file, String desc) {
		showError(getStringResource(R.string.set_description), new BaseTask() {
			@Override
			public void run() throws IOException {
				File update = new File();
				update.setDescription(desc);
				drive.files().update(file.getId(), update).execute();
				messenger.post(new Runnable() {
					@Override
					public void run() {
						reloadFiles();
					}
				});
			}
		});
	}
	
	private void addToMyDrive(final FileEntry[] entries) {
		// Uses the folder-picker move, titled "add to my drive".
		moveItemsTo(entries, getStringResource(R.string.add_to_my_drive));
	}
	
	/**
	 * Marks the list as loading and builds the entry on a FolderRevealTask thread, which also
	 * records the current folder. Nothing happens once the fragment is destroyed.
	 */
	private void revealFile(DriveFileEntry entry_, File file_, String ... paths_) {
		if (isDestroyed()) {
			return;
		}
		chooserView.setLoading(true);
		Thread thread = new Thread(new FolderRevealTask(this, entry_, file_, paths_));
		thread.start();
	}
	
	/**
	 * The keys are the same ones reloadContent2 reads, so the receiving explorer opens at this
	 * item with the paths highlighted.
	 */
	private void openInExplorer(BrowsableItem item, String ... paths_) {
		Bundle bundle = new Bundle();
		bundle.putString("explorer-current", item.getIdentity());
		bundle.putStringArray("explorer-highlight", paths_);
		pickerHelper.notifyListener(LibraryType.GOOGLE_DRIVE, bundle);
	}
	
	final void revealRoot(final String ... paths_) {
		if (isDestroyed()) {
			return;
		}
		DriveFileEntry root = (DriveFileEntry)chooserView.getRootItem();
		// Reveals the real root under the tree's root item.
		revealFile(root, rootFolder, paths_);
	}
	
	private DriveFileEntry createRootItem() {
		// A fresh entry for the real root under the tree's root item, used as the destination
		// outside the Drive root.
		return new DriveFileEntry(this, (DriveFileEntry)chooserView.getRootItem(), rootFolder);
	}
	
	/**
	 * Runs on the loader thread. The tree root is the folder named by rootId or the virtual root.
	 * The start entry is currentId's chain below it when given, otherwise the root. The reveal is
	 * posted to the UI thread with the highlight ids.
	 */
	private void loadRootItems() throws IOException {
		DriveFileEntry root = null;
		DriveFileEntry current = null;
		if (rootId != null) {
			File file = drive.files().get(rootId).execute();
			root = new DriveFileEntry(this, null, file);
		} else {
			root = new DriveFileEntry(this, null, createRootFolder());
		}
		chooserView.setRootItem(root);
		if (currentId != null) {
			File file = drive.files().get(currentId).execute();
			current = buildItemChain(root, file);
		}
		final DriveFileEntry start = current != null ? current : root;
		
		messenger.post(new Runnable() {
			@Override
			public void run() {
				revealFile(start, highlightIds);
				
			}
		});
	}

	/**
	 * Maps Drive's own document types to an exportable type. Types with no mapping, including
	 * forms, fusion tables, maps and sites, give defaultVal.
	 */
	private String exportMimeType(String driveMimeType, String defaultVal) {
		if (driveMimeType == null) {
			return defaultVal;
		}
		switch (driveMimeType) {
		case "application/vnd.google-apps.spreadsheet":
			return "application/x-vnd.oasis.opendocument.spreadsheet";
		case "application/vnd.google-apps.presentation":
			return "application/vnd.oasis.opendocument.presentation";
		case "application/vnd.google-apps.document":
			return "application/vnd.oasis.opendocument.text";
		case "application/vnd.google-apps.drawing":
			return "image/png";
		case "application/vnd.google-apps.script":
			return "text/plain";
		case "application/vnd.google-apps.photo":
			return "image/png";
		case "application/vnd.google-apps.form":
		case "application/vnd.google-apps.fusiontable":
		case "application/vnd.google-apps.map":
		case "application/vnd.google-apps.site":
		default:
			return defaultVal;
		}
	}

	private boolean anyNotStarred(FileEntry[] entries) {
		for (FileEntry v_ : entries) {
			File file = ((DriveFileEntry)v_).getDriveFile();
			// An unset starred flag counts as not starred.
			if (file.getStarred() == null || !file.getStarred()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean noFolderSelected(FileEntry[] entries) {
		for (FileEntry v_ : entries) {
			if (v_.isDirectory()) {
				return false;
			}
		}
		// True for an empty selection as well.
		return true;
	}
	
	/**
	 * With the accounts permission granted, it selects the account from the entry arguments. If
	 * that leaves an account selected it connects; otherwise it opens the account picker. Without
	 * the permission it asks for it, and the permission callbacks continue from there.
	 */
	private void chooseAccount() {
		if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.GET_ACCOUNTS)) {
			credential.setSelectedAccountName(accountName);
			if (credential.getSelectedAccountName() != null) {
				connectDrive();
			} else {
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER2);
			}
		} else {
			EasyPermissions.requestPermissions(this, getStringResource(R.string.this_app_needs_to_access_contacts), REQUEST_CONTACTS_PERMISSIONS,
					Manifest.permission.GET_ACCOUNTS);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List list) {
		// A grant retries chooseAccount, which now finds the permission.
		if (requestCode == REQUEST_CONTACTS_PERMISSIONS) {
			chooseAccount();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List list) {
		if (requestCode == REQUEST_CONTACTS_PERMISSIONS) {
			setActiveState(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES2:
			if (resultCode == Activity.RESULT_OK) {
				connectDrive();
			} else {
				showPlayServicesMissing();
			}
			break;
		case REQUEST_ACCOUNT_PICKER2:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					connectDrive();
					return;
				}
			}
			setActiveState(false);
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				connectDrive();
			} else {
				setActiveState(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize credentials
		credential = GoogleAccountCredential.usingOAuth2(getContext(),
				Arrays.asList(DRIVE_SCOPES))
			.setBackOff(new ExponentialBackOff());
	}
	
	/**
	 * Empties the whole Drive bin, refreshes the quota and reloads the list on the UI thread.
	 */
	private void emptyTrash2() {
		showError(getStringResource(R.string.empty_trash), new BaseTask() {
			@Override
			public void run() throws IOException {
				drive.files().emptyTrash().execute();
				refreshQuota();
				messenger.post(new Runnable() {
					@Override
					public void run() {
						reloadFiles();
					}
				});
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String text = getStringResource(R.string.google_drive_disclosure);
		disclosureView.setText(AppUtils.fromHtmlCompat(text), TextView.BufferType.SPANNABLE);
		
		disclosureView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				AppUtils.openUrl(getContext(), "https://" +
						"developers.google.com/terms/api-services-user-data-policy#additional_requirements_for_specific_api_scopes", 
						-1);
			}
		});
	}

	@Override
	public String getId2() {
		return rootFolder.getId();
	}

	@Override
	public void openDrive(DriveFileEntry root) {
		onFileSelected(root);
	}

	@Override
	protected void moveItems(FileEntry[] selection) {
		moveItemsTo(selection, null);
	}
}
