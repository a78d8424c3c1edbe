/*
 * Checks product loading against Store: found details are cached with a formatted price, micros
 * and a mapped type, and unregistered ids come back as invalid. Failed queries become product
 * errors, and with auto-restore on, a load is followed by a restore. A second test checks that the
 * subscription manager opens the store's screen while a promo code is only logged.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gaa.sdk.iap.Store;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.internal.server.GamesServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Currency;
import java.util.List;

public class OneStoreBillingProductsTest extends BillingTestBase {

    @Test
    public void loadsStoreProductsAndReportsMissingSkus() {
        // The store types map to the billing's own: "inapp" becomes "cons" and "subscription"
        // becomes "subs". "gone" is never registered, so it is the one id reported invalid.
        Store.addProduct("gem", "inapp", "Gem", "1.99", "USD");
        Store.addProduct("vip", "subscription", "VIP", "4.99", "USD");
        MRGSBilling billing = start();
        load(billing, "gem", "vip", "gone");

        MRGSBankProductsResponse response = delegate.responses.get(0);
        assertEquals(List.of("gone"), response.getInvalidProductIds());
        assertEquals(2, response.getProducts().size());
        assertEquals(2, billing.getLoadedProducts().size());
        MRGSBillingProduct gem = billing.getProductInfo("gem");
        assertEquals("1.99 " + Currency.getInstance("USD").getSymbol(), gem.getPrice());
        // 1.99 shifted six decimal places gives 1990000.
        assertEquals("1990000", gem.getPriceMicros());
        assertEquals("cons", gem.getType());
        assertEquals("subs", billing.getProductInfo("vip").getType());

        billing.requestProductsInfo(new MRGSBankProductsRequest());
        Store.failCalls(3);
        billing.requestProductsInfo(new MRGSBankProductsRequest().add("gem"));
        // Two product errors are expected, and the second carries Store's message for code 3. Code
        // 0 is set again afterwards so that the later load succeeds.
        await(() -> delegate.productErrors.size() == 2);
        assertEquals(3, delegate.productErrors.get(0).getError().getErrorCode());
        assertEquals("Store error 3", delegate.productErrors.get(1).getError().getErrorText());
        Store.failCalls(0);

        // With auto-restore on, a restore follows the load; nothing is owned, so it completes.
        billing.autoRestoreTransactions(true);
        load(billing, "gem");
        await(() -> delegate.restores == 1);
    }

    @Test
    public void opensStoreSubscriptionScreenAndOnlyLogsPromoCodes() {
        MRGSBilling billing = start();
        billing.openSubscriptionManager(activity.get());
        assertEquals(Store.SUBSCRIPTIONS_ACTION, shadowOf(activity.get()).getNextStartedActivity().getAction());

        billing.redeemPromoCode("PROMO");
        settle();
        assertTrue(ShadowLog.getLogsForTag("MRGS").stream().anyMatch(log -> log.msg.endsWith("Not supported")));
        assertTrue(GamesServer.received().isEmpty());
        assertTrue(delegate.successful.isEmpty() && delegate.failed.isEmpty() && delegate.cancelled.isEmpty());
    }
}
