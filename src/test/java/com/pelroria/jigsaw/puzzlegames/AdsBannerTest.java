/*
 * Follows a banner through show, hide and a second show, and finds it as the MaxAdView child of
 * the activity's content frame; then it asks the Facebook adapter for a banner directly.
 */
package com.pelroria.jigsaw.puzzlegames;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.ixdaro.ads.AdManager;
import com.ixdaro.ads.adapter.AdAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsBannerTest {

    /**
     * Returns the first MaxAdView among the content frame's direct children, or null when there is
     * none.
     */
    private static View banner(AppActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) return content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void bannerShowsAtTheTopOrBottomAndIsReloadedWhenHidden() {
        AppActivity activity = AppHarness.startAds();
        AdManager ads = AdManager.getInstance();
        AppHarness.Events top = new AppHarness.Events();

        ads.showBanner(top, true);
        AppHarness.await(() -> top.seen.contains("show"));
        View shown = banner(activity);
        // A true top flag places the banner with Gravity.TOP alone.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);

        ads.hideBanner();
        assertEquals(Arrays.asList("show", "close"), top.seen);
        assertNull(shown.getParent());
        // Hiding reports close after show, detaches the view and sets it GONE.
        assertEquals(View.GONE, shown.getVisibility());

        AppHarness.Events bottom = new AppHarness.Events();
        ads.showBanner(bottom, false);
        AppHarness.await(() -> bottom.seen.contains("show"));
        View reloaded = banner(activity);
        // The second show uses a new banner view, not the detached one.
        assertNotSame(shown, reloaded);
        // The bottom placement also centres horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) reloaded.getLayoutParams()).gravity);

        // A Facebook banner asked for before it has loaded goes on screen once it loads.
        AdAdapter facebook = AppHarness.adapter("Facebook");
        facebook.config.bannerId = "fb-banner";
        AppHarness.Events early = new AppHarness.Events();
        facebook.showBanner(early);
        AppHarness.await(() -> early.seen.contains("show"));
    }
}
