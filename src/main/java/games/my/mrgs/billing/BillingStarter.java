package games.my.mrgs.billing;

/**
 * A billing that connects to its store once it is created.
 */
public interface BillingStarter {

    void startConnection();
}
