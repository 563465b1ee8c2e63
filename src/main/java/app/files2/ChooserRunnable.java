package app.files2;

import android.content.Intent;
import android.graphics.Rect;

import java.util.List;

import app.browser.ListEntry;
import app.browser.LockedToggle;
import app.browser.PixelSize;

class ChooserRunnable implements Runnable {
    final ShareLoader loader;
    final LockedToggle toggle;
    final List items;

    ChooserRunnable(ShareLoader loader, LockedToggle toggle, List items) {
        this.loader = loader;
        this.toggle = toggle;
        this.items = items;
    }

    @Override
    public void run() {
        // The toggle is read when this runs, so cancelling after the list was built still prevents
        // the dialog.
        if (toggle.isEnabled()) {
            return;
        }
        if (items.isEmpty()) {
            // No custom items; fall back to the system chooser with the original intent.
            Intent chooser = Intent.createChooser(loader.intent, loader.title);
            loader.context.startActivity(chooser);
        } else {
            // Every row gets a square 48 dp icon with 10 dp top and bottom insets inside a 72 dp
            // cell.
            int iconSize = AppUtils.dpToPx(loader.context.getResources(), 48);
            int cellSize = AppUtils.dpToPx(loader.context.getResources(), 72);
            int utilMargin = AppUtils.dpToPx(loader.context.getResources(), 10);
            for (Object item : items) {
                ListEntry entry = (ListEntry) item;
                entry.setSize(new PixelSize(iconSize, iconSize))
                        .setBounds(new Rect(0, utilMargin, 0, utilMargin));
            }
            ExtendedAlertDialog dialog = ExtendedAlertDialog.create(loader.context, loader.title);
            if ("file/*".equals(loader.intent.getType())) {
                DialogUtils.addAcceptButton(dialog, loader.context.getString(StringIds.show_more),
                        new ShowMoreAction(this));
            } else if ("*/*".equals(loader.intent.getType())) {
                DialogUtils.addAcceptButton(dialog, loader.context.getString(StringIds.show_less),
                        new ShowLessAction(this));
            }
            DialogUtils.showChoiceDialog(dialog, items, cellSize, new ChooserItemClickListener(this));
        }
    }
}
