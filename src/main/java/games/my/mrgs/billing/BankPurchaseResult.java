/*
 * Outcome of one purchase, as the billing delegate receives it. The success constructor leaves the
 * error null, the failure constructor leaves the transaction null, and both pass through the full
 * constructor. The transaction and error are fixed once built. The product id, item and developer
 * payload can still be replaced through setters that sit outside the MRGSBankPurchaseResult
 * interface.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;

public class BankPurchaseResult implements MRGSBankPurchaseResult {

    private String productIdentifier;
    private MRGSBillingProduct purchaseItem;
    private final BankTransaction transaction;
    private final MRGSError error;
    private String developerPayload;

    /**
     * Takes every field as given, so a caller can build a result that holds both a transaction and
     * an error, or neither.
     */
    public BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, BankTransaction transaction,
                              MRGSError error, String developerPayload) {
        this.productIdentifier = productIdentifier;
        this.purchaseItem = purchaseItem;
        this.transaction = transaction;
        this.error = error;
        this.developerPayload = developerPayload;
    }

    /**
     * A successful purchase.
     */
    public BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, BankTransaction transaction,
                              String developerPayload) {
        this(productIdentifier, purchaseItem, transaction, null, developerPayload);
    }

    /**
     * A purchase that ended without a transaction.
     */
    public BankPurchaseResult(String productIdentifier, MRGSBillingProduct purchaseItem, MRGSError error,
                              String developerPayload) {
        this(productIdentifier, purchaseItem, null, error, developerPayload);
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    /**
     * These setters change the same object a delegate may already hold, so a later call changes
     * what its getters return afterwards.
     */
    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Override
    public MRGSBillingProduct getPurchaseItem() {
        return purchaseItem;
    }

    public void setPurchaseItem(MRGSBillingProduct purchaseItem) {
        this.purchaseItem = purchaseItem;
    }

    @Override
    public BankTransaction getTransaction() {
        return transaction;
    }

    @Override
    public MRGSError getError() {
        return error;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
