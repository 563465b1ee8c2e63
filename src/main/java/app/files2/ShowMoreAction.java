package app.files2;

import app.common.Action;

class ShowMoreAction implements Action.BooleanAction {
    final ChooserRunnable chooser;

    ShowMoreAction(ChooserRunnable chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean execute() {
        // Mutates the loader's own intent, then rebuilds the chooser from scratch with the wider
        // type.
        chooser.loader.intent.setType("*/*");
        AppUtils.shareWithChooser(chooser.loader.context, chooser.loader.title, chooser.loader.intent,
                chooser.loader.packages);
        return true;
    }
}
