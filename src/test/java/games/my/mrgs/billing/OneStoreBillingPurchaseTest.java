/*
 * Checks buying through Store: an unpaid flow ends cancelled and keeps the request's payload, and
 * a paid one is sent to the games server as a receipt. After that, the consumable is consumed and
 * the subscription is acknowledged and kept. Checks before the flow, a store error code and a
 * refused receipt each reach the failed callback.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.Store;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.internal.server.GamesServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

public class OneStoreBillingPurchaseTest extends BillingTestBase {

    @Test
    public void unpaidPurchaseEndsCancelled() {
        Store.addProduct("gem", "inapp", "Gem", "1.99", "USD");
        MRGSBilling billing = start();
        load(billing, "gem");

        // The product is not marked paid, so Store cancels the flow with code 1; without a payload
        // the result carries an empty one.
        billing.buyItem("gem");
        await(() -> delegate.cancelled.size() == 1);
        billing.buyItem(new MRGSBankPurchaseRequest("gem", "p1"));
        await(() -> delegate.cancelled.size() == 2);
        assertEquals("gem", delegate.cancelled.get(0).getProductIdentifier());
        assertEquals("", delegate.cancelled.get(0).getDeveloperPayload());
        assertEquals("p1", delegate.cancelled.get(1).getDeveloperPayload());
        assertTrue(Store.purchases().isEmpty());
        assertTrue(receipts().isEmpty());
    }

    @Test
    public void paidPurchaseIsCheckedByServerThenConsumedOrAcknowledged() throws Exception {
        Store.addProduct("gem", "inapp", "Gem", "1.99", "USD");
        Store.addProduct("vip", "subscription", "VIP", "4.99", "USD");
        // Each mark is used up by one paid flow, so each product can be bought only once in this
        // test.
        Store.markPaid("gem");
        Store.markPaid("vip");
        GamesServer.acceptReceipts(true);
        MRGSBilling billing = start();
        load(billing, "gem", "vip");

        billing.buyItem("gem", "p1");
        await(() -> delegate.successful.size() == 1);
        MRGSMap receipt = receipts().get(0);
        // The price arrives as the number 1.99, and the user id is the current user's.
        assertEquals(1.99, (Double) receipt.get("price"), 1e-9);
        assertEquals("USD", receipt.get("currency"));
        assertEquals("gem", receipt.get("sku"));
        assertEquals("user-1", receipt.get("userId"));
        // The receipt field holds JSON with the store code, which Store answers only to a
        // signed-in user.
        assertEquals(Store.STORE_CODE, new JSONObject((String) receipt.get("receipt")).getString("marketCode"));
        MRGSBankPurchaseResult result = delegate.successful.get(0);
        assertEquals(receipt.get("transactionId"), result.getTransaction().getTransactionId());
        assertEquals("p1", result.getDeveloperPayload());
        assertTrue(Store.purchases().isEmpty());

        billing.buyItem("vip");
        await(() -> delegate.successful.size() == 2);
        // The subscription is acknowledged rather than consumed, so it stays in Store's owned list
        // with its flag set.
        assertTrue(Store.purchases().get(0).isAcknowledged());

        // The recorded subscription, delivered again by a restore, succeeds without a server check.
        billing.restoreTransaction();
        await(() -> delegate.restores == 1);
        assertEquals(3, delegate.successful.size());
        assertEquals(2, receipts().size());
    }

    @Test
    public void failedPurchasesReachTheFailedDelegate() {
        Store.addProduct("gem", "inapp", "Gem", "1.99", "USD");
        MRGSBilling billing = start();
        load(billing, "gem");

        // The checks before the store's purchase flow.
        billing.buyItem((String) null);
        billing.buyItem("nope");
        // 256 characters, one over the maximum of 255.
        billing.buyItem("gem", "x".repeat(256));
        MRGSUsers.getInstance().setCurrentUserId(null);
        billing.buyItem("gem");
        MRGSUsers.getInstance().setCurrentUserId("user-1");
        activity.pause().stop().destroy();
        billing.buyItem("gem");
        // Each entry is the error code and text, in the order of the five calls above: code 3 for
        // a null or unknown sku, 1 for the long payload, 2 for no current user and 1 for the
        // destroyed activity.
        assertEquals(List.of("3 Sku can not be null", "3 Invalid SKU: nope",
                        "1 [MRGS] BuyItem: developerPayload length exceeded (MAX 255)",
                        "2 " + MRGSBillingError.unknownUser().getErrorText(), "1 [MRGS] BuyItem: activity is null"),
                delegate.failed.stream().map(r -> r.getError().getErrorCode() + " " + r.getError().getErrorText())
                        .collect(Collectors.toList()));

        // A store error code, then a receipt the games server refuses.
        activity = Robolectric.buildActivity(android.app.Activity.class).setup();
        // The flow answers code 3, the sixth failure. The code is then reset to 0 and the product
        // marked paid, so the next flow succeeds at the store.
        Store.failCalls(3);
        billing.buyItem("gem");
        await(() -> delegate.failed.size() == 6);
        assertEquals(3, delegate.failed.get(5).getError().getErrorCode());
        Store.failCalls(0);
        Store.markPaid("gem");
        // acceptReceipts(true) is never called in this test, and the server's refusal arrives as
        // code 403.
        billing.buyItem("gem");
        await(() -> delegate.failed.size() == 7);
        assertEquals(403, delegate.failed.get(6).getError().getErrorCode());
        assertTrue(delegate.failed.get(6).getError().getErrorText().startsWith("Receipt refused"));
        assertTrue(delegate.successful.isEmpty());
    }
}
