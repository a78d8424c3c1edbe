package games.my.mrgs.billing;

public final class BillingUtils {

    private BillingUtils() {
    }

    /**
     * The transaction of a purchase that has no store record: empty, but for the store's
     * description of the product when there is one.
     */
    public static BankTransaction toTransaction(MRGSBillingProduct product) {
        BankTransaction transaction = new BankTransaction();
        if (product instanceof BillingProduct) {
            transaction.setRawPurchaseResult(((BillingProduct) product).getRawPurchaseInfo());
        }
        return transaction;
    }
}
