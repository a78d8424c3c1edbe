package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

/**
 * A billing error: one the billing itself found, or a {@link OneStoreError}.
 */
public class MRGSBillingError extends MRGSError {

    public MRGSBillingError(int errorCode, String errorText) {
        super(errorCode, errorText);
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
    public static final class OneStoreError extends MRGSBillingError {

        public OneStoreError(int errorCode, String errorText) {
            super(errorCode, errorText);
        }
    }
}
