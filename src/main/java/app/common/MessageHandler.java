/*
 * Single-method callback that receives an Android Message to handle.
 */
package app.common;

import android.os.Message;

public interface MessageHandler {
    void handle(Message msg);
}
