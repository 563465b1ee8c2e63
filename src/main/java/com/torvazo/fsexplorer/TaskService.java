/*
 * Long-lived service driven by action intents: START_FOREGROUND shows a notification with icon,
 * title and message taken from extras, STOP_FOREGROUND hides it, and STOP clears the shared
 * running flag and stops the service. Null intents and actions ServiceAction does not recognise
 * are ignored, while a recognised action without a case throws.
 */
package com.torvazo.fsexplorer;

import android.content.Intent;

import app.model.ServiceAction;

import base.BaseService;

public class TaskService extends BaseService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            ServiceAction type = ServiceAction.fromAction(intent.getAction());
            if (type != null) {
                switch (type) {
                    case START_FOREGROUND:
                        // A missing notif-icon extra gives icon 0.
                        showNotification(intent.getIntExtra("notif-icon", 0), intent.getStringExtra("notif-title"), intent.getStringExtra("notif-message"));
                        break;
                    case STOP_FOREGROUND:
                        hideNotification();
                        break;
                    case STOP:
                        running = false;
                        stopSelf();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown service action: " + type);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
