/*
 * Checks, under Robolectric, that MRGService follows the current activity after init and reports
 * whole-app foreground changes to a registered OnLifecycleListener. The listener writes "start"
 * and "stop" into a list. The test then starts one activity, covers it with a second, stops the
 * first, and finally stops and restarts the second.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import games.my.mrgs.billing.OnLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {

    @Test
    public void initTracksCurrentActivityAndForegroundChanges() {
        // null is passed as the params argument, since this test relies only on activity and
        // lifecycle tracking.
        MRGService.init(RuntimeEnvironment.getApplication(), null);
        List<String> events = new ArrayList<>();
        MRGService.getInstance().addLifecycleListener(new OnLifecycleListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), MRGService.getInstance().getCurrentActivity());
        assertSame(RuntimeEnvironment.getApplication(), MRGService.getAppContext());

        // A second activity over the first keeps the app in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity stops only after the second is set up, so one activity stays started
        // throughout and the listener must see no stop here.
        first.pause().stop();
        assertSame(second.get(), MRGService.getInstance().getCurrentActivity());
        assertEquals(List.of("start"), events);

        second.pause().stop();
        // Stopping the only started activity counts as going to the background, and starting it
        // again counts as a new foreground, which gives "stop" then "start".
        second.start().resume();
        assertEquals(List.of("start", "stop", "start"), events);
    }
}
