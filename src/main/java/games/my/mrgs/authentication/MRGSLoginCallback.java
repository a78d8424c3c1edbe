/*
 * Receives the credentials, or an error, when a login ends.
 */
package games.my.mrgs.authentication;

import games.my.mrgs.MRGSError;

public interface MRGSLoginCallback {

    void onSuccess(MRGSCredentials credentials);

    void onError(MRGSError error);
}
