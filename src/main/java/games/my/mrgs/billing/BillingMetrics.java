/*
 * Each event is queued as a billingMetrics request with one event parameter. addToSendingBuffer
 * then drains and sends the buffer in the caller's thread, so every log call does its send there.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Tells the games server how store purchase flows end.
 */
public final class BillingMetrics {

    private BillingMetrics() {
    }

    public static void logPurchasedEvent() {
        log("purchased");
    }

    public static void logCanceledEvent() {
        log("canceled");
    }

    public static void logFailedEvent() {
        log("failed");
    }

    private static void log(String event) {
        MRGSTransferManager.addToSendingBuffer(new MRGSRequest("billingMetrics", new MRGSMap().addObject("event", event)));
    }
}
