// Stand-in for Sketch 2.x's me.panpf.sketch.viewfun.FunctionPropertyView (the Sketch image loader
// is not served), under the obfuscated name the callers use: the image view that decodes an image
// from its uri (a file path, file:// or content://) with BitmapFactory, shows it, and reports to
// its display listener (n4.h_2). The decoded bitmap is kept so that the zoomer can rotate it; the
// zoomer exists only while zoom is enabled, as in Sketch. Decoding runs on the calling thread.
package me.panpf.sketch.viewfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import h4.i_2;
import imagefilters.ImageFilter;
import imageoptions.ImageOptions;
import imageoptions.ImageRequest;
import me.panpf.sketch.Sketch;
import me.panpf.sketch.cache.MemoryCache;
import me.panpf.sketch.zoom.ImageZoomer;
import n4.h_2;
import n4.q_2;
import n4.w_2;

public class e_2 extends ImageView {

    /**
     * Longest side of a decoded image; larger sources are sub-sampled by powers of two.
     */
    private static final int MAX_SIDE = 2048;

    private h_2 displayListener;
    private ImageZoomer zoomer;
    private ImageRequest request = new ImageRequest();
    private String uri;
    private Bitmap source;
    private ScaleType requestedScaleType = ScaleType.FIT_CENTER;

    public e_2(Context context) {
        super(context);
    }

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public e_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplayListener(h_2 displayListener) {
        this.displayListener = displayListener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomer = enabled ? new ImageZoomer(this) : null;
        setScaleType(requestedScaleType);
    }

    /**
     * Null while zoom is off.
     */
    public ImageZoomer getZoomer() {
        return zoomer;
    }

    /**
     * MATRIX is the zoomer's scale type; the stand-in's zoomer keeps the image fitted, so the view
     * centres it as FIT_CENTER would.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        requestedScaleType = scaleType;
        super.setScaleType(scaleType == ScaleType.MATRIX ? ScaleType.FIT_CENTER : scaleType);
    }

    public String getUri() {
        return uri;
    }

    /**
     * Real name displayImage(uri). The memory cache is used unless it is disabled.
     */
    public boolean l(String uri) {
        this.uri = uri;
        this.source = null;
        if (displayListener != null) {
            displayListener.a();
        }
        if (uri == null || uri.length() == 0) {
            fail(q_2.URI_INVALID);
            return false;
        }
        MemoryCache memoryCache = Sketch.d(getContext()).c().l();
        String key = uri + (request.isAnimated() ? "#animated" : "");
        w_2 from = w_2.MEMORY_CACHE;
        Bitmap bitmap = request.getFilter() == null ? memoryCache.get(key) : null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        if (bitmap == null) {
            from = w_2.LOCAL;
            bounds.inJustDecodeBounds = true;
            if (!decode(uri, bounds)) {
                fail(q_2.NOT_FOUND);
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            bitmap = decodeBitmap(uri, options);
            if (bitmap == null) {
                fail(q_2.DECODE_FAIL);
                return false;
            }
            ImageFilter filter = request.getFilter();
            if (filter != null) {
                bitmap = filter.process(bitmap);
            } else {
                memoryCache.put(key, bitmap);
            }
        } else {
            bounds.outWidth = bitmap.getWidth();
            bounds.outHeight = bitmap.getHeight();
        }
        source = bitmap;
        applyRotation(zoomer != null ? zoomer.l() : 0);
        if (displayListener != null) {
            displayListener.b(getDrawable(), from, new i_2(bounds.outMimeType, bounds.outWidth, bounds.outHeight));
        }
        return true;
    }

    /**
     * Real name redisplay(listener): the options are handed to the listener, which may change
     * them, and the current uri is shown again with them.
     */
    public boolean c(ImageOptions listener) {
        if (uri == null) {
            return false;
        }
        ImageRequest newRequest = new ImageRequest();
        if (listener != null) {
            listener.apply(uri, newRequest);
        }
        request = newRequest;
        return l(uri);
    }

    /**
     * Shows the decoded image turned by the given angle.
     */
    public void applyRotation(int degrees) {
        if (source == null) {
            return;
        }
        int angle = ((degrees % 360) + 360) % 360;
        Bitmap shown = source;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        setImageDrawable(new BitmapDrawable(getResources(), shown));
    }

    private void fail(q_2 cause) {
        if (displayListener != null) {
            displayListener.c(cause);
        }
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
            return getContext().getContentResolver().openInputStream(Uri.parse(uri));
        }
        String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        return new java.io.FileInputStream(new File(path));
    }

    private boolean decode(String uri, BitmapFactory.Options bounds) {
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    private Bitmap decodeBitmap(String uri, BitmapFactory.Options options) {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

}
