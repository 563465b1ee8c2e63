/*
 * Drives a progress dialog from any thread by turning each setter call into a numbered message for
 * an inner Handler, which builds and updates an ExtendedAlertDialog on the thread that constructed
 * the helper. While handling messages, the handler caches the latest texts and progress values in
 * outer fields, so that initialize can rebuild the dialog for a new context and restore them.
 * Messages run in the order they are posted, and the constructor posts the first build, so every
 * later message finds the views in place. Once the dialog is canceled or dismissed, every message
 * but the first build is ignored. The ChooserSession methods answer from these same fields.
 */
package app.files2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.DialogButton;
import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.common.Action;
import app.common.ChooserSession;
import app.common.MessageHandler;
import app.files2.ExtendedAlertDialog.BackPressListener;
import app.files2.ExtendedAlertDialog.DialogFactory;
import app.files2.ExtendedAlertDialog.DismissListener;

import com.torvazo.common.comps.TextProgressBar;

import java.util.UUID;

public class ProgressDialogHelper implements 
	ChooserSession {

	/**
	 * Created with the no-argument Handler constructor, it runs on the Looper of the thread that
	 * constructs the helper, so that thread needs a Looper. Its view references are reassigned
	 * only when message 0 or 1 inflates a new layout.
	 */
	private final class ProgressHandler extends Handler {
		
		private LinearLayout prepareLayout;
		private LinearLayout componentLayout;
		private LinearLayout secondaryLayout;
		private LinearLayout extraLayout;
		private TextView secondarySmallRightView;
		private TextView secondarySmallLeftView;
		private TextView secondaryTextView;
		private TextView primarySmallRightView;
		private TextView primarySmallLeftView;
		private TextView primaryTextView;
		private TextProgressBar primaryProgressBar;
		private TextProgressBar secondaryProgressBar;
		private TextView extraLeftView;
		private TextView extraRightView;
		
		/**
		 * Only the views are blanked and both bars reset to 0; the cached fields keep their
		 * values, so a later rebuild still restores them.
		 */
		private void clearViews() {
			primaryTextView.setText("");
			primarySmallLeftView.setText("");
			primarySmallRightView.setText("");
			
			secondaryTextView.setText("");
			secondarySmallLeftView.setText("");
			secondarySmallRightView.setText("");
			
			primaryProgressBar.setProgress(0);
			primaryProgressBar.setText("");
			secondaryProgressBar.setProgress(0);
			secondaryProgressBar.setText("");
			
			extraLeftView.setText("");
			extraRightView.setText("");
		}

		/**
		 * A value of -1 or lower makes the bar indeterminate with no label; otherwise, for
		 * example, 45 sets progress to 45 and, when showPercent is true, the label "45%".
		 */
		private void updateProgressBar(TextProgressBar progressBar, int prog) {
			boolean indeterminate = prog <= -1;
			
			progressBar.setIndeterminate(indeterminate);
			if (indeterminate) {
				progressBar.setText("");
			} else {
				progressBar.setText(showPercent ? (prog + "%") : "");
				progressBar.setProgress(prog);
			}
		}
		
		/**
		 * Codes: 0 builds and 1 rebuilds; 2 and 5 show the simple or full layout; 3 and 4 toggle
		 * sections; 6 to 17 update header, texts and progress; 18 to 26 set buttons,
		 * cancelability, listeners and the factory; 27 to 30 hide, show, cancel and dismiss.
		 */
		@Override
		public synchronized void handleMessage(Message msg) {
			// After the dialog closes, even a rebuild from initialize is dropped; only the first
			// build gets through.
			if (msg.what != 0) {
				if (isClosed()) {
					return;
				}
			}
			// Updates for a hidden section are dropped before the switch, so they are neither
			// shown nor cached; text sent while a section is hidden is lost when it is made
			// visible later.
			if (!secondaryVisible) {
				if (msg.what == 11 || 
					msg.what == 12 ||
					msg.what == 13 ||
					msg.what == 15) {
					return;
				}
			}
			
			if (!extraVisible) {
				if (msg.what == 16 || msg.what == 17) {
					return;
				}
			}
			switch (msg.what) {
			case 0:
			case 1:
				LayoutInflater inflater = LayoutInflater.from(context);
				View container = inflater.inflate(LayoutIds.progress_dialog, null);
				
				prepareLayout = (LinearLayout) container.findViewById(ViewIds.linearLayoutPrepare);
				componentLayout = (LinearLayout) container.findViewById(ViewIds.linearLayoutComponent);
				secondaryLayout = (LinearLayout) container.findViewById(ViewIds.linearLayoutSecondary);
				extraLayout = (LinearLayout) container.findViewById(ViewIds.linearLayoutExtra);
				
				primaryTextView = (TextView) container.findViewById(ViewIds.textViewPrimary);
				primarySmallLeftView = (TextView) container.findViewById(ViewIds.textViewPrimarySmallLeft);
				primarySmallRightView = (TextView) container.findViewById(ViewIds.textViewPrimarySmallRight);
				
				secondaryTextView = (TextView) container.findViewById(ViewIds.textViewSecondary);
				secondarySmallLeftView = (TextView) container.findViewById(ViewIds.textViewSecondarySmallLeft);
				secondarySmallRightView = (TextView) container.findViewById(ViewIds.textViewSecondarySmallRight);
				
				primaryProgressBar = (TextProgressBar) container.findViewById(ViewIds.progressBarPrimary);
				secondaryProgressBar = (TextProgressBar) container.findViewById(ViewIds.progressBarSecondary);
				
				extraLeftView = (TextView) container.findViewById(ViewIds.textViewExtraLeft);
				extraRightView = (TextView) container.findViewById(ViewIds.textViewExtraRight);
				
				if (AppUtils.isRtlContext(context)) {
					androidx.core.view.ViewCompat.setLayoutDirection(container, 0);
				}
				
				if (!secondaryVisible) {
					secondaryLayout.setVisibility(View.GONE);
				}
				if (!extraVisible) {
					extraLayout.setVisibility(View.GONE);
				}
				
				// The previous dialog is kept so the rebuild case can copy its state into the new
				// one.
				ExtendedAlertDialog old = dialog;
				
				dialog = ExtendedAlertDialog.create(context, null);
				dialog.setView(container);
				
				// on re-initialization the previous dialog state is carried over
				if (msg.what == 1) {
					dialog.copyFrom(old);
					
					primaryTextView.setText(primaryText);
					primarySmallLeftView.setText(primarySmallLeftText);
					primarySmallRightView.setText(primarySmallRightText);
					secondaryTextView.setText(secondaryText);
					secondarySmallLeftView.setText(secondarySmallLeftText);
					secondarySmallRightView.setText(secondarySmallRightText);
					
					updateProgressBar(primaryProgressBar, primaryProgress);
					updateProgressBar(secondaryProgressBar, secondaryProgress);
					extraLeftView.setText(extraLeftText);
					extraRightView.setText(extraRightText);
					
					// simpleMode picks which of the two layouts is visible after a rebuild;
					// showFull and showHeader write it on the calling thread.
					prepareLayout.setVisibility(simpleMode ? View.VISIBLE : View.GONE);
					componentLayout.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
				}
				break;
			case 2: {
				Object[] args = (Object[]) msg.obj;
				Drawable icon = (Drawable) args[0];
				String title = (String) args[1];
				
				// Simple mode shows only the preparation layout with icon and title, and clears
				// description and message.
				prepareLayout.setVisibility(View.VISIBLE);
				componentLayout.setVisibility(View.GONE);
				
				clearViews();
				
				dialog.setIcon(icon);
				dialog.setTitle(title);
				dialog.setDescription(null);
				dialog.setMessage(null);
				// The dialog is shown only if it is not already showing, so repeated calls just
				// replace its content.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break; }
			case 3: {
				secondaryVisible = (boolean) msg.obj;
				secondaryLayout.setVisibility(secondaryVisible ? 
						View.VISIBLE : View.GONE);
				break; }
			case 4: {
				extraVisible = (boolean) msg.obj;
				extraLayout.setVisibility(extraVisible ? 
						View.VISIBLE : View.GONE);
				break; }
			case 5: {
				Object[] args = (Object[]) msg.obj;
				Drawable icon = (Drawable) args[0];
				String title = (String) args[1];
				String headerText = (String) args[2];
				String progressText = (String) args[3];
				
				// Full mode switches to the component layout and sets icon, title, description and
				// message together.
				prepareLayout.setVisibility(View.GONE);
				componentLayout.setVisibility(View.VISIBLE);
				
				clearViews();
				
				dialog.setIcon(icon);
				dialog.setTitle(title);
				dialog.setDescription(headerText);
				dialog.setMessage(progressText);
				if (!dialog.isShowing()) {
					dialog.show();
				}
				break; }
			case 6: {
				String headerText = (String) msg.obj;
				dialog.setDescription(headerText);
				break; }
			case 7: {
				String progressText = (String) msg.obj;
				dialog.setMessage(progressText);
				break; }
			case 8: {
				primaryText = (String) msg.obj;
				primaryTextView.setText(primaryText);
				break; }
			case 9: {
				primarySmallLeftText = (String) msg.obj;
				primarySmallLeftView.setText(primarySmallLeftText);
				break; }
			case 10: {
				primarySmallRightText = (String) msg.obj;
				primarySmallRightView.setText(primarySmallRightText);
				break; }
			case 11: {
				secondaryText = (String) msg.obj;
				secondaryTextView.setText(secondaryText);
				break; }
			case 12: {
				secondarySmallLeftText = (String) msg.obj;
				secondarySmallLeftView.setText(secondarySmallLeftText);
				break; }
			case 13: {
				secondarySmallRightText = (String) msg.obj;
				secondarySmallRightView.setText(secondarySmallRightText);
				break; }
			case 14: {
				// The Integer posted by setPrimaryProgress is unboxed here and cached so a rebuild
				// can restore it.
				primaryProgress = (int) msg.obj;
				updateProgressBar(primaryProgressBar, primaryProgress);
				break; }
			case 15: {
				secondaryProgress = (int) msg.obj;
				updateProgressBar(secondaryProgressBar, secondaryProgress);
				break; }
			case 16: {
				extraLeftText = (String) msg.obj;
				extraLeftView.setText(extraLeftText);
				break; }
			case 17: {
				extraRightText = (String) msg.obj;
				extraRightView.setText(extraRightText);
				break; }
			case 18: {
				DialogButton button = (DialogButton) msg.obj;
				dialog.setButtonInfo(DialogInterface.BUTTON_POSITIVE, button);
				break; }
			case 19: {
				DialogButton button = (DialogButton) msg.obj;
				dialog.setButtonInfo(DialogInterface.BUTTON_NEGATIVE, button);
				break; }
			case 20: {
				DialogButton button = (DialogButton) msg.obj;
				dialog.setButtonInfo(DialogInterface.BUTTON_NEUTRAL, button);
				break; }
			case 21: {
				boolean cancelable = (boolean) msg.obj;
				
				dialog.setCancelable(cancelable);
				break; }
			case 22: {
				OnShowListener listener = (OnShowListener) msg.obj;
				
				dialog.setOnShowListener(listener);
				break; }
			case 23: {
				OnCancelListener listener = (OnCancelListener) msg.obj;
				
				dialog.setOnCancelListener(listener);
				break; }
			case 24: {
				DismissListener listener = (DismissListener) msg.obj;
				
				dialog.setDismissListener(listener);
				break; }
			case 25: {
				BackPressListener listener = (BackPressListener) msg.obj;
				
				dialog.setBackListener(listener);
				break; }
			case 26: {
				Object[] args = (Object[]) msg.obj;
				String tag = (String) args[0];
				DialogFactory factory = (DialogFactory) args[1];
				
				// The tag is kept for getQuery, and the factory is what isSelectionEnabled checks
				// for.
				pendingTag = tag;
				dialog.setFactory(factory);
				break; }
			case 27:
				dialog.hide();
				break;
			case 28: 
				dialog.show();
				break;
			case 29:
				dialog.cancel();
				break;
			case 30:
				dialog.dismissSafely();
				break;
			}
			// Each message that passed the filters, the first build included, is forwarded after
			// the dialog has been updated; dropped messages are not forwarded.
			if (messageHandler != null) {
				messageHandler.handle(msg);
			}
		}
	}
	
	private Context context;
	private ProgressHandler handler;
	private OperationStatus taskController;
	private DebouncedClickListener clickListener;
	private String primaryText;
	private NotificationBuilder model;
	private String secondaryText;
	private String primarySmallLeftText;
	private String primarySmallRightText;
	private String secondarySmallLeftText;
	private String secondarySmallRightText;
	private String extraLeftText;
	private String extraRightText;
	/**
	 * A random identifier fixed at construction; equals, hashCode and getCurrentPath all use it,
	 * so in practice each helper equals only itself.
	 */
	private String uuid;
	/**
	 * Last values from messages 14 and 15; -1 or lower means indeterminate.
	 */
	private int primaryProgress;
	private int secondaryProgress;
	/**
	 * Assigned only on the handler thread; read directly by the isDialog… queries and isClosed,
	 * which see null until message 0 has run.
	 */
	private ExtendedAlertDialog dialog;
	private boolean simpleMode;
	private String pendingTag;
	private boolean secondaryVisible;
	private boolean extraVisible;
	private boolean showPercent;
	private int count;
	private MessageHandler messageHandler;
	/**
	 * Counted on the calling thread by incrementUpdates and read back through getFlags.
	 */
	private int updates;

	private int index;

	/**
	 * The build message is posted before any setter can be called, so the dialog exists by the
	 * time their messages are handled.
	 */
	public ProgressDialogHelper(Context context, boolean secondaryVisible) {
		this.context = context;
		this.secondaryVisible = secondaryVisible;
		handler = new ProgressHandler();
		handler.obtainMessage(0).sendToTarget();
		uuid = UUID.randomUUID().toString();
	}
	
	/**
	 * simpleMode changes at once, while the layout switch waits until message 5 is handled.
	 */
	public void showFull(Drawable icon, String title, String headerText,
			String progressText) {
		simpleMode = false;
		
		handler.obtainMessage(5, new Object[] { icon, title, headerText, progressText })
			.sendToTarget();
	}
	
	public void showHeader(Drawable icon, String title) {
		simpleMode = true;
		
		handler.obtainMessage(2, new Object[] { icon, title })
			.sendToTarget();
	}
	
	/**
	 * A non-null action adds a cancel button that calls cancel() and an OnCancelListener that runs
	 * the action; null clears both.
	 */
	public void setCancelAction(final Action cancelAction) {
		setNegativeButton(cancelAction != null ? new DialogButton(context.getString(StringIds.cancel), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		}) : null);
		setCancelActionListener(cancelAction);
	}
	
	/**
	 * The flag is set on the task controller before the cancel message is posted, so
	 * setTaskControllerData must have been called first.
	 */
	@Override
	public void cancel() {
		taskController.setFlag(true);
		handler.obtainMessage(29).sendToTarget();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		
		if (!(o instanceof ProgressDialogHelper)) {
			return false;
		}
		
		ProgressDialogHelper other = (ProgressDialogHelper) o;
		
		return uuid.equals(other.uuid);
	}

	/**
	 * The hide button runs the action directly and posts no dismiss; with setDismiss the same
	 * action is also passed through setDismissAction.
	 */
	public void setHideAction(final Action hideAction, final boolean setDismiss) {
		setPositiveButton(hideAction != null ? new DialogButton(context.getString(StringIds.hide), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideAction.execute();
			}
		}) : null);
		if (setDismiss) {
			setDismissAction(hideAction);
		}
	}

	/**
	 * Swaps the context and posts a rebuild that inflates new views for it and restores the cached
	 * values; this does nothing if the dialog has already closed.
	 */
	@Override
	public void initialize(Context context) {
		this.context = context;
		handler.obtainMessage(1).sendToTarget();
	}

	
	public void setSecondaryText(String secondaryText) {
		handler.obtainMessage(11, secondaryText)
		.sendToTarget();
	}

	public void setExtraVisible(boolean extraVisible) {
		handler.obtainMessage(4, extraVisible)
				.sendToTarget();
	}

	public void setSecondaryVisible(boolean secondaryVisible) {
		handler.obtainMessage(3, secondaryVisible)
				.sendToTarget();
	}

	public void incrementUpdates() {
		updates++;
	}

	public void dismiss() {
		handler.obtainMessage(30)
				.sendToTarget();
	}

	public Context getContext() {
		return context;
	}

	public void hide() {
		handler.obtainMessage(27).sendToTarget();
	}

	/**
	 * Needs setModelData first; the model's message becomes the header text and its footer the
	 * progress text.
	 */
	public void showModel() {
		showFull(model.getDialogIcon(), model.getDialogTitle(), model
				.getDialogMessage(), model.getDialogFooter());
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Unlike isDialogShowing, this asks whether the dialog's window is visible.
	 */
	public boolean isDialogReady() {
		return dialog != null && dialog.isWindowVisible();
	}

	/**
	 * The model's progress text becomes the title of the simple layout.
	 */
	public void showHeaderModel() {
		showHeader(model.getDialogIcon(), model.getProgressText());
	}

	@Override
	public String getCurrentPath() {
		return uuid;
	}

	/**
	 * Returns the last primary progress value cached by the handler, which may be -1 or lower for
	 * indeterminate.
	 */
	@Override
	public int getSelectionCount() {
		return primaryProgress;
	}

	public void setCancelable(boolean cancelable) {
		handler.obtainMessage(21, cancelable).sendToTarget();
	}

	@Override
	public boolean isSelectionEnabled() {
		return dialog != null && dialog.getFactory() != null;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getTitle() {
		return primaryText;
	}

	public void setTagAndCallback(String tag, ExtendedAlertDialog.DialogFactory factory) {
		handler.obtainMessage(26, new Object[] { tag, factory })
				.sendToTarget();
	}

	@Override
	public NotificationBuilder getLoadMode() {
		return model;
	}

	public void setExtraLeftText(String extraLeftText) {
		handler.obtainMessage(16, extraLeftText).sendToTarget();
	}

	@Override
	public String getQuery() {
		return pendingTag;
	}

	public void setExtraRightText(String extraRightText) {
		handler.obtainMessage(17, extraRightText)
				.sendToTarget();
	}

	@Override
	public void setHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setNegativeButton(DialogButton negativeButton) {
		handler.obtainMessage(19, negativeButton).sendToTarget();
	}

	@Override
	public OperationStatus getConflictPolicy() {
		return taskController;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * False until the dialog exists, so messages posted before the first build are not blocked by
	 * this check.
	 */
	@Override
	public boolean isClosed() {
		return dialog != null && dialog.isCanceledOrDismissed();
	}

	public void setDismissAction(final Action dismissAction) {
		setDismissListener(dismissAction != null ? new BackPressListener() {
			
			@Override
			public void onBack(DialogInterface dialog) {
				dismissAction.execute();
			}
		} : null);
	}

	/**
	 * Returns whether the secondary section is visible.
	 */
	@Override
	public boolean isReady() {
		return secondaryVisible;
	}

	public void setDismissListener(BackPressListener backPressListener) {
		handler.obtainMessage(25, backPressListener).sendToTarget();
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public DebouncedClickListener getStatus() {
		return clickListener;
	}

	@Override
	public int getFlags() {
		return updates;
	}

	public void setCancelActionListener(Action cancelAction) {
		setOnCancelListener(cancelAction != null ? new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAction.execute();
			}
		} : null);
	}

	public void setOnCancelListener(OnCancelListener cancelListener) {
		handler.obtainMessage(23, cancelListener).sendToTarget();
	}

	
	public void setShowAction(Action showAction) {
		setOnShowListener(showAction != null ? new DismissListener() {
			
			@Override
			public void onDismissed(DialogInterface dialog) {
				showAction.execute();
			}
		} : null);
	}

	public void setOnShowListener(DismissListener showListener) {
		handler.obtainMessage(24, showListener).sendToTarget();
	}

	public void setClickActionListener(DebouncedClickListener debouncedClickListener) {
		clickListener = debouncedClickListener;
	}
	
	public void setPositiveButton(DialogButton positiveButton) {
		handler.obtainMessage(18, positiveButton).sendToTarget();
	}

	/**
	 * The value is boxed so that message 14 can unbox it as an int.
	 */
	public void setPrimaryProgress(int primaryProgress) {
		handler.obtainMessage(14, Integer.valueOf(primaryProgress)).sendToTarget();
	}

	public void setPrimarySmallLeftText(String primarySmallLeftText) {
		handler.obtainMessage(9, primarySmallLeftText).sendToTarget();
	}

	@Override
	public void show() {
		handler.obtainMessage(28).sendToTarget();
	}

	public void setPrimarySmallRightText(String primarySmallRightText) {
		handler.obtainMessage(10, primarySmallRightText).sendToTarget();
	}

	public void setPrimaryText(String primaryText) {
		handler.obtainMessage(8, primaryText).sendToTarget();
	}

	public void setModelData(NotificationBuilder notificationBuilder) {
		model = notificationBuilder;
	}

	public void setTaskControllerData(OperationStatus taskController) {
		this.taskController = taskController;
	}

	public void setSecondaryProgress(int secondaryProgress) {
		handler.obtainMessage(15, Integer.valueOf(secondaryProgress)).sendToTarget();
	}

	public void setSecondarySmallLeftText(String secondarySmallLeftText) {
		handler.obtainMessage(12, secondarySmallLeftText).sendToTarget();
	}

	public void setSecondarySmallRightText(String secondarySmallRightText) {
		handler.obtainMessage(13, secondarySmallRightText).sendToTarget();
	}

}
