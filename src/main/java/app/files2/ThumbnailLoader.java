/*
 * Produces preview bitmaps and icons for files on disk, with no state kept between calls.
 * getThumbnail picks a loader by the media type derived from the path. Images are decoded and
 * orientation-corrected, videos go through the platform frame extractor, audio goes through the
 * media store, and APK archives use their embedded icon. Each loader then either crops to the
 * requested size or scales the image to it. Paths of any other media type yield null, while
 * getDrawable and the icon queries return a Drawable instead.
 */
package app.files2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.browser.CachedBitmap;
import app.browser.PixelSize;
import app.browser.ToggleState;
import app.common.FileType;
import app.common.MediaType;
import app.common.ThumbnailKind;

import java.util.List;

public abstract class ThumbnailLoader {

  /**
   * Decodes the path into a cache entry, passing cancelState through to the decoder. When crop is
   * set and decoding returned an entry, that same entry has its bitmap swapped for the cropped
   * one. A null entry is returned unchanged.
   */
  public static CachedBitmap loadEntry(String path, final PixelSize estimatedSize, boolean crop, ToggleState cancelState) {
    CachedBitmap entry;
    if (crop) {
      entry = ImageUtils.decodeUrl(path, estimatedSize, cancelState);
      if (entry != null) {
        Bitmap adjustedBitmap = entry.getBitmap();
        adjustedBitmap = ImageUtils.crop(adjustedBitmap, estimatedSize, true);
        entry.setBitmap(adjustedBitmap);
      }
    } else {
      entry = ImageUtils.decodeUrl(path, estimatedSize, cancelState);
    }
    return entry;
  }

  /**
   * Decodes first, then applies one of four follow-ups. With crop and rotate, rotateAndCrop reads
   * the orientation from the path and crops in one step. Crop alone only crops, and rotate alone
   * only rotates by EXIF. With neither flag, the decoded bitmap is returned as is.
   */
  public static Bitmap loadBitmap(String path, final PixelSize estimatedSize, boolean rotate, boolean crop) {
    Bitmap bitmap;
    if (crop) {
      bitmap = ImageUtils.decodeFileReuse(path, estimatedSize);
    } else {
      bitmap = ImageUtils.decodeFileReuse(path, estimatedSize);
    }
    if (crop) {
      if (rotate) {
        bitmap = ImageUtils.rotateAndCrop(path, bitmap, estimatedSize, true);
      } else {
        bitmap = ImageUtils.crop(bitmap, estimatedSize, true);
      }
    } else {
      if (rotate) {
        bitmap = ImageUtils.rotateByExif(path, bitmap, true);
      }
    }
    return bitmap;
  }

  public static Bitmap getThumbnail(Context context, String path, final PixelSize estimatedSize, boolean crop) {
    MediaType mediaType = MediaType.fromPath(path);
    if (mediaType == MediaType.IMAGE) {
      // Images always pass rotate=true, so a photo stored sideways is turned upright before it is
      // cropped or returned.
      return loadBitmap(path, estimatedSize, true, crop);
    } else if (mediaType == MediaType.VIDEO) {
      return getVideoThumbnail(path, estimatedSize, crop);
    } else if (mediaType == MediaType.AUDIO) {
      // Audio art comes from the media store by path, so this branch needs the ContentResolver
      // rather than the Context.
      return getAudioThumbnail(context.getContentResolver(), path, estimatedSize, crop);
    } else if (mediaType == MediaType.APP) {
      return getAppThumbnail(context, path, estimatedSize, crop);
    }
    return null;
  }

  public static Bitmap getVideoThumbnail(String path, final PixelSize estimatedSize, boolean crop) {
    // Asks for the large frame kind, which the step below then crops or scales down to
    // estimatedSize.
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    if (crop) {
      return ImageUtils.crop(bitmap, estimatedSize, true);
    } else {
      return scaleToSize(bitmap, estimatedSize);
    }
  }

  public static Bitmap getAppThumbnail(Context context, String path, final PixelSize estimatedSize, boolean crop) {
    Bitmap bitmap = ImageUtils.drawableToBitmap(getApkIcon(context, path));
    if (crop) {
      return ImageUtils.crop(bitmap, estimatedSize, true);
    } else {
      // Scales with ImageUtils directly rather than the private helper used by video and audio, so
      // there is no equal-size shortcut or null check here.
      return ImageUtils.scaleToSize(bitmap, estimatedSize, true);
    }
  }

  public static Drawable getApkIcon(Context context, String apkPath) {
    // Parses the APK file itself, which need not be installed. If it can't be read, the generic
    // Android icon below is used.
    PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    if (packageInfo != null) {
      ApplicationInfo appInfo = packageInfo.applicationInfo;
      if (appInfo != null) {
        // The archive is not installed, so point the info at the file to load its icon
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return appInfo.loadIcon(context.getPackageManager());
      }
    }
    return AppUtils.getDrawableCompat(context, DrawableIds.android_icon);
  }

  public static Bitmap getAudioThumbnail(ContentResolver contentResolver, String path, final PixelSize estimatedSize, boolean crop) {
    Bitmap bitmap = MediaStoreUtils.getThumbnailByPath(contentResolver, FileType.AUDIO, path,
        ThumbnailKind.FULL_SCREEN_KIND, estimatedSize);
    if (crop) {
      return ImageUtils.crop(bitmap, estimatedSize, true);
    } else {
      return scaleToSize(bitmap, estimatedSize);
    }
  }

  public static Drawable getPackageIcon(Context context, String extension) {
    if ("apk".equalsIgnoreCase(extension)) {
      // With only an extension there is no archive to read an icon from, so APKs get the generic
      // icon.
      return AppUtils.getDrawableCompat(context, DrawableIds.android_icon);
    }
    List<ResolveInfo> appQueryList = AppUtils.queryActivitiesForExtension(context.getPackageManager(), extension);
    // Only the first resolved activity is used, because the loop returns on its first pass.
    if (appQueryList != null && !appQueryList.isEmpty()) {
      int appCount = appQueryList.size();
      for (int i = 0; i < appCount; i++) {
        ResolveInfo resolveInfo = appQueryList.get(i);
        return resolveInfo.loadIcon(context.getPackageManager());
      }
    }
    return null;
  }

  public static Drawable getDrawable(Context context, String path) {
    // APK files get their own embedded icon; any other path is resolved against activities through
    // the package manager.
    String extension = FileUtils.extensionOfFile(new StorageFile(path));
    if ("apk".equalsIgnoreCase(extension)) {
      return getApkIcon(context, path);
    } else {
      return queryPackageIcon(context, path);
    }
  }

  public static Drawable queryPackageIcon(Context context, String path) {
    List<ResolveInfo> appQueryList = AppUtils.queryActivitiesForString(context.getPackageManager(), path);
    if (appQueryList != null && !appQueryList.isEmpty()) {
      int appCount = appQueryList.size();
      for (int i = 0; i < appCount; i++) {
        ResolveInfo resolveInfo = appQueryList.get(i);
        return resolveInfo.loadIcon(context.getPackageManager());
      }
    }
    return null;
  }

  /**
   * A null bitmap passes through as null. A bitmap already matching estimatedSize is returned as
   * the same object. Otherwise AppUtils.scaleToFit derives the target from both sizes before
   * scaling.
   */
  private static Bitmap scaleToSize(Bitmap bitmap, final PixelSize estimatedSize) {
    if (bitmap == null) {
      return null;
    }
    PixelSize size = new PixelSize(bitmap.getWidth(), bitmap.getHeight());
    if (size.equals(estimatedSize)) {
      return bitmap;
    }
    PixelSize scaledSize = AppUtils.scaleToFit(size, estimatedSize);
    return ImageUtils.scaleToSize(bitmap, scaledSize, true);
  }

}
