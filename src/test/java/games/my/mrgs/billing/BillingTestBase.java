/*
 * Shared start-up for billing tests. start() inits MRGService without params, sets user-1 as the
 * current user, builds a resumed activity and gives MRGSBilling a Recorder that collects every
 * delegate callback. Because the billing outlives each test, @Before resets only Store and
 * GamesServer. await and settle let billing work on other threads finish by idling the main looper
 * in 10 ms steps, and receipts() picks the receipt checks out of the server's requests.
 */
package games.my.mrgs.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gaa.sdk.iap.Store;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.internal.server.GamesServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The host's start and a recording delegate. The billing is one instance per test class (JVM), so
 * each test resets the stand-ins, not the billing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BillingTestBase {

    /**
     * A new Recorder per test instance; start() installs it on the shared billing in place of the
     * previous test's.
     */
    final Recorder delegate = new Recorder();
    /**
     * Replaced by restartApp, which leaves the old activity stopped but not destroyed.
     */
    ActivityController<Activity> activity;

    @Before
    public void resetStandIns() {
        Store.reset();
        GamesServer.reset();
    }

    MRGSBilling start() {
        MRGService.init(RuntimeEnvironment.getApplication(), null);
        MRGSUsers.getInstance().setCurrentUserId("user-1");
        activity = Robolectric.buildActivity(Activity.class).setup();
        MRGSBilling billing = MRGSBilling.getInstance();
        billing.setDelegate(delegate);
        return billing;
    }

    /** The app goes to the background and comes back with a new activity. */
    void restartApp() {
        // Stopping the only activity sends the app to the background before the new activity
        // brings it back.
        activity.pause().stop();
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    void load(MRGSBilling billing, String... skus) {
        MRGSBankProductsRequest request = new MRGSBankProductsRequest();
        for (String sku : skus) {
            request.add(sku);
        }
        // Waiting for the count to pass its value before the request ties the wait to this answer,
        // e.g. from 2 responses to 3. An answer through onReceiveProductsError never grows
        // responses, so await fails on timeout.
        int before = delegate.responses.size();
        billing.requestProductsInfo(request);
        await(() -> delegate.responses.size() > before);
    }

    /** The billing works on its own threads too: idle the main looper until the condition holds. */
    static void await(BooleanSupplier condition) {
        // 500 rounds of idle plus a 10 ms sleep give roughly the 5 s in the failure message. The
        // condition is checked after each idle, so even a condition that already holds costs one
        // idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("Condition not met within 5 s");
    }

    /** Lets posted and background work run out, before checking that nothing happened. */
    static void settle() {
        // About 20 rounds of 10 ms, roughly 200 ms, with no condition to stop early, so a check
        // for "nothing happened" runs only after that work has had its chance.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of continuing with a shortened wait.
            throw new AssertionError(e);
        }
    }

    static List<MRGSMap> receipts() {
        // Only bankCheckReceipt requests, in the order the server received them.
        return GamesServer.received().stream()
                .filter(request -> "bankCheckReceipt".equals(request.get("action")))
                .collect(Collectors.toList());
    }

    /**
     * Appends each delegate callback's argument to its own list, in arrival order; restores counts
     * completed restore notifications.
     */
    static final class Recorder implements MRGSBillingDelegate {
        final List<MRGSBankProductsResponse> responses = new ArrayList<>();
        final List<MRGSBankProductsResponse> productErrors = new ArrayList<>();
        final List<MRGSBankPurchaseResult> successful = new ArrayList<>();
        final List<MRGSBankPurchaseResult> failed = new ArrayList<>();
        final List<MRGSBankPurchaseResult> cancelled = new ArrayList<>();
        int restores;

        @Override
        public void onReceiveProductsResponse(MRGSBankProductsResponse response) {
            responses.add(response);
        }

        @Override
        public void onReceiveProductsError(MRGSBankProductsResponse response) {
            productErrors.add(response);
        }

        @Override
        public void onReceiveSuccessfulPurchase(MRGSBankPurchaseResult result) {
            successful.add(result);
        }

        @Override
        public void onReceiveFailedPurchase(MRGSBankPurchaseResult result) {
            failed.add(result);
        }

        @Override
        public void onReceiveCancelledPurchase(MRGSBankPurchaseResult result) {
            cancelled.add(result);
        }

        @Override
        public void onTransactionsRestoreCompleted() {
            restores++;
        }
    }
}
