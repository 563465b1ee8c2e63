package app.browse;

import java.util.Date;

import app.explorer.DateFolder;
import app.files.AppUiHelper;

/**
 * Lists the files changed on one day, newest first, from the media store. The day comes from the
 * "explorer-recent-day" argument (Home's "more" on a timeline section); without it the view shows
 * today. Only multimedia files are listed when the RECENT_ONLY_MULTIMEDIA setting is on.
 */
public class RecentFragment extends BaseListFragment {

    private DateFolder rootItem;

    private Date getDay() {
        if (getEntryArgs().containsKey("explorer-recent-day")) {
            return new Date(getEntryArgs().getLong("explorer-recent-day"));
        }
        return AppUiHelper.getMidnightOffsetDate(0);
    }

    @Override
    protected void loadContent(boolean refreshFiles) {
        rootItem = new DateFolder(this, getDay());
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }
}
