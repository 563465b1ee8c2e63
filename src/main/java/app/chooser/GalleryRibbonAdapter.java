/*
 * Shows ThumbnailRequest items as small thumbnails in a RecyclerView. Each bind loads a SMALL
 * thumbnail through ImageLoader, whose callbacks show the play overlay for loaded videos and GIFs.
 * While loading, each media type shows its own loading icon. selectedPosition marks one item as
 * selected, and clicks report the holder's current adapter position to the listener.
 */
package app.chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.ThumbnailRequest;
import app.common.ThumbnailCache;
import app.common.ThumbnailSize;
import app.files.AppUiHelper;
import app.files.MediaIcons;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;

import com.torvazo.fsexplorer.R;

import java.util.List;

public class GalleryRibbonAdapter extends RecyclerView.Adapter<GalleryRibbonAdapter.RibbonViewHolder> implements ImageLoader.ImageCallback {
    public interface RibbonItemClickListener {
        void onItemClick(View v, int pos);
    }

    public static class RibbonViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView overlayView;

        public RibbonViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            this.overlayView = (ImageView) itemView.findViewById(R.id.imageViewOverlap);
        }
    }

    private final List items;
    private final LayoutInflater inflater;

    private final ImageLoader imageLoader;

    private RibbonItemClickListener itemClickListener;

    /**
     * Defaults to 0, so the first item is marked selected until a position is set.
     */
    private int selectedPosition;

    public GalleryRibbonAdapter(Context context, List items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.itemBackgroundState });
        typedArray.getResourceId(0, 0);
        typedArray.recycle();
        ThumbnailCache storage = AppUiHelper.getDiskBackedCache(context);
        this.imageLoader = new ImageLoader(context, storage);
        imageLoader.setCallback(this);
        // Thumbnails are extracted at SMALL size, the same size that bindItem displays.
        imageLoader.getThumbnailFactory().setExtractSize(ThumbnailSize.SMALL);
    }

    /**
     * Unlike the pager, there is no tag check and no progress bar: the overlay depends only on the
     * load result and the media type.
     */
    private void updateOverlay(ImageView imageView, ThumbnailRequest request, boolean loadSuccess) {
        ViewParent parent = imageView.getParent();
        if(parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            ImageView imageViewOverlap = (ImageView) parentView.findViewById(R.id.imageViewOverlap);
            if(imageViewOverlap != null) {
                imageViewOverlap.setVisibility(loadSuccess && MediaIcons.isVideoOrGif(request) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getLoadingId(ThumbnailRequest request) {
        return MediaIcons.getLoadingIcon(request);
    }

    @Override
    public void onLoadFailed(ImageView imageView, ThumbnailRequest request) {
        updateOverlay(imageView, request, false);
        // On failure, the media type's placeholder icon replaces the image.
        imageView.setImageResource(MediaIcons.getPlaceholderIcon(request));
    }

    @Override
    public void onLoadSucceeded(ImageView imageView, ThumbnailRequest request) {
        updateOverlay(imageView, request, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RibbonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.gallery_ribbon_item, parent, false);
        return new RibbonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RibbonViewHolder holder, int position) {
        bindItem(holder, position);

    }

    public void bindItem(final RibbonViewHolder holder, final int position) {
        final ThumbnailRequest request = (ThumbnailRequest) items.get(position);
        holder.overlayView.setImageResource(MediaIcons.getOverlayIcon(request));
        // The overlay stays hidden until a load succeeds.
        holder.overlayView.setVisibility(View.GONE);

        imageLoader.display(holder.iconView, request, ThumbnailSize.SMALL);
        // Selection is shown through the view's selected state.
        holder.itemView.setSelected(position == selectedPosition);

        if(itemClickListener != null) {
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The position is read at click time, not captured at bind, so clicks stay
                    // correct after items shift.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Destroys the loader; no further thumbnails should be displayed afterwards.
     */
    public void releaseImages() {
        imageLoader.destroy();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not notify; the new selection appears only when affected rows are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(RibbonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
