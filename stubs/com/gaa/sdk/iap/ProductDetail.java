// Stand-in of the ONEstore IAP SDK's ProductDetail: a product the Store stand-in registered.
package com.gaa.sdk.iap;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductDetail {

    private final String productId;
    private final String type;
    private final String title;
    private final String price;
    private final String priceCurrencyCode;

    ProductDetail(String productId, String type, String title, String price, String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    /** "inapp" or "subscription". */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return new BigDecimal(price).movePointRight(6).toBigInteger().toString();
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * In this stub the JSON is built from the five constructor values, with micros derived from
     * the price; the SDK's ProductDetail returns the JSON the store sent.
     */
    public String getOriginalJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("productId", productId);
        json.put("type", type);
        json.put("title", title);
        json.put("price", price);
        json.put("priceAmountMicros", getPriceAmountMicros());
        json.put("priceCurrencyCode", priceCurrencyCode);
        return new JSONObject(json).toString();
    }

    // This store has no trial, promotion or grace periods: these are empty.

    public String getSubscriptionPeriod() {
        return "";
    }

    public String getFreeTrialPeriod() {
        return "";
    }

    public String getPromotionPrice() {
        return "";
    }

    public String getPromotionPriceMicros() {
        return "";
    }

    public String getPromotionUsePeriod() {
        return "";
    }

    public String getPaymentGracePeriod() {
        return "";
    }
}
