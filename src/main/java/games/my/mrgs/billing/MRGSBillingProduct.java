package games.my.mrgs.billing;

/**
 * A product of the store as the host sees it. Prices in micros are strings, as the store gives
 * them; type is "cons" or "subs".
 */
public interface MRGSBillingProduct {

    String getSku();

    String getTitle();

    String getPrice();

    String getPriceMicros();

    String getCurrency();

    String getType();
}
