/*
 * Maps media types, file extensions and MIME names to drawable resource ids, with 0 meaning "no
 * icon". The constructor seeds directory, symlink, loading and unknown-file ids from DrawableIds
 * and one "txt" extension icon. The image, video, audio, app and gif icons stay 0 until their
 * setters run, so the type lookups fall back to the loading or unknown-file icons. Extension and
 * MIME lookups are exact string matches in two maps that clear() empties.
 */
package app.browser;

import android.content.Context;

import app.common.MediaType;
import app.files2.DrawableIds;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IconSet {
    protected final Context context;
    protected final Random random;

    protected int appIcon;
    protected int directoryIcon;
    protected int openDirectoryIcon;
    protected int groupIcon;
    protected int videoIcon;
    protected int imageIcon;
    protected int audioIcon;
    protected int gifIcon;
    protected int backIcon;
    protected int frontIcon;
    protected int symlinkIcon;
    protected int brokenSymlinkIcon;
    protected int loadingIcon;
    protected int unknownFileIcon;
    protected int unknownImageIcon;
    protected int unknownVideoIcon;
    protected int unknownAudioIcon;
    protected int androidIcon;
    protected int videoOverlayIcon;

    /**
     * Raw maps with String keys and Integer values; keys are case-sensitive, so "TXT" does not
     * find the "txt" entry.
     */
    protected final Map extensionIcons = new HashMap();
    protected final Map mimeIcons = new HashMap();

    public IconSet(Context context) {
        // Closed, open and group folders start with the same icon until their setters replace it.
        this.directoryIcon = this.openDirectoryIcon = this.groupIcon = DrawableIds.directory;
        this.backIcon = DrawableIds.directory_back;
        this.frontIcon = DrawableIds.directory_front;
        this.symlinkIcon = DrawableIds.symlink_arrow;
        this.brokenSymlinkIcon = DrawableIds.symlink_arrow_broken;
        this.loadingIcon = DrawableIds.loading;
        this.unknownFileIcon = DrawableIds.unk_file;
        this.unknownImageIcon = DrawableIds.unk_image_file;
        this.unknownVideoIcon = DrawableIds.unk_video_file;
        this.unknownAudioIcon = DrawableIds.unk_audio_file;
        this.androidIcon = DrawableIds.android_icon;
        this.videoOverlayIcon = DrawableIds.video_overlap;
        this.context = context;
        this.random = new Random();
        // The only extension seeded by default; clear() removes it as well.
        addExtensionIcon("txt", DrawableIds.txt_file);
    }

    /**
     * A later call for the same extension replaces the earlier icon.
     */
    public void addExtensionIcons(int icon, String... extensions) {
        for (String extension : extensions) {
            extensionIcons.put(extension, icon);
        }
    }

    /**
     * GROUP returns early. IMAGE and HTTP_IMAGE share the image icon. Null, unlisted types and any
     * icon still at 0 all yield loadingIcon; for example, VIDEO before setVideoIcon gives the
     * loading icon.
     */
    public int getTypeIcon(MediaType type) {
        if (type == MediaType.GROUP) {
            return this.groupIcon;
        }
        int icon = 0;
        if (type != null) {
            switch (type) {
                case IMAGE:
                case HTTP_IMAGE:
                    icon = imageIcon;
                    break;
                case VIDEO:
                    icon = videoIcon;
                    break;
                case AUDIO:
                    icon = audioIcon;
                    break;
                case APP:
                    icon = appIcon;
                    break;
                case GROUP:
                    icon = groupIcon;
                    break;
            }
        }
        if (icon == 0) {
            icon = this.loadingIcon;
        }
        return icon;
    }

    /**
     * A null request is treated as a null type and so gives the loading icon; otherwise the stored
     * int type is turned back into a MediaType.
     */
    public int getItemIcon(ThumbnailRequest info) {
        return getTypeIcon(info != null ? MediaType.fromValue(info.getType()) : null);
    }

    /**
     * Video wins over the gif check. The gif test ignores case, so "GIF" matches, but the icon is
     * still 0 until setGifIcon. A result of 0 means no overlay.
     */
    public int getOverlayIcon(MediaType type, String extension) {
        if (type == MediaType.VIDEO) {
            return videoOverlayIcon;
        }
        if ("gif".equalsIgnoreCase(extension)) {
            return gifIcon;
        }
        return 0;
    }

    public int getOverlayIcon(ThumbnailRequest info, String extension) {
        return getOverlayIcon(info != null ? MediaType.fromValue(info.getType()) : null, extension);
    }

    public int getMimeIcon(String mimeName) {
        Integer value;
        // Returns 0 for a null name or an unmapped one; the assignment inside the condition avoids
        // a second map lookup.
        return mimeName == null || (value = (Integer) mimeIcons.get(mimeName)) == null ? 0 : value;
    }

    public int getExtensionIcon(String extension) {
        Integer value;
        return extension == null || (value = (Integer) extensionIcons.get(extension)) == null ? 0 : value;
    }

    /**
     * Same type mapping as getTypeIcon, except that APP uses androidIcon and the fallback is
     * unknownFileIcon rather than loadingIcon.
     */
    public int getUnknownIcon(MediaType type) {
        int icon = 0;
        if (type != null) {
            switch (type) {
                case IMAGE:
                case HTTP_IMAGE:
                    icon = unknownImageIcon;
                    break;
                case VIDEO:
                    icon = unknownVideoIcon;
                    break;
                case AUDIO:
                    icon = unknownAudioIcon;
                    break;
                case APP:
                    icon = androidIcon;
                    break;
                case GROUP:
                    icon = groupIcon;
                    break;
            }
        }
        return icon != 0 ? icon : unknownFileIcon;
    }

    public int getUnknownIcon(ThumbnailRequest info) {
        return getUnknownIcon(info != null ? MediaType.fromValue(info.getType()) : null);
    }

    public void clear() {
        extensionIcons.clear();
        mimeIcons.clear();
    }

    public void addExtensionIcon(String extension, int icon) {
        extensionIcons.put(extension, icon);
    }

    public void setAndroidIcon(int androidIcon) {
        this.androidIcon = androidIcon;
    }

    public void setUnknownAudioIcon(int unknownAudioIcon) {
        this.unknownAudioIcon = unknownAudioIcon;
    }

    public void setUnknownFileIcon(int unknownFileIcon) {
        this.unknownFileIcon = unknownFileIcon;
    }

    public void setUnknownImageIcon(int unknownImageIcon) {
        this.unknownImageIcon = unknownImageIcon;
    }

    public void setUnknownVideoIcon(int unknownVideoIcon) {
        this.unknownVideoIcon = unknownVideoIcon;
    }

    public void setVideoOverlayIcon(int videoOverlayIcon) {
        this.videoOverlayIcon = videoOverlayIcon;
    }

    public int getDirectoryIcon(boolean open) {
        return open ? openDirectoryIcon : directoryIcon;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getFrontIcon() {
        return frontIcon;
    }

    public int getSymlinkIcon(boolean broken) {
        // False gives the normal arrow, true gives the broken one.
        return !broken ? this.symlinkIcon : this.brokenSymlinkIcon;
    }

    /**
     * Always returns the unknown-file icon; the extension map is not consulted.
     */
    public int getExtensionIconOrDefault() {
        return this.unknownFileIcon;
    }

    public void setDirectoryIcon(int directoryIcon) {
        this.directoryIcon = directoryIcon;
    }

    public void setOpenDirectoryIcon(int openDirectoryIcon) {
        this.openDirectoryIcon = openDirectoryIcon;
    }

    public void setGifIcon(int gifIcon) {
        this.gifIcon = gifIcon;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public void setFrontIcon(int frontIcon) {
        this.frontIcon = frontIcon;
    }

    public void setGroupIcon(int groupIcon) {
        this.groupIcon = groupIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public void setAudioIcon(int audioIcon) {
        this.audioIcon = audioIcon;
    }

    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
    }

    public void setVideoIcon(int videoIcon) {
        this.videoIcon = videoIcon;
    }

    public void setBrokenSymlinkIcon(int brokenSymlinkIcon) {
        this.brokenSymlinkIcon = brokenSymlinkIcon;
    }

    public void setSymlinkIcon(int symlinkIcon) {
        this.symlinkIcon = symlinkIcon;
    }
}
