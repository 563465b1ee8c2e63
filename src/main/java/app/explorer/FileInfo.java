/*
 * Immutable holder for a file's source, provider, name, MIME type, extension and modification
 * date, with one getter per field. The Date object is stored and returned as given, so changes
 * made to it through another reference show up here.
 */
package app.explorer;

import java.util.Date;

import app.model.FavoriteType;
import app.model.IntentAction;

public class FileInfo {

    private final FavoriteType source;

    private final IntentAction provider;

    private final String name;

    private final String mimeType;

    private final String extension;

    private final Date modified;


    public FileInfo(FavoriteType source, IntentAction provider, String name, String mimeType, String extension, Date modified) {
        this.source = source;
        this.provider = provider;
        this.name = name;
        this.mimeType = mimeType;
        this.extension = extension;
        this.modified = modified;
    }

    public String getExtension() {
        return extension;
    }

    public IntentAction getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Date getModified() {
        return modified;
    }

    public FavoriteType getSource() {
        return source;
    }
}
