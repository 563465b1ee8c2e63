package app.files2;

import app.common.Action;

class ShowLessAction implements Action.BooleanAction {
    final ChooserRunnable chooser;

    ShowLessAction(ChooserRunnable chooser) {
        this.chooser = chooser;
    }

    @Override
    public boolean execute() {
        // Mutates the loader's own intent, then rebuilds the chooser from scratch with the
        // narrower type.
        chooser.loader.intent.setType("file/*");
        AppUtils.shareWithChooser(chooser.loader.context, chooser.loader.title, chooser.loader.intent,
                chooser.loader.packages);
        return true;
    }
}
