/*
 * Picks drawable resources for media thumbnails from a ThumbnailRequest, using its media type and,
 * for GIF detection, the file extension stored in its extra. The overlay icon marks videos and
 * GIFs. The loading, broken and placeholder icons have an image variant, and every non-image type
 * gets the video variant.
 */
package app.files;

import app.browser.ThumbnailRequest;
import app.common.MediaType;

import com.torvazo.fsexplorer.R;

public abstract class MediaIcons {
    /**
     * Video is checked before GIF, so a video with a "gif" extension gets the video overlay. The
     * value 0 means no overlay.
     */
    public static int getOverlayIcon(ThumbnailRequest request) {
        // Check media type
        if (isVideo(request))
            return R.drawable.ic_video_overlap;

        if (isGif(request))
            return R.drawable.ic_gif_overlap;

        return 0;
    }

    public static int getLoadingIcon(ThumbnailRequest request) {
        // Check media type
        return isImage(request) ? R.drawable.loading_image :  R.drawable.loading_video;
    }

    public static int getBrokenIcon(ThumbnailRequest request) {
        // Check media type
        return isImage(request) ? R.drawable.ic_media_broken_image :  R.drawable.ic_media_broken_video;
    }

    public static int getPlaceholderIcon(ThumbnailRequest request) {
        // Check media type
        return isImage(request) ? R.drawable.ic_media_image :  R.drawable.ic_media_video;
    }

    /**
     * Assumes the request's extra is a String extension; the comparison ignores case, so "GIF"
     * matches as well.
     */
    public static boolean isGif( ThumbnailRequest request) {
        // Get extra
        String extension = (String) request.getExtra();

        return "gif".equalsIgnoreCase(extension);
    }

    public  static boolean isImage( ThumbnailRequest request) {
        // Check media type
        return request.getType() == MediaType.IMAGE.value;
    }

    public static boolean isVideoOrGif(ThumbnailRequest request) {
        return isVideo(request) || isGif(request);
    }

    public static boolean isVideo(ThumbnailRequest request) {
        return request.getType() == MediaType.VIDEO.value;
    }

    /**
     * A request counts as still when it is neither a video nor a GIF, so an image-type request
     * with a "gif" extension is not still.
     */
    public static boolean isStill(ThumbnailRequest request) {
        return !isVideoOrGif(request);
    }
}
