package games.my.mrgs.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.gaa.sdk.iap.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class OneStoreBillingConnectionTest extends BillingTestBase {

    @Test
    public void connectsThroughStoreUpdateAndSignInAndReconnectsOnStart() {
        Store.requireUpdate(true);
        MRGSBilling billing = start();
        Context context = RuntimeEnvironment.getApplication();
        await(() -> Store.connectionAnswers().equals(List.of(11)));

        // The update flow starts 2.5 s after answer 11; once it succeeds the billing reconnects.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2400));
        settle();
        assertEquals(List.of(11), Store.connectionAnswers());
        assertFalse(billing.isBillingAvailable(context));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> Store.connectionAnswers().equals(List.of(11, 0)));
        assertTrue(billing.isBillingAvailable(context));
        boolean[] available = {false};
        billing.isBillingAvailable(context, value -> available[0] = value);
        assertTrue(available[0]);
        assertEquals("onestore", billing.getBillingName());

        // The store drops the connection and signs the user out: the app's next start reconnects,
        // answer 10 runs the sign-in flow, and the start after that connects.
        Store.requireSignIn(true);
        Store.disconnect();
        settle();
        assertFalse(billing.isBillingAvailable(context));
        restartApp();
        await(() -> Store.connectionAnswers().equals(List.of(11, 0, 10)));
        assertFalse(billing.isBillingAvailable(context));
        restartApp();
        await(() -> Store.connectionAnswers().equals(List.of(11, 0, 10, 0)));
        assertTrue(billing.isBillingAvailable(context));
    }
}
