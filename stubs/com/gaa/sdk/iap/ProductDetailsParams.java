// Stand-in of the ONEstore IAP SDK's ProductDetailsParams: which products a query asks for.
package com.gaa.sdk.iap;

import java.util.List;

/**
 * Names the product ids and type a query asks for; build returns the builder's object.
 */
public class ProductDetailsParams {

    private List<String> productIdList;
    private String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getProductIdList() {
        return productIdList;
    }

    String getProductType() {
        return productType;
    }

    public static final class Builder {
        private final ProductDetailsParams params = new ProductDetailsParams();

        public Builder setProductIdList(List<String> productIdList) {
            params.productIdList = productIdList;
            return this;
        }

        /** "inapp", "subscription" or "all". */
        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return params;
        }
    }
}
