// Stand-in of the ONEstore IAP SDK's AcknowledgeParams: the purchase to acknowledge.
package com.gaa.sdk.iap;

/**
 * Names the purchase to acknowledge; build returns the builder's object.
 */
public class AcknowledgeParams {

    private PurchaseData purchaseData;

    public static Builder newBuilder() {
        return new Builder();
    }

    PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public static final class Builder {
        private final AcknowledgeParams params = new AcknowledgeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) {
            params.purchaseData = purchaseData;
            return this;
        }

        public AcknowledgeParams build() {
            return params;
        }
    }
}
