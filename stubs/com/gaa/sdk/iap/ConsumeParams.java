// Stand-in of the ONEstore IAP SDK's ConsumeParams: the purchase to consume.
package com.gaa.sdk.iap;

/**
 * Names the purchase to consume; build returns the builder's object.
 */
public class ConsumeParams {

    private PurchaseData purchaseData;

    public static Builder newBuilder() {
        return new Builder();
    }

    PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) {
            params.purchaseData = purchaseData;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
