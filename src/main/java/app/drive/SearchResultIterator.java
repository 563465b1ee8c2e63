/*
 * Pages through Drive search results and turns each into a DriveFileEntry whose parent chain hangs
 * below the search's root item. next loads a page once every buffered result has been returned.
 * The query combines the name text, the virtual folder searched from, the scope and the date
 * range, and is ordered by the list's sort order. Size limits are applied on the client side.
 * reset clears the buffer, cache and paging, and cancel makes loading stop adding results.
 */
package app.drive;

import app.common.ChooserException;
import app.common.ResettableIterator;
import app.common.SortOrder;
import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.explorer.DriveFileEntry;
import app.files2.AppUtils;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class SearchResultIterator implements ResettableIterator {
		/**
		 * Results kept after size filtering, across all pages loaded so far; pageIndex is the
		 * position of the next one to return.
		 */
		private final List results;
		/**
		 * Maps a file id to its built entry, so a result met again reuses the entry and does not
		 * refetch its parents.
		 */
		private final Map cache;
		final String folderId;
		private final ToggleState cancelToken;
		private int pageIndex;
		/**
		 * Token for the page after the last one loaded; null before the first load and after the
		 * last page.
		 */
		private String pageToken;
		final SearchExecuteAction owner;
		
		SearchResultIterator(SearchExecuteAction owner_, String folderId_) {
			owner = owner_;
			folderId = folderId_;
			cancelToken = new ToggleState();
			cache = new HashMap();
			results = new ArrayList();
		}
		
		/**
		 * Formats milliseconds since the epoch as a query timestamp in UTC, with no zone suffix.
		 */
		private String formatTime(long time) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = new Date();
			d.setTime(time);
			return format.format(d);
		}
		
		/**
		 * Maps the list's sort order to a Drive orderBy clause; for example DOWN_TIME gives
		 * "modifiedTime desc". Size sorts use quotaBytesUsed, type sorts use folder, and any other
		 * order throws.
		 */
		private String buildOrderClause() {
			SortOrder order = owner.fragment.chooserView.getOrder();
			switch (order) {
			case UP_NAME:
			case DOWN_NAME:
				return "name" + (order == SortOrder.UP_NAME 
						? " asc" : " desc");
			case UP_TIME:
			case DOWN_TIME:
				return "modifiedTime" + (order == SortOrder.UP_TIME 
						? " asc" : " desc");
			case UP_SIZE:
			case DOWN_SIZE:
				return "quotaBytesUsed" + (order == SortOrder.UP_SIZE 
						? " asc" : " desc");
			case UP_TYPE:
			case DOWN_TYPE:
				return "folder" + (order == SortOrder.UP_TYPE 
						? " asc" : " desc");
			}
			throw new IllegalArgumentException("Unk. chooser order: " + order);
		}
		
		/**
		 * Builds the Drive query from the search. A blank text becomes an empty "name contains"
		 * term. Example: text it's, scope IMAGE, searched from the starred folder with no dates
		 * gives name contains 'it\'s' and starred=true and trashed=false and mimeType contains
		 * 'image/'.
		 */
		private String buildQuery() {
			StringBuilder query = new StringBuilder();
			String q = owner.search.getQuery();
			if (AppUtils.isBlank(q)) {
				q = "";
			}
			query.append("name contains '").append(DriveExplorerFragment.escapeQueryValue(q)).append("'");
			if ("fictitiousSharedWithMe".equals(folderId)) {
				query.append(" and sharedWithMe=true");
			} else if ("fictitiousStarred".equals(folderId)) {
				query.append(" and starred=true");
			}
			query.append(" and trashed=false");
			// An unknown scope throws, which ends the page load.
			switch (owner.search.getScope()) {
			case ANY:
				break;
			case IMAGE:
				query.append(" and mimeType contains 'image/'");
				break;
			case AUDIO:
				query.append(" and mimeType contains 'audio/'");
				break;
			case VIDEO:
				query.append(" and mimeType contains 'video/'");
				break;
			case APP:
				query.append(" and name contains '.apk'");
				break;
			case DOC:
				query.append(" and mimeType contains 'document'");
				break;
			case UNK:
				query.append(" and mimeType contains 'unknown'");
				break;
			default:
				throw new IllegalArgumentException("Unk. scope: " 
						+ owner.search.getScope());
			}
			// -1 means no limit, both for the dates here and for the sizes in loadPage.
			if (owner.search.getDateMin() != -1) {
				query.append(" and modifiedTime >= '" 
					+ formatTime(owner.search.getDateMin()) + "'");
			}
			if (owner.search.getDateMax() != -1) {
				query.append(" and modifiedTime <= '" 
					+ formatTime(owner.search.getDateMax()) + "'");
			}
			return query.toString();
		}

		/**
		 * Returns at once after the last page: past the first page with no next token. Read errors
		 * are thrown on as a ChooserException, so the search's load ends as failed.
		 */
		private void loadPage() {
			if (pageIndex > 0 && pageToken == null) {
				return;
			}
			try {
				String query = buildQuery();
				String order = buildOrderClause();
				// Each page also asks for nextPageToken. A null token on the first call starts
				// from the beginning.
				FileList fileList = owner.fragment.drive.files().list()
					.setFields("nextPageToken, " + owner.fragment.buildFilesFieldSpec())
					.setQ(query).setOrderBy(order).setPageToken(pageToken).execute();
				List partials = fileList.getFiles();
				if (partials != null) {
					for (Iterator e = partials.iterator(); e.hasNext(); ) {
						File partial = (File)e.next();
						// Checked for each result, so cancel stops filling even partway through a
						// page; reset does not clear it.
						if (cancelToken.isEnabled()) {
							break;
						}
						Long fSize = partial.getSize();
						// With sizeMin set, a missing or smaller size is skipped. With sizeMax
						// set, only a known size above it is skipped. Example with min 1000 and
						// max 5000: 800 and a missing size are dropped, 3000 is kept.
						if (owner.search.getSizeMin() != -1 && (fSize == null 
								|| fSize < owner.search.getSizeMin())
								|| owner.search.getSizeMax() != -1 && (fSize != null 
								&& fSize > owner.search.getSizeMax())) {
							continue;
						}
						results.add(partial);
					}
				}
				pageToken = fileList.getNextPageToken();
			} catch (IOException e2) {
				throw new ChooserException("Unable to load search page", e2);
			}
		}
		
		@Override
		public boolean hasNext() {
			return true;
		}
		@Override
		public BrowsableItem next() {
			// A new page is requested only when every buffered result has been returned.
			if (pageIndex == results.size()) {
				String token = pageToken;
				loadPage();
				// A page the size filter emptied gives null; the next call loads the page after it.
				if (pageIndex == results.size() && pageToken != null && !pageToken.equals(token)) {
					return null;
				}
			}
			File partial = (File)results.get(pageIndex++);
			DriveFileEntry entry = (DriveFileEntry)cache.get(partial.getId());
			if (entry == null) {
				// builds the entry with its parent chain below the root item
				entry = owner.fragment.buildItemChain(owner.rootItem, partial);
				// A null entry from a failed parent lookup is returned as is and not cached.
				if (entry != null) {
					cache.put(partial.getId(), entry);
				}
			} 
			return entry;
		}
		@Override
		public void remove() {
		}
		@Override
		public void reset() {
			results.clear();
			cache.clear();
			pageIndex = 0;
			pageToken = null;
		}
		@Override
		public void cancel() {
			cancelToken.setEnabled(true);
		}
	}
