/*
 * Checks restoreTransaction: it does nothing before products are loaded or while the store is
 * disconnected, and it completes when nothing is owned. When purchases are owned, it sends each
 * one through the purchase path before completing.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.Store;

import games.my.mrgs.internal.server.GamesServer;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class OneStoreBillingRestoreTest extends BillingTestBase {

    @Test
    public void restoreSendsEachOwnedPurchaseThroughThePurchasePathThenCompletes() {
        Store.addProduct("gem", "inapp", "Gem", "1.99", "USD");
        Store.addProduct("vip", "subscription", "VIP", "4.99", "USD");
        MRGSBilling billing = start();
        await(() -> billing.isBillingAvailable(null));

        // Nothing happens before products are loaded, nor while billing is unavailable.
        billing.restoreTransaction();
        settle();
        load(billing, "gem", "vip");
        // Drops the connection of every client Store has built.
        Store.disconnect();
        settle();
        billing.restoreTransaction();
        settle();
        assertEquals(0, delegate.restores);

        restartApp();
        await(() -> billing.isBillingAvailable(null));
        billing.restoreTransaction();
        await(() -> delegate.restores == 1);

        Store.addOwned("gem");
        Store.addOwned("vip");
        GamesServer.acceptReceipts(true);
        billing.restoreTransaction();
        await(() -> delegate.restores == 2);
        // Receipts go out in the order the purchases were added as owned; afterwards "gem" is
        // consumed and only the acknowledged "vip" stays.
        assertEquals(List.of("gem", "vip"), receipts().stream().map(r -> r.get("sku")).collect(Collectors.toList()));
        assertEquals(2, delegate.successful.size());
        assertEquals(1, Store.purchases().size());
        assertTrue(Store.purchases().get(0).isAcknowledged());
    }
}
