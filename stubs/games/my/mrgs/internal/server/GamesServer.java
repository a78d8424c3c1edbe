package games.my.mrgs.internal.server;

import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the game's server, in process and without network: it keeps every request it
 * receives and answers a receipt check. It refuses every receipt unless a test's own call to
 * acceptReceipts(true) tells it to accept them.
 */
public final class GamesServer {

    /**
     * The server's answer: code 0 accepts, any other code refuses with the text.
     */
    public static final class Answer {
        public final int code;
        public final String text;

        Answer(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    private static final List<MRGSMap> received = new ArrayList<>();
    private static boolean acceptReceipts;

    private GamesServer() {
    }

    public static synchronized Answer receive(MRGSMap request) {
        received.add(request);
        if (!"bankCheckReceipt".equals(request.get("action"))) {
            return new Answer(0, "{\"status\":\"ok\"}");
        }
        if (!acceptReceipts) {
            return new Answer(403, "Receipt refused: " + request.get("transactionId"));
        }
        return new Answer(0, "{\"status\":\"ok\",\"transactionId\":\"" + request.get("transactionId") + "\"}");
    }

    public static synchronized void acceptReceipts(boolean accept) {
        acceptReceipts = accept;
    }

    public static synchronized List<MRGSMap> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void reset() {
        received.clear();
        acceptReceipts = false;
    }
}
