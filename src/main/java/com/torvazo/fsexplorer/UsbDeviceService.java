/*
 * A started service that watches USB attach and detach events, plus its own permission-result
 * broadcast, through a receiver registered in onCreate and unregistered in onDestroy. Each start
 * scans the devices already connected. A mass-storage device the app may use goes to
 * reloadOrLaunch; for any other mass-storage device, permission is requested with a PendingIntent
 * whose broadcast returns to the same receiver. Reloading clears the volume cache and resets
 * MyFileProvider, then either sends a local RELOAD_STORAGE broadcast when HomeFragment is started
 * or opens MainActivity. Permission grants and detaches are acted on 3000 ms later through the
 * handler.
 */
package com.torvazo.fsexplorer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analysis.HomeFragment;
import base.BaseService;
import app.files.UsbDevices;
import app.files2.AppUtils;
import app.files2.StorageAccess;

import com.torvazo.common.MyFileProvider;

public class UsbDeviceService extends BaseService {
    private static final String serviceClassName = UsbDeviceService.class.getName();
    /**
     * Bound to the looper of the thread that constructs the service, and the delayed reloads run
     * there.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager localBroadcaster;
    /**
     * One receiver serves all three actions in the filter set up in onCreate; intents without a
     * device extra are ignored.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.torvazo.fsexplorer.USB_PERMISSION".equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A denied permission or a missing device leaves the device unhandled.
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    launchDelayed(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    handleAttached(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // Detach does not filter here; reloadStorage drops devices that are not mass
                    // storage.
                    reloadDelayed(device);
                }
            }
        }

    };

    private void handleAttached(UsbDevice device) {
        // Devices that are not mass storage are ignored on both the attach path and the start-up
        // scan.
        if (!UsbDevices.isMassStorage(device)) return;
        final UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            reloadOrLaunch(device);
        } else {
            // The action matches the receiver's filter, and the device extra lets the receiver
            // recover the device when the result comes back.
            final Intent intent = new Intent("com.torvazo.fsexplorer.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device);
            PendingIntent pendingIntent = AppUtils.getBroadcastPendingIntent(
                    getApplicationContext(), 0, intent, 0);
            try {
                // A RuntimeException is swallowed; the device then waits for the next attach event
                // or service start.
                usbManager.requestPermission(device, pendingIntent);
            } catch (RuntimeException e) {
            }
        }
    }

    private void checkConnectedDevices() {
        UsbDevice[] devices = UsbDevices.findUsbDevices(getApplicationContext());
        if (devices.length == 0) return;
        for (UsbDevice device : devices) {
            handleAttached(device);
        }
    }

    private void reloadOrLaunch(UsbDevice device) {
        // Caches are cleared before notifying, so the reload or the new activity sees the current
        // set of volumes.
        StorageAccess.clearVolumeCache();
        MyFileProvider.reset();
        // When HomeFragment is started, the reload is sent as an in-process broadcast; otherwise
        // MainActivity is started with the device, and NEW_TASK is needed because the caller is a
        // service.
        if (HomeFragment.isStarted()) {
            final Intent intent = new Intent("com.torvazo.fsexplorer.RELOAD_STORAGE").
                    putExtra("device", device);
            localBroadcaster.sendBroadcast(intent);
        } else {
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                    putExtra("device", device);
            try {
                startActivity(intent);
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Like reloadOrLaunch but never starts an activity, so a detach with no home screen open only
     * clears the caches.
     */
    private void reloadStorage(UsbDevice device) {
        if (!UsbDevices.isMassStorage(device)) return;
        StorageAccess.clearVolumeCache();
        MyFileProvider.reset();
        if (HomeFragment.isStarted()) {
            final Intent intent = new Intent("com.torvazo.fsexplorer.RELOAD_STORAGE").
                    putExtra("device", device);
            localBroadcaster.sendBroadcast(intent);
        }
    }


    public void onCreate() {
        super.onCreate();
        // Must be set before any reload runs, because both reload paths send through it.
        localBroadcaster = LocalBroadcastManager.getInstance(this);

        final IntentFilter filter = new IntentFilter("com.torvazo.fsexplorer.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        checkConnectedDevices();
        // START_STICKY asks the system to restart the service after it is killed, and each start
        // rescans the connected devices.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(usbReceiver);
    }

    private void launchDelayed(final UsbDevice device) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after the permission grant.
                reloadOrLaunch(device);
            }
        }, 3000);
    }

    private void reloadDelayed(final UsbDevice device) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadStorage(device);
            }
        }, 3000);
    }
}
