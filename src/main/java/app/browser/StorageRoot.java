package app.browser;

import android.os.Environment;

import app.files2.StorageFile;

/**
 * One storage volume as StorageVolumeUtils reads it: its root directory, its label, the
 * subsystem and state the platform reports, and its kind flags.
 */
public class StorageRoot {
  private final StorageFile file;
  private final String label;
  private final String subsystem;
  private final String state;
  private final boolean primary;
  private final boolean removable;
  private final boolean emulated;
  private final boolean massStorage;

  public StorageRoot(StorageFile file, String label, String subsystem, String state,
                     boolean primary, boolean removable, boolean emulated, boolean massStorage) {
    this.file = file;
    this.label = label;
    this.subsystem = subsystem;
    this.state = state;
    this.primary = primary;
    this.removable = removable;
    this.emulated = emulated;
    this.massStorage = massStorage;
  }

  public StorageFile getFile() {
    return file;
  }

  public String getLabel() {
    return label;
  }

  public boolean isPrimary() {
    return primary;
  }

  public boolean isRemovable() {
    return removable;
  }

  /**
   * Only volumes whose reported subsystem is "usb".
   */
  public boolean isUsb() {
    return "usb".equalsIgnoreCase(subsystem);
  }

  public boolean isReadOnly() {
    return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }

  /**
   * A USB volume that the system mounted itself (a volume without a reported state was accepted
   * by its space). Home lists it as a volume, so it scans USB devices only when there is none.
   */
  public boolean isMounted() {
    return isUsb() && (state == null || Environment.MEDIA_MOUNTED.equals(state)
        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
  }

  @Override
  public String toString() {
    return label + " (" + file + ")";
  }
}
