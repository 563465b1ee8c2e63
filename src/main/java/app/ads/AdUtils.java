package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvazo.admob_impl.TemplateView;
import com.torvazo.fsexplorer.R;

import app.files.AdSettings;

/**
 * Loads, shows and releases the app's AdMob ads: the banner of the main view and the native ads
 * (template and unified layouts) inside the lists. A container stays hidden until its ad has
 * arrived, and is hidden again when the ad fails or is cleared.
 */
public class AdUtils {

    /**
     * Result of loadNativeAd; exactly one of the two methods is called, on the main thread.
     */
    public interface AdLoadCallback {
        void onAdLoaded(NativeAd nativeAd);

        void onAdFailed(int error);
    }

    private static AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Replaces the container's content with a new banner. The container is shown only once the
     * banner has loaded; a failed load clears it.
     */
    public static void showAdBanner(Activity activity, final LinearLayout container, AdSettings settings) {
        clearAd(container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(settings.bannerAdUnitId);
        if (settings.adaptiveBanner) {
            float density = activity.getResources().getDisplayMetrics().density;
            int width = container.getWidth() > 0 ? container.getWidth()
                    : activity.getResources().getDisplayMetrics().widthPixels;
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (width / density)));
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                clearAd(container);
            }
        });
        container.addView(adView);
        adView.loadAd(newRequest());
    }

    /**
     * Destroys every ad the container holds and hides it.
     */
    public static void clearAd(LinearLayout container) {
        destroyNativeAd(container);
    }

    public static void loadNativeAd(Context context, String adUnitId, final AdLoadCallback callback) {
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        callback.onAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        callback.onAdFailed(error.getCode());
                    }
                })
                .build();
        adLoader.loadAd(newRequest());
    }

    /**
     * Loads a small template ad into the container (small_template_view).
     */
    public static void loadSmallNativeAd(Context context, final ViewGroup container, String adUnitId) {
        destroyNativeAd(container);
        final TemplateView templateView = (TemplateView) LayoutInflater.from(context)
                .inflate(R.layout.small_template_view, container, false);
        container.addView(templateView);
        loadNativeAd(context, adUnitId, new AdLoadCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                templateView.setNativeAd(nativeAd);
                templateView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(int error) {
                destroyNativeAd(container);
            }
        });
    }

    /**
     * Loads a unified native ad into the container (ad_unified).
     */
    public static void loadUnifiedNativeAd(Context context, final ViewGroup container, String adUnitId) {
        destroyNativeAd(container);
        final NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_unified, container, false);
        container.addView(adView);
        loadNativeAd(context, adUnitId, new AdLoadCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                populateNativeAdView(nativeAd, adView);
                adView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(int error) {
                destroyNativeAd(container);
            }
        });
    }

    /**
     * Binds the ad's assets to the views of the ad_unified layout. Assets the ad lacks hide their
     * view.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        setText(adView.getHeadlineView(), nativeAd.getHeadline());
        setText(adView.getBodyView(), nativeAd.getBody());
        setText(adView.getCallToActionView(), nativeAd.getCallToAction());
        View iconView = adView.getIconView();
        if (iconView instanceof ImageView) {
            if (nativeAd.getIcon() != null) {
                ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
        adView.setNativeAd(nativeAd);
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Releases the ad shown by one ad view (banner, template or unified view).
     */
    public static void destroyAdView(View view) {
        if (view instanceof AdView) {
            ((AdView) view).destroy();
        } else if (view instanceof TemplateView) {
            ((TemplateView) view).destroyNativeAd();
        } else if (view instanceof NativeAdView) {
            ((NativeAdView) view).destroy();
        }
    }

    /**
     * Releases every ad view in the container, empties and hides it.
     */
    public static void destroyNativeAd(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            destroyAdView(container.getChildAt(i));
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
