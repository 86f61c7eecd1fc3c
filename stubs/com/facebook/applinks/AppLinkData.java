// Stand-in for the Facebook SDK's deferred app link (facebook-applinks, not served here). There is
// no install referral to ask: it answers null, or, where the run names a deferred link URI in the
// system property "deferred.link", that link, with ref and promo_code taken from its query.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkData {
    public static final String PROPERTY = "deferred.link";
    private final Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        String link = System.getProperty(PROPERTY, "");
        completionHandler.onDeferredAppLinkDataFetched(link.isEmpty() ? null : new AppLinkData(Uri.parse(link)));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return targetUri.getQueryParameter("ref");
    }

    public String getPromotionCode() {
        return targetUri.getQueryParameter("promo_code");
    }

    public JSONObject getAppLinkData() {
        JSONObject data = new JSONObject();
        try {
            data.put("target_url", targetUri.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
