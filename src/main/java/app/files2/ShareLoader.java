/*
 * Task that builds the chooser rows for its intent and package filters, then posts a
 * ChooserRunnable through the handler. Both steps get the same cancelled toggle, so cancelling
 * stops the list build and also suppresses the dialog.
 */
package app.files2;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.browser.LockedToggle;
import app.common.BaseTask;

class ShareLoader extends BaseTask {
    final Context context;
    final Intent intent;
    final String[] packages;
    final ToastHandler handler;
    final String title;

    ShareLoader(Context context, Intent intent, String[] packages, ToastHandler handler, String title) {
        this.context = context;
        this.intent = intent;
        this.packages = packages;
        this.handler = handler;
        this.title = title;
    }

    @Override
    public void runWith(LockedToggle cancelled) {
        List items = AppUtils.buildChooserItems(context, intent, cancelled, packages);
        handler.post(new ChooserRunnable(this, cancelled, items));
    }
}
