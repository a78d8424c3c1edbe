package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * The log of payment events: written to the SDK's log, and sent to the games server on request.
 */
public final class MRGSPayLog {

    private static final MRGSPayLog instance = new MRGSPayLog();

    private MRGSPayLog() {
    }

    public static MRGSPayLog instance() {
        return instance;
    }

    public static void log(String method, String message, MRGSBillingProduct product) {
        MRGSLog.d("MRGSPayLog " + method + ": " + message + (product != null ? ", sku: " + product.getSku() : ""));
    }

    public void sendToServer(String text) {
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest("payLog", new MRGSMap().addObject("text", text)));
    }
}
