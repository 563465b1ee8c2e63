/*
 * Handles a tap on a chooser row: it reads the LabeledIntent stored as the row's tag, points the
 * loader's shared intent at that component and starts it, returning true to mark the tap as
 * handled.
 */
package app.files2;

import android.content.pm.LabeledIntent;

import app.browser.ListEntry;
import app.common.Action;

class ChooserItemClickListener implements Action.Matcher2<Integer> {
    final ChooserRunnable chooser;

    ChooserItemClickListener(ChooserRunnable chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean test(Integer index) {
        ListEntry item = (ListEntry) chooser.items.get(index);
        LabeledIntent launchIntent = (LabeledIntent) item.getTag();
        chooser.loader.intent.setComponent(launchIntent.getComponent());
        chooser.loader.context.startActivity(chooser.loader.intent);
        return true;
    }
}
