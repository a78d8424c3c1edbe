// Stand-in of the ONEstore IAP SDK's listener of a PurchaseClient's connection.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {

    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
