// Stand-in of the ONEstore IAP SDK's PurchaseFlowParams: what a purchase flow buys.
package com.gaa.sdk.iap;

/**
 * Carries a purchase flow's product, type, quantity and developer payload; quantity stays 0 unless
 * set, and build returns the builder's object.
 */
public class PurchaseFlowParams {

    private String productId;
    private String productType;
    private int quantity;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    int getQuantity() {
        return quantity;
    }

    String getDeveloperPayload() {
        return developerPayload;
    }

    public static final class Builder {
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setQuantity(int quantity) {
            params.quantity = quantity;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /** The Store stand-in keeps no per-game user, so this is not kept. */
        public Builder setGameUserId(String gameUserId) {
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
