/*
 * Mutable product filled in through setters. The no-argument constructor leaves every field null,
 * and the sku constructor sets only the sku; prices stay strings throughout.
 */
package games.my.mrgs.billing;

/**
 * A product; a store's product class fills it from the store's answer.
 */
public class BillingProduct implements MRGSBillingProduct {

    private String sku;
    private String title;
    private String price;
    /**
     * Kept beside priceMicros but outside the MRGSBillingProduct interface, so the host can reach
     * it only by casting to BillingProduct.
     */
    private String originalPriceMicros;
    private String priceMicros;
    private String currency;
    private String type;
    /**
     * BillingUtils.toTransaction copies this into the raw purchase result of a transaction that
     * has no store record; it stays null unless set.
     */
    private String rawPurchaseInfo;

    public BillingProduct() {
    }

    /**
     * For when only the sku is known; the title, prices, currency and type stay null until they
     * are set.
     */
    public BillingProduct(String sku) {
        this.sku = sku;
    }

    @Override
    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPriceMicros() {
        return originalPriceMicros;
    }

    public void setOriginalPriceMicros(String originalPriceMicros) {
        this.originalPriceMicros = originalPriceMicros;
    }

    @Override
    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The store's own description of the product.
     */
    public String getRawPurchaseInfo() {
        return rawPurchaseInfo;
    }

    public void setRawPurchaseInfo(String rawPurchaseInfo) {
        this.rawPurchaseInfo = rawPurchaseInfo;
    }
}
