/*
 * Callback that receives a NotificationBuilder for a result.
 */
package app.model;

import app.browser.NotificationBuilder;

public interface ResultCallback {

    public void onResult(NotificationBuilder notification);

}
