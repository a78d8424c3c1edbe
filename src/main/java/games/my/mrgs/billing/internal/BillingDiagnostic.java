package games.my.mrgs.billing.internal;

/**
 * The integration check's note of what the billing did: how often products were loaded and
 * transactions restored.
 */
public final class BillingDiagnostic {

    private int productLoads;
    private int restores;

    public synchronized void loadProducts() {
        productLoads++;
    }

    public synchronized void restoreTransactions() {
        restores++;
    }
}
