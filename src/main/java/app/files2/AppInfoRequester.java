/*
 * Sends an update-info request and keeps its response in an HttpClient cache entry under one
 * RequestKey, judged by a caller-supplied Checker. refresh either starts an asynchronous fetch or,
 * when the HttpClient check declines, only runs resetEntry. The fetch callbacks call resetEntry on
 * rejected data or on error. resetEntry removes the stored entry only when the cached string fails
 * the Checker, so a good cached value survives a failed fetch.
 */
package app.files2;

import android.content.ContextWrapper;
import app.browser.Param;
import app.browser.RequestBuilder;
import app.browser.RequestKey;
import app.common.BodyType;

public class AppInfoRequester {
    private final HttpClient store;
    private final ContextWrapper context;
    private final Checker validator;
    private final RequestKey prefsKey;
    private final String key;
    /**
     * Passed with maxRetries to isCacheValid on each refresh; neither value is changed anywhere in
     * this class.
     */
    private int retryDelay = 1;
    private int maxRetries = 1;

    public AppInfoRequester(ContextWrapper context,
            String key,
            String prefsKey,
            Checker validator) {
        this.context = context;
        this.key = key;
        this.validator = validator;
        store = new HttpClient(context);
        this.prefsKey = new RequestKey(prefsKey);
    }

    private void resetEntry() {
        if (!isValid(store.getCachedString(prefsKey)) ) {
            store.clearEntry(prefsKey);
        }
    }

    public void refresh() {
        // A request is built and sent only when this returns true for the two fixed values of 1;
        // otherwise the stored entry is only checked and possibly cleared.
        if (store.isCacheValid(prefsKey, retryDelay, maxRetries )) {
            // The request carries the key, package name, version code and name, the language
            // (falling back to "en") and a token.
            // The system property fsexplorer.update.url points a test run at a local server.
            RequestBuilder builder =
                    RequestBuilder.createWithType(System.getProperty("fsexplorer.update.url", AppUtils.decodeStoredTextB()),
                            BodyType.ENCODED)
                            .addParam(new Param("key", key))
                            .addParam(new Param("pkg", context.getPackageName()))
                            .addParam(new Param("vc",
                                    AppUtils.getVersionCode(context)))
                            .addParam(new Param("vn",
                                    AppUtils.getVersionName(context)))
                            .addParam(
                                    new Param("lang",
                                            AppUtils.getLanguageOrDefault(
                                                    context.getResources(), "en")))
                            .addToken();

            store.fetchAsync(builder, prefsKey, new HttpClient.ResultListener() {
                @Override
                public boolean validate(String data) {
                    // Returning false rejects the response; resetEntry then tests what is already
                    // stored, not the rejected data.
                    if (isValid(data)) {
                        return true;
                    }
                    resetEntry();
                    return false;
                }
                @Override
                public void onRemoved() {

                }
                @Override
                public void onError() {
                    resetEntry();
                }
            });
        } else {
            resetEntry();
        }

    }

    private boolean isValid(String data) {
        return validator.check(data);
    }

    /**
     * Gives callers the same HttpClient instance that owns the cached entry.
     */
    public HttpClient getStore() {
        return store;
    }

    /**
     * Decides whether a response string is acceptable; it is used both for fresh responses and for
     * the stored value.
     */
    public interface Checker {

        boolean check(String value);
    }

}
