package games.my.mrgs.billing;

import games.my.mrgs.MRGSMap;

/**
 * Gets the games server's answer to a receipt check.
 */
public interface OnPurchaseValidationListener {

    void requestSuccess(String answer, String itemId, MRGSMap originalParams);

    void requestFail(int errorCode, String answer, String itemId, MRGSMap originalParams);
}
