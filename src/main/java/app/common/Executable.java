package app.common;

/**
 * Work that a progress dialog runs on a background thread (see ThumbnailTask.execute). It is either
 * a BaseTask, which runs with no follow-up, or a TaskFactory, which returns the Action to run
 * afterwards; ProgressDialog.Builder.setType takes it.
 */
public abstract class Executable {
}
