/*
 * Builds one thumbnail for a group of items: a subclass supplies the member bitmaps through
 * loadThumbs, combine merges them by groupType and overlay frames the result between a back and a
 * front layer. createResult runs prepare first to size the canvas and decode the layers. Layers,
 * canvas size and draw offsets stay in fields and are reused until the placeholder size or a layer
 * resource changes.
 */
package app.files2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.NamedCache;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

// Helper that creates thumbnails for a group of objects. Thumbnails are pieced together and a
// background/foreground is drawn around them. For example, card style thumbnail decks and fan
// layouts.
public abstract class ThumbGroup implements ThumbnailFactory.SourceFactory {

  /**
   * Layers decoded by prepare at thumbBounds size and shared by every overlay call until
   * recycleBitmaps clears them.
   */
  protected Bitmap backBitmap;
  protected Bitmap frontBitmap;

  protected int backRes = DrawableIds.directory_back;
  protected int frontRes = DrawableIds.directory_front;

  /**
   * Recomputed by prepare only while a layer is missing, so after a groupType change the old
   * values stay until recycleBitmaps runs.
   */
  protected PixelSize thumbBounds;
  protected PixelSize containerBounds;
  protected float thumbX, thumbY;
  protected GroupType groupType = GroupType.NONE;

  /**
   * Each card gets 0.04 more vertical skew than the last and sits a tenth of the first thumbnail's
   * width further left, with later cards drawn on top; with a 100 px first thumbnail they land at
   * x 0, -10, -20.
   */
  private Bitmap buildCardStack(Bitmap[] thumbs) {
    Bitmap b = Bitmap.createBitmap(thumbBounds.getWidth(), thumbBounds.getHeight(),
      Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    Matrix m = new Matrix();
    float skew = 0f;
    float offset = 0f;
    float shift = thumbs[0].getWidth() * 0.1f;
    for (Bitmap st : thumbs) {
      Bitmap sb = ImageUtils.addBorder(st, 1, Color.GRAY, true);
      m.setSkew(0f, skew);
      m.postTranslate(offset, 0);
      c.drawBitmap(sb, m, null);
      sb.recycle();
      skew += 0.04f;
      offset -= shift;
    }
    b = ImageUtils.trimTransparent(b, true);
    return b;
  }

  private Bitmap buildFunFan(Bitmap[] thumbs) {
    Bitmap b = Bitmap.createBitmap(thumbBounds.getWidth(), thumbBounds.getHeight(),
      Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    Matrix m = new Matrix();
    // Rotations start at (n - 1) * 6 degrees and offsets at shift * n / 2, both stepping down;
    // three 100 px thumbnails give rotations 12, 6, 0 at x 15, 5, -5, each turned about the canvas
    // origin.
    float rotate = (thumbs.length - 1) * 6;
    float shift = thumbs[0].getWidth() * 0.1f;
    float offset = shift * (thumbs.length / 2f);
    for (Bitmap st : thumbs) {
      Bitmap sb = ImageUtils.addBorder(st, 1, Color.GRAY, true);
      m.setRotate(rotate);
      m.postTranslate(offset, 0);
      c.drawBitmap(sb, m, null);
      sb.recycle();
      rotate -= 6;
      offset -= shift;
    }
    b = ImageUtils.trimTransparent(b, true);
    return b;
  }

  private void updateBounds(PixelSize size) {
    // A new placeholder size invalidates layers scaled to bounds derived from the old one.
    if (!size.equals(containerBounds)) {
      recycleBitmaps();
    }
    containerBounds = size;
  }

  @Override
  public CachedBitmap createResult(ThumbnailHost service, ThumbnailRequest req, ThumbnailSize size,
    boolean tiny, ToggleState toggle)
  {
    PixelSize boundSize = service.getPlaceholder(size);
    prepare(service.getContext().getResources(), boundSize);
    Object src = req.getExtra();
    NamedCache[] thumbs = loadThumbs(service, src, size, tiny, toggle);
    // With the toggle enabled, the loaded bitmaps are recycled here and no result is built.
    if (toggle != null && toggle.isEnabled()) {
      if (thumbs != null) {
        for (NamedCache cb : thumbs) {
          cb.getCachedBitmap().getBitmap().recycle();
        }
      }
      return null;
    }
    JSONObject jb = new JSONObject();
    Bitmap b = null;
    if (thumbs != null) {
      Bitmap[] images = new Bitmap[thumbs.length];
      for (int i = 0; i < thumbs.length; i++) {
        NamedCache ct = thumbs[i];
        images[i] = ct.getCachedBitmap().getBitmap();
        try {
          // A repeated name keeps only the last fingerprint; a failing put drops that entry but
          // still combines its bitmap.
          jb.put(ct.getName(), ct.getCachedBitmap().getFingerprint().toJson());
        } catch (JSONException ignore) {}
      }
      b = combine(images);
    }
    b = overlay(b);
    // overlay yields null only when there are no layers and nothing was combined.
    if (b != null) {
      FileFingerprint fp = new FileFingerprint(req.getType(), req.getFormat(), null, -1, -1,
        jb.toString());
      return new CachedBitmap(b, fp);
    }
    return null;
  }

  /**
   * Called before load/combine/overlay operations.
   * @param dr The device resources.
   * @param size The new size of the placeholder.
   */
  protected void prepare(Resources dr, PixelSize size) {
    updateBounds(size);
    if (backBitmap != null && frontBitmap != null) {
      return;
    }
    switch (groupType) {
      case NONE:
        thumbBounds = size.scaleUniform(1.2f);
        thumbX = (thumbBounds.getWidth() / 2f) - (size.getWidth() / 2f);
        thumbY = 0;
        break;
      case FUN:
        thumbBounds = size.scaleUniform(1.5f);
        thumbX = (thumbBounds.getWidth() / 2f) - (size.getWidth() / 2f);
        thumbY = 0;
        break;
      case CARD:
        thumbBounds = size.scale(1.35f, 1.3f);
        // With bounds 135 x 104 and a 100 x 80 placeholder, thumbX = 35 - 11.475 = 23.525 and
        // thumbY = 52 - 40 - 3.375 = 8.625; both nudges use the bounds width.
        thumbX = (thumbBounds.getWidth() - size.getWidth())
          - (thumbBounds.getWidth() * 0.085f);
        thumbY = (thumbBounds.getHeight() / 2f) - (size.getHeight() / 2f)
          - (thumbBounds.getWidth() * 0.025f);
        break;
      default:
        throw new IllegalArgumentException("Unk. group thumb type: " + groupType);
    }
    if (backBitmap == null && backRes != 0) {
      backBitmap = ImageUtils.decodeResourceReuse(dr, backRes, thumbBounds);
      backBitmap = ImageUtils.scaleToSize(backBitmap, thumbBounds, true);
    }
    if (frontBitmap == null && frontRes != 0) {
      frontBitmap = ImageUtils.decodeResourceReuse(dr, frontRes, thumbBounds);
      frontBitmap = ImageUtils.scaleToSize(frontBitmap, thumbBounds, true);
    }
  }

  protected abstract NamedCache[] loadThumbs(ThumbnailHost service, Object req,
    ThumbnailSize size, boolean tiny, ToggleState toggle);

  protected Bitmap combine(Bitmap[] bitmaps) {
    if (bitmaps == null || bitmaps.length == 0) {
      return null;
    }
    Bitmap b = null;
    switch (groupType) {
      // Only the first bitmap is kept; every other one is recycled.
      case NONE:
        b = null;
        for (Bitmap sb : bitmaps) {
          if (b == null) {
            b = sb;
          } else {
            sb.recycle();
          }
        }
        break;
      case FUN:
        b = buildFunFan(bitmaps);
        break;
      case CARD:
        b = buildCardStack(bitmaps);
        break;
      default:
        throw new IllegalArgumentException("Unk. group thumb type: " + groupType);
    }
    return b;
  }

  protected Bitmap overlay(Bitmap b) {
    if (backBitmap == null && frontBitmap == null) {
      return b;
    }
    Bitmap res = null;
    if (backBitmap != null) {
      // Drawing goes onto a copy so the cached back layer stays unchanged for later calls.
      res = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
    } else {
      res = Bitmap.createBitmap(frontBitmap.getWidth(), frontBitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    }
    Canvas c = new Canvas(res);
    if (b != null) {
      c.drawBitmap(b, thumbX, thumbY, null);
    }
    if (frontBitmap != null) {
      c.drawBitmap(frontBitmap, 0f, 0f, null);
    }
    return res;
  }

  public void recycleBitmaps() {
    if (backBitmap != null) {
      backBitmap.recycle();
    }
    if (frontBitmap != null) {
      frontBitmap.recycle();
    }
    backBitmap = null;
    frontBitmap = null;
  }

  /**
   * Recycling both layers makes the next prepare decode the new resource and redecode the other
   * one.
   */
  public void setBackResource(int backRes) {
    this.backRes = backRes;
    recycleBitmaps();
  }

  public void setFrontResource(int frontRes) {
    this.frontRes = frontRes;
    recycleBitmaps();
  }

  public enum GroupType {
    NONE,
    FUN,
    CARD,
  }
}
