/*
 * Pages through ThumbnailRequest items in a ViewPager, where each page holds a progress bar, a
 * zoomable SketchImageView and a play overlay. Videos load through ImageLoader at BIG size, with
 * results arriving in onLoadSucceeded or onLoadFailed. Other items are loaded by the
 * SketchImageView itself and reported through a display listener. Both paths end in updateOverlay,
 * which hides the progress bar and shows the overlay only after a successful video or GIF load.
 * activeViews tracks attached pages so markRemoved can tag them "rem", and getItemPosition then
 * reports them gone; setPrimaryItem records the current page for getPrimaryImage.
 */
package app.chooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import app.browser.PixelSize;
import app.browser.ThumbnailRequest;
import app.common.ThumbnailCache;
import app.common.ThumbnailSize;
import app.files.AppUiHelper;
import app.files.MediaIcons;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;

import com.torvazo.fsexplorer.R;

import h4.i_2;

import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import n4.d_2;
import n4.h_2;
import n4.q_2;
import n4.w_2;

public class GalleryPagerAdapter extends PagerAdapter implements ImageLoader.ImageCallback {

    /**
     * Receives the image view when a GIF's play overlay is tapped.
     */
    public interface ImageTapListener {
        void onPlayClick(SketchImageView imageView);
    }

    private final List items;
    private final LayoutInflater inflater;

    private final ImageLoader imageLoader;

    private View.OnClickListener imageClickListener;
    private ImageTapListener playListener;

    private View.OnClickListener overlayClickListener;

    private View currentView;

    /**
     * Holds pages added in instantiateItem and removed in destroyItem. destroy sets it to null, so
     * destroy must be the last call on this adapter.
     */
    private List activeViews = new ArrayList();

    public GalleryPagerAdapter(Context context, List items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ThumbnailCache storage = AppUiHelper.getDiskBackedCache(context);
        this.imageLoader = new ImageLoader(context, storage);
        this.imageLoader.setCallback(this);
        // Registers the placeholder size for BIG thumbnails on the loader's thumbnail store.
        imageLoader.getThumbnailFactory().getThumbnailStore().setPlaceholder(ThumbnailSize.BIG, new PixelSize(1024, 786));
    }

    /**
     * Finds the sibling views through the image's parent and does nothing if that parent is not a
     * ViewGroup. An overlay that carries a tag (such as "playing" after a tap) keeps its current
     * visibility, so a playing GIF does not get its overlay back.
     */
    private void updateOverlay(ImageView imageView, ThumbnailRequest request, boolean loadSuccess) {
        ViewParent parent = imageView.getParent();
        if(parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;

            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar);
            if(progressBar != null) progressBar.setVisibility(View.GONE);

            ImageView imageViewOverlap = (ImageView) parentView.findViewById(R.id.imageViewOverlap);
            if(imageViewOverlap != null) {
                if(imageViewOverlap.getTag() == null) {
                    imageViewOverlap.setVisibility(loadSuccess && MediaIcons.isVideoOrGif(request) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Releases the loader and drops both the tracked pages and the current page.
     */
    public void destroy() {
        imageLoader.destroy();
        activeViews.clear();
        activeViews = null;
        currentView = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the page view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        activeViews.remove(view);
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Pages tagged "rem" are reported as POSITION_NONE, so the pager destroys and rebuilds
        // them on its next data change; all other pages keep the default answer.
        if("rem".equals(view.getTag())) return POSITION_NONE;
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.gallery_pager_item, container, false);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final SketchImageView imageView = (SketchImageView) view.findViewById(R.id.sketchImageView);
        final ImageView overlay =  (ImageView) view.findViewById(R.id.imageViewOverlap);

        final ThumbnailRequest request = (ThumbnailRequest) items.get(position);
        progressBar.setVisibility(View.VISIBLE);
        // Zoom is enabled only for still images.
        imageView.setZoomEnabled(MediaIcons.isStill(request));
        imageView.setOnClickListener(imageClickListener);
        overlay.setImageResource(MediaIcons.getOverlayIcon(request));
        // The overlay stays hidden until a load succeeds.
        overlay.setVisibility(View.GONE);

        // Video frames go through ImageLoader, whose callbacks are onLoadSucceeded and
        // onLoadFailed below.
        if(MediaIcons.isVideo(request)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLoader.display(imageView, request, ThumbnailSize.BIG);
        }
        else {
            // Stills use MATRIX scaling and GIFs use FIT_CENTER.
            ImageView.ScaleType pickedScaleType = ImageView.ScaleType.MATRIX;
            if (MediaIcons.isGif(request)) pickedScaleType = ImageView.ScaleType.FIT_CENTER;

            // Load listener for the image view. b reports success, c reports failure and shows the
            // broken icon centered with zoom off, and d only hides the progress bar without
            // showing the overlay.
            imageView.setDisplayListener(new h_2() {
                @Override
                public void a() {}

                @Override
                public void b(Drawable drawable, w_2 info, i_2 options) {
                    updateOverlay(imageView, request, true);
                }

                @Override
                public void c(q_2 result) {
                    updateOverlay(imageView, request, false);
                    imageView.setZoomEnabled(false);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(MediaIcons.getBrokenIcon(request));
                }

                @Override
                public void d(d_2 cause) {
                    updateOverlay(imageView, request, false);
                }
            });

            imageView.setScaleType(pickedScaleType);
            // The image view loads the item by its file id.
            imageView.l(request.getFileId());
        }

        if(MediaIcons.isVideo(request)) {
            overlay.setOnClickListener(overlayClickListener);
        }
        else {
            // A GIF overlay becomes a play button only if a play listener is set and the overlay
            // is untagged. A tap hands the image view to the listener, hides the overlay and tags
            // it "playing", so updateOverlay leaves it hidden.
            if (MediaIcons.isGif(request) && playListener != null && overlay.getTag() == null) {
                overlay.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        playListener.onPlayClick(imageView);
                        overlay.setVisibility(View.GONE);
                        overlay.setTag("playing");
                    }
                });
            }
            else {
                overlay.setOnClickListener(null);
            }
        }

        container.addView(view);
        activeViews.add(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the page the pager treats as current, for getPrimaryImage.
        this.currentView = (View) object;
    }

    @Override
    public int getLoadingId(ThumbnailRequest request) {
        // Returns 0 for every request, while the ribbon adapter supplies a per-type loading icon.
        return 0;
    }

    @Override
    public void onLoadFailed(ImageView imageView, ThumbnailRequest request) {
        updateOverlay(imageView, request, false);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(MediaIcons.getBrokenIcon(request));
    }

    @Override
    public void onLoadSucceeded(ImageView imageView, ThumbnailRequest request) {
        updateOverlay(imageView, request, true);
    }

    /**
     * Returns null before any primary page is set, or after destroy.
     */
    public SketchImageView getPrimaryImage() {
        if(currentView != null) {
            return (SketchImageView) currentView.findViewById(R.id.sketchImageView);
        }
        return null;
    }

    /**
     * Tags only the pages that are attached now. A following notifyDataSetChanged makes the pager
     * drop them through getItemPosition.
     */
    public void markRemoved() {
        for(Object view : activeViews) ((View) view).setTag("rem");
    }

    public void setImageClickListener(View.OnClickListener clickListener) {
        this.imageClickListener = clickListener;
    }

    public void setPlayListener(ImageTapListener listener) {
        this.playListener = listener;
    }

    public void setOverlayClickListener(View.OnClickListener overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }
}
