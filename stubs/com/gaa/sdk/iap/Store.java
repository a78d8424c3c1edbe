// Stand-in of the ONEstore app on the device and its server, for tests: the in-memory state that
// every PurchaseClient and GaaSignInClient stand-in answers from, and the calls a test uses to set it.
package com.gaa.sdk.iap;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * It answers unpaid: a purchase flow is cancelled (code 1) and no purchase exists, unless a test
 * registers the product and marks it paid, or adds an owned purchase. The connection answers 0
 * unless a test asks for the update (11) or sign-in (10) path. All answers run on the main looper.
 */
public final class Store {

    /** This store's code, which getStoreInfoAsync answers once the user is signed in. */
    public static final String STORE_CODE = "STANDIN_STORE";
    /** The action of the intent that opens the store's subscription screen. */
    public static final String SUBSCRIPTIONS_ACTION = "com.gaa.sdk.iap.action.MANAGE_SUBSCRIPTIONS";

    static final Map<String, ProductDetail> products = new LinkedHashMap<>();
    static final Set<String> paid = new HashSet<>();
    static final List<PurchaseData> owned = new ArrayList<>();
    static final List<Integer> connectionAnswers = new ArrayList<>();
    /** The clients ever built; reset keeps them, as the app keeps its client. */
    static final List<PurchaseClient> clients = new ArrayList<>();
    static int failure;
    private static boolean updated = true;
    private static boolean updateSucceeds;
    private static boolean signedIn = true;
    private static boolean signInSucceeds;
    private static int orders;

    private Store() {
    }

    public static void reset() {
        products.clear();
        paid.clear();
        owned.clear();
        connectionAnswers.clear();
        failure = 0;
        updated = true;
        signedIn = true;
    }

    /** Registers a product; type is "inapp" or "subscription", price a decimal such as "1.99". */
    public static void addProduct(String productId, String type, String title, String price, String currency) {
        products.put(productId, new ProductDetail(productId, type, title, price, currency));
    }

    /** The user pays the next purchase flow of this registered product. */
    public static void markPaid(String productId) {
        paid.add(productId);
    }

    /** The user already owns one item of this registered product. */
    public static void addOwned(String productId) {
        owned.add(newPurchase(productId, products.get(productId).getType(), 1, ""));
    }

    /** The store is outdated: connections answer 11 until its update flow succeeds. */
    public static void requireUpdate(boolean updateSucceeds) {
        updated = false;
        Store.updateSucceeds = updateSucceeds;
    }

    /** The user is signed out: connections answer 10 until the sign-in flow succeeds. */
    public static void requireSignIn(boolean signInSucceeds) {
        signedIn = false;
        Store.signInSucceeds = signInSucceeds;
    }

    /** Every request but the connection answers this code; 0 ends that. */
    public static void failCalls(int code) {
        failure = code;
    }

    /** The store service drops its connections. */
    public static void disconnect() {
        for (PurchaseClient client : clients) {
            client.disconnect();
        }
    }

    /** The codes that connection attempts were answered with, in order. */
    public static List<Integer> connectionAnswers() {
        return new ArrayList<>(connectionAnswers);
    }

    /** The purchases the user owns: neither consumed nor refunded. */
    public static List<PurchaseData> purchases() {
        return new ArrayList<>(owned);
    }

    /** The sign-in flow's outcome. */
    public static boolean signIn() {
        signedIn |= signInSucceeds;
        return signedIn;
    }

    static boolean update() {
        updated |= updateSucceeds;
        return updated;
    }

    static boolean isSignedIn() {
        return signedIn;
    }

    static int connectionAnswer() {
        return !updated ? 11 : !signedIn ? 10 : 0;
    }

    static PurchaseData newPurchase(String productId, String type, int quantity, String developerPayload) {
        return new PurchaseData("ORDER-" + (++orders), productId, type, quantity, developerPayload);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
