/*
 * Mutable holder of a store purchase, filled in through setters. Nothing is set on creation, so
 * the strings start null and the quantity starts at 0, which is what BillingUtils.toTransaction
 * leaves for a purchase without a store record.
 */
package games.my.mrgs.billing;

/**
 * A purchase as the store recorded it: its order id, the store's purchase data and signature.
 */
public class BankTransaction {

    private String transactionId;
    private String rawPurchaseResult;
    private String signature;
    private int quantity;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRawPurchaseResult() {
        return rawPurchaseResult;
    }

    /**
     * BillingUtils.toTransaction fills this from the product's raw purchase info.
     */
    public void setRawPurchaseResult(String rawPurchaseResult) {
        this.rawPurchaseResult = rawPurchaseResult;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
