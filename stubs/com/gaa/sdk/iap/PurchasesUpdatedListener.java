// Stand-in of the ONEstore IAP SDK's listener of purchase flow outcomes.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases);
}
