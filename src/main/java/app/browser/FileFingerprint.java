/*
 * Records a file's state next to a thumbnail: a type code, the thumbnail's compress format, the
 * file's length and modification time, an optional header signature and extra text. It can be
 * built from a file, from given values, or from the JSON that toJson writes. matches decides
 * whether two fingerprints describe the same file state; equals uses it with the signature and
 * hashCode mixes the same three fields, so type, format and extra never affect either.
 */
package app.browser;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.files2.AppUtils;
import app.files2.ArrayUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;

public class FileFingerprint {
  private int type;
  private long length;
  private long modified;
  private String extra;
  private int format;
  private byte[] signature;

  public FileFingerprint(String json) {
    readJson(json);
  }
  /**
   * Stores 1 for PNG and 0 for every other format, null included, so a fingerprint made with WEBP
   * reads back as JPEG.
   */
  private int encodeFormat(Bitmap.CompressFormat fmt) {
    if (fmt == null) return 0;
    switch (fmt) {
      case PNG: return 1;
      default: return 0;
    }
  }

  /**
   * Inverse of encodeFormat; a stored value other than 0 or 1, such as one read from edited JSON,
   * makes getFormat throw.
   */
  private Bitmap.CompressFormat decodeFormat(int fmt) {
    switch (fmt) {
      case 0: return Bitmap.CompressFormat.JPEG;
      case 1: return Bitmap.CompressFormat.PNG;
      default: throw new IllegalArgumentException("Unk. format: " + fmt);
    }
  }
  
  public FileFingerprint(int type, Bitmap.CompressFormat fmt, StorageFile file, boolean signature, String extra) {
    this.type = type;
    this.extra = extra;
    this.format = encodeFormat(fmt);
    // Directories get length 0, and only regular files get a signature.
    boolean isFile = file.isFile();
    this.length = isFile ? file.length() : 0;
    this.modified = file.lastModified();
    if (signature && isFile) {
      try {
        this.signature = FileUtils.readFileHeader(file);
      } catch (Exception e) {
        // the signature stays unset when the file can't be read
      }
    }
  }
  
  public FileFingerprint(int type, Bitmap.CompressFormat fmt, byte[] signature, long length, long modified, String extra) {
    this.type = type;
    this.format = encodeFormat(fmt);
    this.signature = signature;
    this.length = length;
    this.modified = modified;
    this.extra = extra;
  }
  
  public String getExtra() {
    return extra;
  }
  
  public Bitmap.CompressFormat getFormat() {
    return decodeFormat(format);
  }
  
  public long getLength() {
    return length;
  }
  
  public long getModified() {
    return modified;
  }
  
  public byte[] getSignature() {
    return signature;
  }
  
  public int getType() {
    return type;
  }
  
  public void setSignature(byte[] signature) {
    this.signature = signature;
  }
  
  private void readJson(String data) {
    // A blank string leaves every field at its default.
    if (AppUtils.isBlank(data)) return;
    try {
      JSONObject json = new JSONObject(data);
      type = json.getInt("type");
      format = json.getInt("format");
      // The signature key is optional: when absent the signature stays null and the remaining
      // fields are still read.
      try {
        signature = decodeSignature(json.getString("signature"));
      } catch (JSONException e) {}
      // Fields are read in order and the first missing required key ends reading, keeping what was
      // read; extra comes last, so JSON written with a null extra reads back with extra null.
      length = json.getLong("length");
      modified = json.getLong("modified");
      extra = json.getString("extra");
    } catch (JSONException e) {}
  }
  
  public String toJson() {
    try {
      JSONObject json = new JSONObject();
      json.put("type", type);
      json.put("format", format);
      // Arrays.toString writes the bytes as text such as [1, -2, 3], which decodeSignature passes
      // to ArrayUtils.parseByteArray.
      if (signature != null) json.put("signature", Arrays.toString(signature));
      json.put("length", length);
      json.put("modified", modified);
      if (extra != null) json.put("extra", extra);
      return json.toString();
    } catch (JSONException e) {
      return null;
    }
  }
  
  private byte[] decodeSignature(String enc) {
    byte [] out = ArrayUtils.parseByteArray(enc, (byte)0);
    // An empty parsed array counts as no signature.
    return out != null && out.length > 0 ? out : null;
  }

  /**
   * Length and modification time are always compared; the signature only when useSignature is set,
   * and two null signatures count as equal.
   */
  public boolean matches(FileFingerprint f, boolean useSignature) {
    if (this.length != f.length) return false;
    if (this.modified != f.modified) return false;
    if (useSignature && !Arrays.equals(this.signature, f.signature)) return false;
    return true;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FileFingerprint)) return false;
    FileFingerprint f = (FileFingerprint)o;
    return matches(f, true);
  }
  
  @Override
  public int hashCode() {
    // Each long is folded into an int as Long.hashCode does, then combined with factor 31.
    int h = (int)(length ^ (length >>> 32));
    h = (31 * h) + (int)(modified ^ (modified >>> 32));
    return (31 * h) + Arrays.hashCode(signature);
  }
  
  @Override
  public String toString() {
    return toJson();
  }
}
