/*
 * Calls MRGSGooglePlayGames before any MRGService init. It expects a not-logged-in answer, a null
 * achievements object, and one "wasn't initialized" warning under the MRGS tag for each call.
 */
package games.my.mrgs.authentication.google.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 1, in its own JVM: before MRGService's init, calls reach the fake.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesBeforeInitTest {

    @Test
    public void callsBeforeInitReachTheFake() {
        MRGSGooglePlayGames games = MRGSGooglePlayGames.getInstance();
        assertFalse(games.isLoggedIn());
        assertNull(games.getAchievements());
        // Exactly two matching lines, one per call, so neither call may log twice or stay silent.
        assertEquals(2, ShadowLog.getLogsForTag("MRGS").stream()
                .filter(log -> log.msg.equals("MRGSGoogleGames wasn't initialized.")).count());
    }
}
