/*
 * Lists the FTP server's user accounts, leaving out the anonymous account, and lets the user add,
 * edit or remove them through dialogs. Each successful change goes through FtpServerManager,
 * rebuilds the list with loadUsers and sets dataChanged. finishWithResult turns that flag into
 * RESULT_OK or RESULT_CANCELED for whoever started the host activity. onCreate must run before
 * onCreateView, because loadUsers needs the adapter and the manager.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import app.analysis.BaseExplorerFragment;
import app.analyzer.FtpServerManager;
import app.browser.MenuItem;
import app.chooser.ConfigAdapter;
import app.common.Action;
import app.explorer.ListItemInfo;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.ArrayUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.ResultListener;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.TertiaryActivity;

import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsersConfigFragment extends BaseExplorerFragment
		implements ResultListener {

	private ConfigAdapter adapter;
	private List<ListItemInfo> configItems = new ArrayList<>();
	private FtpServerManager serverManager;
	/**
	 * Set by any saved or deleted user and never cleared, so a single change makes the screen
	 * return RESULT_OK.
	 */
	private boolean dataChanged;

	/**
	 * Starts a new account as enabled, with the manager's keystore path as the default home
	 * directory. The dialog then lets the user change it.
	 */
	private void addUser() {

		BaseUser user = new BaseUser();

		user.setEnabled(true);
		user.setHomeDirectory(serverManager.getKeyStorePath());

		showUserDialog(user, true);
	}

	/**
	 * Creates a dialog for user properties.
	 *
	 * @param user
	 * @param isNew
	 *            true to add a new user
	 */
	private void showUserDialog(final BaseUser user,
			final boolean isNew) {

		// The first callback forwards the current root directory to the folder picker, and the
		// picker hands the chosen path to the dialog's consumer. The second callback validates and
		// saves the user, returning false to reject the input.
		String title = isNew ? getStringResource(R.string.add_user) : user.getName();

		InputDialogs.showFtpServerUser(getContext(), title, user, isNew,
				new Action.BiConsumer<String, Action.Consumer<String>>() {

					@Override
					public void accept(final String rootDir,
							Action.Consumer<String> consumer) {
						pickerHelper.pickFolder(getStringResource(R.string.main_directory),
								rootDir, consumer);
					}
				}, new Action.Matcher2<BaseUser>() {

					@Override
					public boolean test(BaseUser value) {

						// The name checks apply only to new users. For existing users they are
						// skipped, and saveUser stores the user under the same name.
						if (isNew) {
							if (hasUser(value.getName())) {
								showMessage(getStringResource(R.string.username_already_used));
								return false;
							}

							if (!AppUiHelper.isValidUsername(getContext(),
									value.getName())) {
								return false;
							}
						}

						if (!AppUiHelper.isValidPassword(getContext(),
								value.getPassword())) {
							return false;
						}

						// Blanks are trimmed from the typed path before it is resolved. A null
						// result means no existing directory was found.
						StorageFile dir = FileUtils
								.existingDir(value.getHomeDirectory().trim());

						if (dir == null) {
							showMessage(getStringResource(R.string.invalid_path));
							return false;
						}

						if (!FileActions.checkWritable(getContext(), dir)) {
							return false;
						}

						// The stored home directory is replaced with the resolved absolute path,
						// so the saved value is the checked directory and not the raw text.
						value.setHomeDirectory(dir.getAbsolutePath());

						serverManager.saveUser(value);

						loadUsers();

						dataChanged = true;

						return true;
					}
				});
	}

	private void loadUsers() {

		// Clearing before refilling means repeated calls after saves and deletes rebuild the list
		// instead of adding to it.
		configItems.clear();

		List<String> users = Arrays.asList(serverManager.listUsers());

		for (String username : users) {

			BaseUser user = serverManager.getUser(username);

			// Names with no user object are skipped, as is the anonymous account. Each remaining
			// row's title is the user name, its summary is the home directory, and its checked
			// state is whether the user is enabled.
			if (user != null && !serverManager.isAnonymousUser(username)) {
				configItems.add(new ListItemInfo(R.drawable.ic_account_circle,
						user.getName(), user.getHomeDirectory())
								.setVisible(true).setChecked(user.getEnabled()));
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a popup to the user action menu.
	 *
	 * @param user
	 */
	private void showUserActions(final BaseUser user) {

		DialogUtils.showChoiceDialogNoIndex(
				ExtendedAlertDialog.create(getContext(), user.getName()),
				ArrayUtils.asList(new String[] { getStringResource(R.string.edit_user),
						getStringResource(R.string.remove_user) }),
				new Action.Matcher2<Integer>() {

					@Override
					public boolean test(Integer which) {

						// Index 0 is the edit option. Any other index leads to the delete
						// confirmation.
						if (which.intValue() == 0) {
							editUser(user);
						} else {
							confirmDeleteUser(user);
						}

						return true;
					}
				});
	}

	/**
	 * Confirms if app should delete the user.
	 *
	 * @param user
	 */
	private void confirmDeleteUser(final BaseUser user) {

		DialogUtils.showAcceptDialog(
				ExtendedAlertDialog.createWithMessage(getContext(),
						getStringResource(R.string.confirmation),
						getStringResource(R.string.sure_delete_user) + "\n>"
								+ user.getName()),
				new Action.BooleanAction() {

					@Override
					public boolean execute() {

						// Deletion is by name. The list is then rebuilt and the screen is marked
						// as changed.
						serverManager.deleteUser(user.getName());

						loadUsers();

						dataChanged = true;

						return true;
					}
				});
	}

	@Override
	public void finishWithResult() {

		Intent intent = new Intent();

		// Sets an empty intent as the result. Only its code matters: OK after any change, CANCELED
		// otherwise.
		if (dataChanged) {
			getHostActivity().setResult(Activity.RESULT_OK, intent);
		} else {
			getHostActivity().setResult(Activity.RESULT_CANCELED, intent);
		}
	}

	/**
	 * View complete creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the host is a TertiaryActivity. The add button is placed in header slot 5 and
		// opens the new-user dialog through a debounced listener.
		TertiaryActivity activity = (TertiaryActivity) getHostActivity();

		activity.updateHeaderButton(5,
				new MenuItem(getStringResource(R.string.add_user), R.drawable.ic_add)
						.setListener(new DebouncedClickListener() {

							@Override
							public void onDebouncedClick(View view) {
								addUser();
							}
						}));

		loadRoots(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ConfigAdapter(getContext(), configItems);
		serverManager = FtpServerManager.getInstance(getContext());
	}

	/**
	 * View creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		ListView view = (ListView) inflater.inflate(R.layout.fragment_config,
				parent, false);

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {

				ListItemInfo entry = (ListItemInfo) adapterView
						.getItemAtPosition(pos);

				// Looks the user up again by the row title, which loadUsers set to the user name.
				String username = entry.getTitle();

				BaseUser user = serverManager.getUser(username);

				showUserActions(user);
			}
		});

		// The value 0 is ViewCompat's left-to-right direction. It is forced only on wide layouts.
		if (wideLayout) {
			ViewCompat.setLayoutDirection(view, 0);
		}

		loadUsers();

		return view;
	}

	/**
	 * Lets the user modify an existing user from ftp server.
	 *
	 * @param user
	 */
	private void editUser(final BaseUser user) {

		showUserDialog(user, false);
	}

	/**
	 * Returns true if a user with the given name exists.
	 *
	 * @param username
	 * @return true if exists.
	 */
	public boolean hasUser(String username) {
		return serverManager.userExists(username);
	}
}
