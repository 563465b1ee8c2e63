/*
 * Base RecyclerView adapter that mixes content items with native ad slots; each item's getFlags()
 * value is its view type and maps to an AdType. Subclasses supply content rows through
 * createNonAdView and bindNonAdView. Ad views are inflated and cached once per type, then filled
 * asynchronously through AdUtils. loadingTypes allows one load per ad type, and failureCounts
 * allows two retries before the third failure removes that ad item from the list. clearAds
 * destroys the cached views and resets all state, including items.
 */
package app.chooser;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvazo.admob_impl.TemplateView;

import app.ads.AdUtils;
import app.explorer.AutoHeightViewHolder;
import app.explorer.BaseEntry;
import app.model.AdType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NativeAdAdapter extends RecyclerView.Adapter {

    /**
     * Ad type codes whose load is pending or done; binding skips these, so a rebind does not
     * reload.
     */
    private final Set loadingTypes = new HashSet();
    /**
     * Number of failed loads per ad type code, kept until clearAds.
     */
    private final Map failureCounts = new HashMap();

    /**
     * One inflated ad view per view type, reused while it is detached.
     */
    private final Map cachedViews = new HashMap();

    protected final List items;
    protected final Context context;
    protected final LayoutInflater inflater;

    private Rect itemMargins;

    /**
     * When set, each bind resizes the holder to its content.
     */
    private boolean recycleViews;

    private final Class itemClass;

    public NativeAdAdapter(Context context, List items, Class itemClass) {
        this.context = context;
        this.items = items;
        this.itemClass = itemClass;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Counts this failure and allows a retry while the total is at most 2. The first and second
     * failures return true, and the third returns false.
     */
    private boolean allowAdAttempt(int adType) {
        Integer failureCount = (Integer) failureCounts.get(adType);
        if (failureCount == null) failureCount = 1;
        else ++failureCount;
        failureCounts.put(adType, failureCount);

        return failureCount <= 2;
    }

    protected abstract View createNonAdView(ViewGroup parent, int viewType);

    protected abstract void bindNonAdView(View nonAdView, int position);

    public final void bindAdHolder(AutoHeightViewHolder holder, final int pos) {
        final View nativeAdView = holder.content;
        final BaseEntry item = (BaseEntry) items.get(pos);
        // The holder's view type decodes to an AdType; NONE marks a content row.
        final AdType adType = AdType.fromCode(holder.getItemViewType());
        if(recycleViews) holder.resizeToContent();
        if(adType == AdType.NONE) {
            bindNonAdView(nativeAdView, pos);
            return;
        }

        // A type that is already loading or loaded leaves the view as it is.
        if(loadingTypes.contains(adType.code)) return;
        loadingTypes.add(adType.code);
        // The holder is pinned while the load is pending so RecyclerView does not recycle it; both
        // callbacks release it.
        holder.setIsRecyclable(false);
        new StringBuilder().append("loading native Ad: ").append(adType);
        // Small and medium types fill a TemplateView, types with a unified layout fill a
        // NativeAdView, and any other type throws.
        if (adType.isSmallOrMedium()) {
            final TemplateView templateView = (TemplateView) nativeAdView;
            // The view is hidden until an ad arrives.
            templateView.setVisibility(View.GONE);

            AdUtils.loadNativeAd(context, adType 
                            .getTemplateName(),
                    new AdUtils.AdLoadCallback() {
                        @Override
                        public void onAdLoaded(NativeAd nativeAd) {
                            templateView.setNativeAd(nativeAd);
                            holder.setIsRecyclable(true);
                            templateView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailed(int error) {
                            holder.setIsRecyclable(true);
                            // A retry clears the loading flag and rebinds every row so the slot
                            // loads again. With no attempts left, the ad entry is removed from
                            // items.
                            if(allowAdAttempt(adType.code)) {
                                loadingTypes.remove(adType.code);
                                notifyDataSetChanged();//refresh ads
                            }
                            else {
                                items.remove(item);
                                notifyItemRemoved(holder.getAdapterPosition());
                            }
                        }
                    });
        }
        else if (adType.hasUnifiedLayout()) {
            final NativeAdView adView = (NativeAdView) nativeAdView;
            adView.setVisibility(View.GONE);

            AdUtils.loadNativeAd(context, adType 
                            .getTemplateName(),
                    new AdUtils.AdLoadCallback() {
                        @Override
                        public void onAdLoaded(NativeAd nativeAd) {
                            AdUtils.populateNativeAdView(nativeAd, adView);
                            holder.setIsRecyclable(true);
                            adView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailed(int error) {
                            holder.setIsRecyclable(true);
                            // Same retry-or-remove rule as the template branch.
                            if (allowAdAttempt(adType.code)) {
                                loadingTypes.remove(adType.code);
                                notifyDataSetChanged();//refresh ads
                            } else {
                                items.remove(item);
                                notifyItemRemoved(holder.getAdapterPosition());
                            }
                        }
                    });


        } else {
            throw new IllegalArgumentException("Unk. ad type: " + adType);
        }

        // Margins apply only to ad views and are set after the load has started.
        if(itemMargins != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) nativeAdView.getLayoutParams();
            lp.setMargins(itemMargins.left,
                    itemMargins.top,
                    itemMargins.right,
                    itemMargins.bottom);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        BaseEntry item = (BaseEntry) items.get(position);
        // Item flags double as the view type and the ad type code.
        return item.getFlags();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final AutoHeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdType adType = AdType.fromCode(viewType);
        View fakeContentView;
        // A cached ad view is reused unless it is already attached to a parent. In that case it is
        // destroyed, a fresh view is inflated and cached, and the loading flag is cleared so the
        // new view gets loaded.
        if (adType != AdType.NONE) {
            fakeContentView = (View) cachedViews.get(viewType);
            if(fakeContentView == null || fakeContentView.getParent() != null) {
                if(fakeContentView != null) {
                    AdUtils.destroyAdView(fakeContentView);
                }
                fakeContentView = inflater.inflate(adType.getLayoutId(), parent, false);
                cachedViews.put(viewType, fakeContentView);
                loadingTypes.remove(adType.code);
            }
        } else fakeContentView = createNonAdView(parent, viewType);

        return new AutoHeightViewHolder(parent, fakeContentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAdHolder((AutoHeightViewHolder) holder, position);
    }

    public List getItems() {
        return items;
    }

    public void setItemMargins(Rect itemMargins) {
        this.itemMargins = itemMargins;
    }

    public void setRecycleViews(boolean recycleViews) {
        this.recycleViews = recycleViews;
    }

    /**
     * Full reset: destroys the cached ad views, forgets loading and failure state, empties items
     * and redraws.
     */
    public void clearAds() {
        for(Object view : cachedViews.values()) AdUtils.destroyAdView((View) view);
        loadingTypes.clear();
        failureCounts.clear();
        cachedViews.clear();
        items.clear();
        notifyDataSetChanged();
    }
}
