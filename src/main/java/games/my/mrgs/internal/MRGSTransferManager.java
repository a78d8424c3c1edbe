/*
 * Static request queue. addToSendingBuffer appends a request and then drains the whole buffer in
 * the caller's thread, sending each request to GamesServer. For a receipt check with a listener
 * set, the answer is posted to the UI thread: to requestSuccess when its code is 0, to requestFail
 * otherwise.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.OnPurchaseValidationListener;
import games.my.mrgs.internal.server.GamesServer;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers requests to the games server and sends the buffer. A receipt check's answer goes to the
 * purchase validation listener on the UI thread.
 */
public final class MRGSTransferManager {

    private static final List<MRGSRequest> sendingBuffer = new ArrayList<>();

    /**
     * Volatile, so a listener set on one thread is seen by sends on another; each send reads it
     * once into a local.
     */
    private static volatile OnPurchaseValidationListener purchaseValidationListener;

    private MRGSTransferManager() {
    }

    public static void setPurchaseValidationListener(OnPurchaseValidationListener listener) {
        purchaseValidationListener = listener;
    }

    public static void addToSendingBuffer(MRGSRequest request) {
        synchronized (sendingBuffer) {
            sendingBuffer.add(request);
        }
        sendBuffer();
    }

    private static void sendBuffer() {
        List<MRGSRequest> requests;
        synchronized (sendingBuffer) {
            // The buffer is copied and cleared under the lock and sent outside it, so adders
            // aren't held up by sends; a request may be sent by whichever thread drains first.
            requests = new ArrayList<>(sendingBuffer);
            sendingBuffer.clear();
        }
        for (MRGSRequest request : requests) {
            MRGSMap params = request.build();
            GamesServer.Answer answer = GamesServer.receive(params);
            MRGSLog.d("MRGSTransferManager " + params.get("action") + " answer: " + answer.text);
            OnPurchaseValidationListener listener = purchaseValidationListener;
            if (request instanceof MRGSRequest.BankCheckReceipt && listener != null) {
                String sku = (String) params.get("sku");
                MRGSThreadUtil.runOnUiThread(() -> {
                    if (answer.code == 0) {
                        listener.requestSuccess(answer.text, sku, params);
                    } else {
                        listener.requestFail(answer.code, answer.text, sku, params);
                    }
                });
            }
        }
    }
}
