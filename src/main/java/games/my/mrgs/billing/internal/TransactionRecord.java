package games.my.mrgs.billing.internal;

/**
 * A delivered purchase: its store order id and the user it was delivered to.
 */
public final class TransactionRecord {

    private final String orderId;
    private final String userId;

    public TransactionRecord(String orderId, String userId) {
        this.orderId = orderId;
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }
}
