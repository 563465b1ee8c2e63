/*
 * Identifies an explorer screen by its LibraryType and argument Bundle. The constructor derives an
 * explorer id from type-specific bundle keys. equals, hashCode and getKey use only the type and
 * that id, so entries with different args but the same id count as equal. getTitle builds a label
 * from the type's display name plus the description or last path; resolvePath fills both, and
 * setLastPath can replace the path later. argsEqual is the separate, full comparison of the
 * bundles.
 */
package app.explorer;

import android.content.Context;
import android.os.Bundle;

import com.google.api.client.util.Objects;
import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import app.files2.AppUtils;
import app.model.AnalysisType;
import app.model.LibraryType;

import java.util.Date;

public class FragmentEntry {
    private final LibraryType viewType;
    private final Bundle args;

    private String description;
    private String lastPath;
    private String explorerId;

    public FragmentEntry(LibraryType viewType, Bundle args) {
        this.viewType = viewType;
        // A null bundle becomes an empty one, so later reads of args never see null.
        this.args = args != null ? args : new Bundle();
        // resolvePath must run after viewType and args are assigned, since it reads both. It also
        // sets description and lastPath as side effects.
        this.explorerId = resolvePath();
    }

    public FragmentEntry(Bundle args) {
        this(LibraryType.NONE, args);
    }

    public Bundle getArgs() {
        return args;
    }

    public String getKey() {
        // A null id still produces a key, with the text "null" after the dash.
        return viewType.code + "-" + explorerId;
    }

    public LibraryType getViewType() {
        return viewType;
    }

    /**
     * A blank key label returns the value alone. "Root" with "/" gives "Root: /".
     */
    private String combineLabel(String keyLabel, String valueLabel) {
        if (!AppUtils.isBlank(keyLabel)) {
            return keyLabel + ": " + valueLabel;
        }
        return valueLabel;
    }

    @Override
    public String toString() {
        return "FragmentEntry{" +
                "viewType=" + viewType +
                ", args=" + args +
                ", explorerId='" + explorerId + '\'' +
                ", explorerDescription='" + description + '\'' +
                ", explorerLastPath='" + lastPath + '\'' +
                '}';
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    /**
     * Bundles match only if each key set contains the other's, and then every value matches by
     * Objects.equal. Values are compared with their own equals.
     */
    public boolean argsEqual(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        for (String key : this.args.keySet()) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        for (String key : bundle.keySet()) {
            if (!this.args.containsKey(key)) {
                return false;
            }
        }
        for (String key : this.args.keySet()) {
            if (!Objects.equal(this.args.get(key), bundle.get(key))) {
                return false;
            }

        }
        return true;
    }

    public String getTitle(Context context) {
        String title = this.viewType.getDisplayName(context);


        // The description takes precedence over the last path. If both are blank, the title is the
        // type's display name alone.
        if (!AppUtils.isBlank(description)) {
            title = combineLabel(title, description);
        } else if (!AppUtils.isBlank(lastPath)) {
            title = combineLabel(title, lastPath);
        }

        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FragmentEntry)) return false;
        FragmentEntry that = (FragmentEntry) o;
        if (this.viewType != that.viewType) {
            return false;
        }
        // The comparison is null-safe: two null ids are equal.
        return this.explorerId != null ? explorerId.equals(that.explorerId) : that.explorerId == null;
    }

    @Override
    public int hashCode() {
        int result = viewType.hashCode();
        // Combines the same two fields that equals compares, so equal entries always hash alike.
        result = 31 * result + (explorerId != null ? explorerId.hashCode() : 0);
        return result;
    }

    // Builds the explorer id from the view type and its arguments; also fills description and last path.
    public String resolvePath() {
        // Types not shown in the sidebar always get a null id.
        if (viewType.isShownInSidebar()) {
            String id = null;
            // ROOT ignores the args entirely and always uses "/".
            if (viewType == LibraryType.ROOT) {
                id = "/";
                this.lastPath = "/";
            } else if (args != null) {
                switch (viewType) {
                    case LOCAL_ACCESS:
                    case DOWNLOAD:
                       // Local and download views use the current path as both the id, fixed at
                       // construction, and the initial last path.
                       id = this.lastPath= args.getString("explorer-current");
                        break;
                    case ONE_DRIVE:
                    case DROP_BOX:
                    case GOOGLE_DRIVE:
                        // Cloud drives are keyed by their root, so two entries for the same root
                        // are equal even if their current folders differ.
                        id = this.args.getString("explorer-root");
                        this.lastPath = this.args.getString("explorer-current");
                        break;
                    case USB_OTG:
                        // getInt returns 0 when the key is missing, so a missing device id yields
                        // the id "0".
                        id = String.valueOf(args.getInt("usb-device-id"));
                        this.description = args.getString("usb-device-name");
                        break;
                    case RECENT:
                        // getLong returns 0 when the key is missing. The id is the formatted day,
                        // so times that format to the same text share one id.
                        long day = this.args.getLong("explorer-recent-day");
                        final Date date = new Date(day);
                        id = AppUtils.getDateFormat().format(date);
                        this.description = id;
                        break;
                    case ARCHIVE_VIEWER:
                        id = this.args.getString("explorer-archive");
                        this.description = id;
                        break;
                    case ANALYSIS:
                    case ANALYSIS_GROUP:
                        AnalysisType analysisType = (AnalysisType) this.args.getSerializable("analysis-type");
                        // Without an analysis type the id stays null, and so does the description.
                        if (analysisType != null) {
                            id = String.valueOf(analysisType.flag);
                            this.description = analysisType.getLabel(MyApp.getContext());
                        }
                        break;
                    case LAN_CLIENT:
                    case FTP_CLIENT:
                        NetworkConnection connection = this.args.getParcelable("net-connection");
                        if (connection != null) {
                            id = connection.getName();
                            if (connection.getData() != null) {
                                this.description = connection.getData().getLabel();
                            }
                        }
                        break;
                    // Any other sidebar type leaves the id null.
                    default:
                        new StringBuilder().append("Unk. Explorer: ").append(viewType);
                }
            } else {
                return null;
            }
            return id;
        }
        return null;
    }
}
