/*
 * A games-server request: an action name plus a parameter map, which build() combines into one
 * map. BankCheckReceipt passes its receipt map to the base class as the params, so each chained
 * setter writes straight into what build() will send. The transfer manager recognizes this
 * subclass and reports the server's answer to the purchase validation listener.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * A request to the games server: an action and its parameters.
 */
public class MRGSRequest {

    private final String action;
    private final MRGSMap params;

    public MRGSRequest(String action, MRGSMap params) {
        this.action = action;
        this.params = params;
    }

    /**
     * The request's parameters together with its action.
     */
    public MRGSMap build() {
        // The action goes in first, then every parameter is added to this new map; params itself
        // is not changed.
        MRGSMap result = new MRGSMap().addObject("action", action);
        result.putAll(params);
        return result;
    }

    /**
     * Asks the games server to check a purchase's receipt.
     */
    public static class BankCheckReceipt extends MRGSRequest {

        private final MRGSMap receipt;

        public BankCheckReceipt(boolean sandbox) {
            this(new MRGSMap().addObject("sandbox", sandbox));
        }

        /**
         * The same map object becomes both the base params and receipt; a copy here would make
         * every setter invisible to build().
         */
        private BankCheckReceipt(MRGSMap receipt) {
            super("bankCheckReceipt", receipt);
            this.receipt = receipt;
        }

        /**
         * This form and setPrice(String) both write the price key; only this one also adds the
         * currency.
         */
        public BankCheckReceipt setPrice(double price, String currency) {
            receipt.addObject("price", price).addObject("currency", currency);
            return this;
        }

        public BankCheckReceipt setPrice(String price) {
            receipt.addObject("price", price);
            return this;
        }

        public BankCheckReceipt setProductTitle(String title) {
            receipt.addObject("title", title);
            return this;
        }

        /**
         * The transfer manager reads this sku back from the built map to name the item in the
         * validation callback.
         */
        public BankCheckReceipt setProductSku(String sku) {
            receipt.addObject("sku", sku);
            return this;
        }

        public BankCheckReceipt setTransactionReceipt(String transactionReceipt) {
            receipt.addObject("receipt", transactionReceipt);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(String developerPayload) {
            receipt.addObject("developerPayload", developerPayload);
            return this;
        }

        public BankCheckReceipt setTransactionId(String transactionId) {
            receipt.addObject("transactionId", transactionId);
            return this;
        }

        public BankCheckReceipt setQuantity(int quantity) {
            receipt.addObject("quantity", quantity);
            return this;
        }

        public BankCheckReceipt setBilling(String billing) {
            receipt.addObject("billing", billing);
            return this;
        }

        public BankCheckReceipt setUserId(String userId) {
            receipt.addObject("userId", userId);
            return this;
        }

        public BankCheckReceipt setProductType(String productType) {
            receipt.addObject("productType", productType);
            return this;
        }

        /**
         * The ONEstore fields go in as one nested map under oneStore rather than as top-level
         * keys.
         */
        public BankCheckReceipt setOneStorePurchaseInfo(String productId, String orderId, String type, String priceMicros, String currency) {
            receipt.addObject("oneStore", new MRGSMap()
                    .addObject("productId", productId)
                    .addObject("orderId", orderId)
                    .addObject("type", type)
                    .addObject("priceMicros", priceMicros)
                    .addObject("currency", currency));
            return this;
        }
    }
}
