/*
 * Declares a two-method contract: one takes a customer user ID string, one returns an ID string.
 */
package games.my.mrgs.internal.appsflyer;

public interface AppsFlyerProvider {
    void setCustomerUserId(String customerUserId);
    String getAppsFlyerId();
}
