package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

/**
 * A billing error, made by the static factories below.
 */
public class MRGSBillingError extends MRGSError {

    private MRGSBillingError(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    /**
     * An error the billing itself found.
     */
    public static MRGSBillingError MRGSBillingError(int errorCode, String errorText) {
        return new MRGSBillingError(errorCode, errorText);
    }

    /**
     * No current user is set, so a purchase can't be made.
     */
    public static MRGSBillingError unknownUser() {
        return new MRGSBillingError(2, "Unknown user: set the current user id with MRGSUsers before a purchase");
    }

    /**
     * An error that came from the ONEstore SDK, with its code and message.
     */
    public static MRGSBillingError OneStoreError(int errorCode, String errorText) {
        return new MRGSBillingError(errorCode, errorText);
    }
}
