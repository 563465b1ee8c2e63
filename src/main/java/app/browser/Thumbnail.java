package app.browser;

import app.common.ThumbnailKind;

/**
 * A thumbnail the media store holds for a media item: the item's id (the album id for album
 * art), the thumbnail file's path and its kind.
 */
public class Thumbnail {
  private final long mediaId;
  private final String path;
  private final ThumbnailKind kind;

  public Thumbnail(long mediaId, String path, ThumbnailKind kind) {
    this.mediaId = mediaId;
    this.path = path;
    this.kind = kind;
  }

  public long getMediaId() {
    return mediaId;
  }

  public String getPath() {
    return path;
  }
}
