/*
 * Shows file thumbnails in ImageViews, loading them off the main thread. display first checks the
 * ThumbnailCache. On a miss, it puts a placeholder TaskBitmapDrawable on the view that holds a
 * weak link to a new BitmapLoadTask and runs that task on a private pool. The task waits while
 * paused, loads from storage, or generates the thumbnail through ThumbnailFactory. It caches the
 * result and sets it only if the view still shows its drawable. pauseLock and the cancelling,
 * paused and destroyed flags are shared by the loader and all its tasks.
 */
package app.files2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ExtractMode;
import app.common.ThumbnailCache;
import app.common.ThumbnailSize;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {

	private static final String TAG = "x1.t1";
	private final Context context;
	private final ThumbnailFactory thumbnailFactory;
	private final ThumbnailCache storage;
	private final Object pauseLock = new Object();
	/**
	 * Five core threads, a queue of 10 loads, then up to 128 threads; idle extra threads end after
	 * one second. When all of these are full, the oldest queued load is dropped, so fast scrolling
	 * favours the newest views.
	 */
	public final ThreadPoolExecutor executor;
	private boolean regenerateThumbs;
	private boolean cancelling;
	private boolean paused;
	private boolean destroyed;
	private ImageCallback callback;
	/**
	 * Placeholder bitmaps keyed by request type, decoded once per type and reused for every view
	 * until destroy recycles them.
	 */
	private final Map bitmapCache = new HashMap();
	private int loadingImageId = DrawableIds.loading;
	private int errorImageId = DrawableIds.unk_file;

	public ImageLoader(Context context, ThumbnailCache storage) {
		this.context = context;
		this.storage = storage;
		thumbnailFactory = new ThumbnailFactory(context,
				ExtractMode.EXTRACT_SMALL_AND_MEDIUM, storage.getStorage());
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
		final ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
			}
		};
		executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS,
				workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * Returns true when a new task should start. A view already loading the same request keeps
	 * that task (false). A task for a different request is cancelled first. After destroy, no task
	 * starts.
	 */
	private boolean cancelPotentialWork(ImageView imageView,
			ThumbnailRequest request) {
		final BitmapLoadTask bitmapTask = getBitmapTask(imageView);
		if (bitmapTask != null) {
			if (bitmapTask.request == null
					|| !bitmapTask.request.equals(request)) {
				bitmapTask.cancel(true);
				new StringBuilder().append("cancelPotential - cancelled work for: ")
						.append(request);
			} else {
				return false;
			}
		}
		return !destroyed;
	}

	private void startTask(ImageView imageView, ThumbnailRequest request,
			ThumbnailSize options) {
		if (cancelPotentialWork(imageView, request)) {
			final BitmapLoadTask task = new BitmapLoadTask(imageView, request,
					options);
			// The placeholder must be on the view before the task runs, since the task's
			// isCancelledOrDetached treats a view that doesn't show this task's drawable as
			// detached.
			setAsyncDrawable(imageView, request, options, task);
			task.executeOnExecutor(executor, new Void[0]);
		}
	}

	private Bitmap getCachedBitmap(ThumbnailRequest request,
			ThumbnailSize options) {
		Bitmap bmp = (Bitmap) bitmapCache.get(request.getType());
		if (bmp == null) {
			final int rid = resolveLoadingImage(request);
			bmp = ImageUtils.decodeResource(context.getResources(), rid,
					thumbnailFactory.getThumbnailStore().getPlaceholder(options)
							,false);
			bitmapCache.put(request.getType(), bmp);
		}
		return bmp;
	}

	private int resolveLoadingImage(ThumbnailRequest request) {
		final int rid = callback != null ? callback.getLoadingId(request) : 0;
		// A callback id of 0 means no choice, so the default loading image is used.
		return rid == 0 ? loadingImageId : rid;
	}	

	private BitmapLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskBitmapDrawable) {
				final TaskBitmapDrawable taskDrawable = (TaskBitmapDrawable) drawable;
				return taskDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * A null bitmap is a failure; when a callback is set it handles the view itself, otherwise the
	 * error image is shown.
	 */
	private synchronized void setImageOrPlaceholder(ImageView img,
			ThumbnailRequest request, BitmapDrawable bmp) {
		if (bmp != null) {
			img.setImageDrawable(bmp);
			if (callback != null)
				callback.onLoadSucceeded(img, request);
		} else {
			if (callback != null)
				callback.onLoadFailed(img, request);
			else
				img.setImageResource(errorImageId);
		}
	}

	private void setAsyncDrawable(ImageView imageView,
			ThumbnailRequest request, ThumbnailSize options,
			BitmapLoadTask task) {
		final Bitmap bmp = getCachedBitmap(request, options);
		final TaskBitmapDrawable drawable = new TaskBitmapDrawable(
				imageView.getResources(), bmp, task);
		imageView.setImageDrawable(drawable);
	}

	public void display(ImageView imageView, ThumbnailRequest request,
			ThumbnailSize options) {
		if (destroyed) {
			return;
		}

		// A pinned request goes straight to the failure path without another load attempt.
		if (request.isPinned()) {
			setImageOrPlaceholder(imageView, request, null);
		} else {
			BitmapDrawable bd = storage.get(request.getFileId(), options);
			if (bd != null) {
				setImageOrPlaceholder(imageView, request, bd);
			} else {
				startTask(imageView, request, options);
			}
		}
	}

	/**
	 * Sets the flags that running tasks check, wakes paused tasks, and frees cached thumbnails and
	 * placeholder bitmaps; no new tasks start afterwards.
	 */
	public void destroy() {
		destroyed = true;
		setCancelling(true);
		storage.clear();
		for (Object o : bitmapCache.values()) {
			Bitmap bmp = (Bitmap) o;
			if (bmp == null)
				continue;
			bmp.recycle();
		}
		bitmapCache.clear();
		executor.shutdown();
		System.gc();
	}

	public void setCancelling(boolean cancelling) {
		this.cancelling = cancelling;
		// Unpausing wakes tasks waiting on pauseLock so they can see the cancelling flag and stop.
		setPaused(false);
	}

	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	private class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

		private final ToggleState cancelFlag = new ToggleState();
		private final WeakReference imageViewRef;
		private final ThumbnailRequest request;
		private final ThumbnailSize options;

		/**
		 * A recycled view may now show another task's drawable; then this task is detached and
		 * returns null.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = (ImageView) imageViewRef.get();
			final BitmapLoadTask task = getBitmapTask(imageView);
			if (this == task) {
				return imageView;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancelFlag is the same object passed to isStale and getThumbnail, so enabling it
			// signals them too.
			cancelFlag.setEnabled(true);
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
		}

		@Override
		protected BitmapDrawable doInBackground(Void... args0) {
			synchronized (pauseLock) {
				// cancel(true) interrupts the thread; the interrupt is swallowed and the loop
				// rechecks isCancelled.
				while (paused && !isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {							
					}						
				}
			}

			Bitmap b = null;			
			if (!isCancelledOrDetached() && storage.getStorage() != null) {
				// When isStale returns true, the stored entry is evicted and b stays null, so the
				// thumbnail is generated below.
				if (storage.getStorage().isStale(request,regenerateThumbs,cancelFlag)) {
						storage.getStorage().evict(request);
						new StringBuilder().append("Missing thumb: ")
								.append(request);
				}else if (!isCancelledOrDetached()) {
					b = storage
							.getStorage()
							.load(request,
									options,
									thumbnailFactory.getThumbnailStore()
											.getPlaceholder(options));
				}				
				
			}

			// Generation runs when storage had nothing, the stored entry was stale, or there is no
			// store.
			if (b == null && !isCancelledOrDetached()) {
				b = thumbnailFactory.getThumbnail(request, options, cancelFlag);
			}

			BitmapDrawable bd = null;

			if (b != null) {
				bd = new BitmapDrawable(context.getResources(), b);
			}
			
			if (bd != null) {
				// Cached under file id and size so the next display of this file hits storage.get.
				storage.put(request.getFileId(), options, bd);
			}
			return bd;
		}

		@Override
		protected void onPostExecute(BitmapDrawable bmp) {
			final ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				setImageOrPlaceholder(imageView, request, bmp);
				// A failure that wasn't caused by cancelling pins the request, so later display
				// calls skip loading it.
				if (bmp == null && !cancelling && !isCancelled()) {
					request.setPinned(true);
				}
			}
		}

		private BitmapLoadTask(ImageView imageView, ThumbnailRequest request,
				ThumbnailSize options) {
			this.imageViewRef = new WeakReference(imageView);
			this.request = request;
			this.options = options;
		}

		private boolean isCancelledOrDetached() {
			return cancelling || this.isCancelled()
					|| getAttachedImageView() == null;
		}
	}

	private static class TaskBitmapDrawable extends BitmapDrawable {

		private final WeakReference taskRef;

		private TaskBitmapDrawable(Resources res, Bitmap bmp,
				BitmapLoadTask task) {
			super(res, bmp);
			this.taskRef = new WeakReference(task);
		}

		private BitmapLoadTask getTask() {
			return (BitmapLoadTask) taskRef.get();
		}
	}

	public ThumbnailCache getStorage() {
		return storage;
	}

	public ThumbnailFactory getThumbnailFactory() {
		return thumbnailFactory;
	}

	public void setRegenerateThumbs(boolean regenerateThumbs) {
		this.regenerateThumbs = regenerateThumbs;
	}

	public void setCallback(ImageCallback callback) {
		this.callback = callback;
	}

	public static interface ImageCallback {

		public void onLoadSucceeded(ImageView imageView,
				ThumbnailRequest request);

		public void onLoadFailed(ImageView imageView, ThumbnailRequest request);

		public int getLoadingId(ThumbnailRequest request);
	}
}
