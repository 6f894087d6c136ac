/*
 * Checks that a purchase whose signature does not verify still leaves the main screen on the ad
 * path. When the ads fail, the actions bar is shown, and its share button starts a chooser. The
 * purchase is put into BillingClient before the screen opens, and it is cleared after each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.IdRes;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;

/**
 * Without a verified subscription the main screen shows ads; when every ad source fails, the
 * actions bar stands in for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @After
    public void clearPurchases() {
        // Clears purchases so this one does not carry over into later tests.
        BillingClient.clearPurchases();
    }

    @Test
    public void aPurchaseWithABadSignatureStillGetsTheActionsBarAfterTheAdsFail() throws Exception {
        // The JSON describes a purchased monthly subscription, but the signature does not verify
        // it.
        BillingClient.addPurchase(new Purchase(
                "{\"productId\":\"subscription_monthly\",\"purchaseState\":1,\"purchaseToken\":\"t\"}",
                "bm90IGEgc2lnbmF0dXJl"));
        MainActivity activity = TestSupport.openMainScreen(1);
        View actions = activity.findViewById(IdRes.actions_layout);
        // The bar shows up only after the ads fail, so the test polls for it.
        TestSupport.waitFor(() -> actions.getVisibility() == View.VISIBLE);

        actions.findViewById(IdRes.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
