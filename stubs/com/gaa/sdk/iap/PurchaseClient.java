// Stand-in of the ONEstore IAP SDK's PurchaseClient: answers from Store's in-memory state, on the main looper.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public interface ResultListener {
        void onResponse(IapResult result);
    }

    public interface ResponseListener<T> {
        void onResponse(IapResult result, T answer);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile PurchaseClientStateListener stateListener;
    private volatile boolean ready;

    private PurchaseClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored and nothing is bound here; the SDK's builder uses it to reach the
     * store service on the device, while this stub answers from Store's static state.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            PurchaseClient client = new PurchaseClient(listener);
            Store.clients.add(client);
            return client;
        }
    }

    public void startConnection(PurchaseClientStateListener listener) {
        stateListener = listener;
        Store.post(() -> {
            int code = Store.connectionAnswer();
            ready = code == 0;
            Store.connectionAnswers.add(code);
            listener.onSetupFinished(new IapResult(code, code == 0 ? "OK" : code == 11 ? "Store needs an update" : "Sign in to the store"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    void disconnect() {
        if (ready) {
            ready = false;
            Store.post(stateListener::onServiceDisconnected);
        }
    }

    public void launchUpdateOrInstallFlow(Activity activity, ResultListener listener) {
        Store.post(() -> listener.onResponse(Store.update() ? new IapResult(0, "OK") : new IapResult(1, "Update cancelled")));
    }

    public void getStoreInfoAsync(ResponseListener<String> listener) {
        Store.post(() -> {
            IapResult result = answer();
            if (result.isSuccess() && !Store.isSignedIn()) {
                result = new IapResult(10, "Sign in to the store");
            }
            listener.onResponse(result, result.isSuccess() ? Store.STORE_CODE : null);
        });
    }

    /** type: "inapp", "subscription" or "all". */
    public void queryPurchasesAsync(String type, ResponseListener<List<PurchaseData>> listener) {
        Store.post(() -> {
            List<PurchaseData> purchases = new ArrayList<>();
            IapResult result = answer();
            if (result.isSuccess()) {
                for (PurchaseData purchase : Store.owned) {
                    if ("all".equals(type) || type.equals(purchase.getProductType())) {
                        purchases.add(purchase);
                    }
                }
            }
            listener.onResponse(result, purchases);
        });
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ResponseListener<List<ProductDetail>> listener) {
        Store.post(() -> {
            List<ProductDetail> details = new ArrayList<>();
            IapResult result = answer();
            if (result.isSuccess()) {
                for (String id : params.getProductIdList()) {
                    ProductDetail detail = Store.products.get(id);
                    if (detail != null && ("all".equals(params.getProductType()) || params.getProductType().equals(detail.getType()))) {
                        details.add(detail);
                    }
                }
            }
            listener.onResponse(result, details);
        });
    }

    /** Answers through the PurchasesUpdatedListener: the bought purchase if the product was marked paid, else cancelled. */
    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        // No payment screen is shown and the activity goes unused in this stub, unlike the SDK,
        // which opens the store's payment UI. The answer is posted at once, and the paid mark is
        // used up by this one flow.
        Store.post(() -> {
            IapResult result = answer();
            String id = params.getProductId();
            if (result.isFailure()) {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            } else if (Store.products.containsKey(id) && Store.paid.remove(id)) {
                PurchaseData purchase = Store.newPurchase(id, params.getProductType(), params.getQuantity(), params.getDeveloperPayload());
                Store.owned.add(purchase);
                List<PurchaseData> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new IapResult(1, "User cancelled the purchase"), null);
            }
        });
    }

    /** purchase is null here: the screen lists all of the user's subscriptions. */
    public void launchManageSubscription(Activity activity, PurchaseData purchase) {
        activity.startActivity(new Intent(Store.SUBSCRIPTIONS_ACTION));
    }

    public void consumeAsync(ConsumeParams params, ResponseListener<PurchaseData> listener) {
        Store.post(() -> {
            IapResult result = answer();
            if (result.isSuccess()) {
                Store.owned.remove(params.getPurchaseData());
            }
            listener.onResponse(result, params.getPurchaseData());
        });
    }

    public void acknowledgeAsync(AcknowledgeParams params, ResponseListener<PurchaseData> listener) {
        Store.post(() -> {
            IapResult result = answer();
            if (result.isSuccess()) {
                params.getPurchaseData().acknowledged = true;
            }
            listener.onResponse(result, params.getPurchaseData());
        });
    }

    private static IapResult answer() {
        return Store.failure != 0 ? new IapResult(Store.failure, "Store error " + Store.failure) : new IapResult(0, "OK");
    }
}
