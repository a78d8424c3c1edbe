package games.my.mrgs;

import android.os.Bundle;

import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Tells the games server that the user logged in to a social network, and who they are there.
 */
public final class MRGSSocial {

    private MRGSSocial() {
    }

    public static void onLogin(String socialNetwork) {
        MRGSLog.function();
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest("socialLogin", new MRGSMap().addObject("social", socialNetwork)));
    }

    public static void setUserInfo(Bundle userInfo) {
        MRGSLog.function();
        MRGSMap params = new MRGSMap();
        for (String key : userInfo.keySet()) {
            params.addObject(key, userInfo.get(key));
        }
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest("setUserInfo", params));
    }
}
