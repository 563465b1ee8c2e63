/*
 * Lists storage volumes through StorageVolumeUtils, using getVolumeByPath and getVolumes on
 * Android N and later, and findVolumeByPath and getVolumeList before it. The three list methods
 * map the same volume array to their root files and differ only in the filter they apply. A static
 * selected root is set by setSelectedStorage and read by getSelectedStorage, which falls back to
 * external storage while nothing is selected.
 */
package app.files2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import app.browser.StorageRoot;

public abstract class StorageUtils {

    /**
     * Stays null until setSelectedStorage finds a primary volume.
     */
    private static StorageFile selected;
    public static StorageFile[] getVolumePaths(Context context) {
        ArrayList<StorageFile> locations = new ArrayList<StorageFile>();
        StorageRoot[] volumes =  getVolumes(context);
        for (StorageRoot v : volumes) {
            locations.add(v.getFile());
        }
        // An empty volume array gives an empty, non-null array.
        return locations.toArray(new StorageFile[0]);
    }


    public static StorageFile[] getWritableVolumes(Context context) {
        ArrayList<StorageFile> locations = new ArrayList<StorageFile>();
        StorageRoot[] volumes = getVolumes(context);
        for (StorageRoot v : volumes) {
            // A primary volume is kept even when it is reported read-only; other volumes are kept
            // only if they are writable.
            if (v.isPrimary() || !v.isReadOnly()) {
                locations.add(v.getFile());
            }
        }
        return locations.toArray(new StorageFile[0]);
    }
    
    public static StorageRoot getVolume(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return StorageVolumeUtils.getVolumeByPath(context, path);                           
        } else {
            return StorageVolumeUtils.findVolumeByPath(context, path);
        }
    }
    
    public static StorageRoot[] getVolumes(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return StorageVolumeUtils.getVolumes(context);                           
        } else {
            return StorageVolumeUtils.getVolumeList(context);
        }
    }

    public static StorageFile getExternalStorage() {
        File path = Environment.getExternalStorageDirectory();
        return FileUtils.normalizePath(StorageFile.fromFile(path));
    }

    public static StorageFile getFallbackStorage() {
        // Reads the EXTERNAL_STORAGE environment variable directly instead of asking the platform
        // API.
        return  new StorageFile(System.getenv("EXTERNAL_STORAGE"));
    }

    

    /**
     * Gets the root path of the selected storage location. The default location
     * is
     * external storage.
     */
    public static StorageFile getSelectedStorage() {
        if (selected != null) {
            return selected;
        }

        return getExternalStorage();
    }

    public static StorageFile[] getRemovableVolumes(Context context) {
        ArrayList<StorageFile> locations = new ArrayList<StorageFile>();
        StorageRoot[] volumes = getVolumes(context);
        for (StorageRoot v : volumes) {
            if (v.isRemovable()) {
                locations.add(v.getFile());
            }
        }
        return locations.toArray(new StorageFile[0]);
    }

    /** Sets the root path of the selected storage location. */
    public static void setSelectedStorage(Context context) {
        StorageRoot[] volumes =
                getVolumes(context);
        // Every primary volume overwrites selected, so with several the last one in the list wins;
        // with none, selected keeps its previous value.
        for (StorageRoot volume : volumes) {
            if (volume.isPrimary()) {
                selected = volume.getFile();
            }
        }
    }

    

}
