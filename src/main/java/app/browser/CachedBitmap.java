/*
 * Pairs a bitmap with the fingerprint of the file it was made from, so a caller can compare that
 * fingerprint with a fresh one taken from the file.
 */
package app.browser;

import android.graphics.Bitmap;

public class CachedBitmap {
  private Bitmap bitmap;
  private FileFingerprint fingerprint;
  
  public CachedBitmap(Bitmap bitmap, FileFingerprint fingerprint) {
    this.bitmap = bitmap;
    this.fingerprint = fingerprint;
  }
  public Bitmap getBitmap() {
    return bitmap;
  }
  
  public FileFingerprint getFingerprint() {
    return fingerprint;
  }
  
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
  
  public void setFingerprint(FileFingerprint fingerprint) {
    this.fingerprint = fingerprint;
  }
}
