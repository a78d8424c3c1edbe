/*
 * Abstract billing API whose shared instance getInstance creates as a OneStoreBilling. The host
 * calls the abstract methods for products, purchases, promo codes, restores and availability.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.internal.MRGSTransferManager;

import java.util.List;

/**
 * The billing API for the host: products, purchases and their restore.
 */
public abstract class MRGSBilling {

    /**
     * Written only inside the synchronized getInstance, so concurrent first calls still create
     * just one billing.
     */
    private static MRGSBilling instance;

    /**
     * The billing, created on the first call after MRGService.init: it follows the app's start
     * and stop, gets the games server's receipt answers and starts its store connection.
     */
    public static synchronized MRGSBilling getInstance() {
        MRGSLog.function();
        if (instance == null) {
            OneStoreBilling billing = OneStoreBilling.newInstance();
            MRGService.getInstance().addLifecycleListener(billing);
            MRGSTransferManager.setPurchaseValidationListener(billing);
            // The instance is stored only after the listeners are registered and the connection is
            // started; if any of these steps throws, it stays null and the next call tries again.
            // Setting the validation listener replaces any listener the transfer manager held.
            billing.startConnection();
            instance = billing;
        }
        return instance;
    }

    public abstract List<MRGSBillingProduct> getLoadedProducts();

    public abstract void setDelegate(MRGSBillingDelegate delegate);

    public abstract MRGSBillingProduct getProductInfo(String id);

    public abstract void requestProductsInfo(MRGSBankProductsRequest productsRequest);

    public abstract void buyItem(String id);

    public abstract void buyItem(String id, String developerPayload);

    public abstract void buyItem(MRGSBankPurchaseRequest request);

    public abstract void redeemPromoCode(String promoCode);

    public abstract void restoreTransaction();

    public abstract void autoRestoreTransactions(boolean value);

    public abstract boolean isBillingAvailable(Context context);

    /**
     * This form answers through onAvailable instead of a return value.
     */
    public abstract void isBillingAvailable(Context context, MRGSBillingAvailableCallback callback);

    public abstract String getBillingName();

    public abstract void openSubscriptionManager(Activity activity);

    public interface MRGSBillingAvailableCallback {

        void onAvailable(boolean available);
    }
}
