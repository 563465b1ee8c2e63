/*
 * Builds StorageRoot descriptions of mounted volumes from StorageManager. StorageVolume getters
 * are called by reflection, so hidden or version-specific methods can be used, and a failed call
 * yields a default. getVolumeByPath uses the public getStorageVolume lookup, while
 * findVolumeByPath scans the hidden getVolumeList and matches by ancestor root. Both list methods
 * pass through toVolumeArray, which uses buildVolume to drop unusable volumes, then orders the
 * rest as primary, non-removable, then removable.
 */
package app.files2;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.browser.StorageRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageVolumeUtils {

  /**
   * Any exception from the reflective call is logged and replaced by valueIfFail. Callers that
   * unbox to boolean pass false, since a null default would throw on unboxing.
   */
  private static Object invokeMethod(Object obj, String methodName, Object valueIfFail) {
    try {
      return Reflection.callMethod(obj, methodName);
    } catch (Exception ex) {
      logReflectionError(ex);
    }
    return valueIfFail;
  }

  static StorageRoot getVolumeByPath(Context context, String path) {
    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    // getStorageVolume returns null when no volume holds the path; buildVolume then returns null
    // too.
    StorageVolume volume = sm.getStorageVolume(FileUtils.normalizePath(new StorageFile(path)));
    return buildVolume(context, volume);
  }

  static StorageRoot findVolumeByPath(Context context, String path) {
    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    // If the hidden method fails, the null default makes this return null.
    Object[] volumes = (Object[]) invokeMethod(sm, "getVolumeList", null);
    if (volumes != null) {
      StorageFile pathFile = FileUtils.normalizePath(new StorageFile(path));
      for (Object volume : volumes) {
        String rootPath = (String) invokeMethod(volume, "getPath", null);
        if (rootPath != null) {
          StorageFile rootDir = FileUtils.normalizePath(new StorageFile(rootPath));
          // The first volume whose normalized root is an ancestor of the path wins, so list order
          // decides between nested roots.
          if (FileUtils.isAncestorDir(rootDir, pathFile)) {
            return buildVolume(context, volume);
          }
        }
      }
    }
    return null;
  }

  static StorageRoot[] getVolumes(Context context) {
    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    // Uses the public list API; the result goes through the same filtering and ordering as
    // getVolumeList.
    List<StorageVolume> volumes = sm.getStorageVolumes();
    return toVolumeArray(context, volumes.toArray(new StorageVolume[0]));

  }

  static StorageRoot[] getVolumeList(Context context) {
    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    Object[] volumes = (Object[]) invokeMethod(sm, "getVolumeList", null);
    return toVolumeArray(context, volumes);
  }

  /**
   * Returns null for a null volume, for no readable root path, for a root that is not a directory,
   * for a state of removed, unmounted, no filesystem or unmountable, or, when state is unknown,
   * for a total space of zero or less.
   */
  private static StorageRoot buildVolume(Context context, Object volume) {
    if (volume == null) {
      return null;
    }
    String rootPath = (String) invokeMethod(volume, "getPath", null);
    if (rootPath == null) {
      //Some versions only expose the root through getDirectory
      File rootDir = (File) invokeMethod(volume, "getDirectory", null);
      if (rootDir != null) {
        rootPath = rootDir.getAbsolutePath();
      }
    }
    if (rootPath == null) {
      return null;
    }
    StorageFile rootLocation = FileUtils.normalizePath(new StorageFile(rootPath));
    if (!rootLocation.isDirectory()) {
      return null;
    }
    String state = (String) invokeMethod(volume, "getState", null);
    if (state != null) {
      if (AppUtils.containsExact(state, Environment.MEDIA_REMOVED, Environment.MEDIA_UNMOUNTED,
          Environment.MEDIA_NOFS, Environment.MEDIA_UNMOUNTABLE)) {
        return null;
      }
    } else {
      // With no state available, a positive total space is the only sign that the volume is
      // mounted.
      long totalSize = FileUtils.totalSpace(rootPath);
      if (totalSize <= 0) {
        return null;
      }
    }
    String subsystem = (String) invokeMethod(volume, "getSubSystem", null);
    boolean removable = (boolean) invokeMethod(volume, "isRemovable", false);
    boolean emulated = (boolean) invokeMethod(volume, "isEmulated", false);
    boolean massStorage = (boolean) invokeMethod(volume, "allowMassStorage", false);

    String name = null;
    try {
      // getDescription takes a Context argument, so it needs invokeWithTypes; a failure leaves
      // name null for the fallback below.
      name = (String) Reflection
          .invokeWithTypes(volume.getClass(), volume, "getDescription", new Class<?>[]{Context.class},
              new Object[]{context});
    } catch (Exception ex) {
      logReflectionError(ex);
    }
    boolean primary;
    try {
      // Called directly rather than through invokeMethod, because a failure must trigger the
      // comparison with the external storage directory.
      primary = (boolean) Reflection.callMethod(volume, "isPrimary");
    } catch (Exception ex) {
      logReflectionError(ex);
      //Fallback check
      primary = rootLocation.equals(StorageUtils.getExternalStorage());
    }

    // A primary volume with no description gets the internal-card label; any other gets its root
    // folder name, e.g. /storage/sdcard1 gives sdcard1.
    if (name == null) {
      if (primary) {
        name = context.getString(StringIds.internal_card);
      } else {
        name = rootLocation.getName();
      }
    }
    StorageRoot ext = new StorageRoot(rootLocation, name, subsystem, state, primary, removable,
        emulated, massStorage);
    return ext;
  }

  /**
   * A null array gives an empty result. For example, [removable A, primary B, fixed C] becomes [B,
   * C, A], and relative order is kept within each group.
   */
  private static StorageRoot[] toVolumeArray(Context context, Object[] volumes) {
    List<StorageRoot> list = new ArrayList<>();
    if (volumes != null) {
      for (Object volume : volumes) {
        StorageRoot ext = buildVolume(context, volume);
        if (ext != null) {
          list.add(ext);
        }
      }
    }
    List<StorageRoot> result = new ArrayList<>();

    //Primary volumes first
    ArrayList<StorageRoot> placedList = new ArrayList<>(list);
    for (StorageRoot volume : placedList) {
      if (volume.isPrimary()) {
        list.remove(volume);
        result.add(volume);
      }
    }
    //Then the non removable ones
    placedList = new ArrayList<>(list);
    for (StorageRoot volume : placedList) {
      if (!volume.isRemovable()) {
        list.remove(volume);
        result.add(volume);
      }
    }
    //The remaining ones go last
    result.addAll(list);
    return result.toArray(new StorageRoot[0]);
  }

  private static void logReflectionError(Exception ex) {
    String msg = "invoke method failed: " + ex.getMessage();
  }

}
