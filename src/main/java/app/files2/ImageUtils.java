/*
 * Decodes Android bitmaps and then reorients, scales, crops, borders or trims them, with an
 * optional pool of soft-referenced bitmaps that decoding can reuse. Each decode path first reads
 * only the image bounds, derives a sample size from the requested PixelSize, and then decodes for
 * real, optionally passing a pooled bitmap to BitmapFactory through inBitmap. decodeUrl runs an
 * HTTP request whose callback hands the response body to decodeStream, which decodes it and
 * attaches a FileFingerprint. rotateAndCrop and crop both go through transformBitmap, which
 * combines an EXIF-derived matrix with aspect-preserving scaling and a centered crop. The
 * transform methods with a trailing boolean may recycle their input bitmap when it is true, so
 * callers must stop using that input afterwards.
 */
package app.files2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.ObjectHolder;
import app.browser.PixelSize;
import app.browser.ToggleState;
import app.common.ConnectionConfigurer;
import app.common.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Set;

public abstract class ImageUtils {
    private static final String TAG = "x1.a0";

    /**
     * Pool of SoftReference-wrapped bitmaps shared by addToPool and getReusableBitmap; while it is
     * null, pooling is off: additions are ignored and decodes allocate fresh bitmaps.
     */
    private static Set reusableBitmaps;

    /**
     * Returns a copy enlarged by borderSize on every side and filled with borderColor; for
     * example, 100x80 with a border of 5 gives 110x90, with the source drawn at (5,5). A null
     * source gives null.
     */
    public static Bitmap addBorder(Bitmap rawBitmap, int borderSize, int borderColor, boolean finished) {
        if (rawBitmap == null) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(rawBitmap.getWidth() + (borderSize * 2), rawBitmap.getHeight() + (borderSize * 2), rawBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(borderColor);
            canvas.drawBitmap(rawBitmap, borderSize, borderSize, null);
            return bitmap;
        } finally {
            if (finished) {
                rawBitmap.recycle();
            }
        }
    }

    /**
     * Prepares a decode to draw into a pooled bitmap; it does nothing when there is no pool.
     */
    private static void applyReusableBitmap(BitmapFactory.Options options) {
        if (reusableBitmaps == null) {
            return;
        }
        // BitmapFactory can only reuse a bitmap into a mutable result, so this is set whenever a
        // pool exists, even if no candidate fits.
        options.inMutable = true;
        Bitmap reusableBitmap = getReusableBitmap(options);
        if (reusableBitmap != null) {
            options.inBitmap = reusableBitmap;
        }
    }

    /**
     * Offers a bitmap for later decode reuse; it is dropped when there is no pool.
     */
    public static void addToPool(Bitmap rawBitmap) {
        Set set = reusableBitmaps;
        if (set == null) {
            return;
        }
        // The soft reference lets the garbage collector reclaim pooled bitmaps under memory
        // pressure; getReusableBitmap purges the cleared entries later.
        set.add(new SoftReference(rawBitmap));
    }

    /**
     * Appends to matrix the flip or rotation that the file's EXIF orientation tag calls for, and
     * returns true only when it changed the matrix. A missing tag reads as ORIENTATION_NORMAL and
     * gives false.
     */
    public static boolean applyExifOrientation(String path, Matrix matrix) {
        int attributeInt;
        try {
            attributeInt = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception unused) {
            attributeInt = ExifInterface.ORIENTATION_UNDEFINED;
        }
        // Only the values from FLIP_HORIZONTAL (2) to ROTATE_270 (8) need a transform; NORMAL (1)
        // and UNDEFINED (0) leave the matrix untouched.
        if (attributeInt < 2 || attributeInt > 8) {
            return false;
        }
        switch (attributeInt) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180.0f);
                break;
            // Each combined case applies a rotation followed by a horizontal mirror; because
            // post-concatenation is used, the order of the two calls decides the result.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90.0f);
                break;
        }
        return true;
    }

    /**
     * Picks the power-free (not necessarily power-of-two) subsampling factor for a bounds-only
     * decode. Example: a 4000x3000 image for 1000x1000 gives height ratio 3 and width ratio 4; the
     * smaller, 3, is kept, and 12,000,000 / 9 is about 1,330,000 pixels, under the 2,000,000 cap,
     * so 3 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        int sampleSize;
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        if (outHeight <= requiredHeight && outWidth <= requiredWidth) {
            sampleSize = 1;
        } else {
            // Taking the smaller of the two rounded ratios keeps the decoded image at least about
            // as large as requested on the tighter axis.
            sampleSize = Math.round((float) outHeight / requiredHeight);
            int widthRatio = Math.round((float) outWidth / requiredWidth);
            if (sampleSize >= widthRatio) {
                sampleSize = widthRatio;
            }
            // The sample is then raised until the decoded pixel count is at most twice the
            // requested area, which bounds memory for very elongated images.
            float totalPixels = outWidth * outHeight;
            float maxPixels = requiredWidth * requiredHeight * 2;
            while ((totalPixels / (sampleSize * sampleSize)) > maxPixels) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * A pooled bitmap fits if the decoded size (integer-divided by inSampleSize) times the
     * candidate's own bytes per pixel fits in its allocation. Example: 4000x3000 at sample 4 is
     * 1000x750, which for an ARGB_8888 candidate needs 3,000,000 bytes.
     */
    private static boolean canReuse(Bitmap bitmap, BitmapFactory.Options options) {
        return ((options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize)) * bytesPerPixel(bitmap.getConfig()) <= bitmap.getAllocationByteCount();
    }

    /**
     * Two-pass decode: the first call only fills outWidth and outHeight, the sample size is
     * derived from them, and the second call produces the bitmap, which is null if the data cannot
     * be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data, PixelSize requiredSize, boolean useReusableBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds must be cleared again before the second call, or BitmapFactory would
        // return no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, requiredSize.getWidth(), requiredSize.getHeight());
        options.inJustDecodeBounds = false;
        if (useReusableBitmap) {
            applyReusableBitmap(options);
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeFile(String fileName, PixelSize size, boolean useReusableBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, size.getWidth(), size.getHeight());
        options.inJustDecodeBounds = false;
        if (useReusableBitmap) {
            applyReusableBitmap(options);
        }
        return BitmapFactory.decodeFile(fileName, options);
    }

    public static Bitmap decodeResource(Resources res, int id, PixelSize size, boolean useReusableBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = calculateInSampleSize(options, size.getWidth(), size.getHeight());
        options.inJustDecodeBounds = false;
        if (useReusableBitmap) {
            applyReusableBitmap(options);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * The three Reuse variants are the decode methods with pooling always requested.
     */
    public static Bitmap decodeByteArrayReuse(byte[] data, PixelSize requiredSize) {
        return decodeByteArray(data, requiredSize, true);
    }

    public static Bitmap decodeFileReuse(String fileName, PixelSize size) {
        return decodeFile(fileName, size, true);
    }

    public static Bitmap decodeResourceReuse(Resources res, int id, PixelSize size) {
        return decodeResource(res, id, size, true);
    }

    /**
     * Reads the whole stream into memory, decodes it with pooling and requested-size sampling, and
     * wraps the result with a fingerprint built from the HTTP length and modification time. It
     * returns null on cancellation, on undecodable data or on a read error.
     */
    public static CachedBitmap decodeStream(InputStream inputStream, long contentLength, long lastModified, PixelSize requiredSize, ToggleState cancelState) {
        CachedBitmap cachedBitmap = new CachedBitmap(null, null);
        try {
            byte[] readAll = StreamUtils.readAll(inputStream, 2048, cancelState);
            // Cancellation is checked after the read so that a cancelled download is never
            // decoded.
            if (cancelState != null) {
                if (cancelState.isEnabled()) {
                    return null;
                }
            }
            byte[] first16Bytes = null;
            // The leading-bytes signature is optional: if extracting it throws, the fingerprint is
            // still built, with null in its place.
            try {
                first16Bytes = FileUtils.first16Bytes(readAll);
            } catch (RuntimeException e) {
            }
            Bitmap decodeByteArrayReuse = decodeByteArrayReuse(readAll, requiredSize);
            if (decodeByteArrayReuse == null) {
                return null;
            }
            cachedBitmap.setBitmap(decodeByteArrayReuse);
            // The fingerprint's compression format follows the decoded content: PNG when the
            // bitmap has alpha, JPEG otherwise.
            cachedBitmap.setFingerprint(new FileFingerprint(MediaType.HTTP_IMAGE.value, decodeByteArrayReuse.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, first16Bytes, contentLength, lastModified, null));
        } catch (IOException e) {
            if (cachedBitmap.getBitmap() == null) {
                return null;
            }
        }
        if (cachedBitmap.getBitmap() == null) {
            return null;
        }
        return cachedBitmap;
    }

    /**
     * Downloads and decodes an image, returning whatever the holder received from the callback.
     * The holder is filled only for a 200 response that is not cancelled and is not HTML; any
     * other outcome, or an exception, leaves it unset.
     */
    public static CachedBitmap decodeUrl(final String url, final PixelSize requiredSize, final ToggleState cancelState) {
        // The anonymous callback cannot assign a local variable, so its result travels out through
        // this holder.
        ObjectHolder objectHolder = new ObjectHolder();
        try {
            HttpClient.executeUrl(url, cancelState, new ConnectionConfigurer() {
                @Override
                public void configure(HttpURLConnection connection) throws IOException {
                    int responseCode = connection.getResponseCode();
                    // Non-200 responses are abandoned without reading the body.
                    if (responseCode != 200) {
                        String simpleName = ImageUtils.TAG;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("decodeSampledBitmapFromUrl responseCode: ");
                        stringBuilder.append(responseCode);
                        return;
                    }
                    ToggleState toggleState = cancelState;
                    // A null cancel state means the request cannot be cancelled.
                    if (toggleState == null || !toggleState.isEnabled()) {
                        String contentType = connection.getContentType();
                        if (contentType != null) {
                            // An HTML body (such as an error or login page) is skipped rather than
                            // fed to the image decoder.
                            if (contentType.contains("text/html")) {
                                return;
                            }
                        }
                        long contentLength = AppUtils.getContentLength(connection);
                        long lastModified = connection.getLastModified();
                        CachedBitmap decodeStream = ImageUtils.decodeStream(connection.getInputStream(), contentLength, lastModified, requiredSize, cancelState);
                        objectHolder.setValue(decodeStream);
                    }
                }
            });
        } catch (Exception e) {
            String simpleName = TAG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("decodeSampledBitmapFromUrl error: ");
            stringBuilder.append(url);
        }
        return (CachedBitmap) objectHolder.getValue();
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap. Drawables that report
     * no intrinsic size (zero or negative) give null, since there is no size to allocate.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Takes the first pooled bitmap that is still alive, mutable and large enough for the decode
     * described by options, and removes it from the pool so it is handed out only once. It returns
     * null when there is no pool, the pool is empty or nothing fits.
     */
    private static Bitmap getReusableBitmap(BitmapFactory.Options options) {
        Set set = reusableBitmaps;
        if (set != null) {
            if (!set.isEmpty()) {
                Bitmap bitmap = null;
                // The scan and removals happen under the set's own lock so that concurrent decodes
                // cannot claim the same bitmap.
                synchronized (reusableBitmaps) {
                    Iterator it = reusableBitmaps.iterator();
                    while (it.hasNext()) {
                        Bitmap candidate = (Bitmap) ((SoftReference) it.next()).get();
                        // Drop collected or immutable entries; keep ones that are merely too small.
                        if (candidate == null || !candidate.isMutable()) {
                            it.remove();
                            continue;
                        }
                        if (canReuse(candidate, options)) {
                            it.remove();
                            bitmap = candidate;
                            break;
                        }
                    }
                }
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Maps ARGB_8888 to 4 bytes, RGB_565 and ARGB_4444 to 2, and any other config, including
     * ALPHA_8 and null, to 1.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        return config == Bitmap.Config.ARGB_8888 ? 4 : config == Bitmap.Config.RGB_565 ? 2 : config == Bitmap.Config.ARGB_4444 ? 2 : config == Bitmap.Config.ALPHA_8 ? 1 : 1;
    }

    /**
     * Applies the file's EXIF orientation to a bitmap through a filtered matrix copy. The unused
     * flag recycles the source only when a new bitmap was made.
     */
    public static Bitmap rotateByExif(String fileName, Bitmap rawBitmap, boolean unused) {
        if (rawBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (!applyExifOrientation(fileName, matrix)) {
            // With no orientation to apply, the same instance comes back and is never recycled, so
            // callers must not assume a new bitmap.
            return rawBitmap;
        }
        Bitmap transform = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
        if (unused) {
            rawBitmap.recycle();
        }
        return transform;
    }

    /**
     * Resizes by independent width and height factors, rounding each result; for example, 101 px
     * at 0.5 becomes 51 px.
     */
    public static Bitmap scaleBitmap(Bitmap rawBitmap, float scaleWidth, float scaleHeight, boolean unused) {
        if (rawBitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(rawBitmap, Math.round(rawBitmap.getWidth() * scaleWidth), Math.round(rawBitmap.getHeight() * scaleHeight), true);
        // createScaledBitmap can return the source itself when the size is unchanged, and
        // recycling it then would destroy the returned bitmap.
        if (unused && rawBitmap != scaled) {
            rawBitmap.recycle();
        }
        return scaled;
    }

    /**
     * Stretches the bitmap to exactly the requested size, because the two axes get separate
     * factors and the aspect ratio is not kept. fitCenter is passed on as scaleBitmap's recycle
     * flag.
     */
    public static Bitmap scaleToSize(Bitmap rawBitmap, PixelSize requiredSize, boolean fitCenter) {
        if (rawBitmap == null) {
            return null;
        }
        return scaleBitmap(rawBitmap, requiredSize.getWidth() / (rawBitmap.getWidth() * 1.0f), requiredSize.getHeight() / (rawBitmap.getHeight() * 1.0f), fitCenter);
    }

    /**
     * Builds flags for transformBitmap: bit 1 is always set, bit 4 when EXIF orientation changed
     * the matrix, and bit 2 when the source should be recycled. So the flags are 1, 3, 5 or 7.
     */
    public static Bitmap rotateAndCrop(String fileName, Bitmap rawBitmap, PixelSize requiredSize, boolean recycle) {
        if (rawBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int flags;
        // With bit 4 set, transformBitmap keeps the orientation matrix even when no scaling is
        // needed, so the rotation is still applied.
        if (applyExifOrientation(fileName, matrix)) {
            flags = 5;
        } else {
            flags = 1;
        }
        int allFlags = recycle ? flags | 2 : flags;
        return transformBitmap(matrix, rawBitmap, requiredSize.getWidth(), requiredSize.getHeight(), allFlags);
    }

    /**
     * Scales to cover the requested size and center-crops, with no rotation: the flags are 1, or 3
     * when recycling.
     */
    public static Bitmap crop(Bitmap rawBitmap, PixelSize requiredSize, boolean recycle) {
        if (rawBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int flags = recycle ? 3 : 1;
        return transformBitmap(matrix, rawBitmap, requiredSize.getWidth(), requiredSize.getHeight(), flags);
    }

    /**
     * Produces a targetWidth x targetHeight bitmap from the source through the given matrix. The
     * bits of widthSum are read as fitWidth (1), fitCenter (2, which recycles the source) and
     * noScale (4, which keeps the matrix even when no scaling is needed). The matrix passed in is
     * modified by postScale.
     */
    private static Bitmap transformBitmap(Matrix matrix, Bitmap bitmap, int targetWidth, int targetHeight, int widthSum) {
        Matrix appliedMatrix = matrix;
        Bitmap scaledBitmap = bitmap;
        boolean fitWidth = (widthSum & 1) != 0;
        boolean fitCenter = (widthSum & 2) != 0;
        boolean noScale = (widthSum & 4) != 0;
        // Without bits 1 and 4, a source smaller than the target on either axis is not scaled up;
        // it is centered on a transparent target-sized canvas instead.
        if (!fitWidth && !noScale) {
            int remainWidth = bitmap.getWidth() - targetWidth;
            int remainHeight = bitmap.getHeight() - targetHeight;
            if (remainWidth < 0 || remainHeight < 0) {
                Bitmap transformed = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(transformed);
                // Example: a 300x800 source with a 500x500 target gives left 0 and top 150, a
                // 300x500 source rectangle, and a destination offset of 100 on x, so the image is
                // centered with transparent sides.
                int left = Math.max(0, remainWidth / 2);
                int top = Math.max(0, remainHeight / 2);
                Rect source = new Rect(left, top, Math.min(targetWidth, bitmap.getWidth()) + left, Math.min(targetHeight, bitmap.getHeight()) + top);
                int offsetX = (targetWidth - source.width()) / 2;
                int offsetY = (targetHeight - source.height()) / 2;
                canvas.drawBitmap(bitmap, source, new Rect(offsetX, offsetY, targetWidth - offsetX, targetHeight - offsetY), null);
                if (fitCenter) {
                    bitmap.recycle();
                }
                // Detaches the canvas from the returned bitmap once drawing is done.
                canvas.setBitmap(null);
                return transformed;
            }
        }
        // The source's aspect ratio is compared with the target's to choose which axis to match,
        // so that the scaled image covers the target on both axes and only the excess is cropped.
        float width = bitmap.getWidth() / (bitmap.getHeight() * 1.0f);
        float widthThreshold = targetWidth / (targetHeight * 1.0f);
        if (width > widthThreshold) {
            float rateHeight = targetHeight / (bitmap.getHeight() * 1.0f);
            // Factors from 0.9 to 1.0 are skipped, leaving a source up to about 11% larger for the
            // crop to trim. Example: 2000x1000 to 500x500 has ratio 2.0 > 1.0 and rateHeight 0.5,
            // so it is scaled to 1000x500.
            if (rateHeight < 0.9f || rateHeight > 1.0f) {
                matrix.postScale(rateHeight, rateHeight);
            } else if (!noScale) {
                // Without noScale, no matrix copy is made at all; with noScale, the matrix is
                // still applied so that an orientation change survives.
                appliedMatrix = null;
            }
        } else {
            float rateWidth = targetWidth / (bitmap.getWidth() * 1.0f);
            if (rateWidth < 0.9f || rateWidth > 1.0f) {
                matrix.postScale(rateWidth, rateWidth);
            } else if (!noScale) {
                appliedMatrix = null;
            }
        }
        if (appliedMatrix != null) {
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), appliedMatrix, true);
        }
        if (fitCenter && scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        // Center crop: in the 1000x500 example, the x offset is (1000 - 500) / 2 = 250 and the y
        // offset is 0.
        Bitmap best = Bitmap.createBitmap(scaledBitmap, Math.max(0, scaledBitmap.getWidth() - targetWidth) / 2, Math.max(0, scaledBitmap.getHeight() - targetHeight) / 2, targetWidth, targetHeight);
        // The intermediate scaled copy is recycled, while the caller's source is only recycled
        // when fitCenter is set. createBitmap returns its input unchanged when the crop covers the
        // whole bitmap, so that case is excluded.
        if (best != scaledBitmap && (fitCenter || scaledBitmap != bitmap)) {
            scaledBitmap.recycle();
        }
        return best;
    }

    /**
     * Crops away the fully zero border by finding the first column from the left and from the
     * right, and the first row from the top and from the bottom, that contain any non-zero pixel.
     * It returns null for an empty or all-zero bitmap. A transparent pixel with non-zero color
     * bits counts as content.
     */
    public static Bitmap trimTransparent(Bitmap rawBitmap, boolean unused) {
        int left;
        if (rawBitmap == null) {
            return null;
        }
        int width = rawBitmap.getWidth();
        int height = rawBitmap.getHeight();
        // A bitmap with no pixels gives null, after recycling it when the flag is set.
        if (width < 1 || height < 1) {
            if (unused) {
                rawBitmap.recycle();
            }
            return null;
        }
        try {
            rawBitmap.getPixels(new int[width * height], 0, width, 0, 0, width, height);
            int scanX = 0;
            // Example: a 10x10 bitmap whose non-zero pixels span columns 2 to 6 and rows 3 to 4
            // yields left 2, right 6, top 3 and bottom 4.
            while (true) {
                if (scanX >= width) {
                    left = -1;
                    break;
                }
                boolean found = false;
                int y = 0;
                while (true) {
                    if (y >= height) {
                        break;
                    } else if (rawBitmap.getPixel(scanX, y) != 0) {
                        found = true;
                        break;
                    } else {
                        y++;
                    }
                }
                if (found) {
                    left = scanX;
                    break;
                }
                scanX++;
            }
            // No non-zero column at all means the whole bitmap is transparent black.
            if (left == -1) {
                return null;
            }
            int scanXFromRight = width - 1;
            int right = -1;
            while (true) {
                if (scanXFromRight < 0) {
                    break;
                }
                boolean foundRight = false;
                int y = 0;
                while (true) {
                    if (y >= height) {
                        break;
                    } else if (rawBitmap.getPixel(scanXFromRight, y) != 0) {
                        foundRight = true;
                        break;
                    } else {
                        y++;
                    }
                }
                if (foundRight) {
                    right = scanXFromRight;
                    break;
                }
                scanXFromRight--;
            }
            if (right == -1) {
                return null;
            }
            int scanY = 0;
            int top = -1;
            while (true) {
                if (scanY >= height) {
                    break;
                }
                boolean foundTop = false;
                int x = 0;
                while (true) {
                    if (x >= width) {
                        break;
                    } else if (rawBitmap.getPixel(x, scanY) != 0) {
                        foundTop = true;
                        break;
                    } else {
                        x++;
                    }
                }
                if (foundTop) {
                    top = scanY;
                    break;
                }
                scanY++;
            }
            if (top == -1) {
                return null;
            }
            boolean foundBottom = false;
            int bottom = -1;
            for (int scanYFromBottom = height - 1; scanYFromBottom >= 0; scanYFromBottom--) {
                int x = 0;
                while (true) {
                    if (x >= width) {
                        break;
                    } else if (rawBitmap.getPixel(x, scanYFromBottom) != 0) {
                        foundBottom = true;
                        break;
                    } else {
                        x++;
                    }
                }
                if (foundBottom) {
                    bottom = scanYFromBottom;
                    break;
                }
            }
            if (bottom == -1) {
                return null;
            }
            // The bounds are inclusive, hence the +1: the example above gives a 5x2 result, drawn
            // with offset (-2,-3) so that the content lands at the origin.
            Bitmap trimmed = Bitmap.createBitmap((right - left) + 1, (bottom - top) + 1, Bitmap.Config.ARGB_8888);
            new Canvas(trimmed).drawBitmap(rawBitmap, -left, -top, null);
            return trimmed;
        } finally {
            if (unused) {
                rawBitmap.recycle();
            }
        }
    }
}
