// Stand-in of the ONEstore IAP SDK's PurchaseData: one purchase the Store stand-in holds.
package com.gaa.sdk.iap;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseData {

    private final String orderId;
    private final String productId;
    private final String productType;
    private final int quantity;
    private final String developerPayload;
    volatile boolean acknowledged;

    PurchaseData(String orderId, String productId, String productType, int quantity, String developerPayload) {
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.quantity = quantity;
        this.developerPayload = developerPayload;
    }

    public String getOriginalJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", orderId);
        json.put("productId", productId);
        json.put("productType", productType);
        json.put("purchaseState", getPurchaseState());
        json.put("quantity", quantity);
        json.put("developerPayload", developerPayload);
        json.put("acknowledged", acknowledged);
        return new JSONObject(json).toString();
    }

    /** Derived from the purchase data, as the store's signature is; nothing here checks it. */
    public String getSignature() {
        return Integer.toHexString(getOriginalJson().hashCode());
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    /** 0: purchased. The Store stand-in holds completed purchases only. */
    public int getPurchaseState() {
        return 0;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
