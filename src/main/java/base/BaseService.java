package base;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.files2.NotificationHelper;

import com.torvazo.fsexplorer.MainActivity;

/**
 * Common base of the app's started services. running is true from onCreate until the service is
 * stopped or destroyed, so work started by the service can check it. showNotification puts the
 * service in the foreground with a notification that opens MainActivity; hideNotification takes
 * it out again.
 */
public abstract class BaseService extends Service {

    private static final int FOREGROUND_NOTIFICATION_ID = 0x7f00;

    protected volatile boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    /**
     * An icon of 0 falls back to the app icon, because a notification needs a small icon.
     */
    protected void showNotification(int icon, String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, flags);

        NotificationHelper helper = new NotificationHelper(this, FOREGROUND_NOTIFICATION_ID);
        helper.setSmallIcon(icon != 0 ? icon : getApplicationInfo().icon)
                .setTitle(title)
                .setText(message)
                .setContentIntent(contentIntent);
        startForeground(FOREGROUND_NOTIFICATION_ID, helper.getBuilder().build());
    }

    protected void hideNotification() {
        stopForeground(true);
    }
}
