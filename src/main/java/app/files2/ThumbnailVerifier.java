/*
 * Decides whether the source behind a cached thumbnail has changed since its FileFingerprint was
 * taken. hasChanged picks a check from the fingerprint's media type. Local previewable files are
 * compared on disk, HTTP images by response headers and an optional leading signature, and groups
 * by checking each member in turn. Other entries go to an optional ThumbChecker, and without one
 * they count as unchanged. The ToggleState passed in lets the network and group checks stop early.
 */
package app.files2;

import android.content.Context;
import android.util.Log;

import app.browser.FileFingerprint;
import app.browser.ImageVariants;
import app.browser.ToggleState;
import app.common.ConnectionConfigurer;
import app.common.MediaType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailVerifier {

    private static final String TAG = ThumbnailVerifier.class.getName();
    private final Context context;

    /**
     * Fallback check for types that no built-in branch handles; while it is null, such entries are
     * reported unchanged.
     */
    private ThumbChecker validator;

    public interface ThumbChecker {
        boolean check(ImageVariants imageVariants);
    }

    public ThumbnailVerifier(Context context) {
        this.context = context;
    }

    private boolean validateGroup(final ImageVariants i, ToggleState checked) {
        // extra holds a JSON object that maps each member's name to its fingerprint string. The
        // group counts as changed as soon as one member does.
        String extra = i.getInfo().getExtra();
        if (!AppUtils.isBlank(extra))
            try {
                JSONObject ex = new JSONObject(extra);
                Iterator keys = ex.keys();
                // Stops when the toggle is enabled; members not yet checked are then treated as
                // unchanged.
                while (keys.hasNext() && (checked == null || !checked.isEnabled())) {
                    String key = (String) keys.next();
                    FileFingerprint inf = new FileFingerprint(ex.getString(key));
                    if (hasChanged(new ImageVariants(key, inf), checked))
                        return true;
                }
            } catch (JSONException e) {
            }
        // Also reached after malformed JSON, which is treated as unchanged.
        return false;
    }

    private boolean validateHttpImage(final ImageVariants i, final ToggleState checked) {
        final ToggleState changed = new ToggleState();
        // Without a connection, the check is skipped and reports unchanged. Exceptions from the
        // request are ignored too, leaving whatever was recorded so far.
        if (LocalNetwork.isConnected(context)) {
            try {
                HttpClient.executeUrl(i.getName(), checked, new ConnectionConfigurer() {
                    @Override
                    public void configure(HttpURLConnection connection) throws IOException {
                        if (checked != null && checked.isEnabled())
                            return;
                        // Any status other than 200 counts as changed.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            changed.setEnabled(true);
                            return;
                        }
                        FileFingerprint inf = i.getInfo();
                        if (AppUtils.getContentLength(connection) != inf.getLength() ||
                                connection.getLastModified() != inf.getModified()) {
                            changed.setEnabled(true);
                            return;
                        }
                        byte[] header = null;
                        if (inf.getSignature() != null)
                            try {
                                header = FileUtils.readStreamHeader(connection.getInputStream(), true);
                            } catch (Exception e) {
                                Log.e(TAG, "failed to get signature: " + i.getName());
                            }
                        // With no stored signature, header stays null and Arrays.equals(null,
                        // null) is true, so the source is unchanged. If a signature exists but
                        // reading fails, null compared with it reports a change.
                        changed.setEnabled(!Arrays.equals(header, inf.getSignature()));
                    }
                });
            } catch (Exception e) {
            } //skip
        }
        return changed.isEnabled();
    }

    private boolean validateLocalFile(final ImageVariants i) {
        StorageFile file = new StorageFile(i.getName());
        // A missing file counts as changed.
        if (!file.exists())
            return true;
        FileFingerprint inf = i.getInfo();
        // Compares the stored fingerprint with one built from the file as it is now.
        if (!inf.matches(new FileFingerprint(0, null, file, false, null), false))
            return true;

        byte[] header = null;
        if (inf.getSignature() != null)
            try {
                header = FileUtils.readFileHeader(file);
            } catch (Exception e) {
                Log.e(TAG, "failed to get signature: " + i.getName());
            }
        return !Arrays.equals(header, inf.getSignature());
    }

    public boolean hasChanged(ImageVariants i, ToggleState checked) {
        FileFingerprint inf = i.getInfo();
        if (inf != null) {
            MediaType val = MediaType.fromValue(inf.getType());
            if (val != null)
                if (val.isPreviewable()) {
                    return validateLocalFile(i);
                } else if (val == MediaType.HTTP_IMAGE) {
                    return validateHttpImage(i, checked);
                } else if (val == MediaType.GROUP) {
                    return validateGroup(i, checked);
                }
        }
        // An entry with no fingerprint or an unhandled type reaches this point; with no validator
        // set, it is logged and treated as unchanged.
        if (validator == null) {
            Log.e(TAG, "Unverifiable thumb: " + i);
            return false;
        }
        return validator.check(i);
    }

    public void setValidator(ThumbChecker validator) {
        this.validator = validator;
    }
}
