/*
 * Drives MRGSGooglePlayGames end to end after MRGService init with a client id. PlayGamesState
 * supplies the Play Games account and task outcomes, and GamesServer records what the SDK sends to
 * the backend. Every callback is a dynamic proxy from cb that appends its method name and
 * formatted arguments to log, and its raw argument array to raw. Each test compares calls(), which
 * drains log, against an expected transcript. setUp resets both helpers, sets account p1, runs the
 * app start and idles past the init's auto-login check, so each test begins signed out with an
 * activity attached.
 */
package games.my.mrgs.authentication.google.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.PageDirection;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesState;
import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievement;
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievementCallback;
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievementListCallback;
import games.my.mrgs.authentication.MRGSAchievements.MRGSShowAchievementsCallback;
import games.my.mrgs.authentication.MRGSAuthentication.UserCallback;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSGetScoreCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSGetScoreListCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSLeaderboard;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSLeaderboardListCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSShowLeaderboardCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards.MRGSSubmitScoreCallback;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.server.GamesServer;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Jobs 2-10 of MRGSGooglePlayGames and their error paths, through MRGService's init and the Play
 * Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

    /**
     * One formatted line per callback call, in call order; calls() empties it, so each assertion
     * sees only the calls since the previous one.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * The arguments of every callback call since the test began, never cleared. Tests index it by
     * overall call position: in the achievements test, raw.get(4) is the fifth call, the getList
     * answer.
     */
    private final List<Object[]> raw = new ArrayList<>();
    private MRGSGooglePlayGames games;
    /**
     * Replaced on each start(), so a test that calls start() again works with the newest activity
     * while the earlier one stays resumed.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Both helpers are reached through static calls, so their state is reset before each test
        // rather than relying on a fresh instance.
        PlayGamesState.reset();
        GamesServer.reset();
        PlayGamesState.setAccount("p1", "Ann", "content://avatars/p1");
        start();
        idleFor(350); // the init's auto-login check: no one is signed in yet
    }

    /** The app's start: the init, then an activity. */
    private void start() {
        // Running init again inside a test models an app restart; the login and auto-login tests
        // rely on the stored user id surviving it.
        MRGService.init(RuntimeEnvironment.getApplication(), new MRGSGooglePlayGamesParams("client-id"));
        games = MRGSGooglePlayGames.getInstance();
        // setup() drives the activity through create, start and resume, so it is the current
        // activity when the games calls run.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private void signIn() {
        // Signs in directly through the Play Games client rather than MRGSGooglePlayGames.login.
        // The auto-login test shows that nothing reaches the server this way.
        PlayGames.getGamesSignInClient(activity).signIn();
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock and runs tasks due within that time; 350 ms is
        // enough for the init's auto-login check, which only sends after such an idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A callback of the given type that logs each call as its name and arguments. */
    private <T> T cb(Class<T> type) {
        // A JDK proxy implements any callback interface, so one helper serves every callback type
        // without anonymous classes.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString go to the test instance, so a proxy can be compared or
            // printed without adding a logged call.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // A call such as onSuccess() with no parameters has null args; the empty array makes
            // it log as just its name.
            Object[] values = args == null ? new Object[0] : args;
            raw.add(values);
            // trim drops the trailing space of a no-argument call, but an empty first argument
            // inside a line survives, as in "onError  notLoggedIn".
            log.add((method.getName() + " " + Arrays.stream(values).map(GooglePlayGamesTest::fmt)
                    .collect(Collectors.joining(" "))).trim());
            return null;
        }));
    }

    /**
     * Reduces each argument to a short token: errors to notLoggedIn, noActivity or apiError with
     * their text; lists to bracketed, comma-joined elements; domain objects to ids. A score
     * becomes leaderboard:user=score#rank, e.g. lb:p2=300#1.
     */
    private static String fmt(Object o) {
        if (o instanceof MRGSError) {
            int code = ((MRGSError) o).getErrorCode();
            // Codes are compared rather than instances, so any error carrying the not-logged-in or
            // no-activity code matches.
            return code == AuthErrors.notLoggedIn().getErrorCode() ? "notLoggedIn"
                    : code == AuthErrors.activityNotAttached().getErrorCode() ? "noActivity"
                    : "apiError:" + ((MRGSError) o).getErrorText();
        }
        if (o instanceof List) {
            return ((List<?>) o).stream().map(GooglePlayGamesTest::fmt).collect(Collectors.joining(",", "[", "]"));
        }
        if (o instanceof MRGSAchievement) return ((MRGSAchievement) o).getAchievementId();
        if (o instanceof MRGSLeaderboard) return ((MRGSLeaderboard) o).getLeaderboardId();
        if (o instanceof MRGSScore) {
            MRGSScore s = (MRGSScore) o;
            return s.getLeaderboardId() + ":" + s.getUser().getUserId() + "=" + s.getScore() + "#" + s.getRank();
        }
        if (o instanceof MRGSUser) {
            MRGSUser u = (MRGSUser) o;
            return u.getUserId() + "/" + u.getName() + "/" + u.getAvatarUrl();
        }
        if (o instanceof MRGSCredentials) {
            MRGSCredentials c = (MRGSCredentials) o;
            return c.getUserId() + " " + fmt(c.getUser()) + " " + fmt(c.getAccessToken());
        }
        if (o instanceof MRGSAccessToken) return ((MRGSAccessToken) o).getAccessToken();
        if (o instanceof Bitmap) return "bitmap" + ((Bitmap) o).getWidth() + "x" + ((Bitmap) o).getHeight();
        if (o instanceof MRGSGpgSnapshotMetadata) return ((MRGSGpgSnapshotMetadata) o).getFileName();
        // Snapshot data is decoded as UTF-8, so a slot saved with "level 3" prints as that text.
        if (o instanceof MRGSGpgSnapshot) return new String(((MRGSGpgSnapshot) o).getData(), StandardCharsets.UTF_8);
        if (o instanceof MRGSGpgShowSavedGamesResult) {
            MRGSError error = ((MRGSGpgShowSavedGamesResult) o).getError();
            // A show result without an error prints as "shown"; otherwise its error is formatted
            // like any other.
            return error == null ? "shown" : fmt(error);
        }
        // Anything else, including null and Boolean values, goes through String.valueOf, giving
        // "null", "true" or "false" in the transcript.
        return String.valueOf(o);
    }

    /** The calls so far, and forgets them. */
    private String calls() {
        String calls = String.join("\n", log);
        log.clear();
        return calls;
    }

    private static String sent() {
        // The actions of every request GamesServer received since its last reset, comma-joined in
        // order, e.g. "socialLogin,setUserInfo".
        return GamesServer.received().stream().map(m -> String.valueOf(m.get("action"))).collect(Collectors.joining(","));
    }

    private String started() {
        // Takes the next activity started for result from the shadow, so each call consumes one
        // launch and reports it as action#requestCode.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started.intent.getAction() + "#" + started.requestCode;
    }

    private static String achievement(String id) {
        Achievement achievement = PlayGamesState.achievement(id);
        // Reads the achievement's state and step count as "state:steps", e.g. revealed with 5
        // steps.
        return achievement.getState() + ":" + achievement.getCurrentSteps();
    }

    // Job 2
    @Test
    public void loginSignsInFetchesThePlayerAndTellsTheServer() {
        // A first login runs the whole chain: sign-in, player fetch and server auth code, then
        // socialLogin followed by setUserInfo to the server.
        games.login(cb(MRGSLoginCallback.class));
        // Format: user id, the user as id/name/avatar, then the access token, which is the server
        // auth code built for client-id and p1.
        String credentials = "onSuccess p1 p1/Ann/content://avatars/p1 auth-code:client-id:p1";
        assertEquals(credentials, calls());
        assertEquals("socialLogin,setUserInfo", sent());
        assertEquals("google_games", GamesServer.received().get(0).get("social"));
        assertEquals(Arrays.asList("google_games", "p1", "Ann", "auth-code:client-id:p1"),
                Arrays.asList("social", "user_id", "name", "access_token").stream()
                        .map(GamesServer.received().get(1)::get).collect(Collectors.toList()));

        // Signed in now: no sign-in flow (it would not complete), only the player.
        PlayGamesState.cancelSignIn(true);
        // Reset so that sent() below covers only the three repeat logins.
        GamesServer.reset();
        // The three overloads, with scopes, with an activity, or both, all skip the cancelled
        // sign-in and answer the same credentials.
        games.login(Collections.emptyList(), cb(MRGSLoginCallback.class));
        games.login(activity, cb(MRGSLoginCallback.class));
        games.login(activity, Collections.singletonList("scope"), cb(MRGSLoginCallback.class));
        assertEquals(credentials + "\n" + credentials + "\n" + credentials, calls());
        assertEquals("the same user is no new social login", "setUserInfo,setUserInfo,setUserInfo", sent());

        // The user id is stored: after a restart, the same user is no new social login.
        GamesServer.reset();
        // start() again is a restart: the auto-login check finds the signed-in p1 and, because its
        // id was stored at login, sends only setUserInfo.
        start();
        idleFor(350);
        assertEquals("setUserInfo", sent());

        // After a logout, the same user's login is a new social login.
        games.logout();
        GamesServer.reset();
        games.login(cb(MRGSLoginCallback.class));
        assertEquals("socialLogin,setUserInfo", sent());
    }

    // Job 3
    @Test
    public void isLoggedInAndLogout() throws Exception {
        // setUp idled past the auto-login check with nobody signed in, so the first answer is
        // false.
        assertFalse(games.isLoggedIn());
        signIn();
        assertTrue(games.isLoggedIn());
        // With every task failing, isLoggedIn on the main thread still answers true, from the last
        // known state rather than a fresh query.
        PlayGamesState.failTasks("offline");
        assertTrue("the last known state", games.isLoggedIn());
        PlayGamesState.failTasks(null);

        // Switching the account without signing in makes a live query answer false, while the last
        // known state still says signed in.
        PlayGamesState.setAccount("p2", "Bob", null);
        // Starts true, so the assertion proves the worker really wrote false.
        boolean[] fromWorker = {true};
        Thread worker = new Thread(() -> fromWorker[0] = games.isLoggedIn());
        worker.start();
        worker.join();
        assertFalse("a live answer off the main thread", fromWorker[0]);
        // The callback form gives the live answer too: false with a null error.
        games.isLoggedIn(cb(BiConsumer.class));
        assertEquals("accept false null", calls());

        signIn();
        games.login(cb(MRGSLoginCallback.class));
        // logout after this login must clear the stored user id; the restart's auto-login check
        // then sends socialLogin first.
        games.logout();
        GamesServer.reset();
        start();
        idleFor(350);
        assertTrue("the stored user id was cleared", sent().startsWith("socialLogin"));
    }

    // Job 4
    @Test
    public void accessTokenIsAServerAuthCode() {
        signIn();
        games.getAccessToken(cb(BiConsumer.class));
        // The token is the same server auth code a login returns, with a null error.
        assertEquals("accept auth-code:client-id:p1 null", calls());
    }

    // Job 5: the stand-in's first read has no player until a refreshed read has loaded it.
    @Test
    public void currentUserComesFromTheRefreshedRead() {
        signIn();
        games.getCurrentUser(cb(UserCallback.class));
        assertEquals("onSuccess p1/Ann/content://avatars/p1", calls());
    }

    // Job 6
    @Test
    public void avatarIsLoadedFromTheUsersUri() throws Exception {
        // An 8x6 PNG is written to the cache dir and used as p1's avatar uri, so the decoded
        // bitmap's size proves that file was read.
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayGamesState.setAccount("p1", "Ann", Uri.fromFile(png).toString());
        signIn();
        games.getCurrentUser(cb(UserCallback.class));
        // raw index 0 is the getCurrentUser success, holding the MRGSUser; the following calls()
        // drops its log line.
        MRGSUser user = (MRGSUser) raw.get(0)[0];
        calls();
        games.getUserAvatar(user, cb(MRGSAvatarCallback.class));
        // The 64x64 request also yields 8x6, so these size arguments do not scale the image.
        games.getUserAvatar(user, 64, 64, cb(MRGSAvatarCallback.class));
        assertEquals("onSuccess bitmap8x6\nonSuccess bitmap8x6", calls());
    }

    // Job 7
    @Test
    public void autoLoginCheckTellsTheServerAboutANewUser() {
        signIn();
        // Signed in before the restart; nothing is sent until the delayed auto-login check runs.
        start();
        assertEquals("", sent());
        idleFor(350);
        assertTrue(sent().contains("socialLogin"));

        GamesServer.reset();
        // A second restart finds the same stored user and sends no socialLogin.
        start();
        idleFor(350);
        assertFalse("the stored user is no news", sent().contains("socialLogin"));
    }

    // Job 8
    @Test
    public void achievements() {
        signIn();
        MRGSAchievements achievements = games.getAchievements();
        achievements.reveal("a1", cb(MRGSAchievementCallback.class));
        achievements.increment("a2", 2, cb(MRGSAchievementCallback.class));
        achievements.setSteps("a3", 5, cb(MRGSAchievementCallback.class));
        achievements.unlock("a4", cb(MRGSAchievementCallback.class));
        achievements.getList(false, cb(MRGSAchievementListCallback.class));
        // Each single-achievement call answers onSuccess with its id; the list holds a1 to a4 in
        // that order.
        assertEquals("onSuccess a1\nonSuccess a2\nonSuccess a3\nonSuccess a4\nonSuccess [a1,a2,a3,a4]", calls());

        @SuppressWarnings("unchecked")
        List<MRGSAchievement> list = (List<MRGSAchievement>) raw.get(4)[0];
        achievements.unlock(list.get(0), cb(MRGSAchievementCallback.class));
        achievements.increment(list.get(1), 3, cb(MRGSAchievementCallback.class));
        achievements.reveal(list.get(1), cb(MRGSAchievementCallback.class));
        achievements.setSteps(list.get(2), 9, cb(MRGSAchievementCallback.class));
        assertEquals("onSuccess a1\nonSuccess a2\nonSuccess a2\nonSuccess a3", calls());
        // Traced: a1 unlocked; a2 revealed with 2 + 3 = 5 steps; a3 hidden at 9, because setSteps
        // replaced 5 and revealed nothing; a4 unlocked with 0 steps.
        assertEquals(Arrays.asList(Achievement.STATE_UNLOCKED + ":0", Achievement.STATE_REVEALED + ":5",
                        Achievement.STATE_HIDDEN + ":9", Achievement.STATE_UNLOCKED + ":0"),
                Arrays.asList(achievement("a1"), achievement("a2"), achievement("a3"), achievement("a4")));

        achievements.showAll(cb(MRGSShowAchievementsCallback.class));
        assertEquals("onSuccess", calls());
        // showAll launches the achievements screen for result, and its action and request code are
        // checked.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS#9003", started());
    }

    // Job 9
    @Test
    public void leaderboards() {
        // Taken before any sign-in; the same object keeps working after later sign-ins change the
        // player.
        MRGSLeaderBoards boards = games.getLeaderBoards();
        signIn();
        boards.submitScore("lb", 100, cb(MRGSSubmitScoreCallback.class));
        // Each signIn after setAccount switches the active player, so the scores come from p1, p2
        // and p3 in turn.
        PlayGamesState.setAccount("p2", "Bob", null);
        signIn();
        boards.submitScore("lb", 300, cb(MRGSSubmitScoreCallback.class));
        // p2 submits 300 and then 200; the later top list still shows p2=300, so the lower score
        // does not replace it.
        boards.submitScore("lb", 200, cb(MRGSSubmitScoreCallback.class));
        PlayGamesState.setAccount("p3", "Cid", null);
        signIn();
        boards.getList(true, cb(MRGSLeaderboardListCallback.class));
        // raw index 3 is the getList answer, whose first board is lb.
        MRGSLeaderboard board = ((List<?>) raw.get(3)[0]).stream().map(MRGSLeaderboard.class::cast).findFirst().get();
        boards.submitScore(board, 150, cb(MRGSSubmitScoreCallback.class));
        assertEquals("onSuccess lb 100\nonSuccess lb 300\nonSuccess lb 200\nonSuccess [lb]\nonSuccess lb 150", calls());

        // Top two by score: p2 300 at rank 1 and p3 150 at rank 2; p1's 100 is rank 3 and falls on
        // the next page.
        boards.getTopScores(board, 0, 0, 2, false, cb(MRGSGetScoreListCallback.class));
        // Paging is relative to the last page loaded for this id: NEXT gives rank 3, then PREV
        // returns to ranks 1 and 2.
        boards.getMoreScores("lb", 2, PageDirection.NEXT, cb(MRGSGetScoreListCallback.class));
        boards.getMoreScores("lb", 2, PageDirection.PREV, cb(MRGSGetScoreListCallback.class));
        // The player-centred page of one and the current-player score are both p3's 150 at rank 2.
        boards.getPlayerCenteredScores("lb", 0, 0, 1, false, cb(MRGSGetScoreListCallback.class));
        boards.getCurrentPlayerScore("lb", 0, 0, cb(MRGSGetScoreCallback.class));
        // With no page loaded for an id, getMoreScores answers an empty list rather than an error.
        boards.getMoreScores("none loaded", 2, PageDirection.NEXT, cb(MRGSGetScoreListCallback.class));
        assertEquals("onSuccess [lb:p2=300#1,lb:p3=150#2]\nonSuccess [lb:p1=100#3]\n"
                + "onSuccess [lb:p2=300#1,lb:p3=150#2]\nonSuccess [lb:p3=150#2]\nonSuccess lb:p3=150#2\nonSuccess []",
                calls());

        boards.showAll(cb(MRGSShowLeaderboardCallback.class));
        // Each show launches a screen for result; the single-board screen uses a different action
        // but the same request code.
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS#2", started());
        boards.show(board, cb(MRGSShowLeaderboardCallback.class));
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES#2", started());
        assertEquals("onSuccess\nonSuccess", calls());
    }

    // Job 10
    @Test
    public void savedGames() {
        signIn();
        // Saves "level 3" under slot1; the answer is true with a null error.
        games.saveGame(activity, new MRGSGpgSnapshotMetadataChange("slot1", "level 3".getBytes(StandardCharsets.UTF_8)),
                cb(BiConsumer.class));
        games.loadAllSavedGames(activity, cb(BiConsumer.class));
        games.loadAllSavedGames(activity, true, cb(BiConsumer.class));
        games.loadSavedGame(activity, "slot1", MRGSGpgResolutionPolicy.MOST_RECENTLY_MODIFIED, cb(BiConsumer.class));
        games.showSavedGames(activity, new MRGSGpgShowSavedGamesParams("Saves", true, true, 5), cb(Consumer.class));
        // Both list loads see slot1, the load returns the saved text, and the picker answers
        // "shown" with no error.
        assertEquals("accept true null\naccept [slot1] null\naccept [slot1] null\naccept level 3 null\naccept shown",
                calls());
        assertEquals("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT#9009", started());
    }

    @Test
    public void authErrors() throws Exception {
        // Running init again after setUp leaves no current activity known, so login fails with
        // noActivity before any sign-in.
        MRGService.init(RuntimeEnvironment.getApplication(), new MRGSGooglePlayGamesParams("client-id"));
        games.login(cb(MRGSLoginCallback.class));
        assertEquals("onError noActivity", calls());

        // A new activity becomes current; with sign-in cancelled, login, getAccessToken and
        // getCurrentUser each fail as notLoggedIn.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayGamesState.cancelSignIn(true);
        games.login(cb(MRGSLoginCallback.class));
        games.getAccessToken(cb(BiConsumer.class));
        games.getCurrentUser(cb(UserCallback.class));
        // Failing tasks come back as apiError carrying the failure text, here "Network down".
        PlayGamesState.failTasks("Network down");
        games.login(activity, cb(MRGSLoginCallback.class));
        PlayGamesState.failTasks(null);
        // An empty avatar uri, and a uri to a file never written, each fail with their own
        // apiError text.
        games.getUserAvatar(new MRGSUser("p1", "Ann", ""), cb(MRGSAvatarCallback.class));
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        games.getUserAvatar(new MRGSUser("p1", "Ann", Uri.fromFile(missing).toString()), cb(MRGSAvatarCallback.class));
        assertEquals("onError notLoggedIn\naccept null notLoggedIn\nonError notLoggedIn\nonError apiError:Network down\n"
                + "onError apiError:avatar uri is empty\nonError apiError:Couldn't retrieve avatar.", calls());
        // None of these failures reached the server.
        assertEquals("", sent());
    }

    @Test
    public void achievementErrors() {
        MRGSAchievements achievements = games.getAchievements();
        // Signed out, every achievement call fails as notLoggedIn, and per-achievement callbacks
        // receive the id before the error.
        achievements.getList(false, cb(MRGSAchievementListCallback.class));
        achievements.showAll(cb(MRGSShowAchievementsCallback.class));
        achievements.unlock("a1", cb(MRGSAchievementCallback.class));
        achievements.reveal("a1", cb(MRGSAchievementCallback.class));
        achievements.increment("a1", 1, cb(MRGSAchievementCallback.class));
        achievements.setSteps("a1", 1, cb(MRGSAchievementCallback.class));
        assertEquals("onError notLoggedIn\nonError notLoggedIn\nonError a1 notLoggedIn\nonError a1 notLoggedIn\n"
                + "onError a1 notLoggedIn\nonError a1 notLoggedIn", calls());

        signIn();
        assertTrue(games.isLoggedIn());
        PlayGamesState.failTasks("down");
        achievements.getList(false, cb(MRGSAchievementListCallback.class));
        achievements.showAll(cb(MRGSShowAchievementsCallback.class));
        achievements.reveal("a1", cb(MRGSAchievementCallback.class));
        achievements.setSteps("a1", 1, cb(MRGSAchievementCallback.class));
        PlayGamesState.failTasks(null);
        // Destroying the only activity leaves none current, so unlock fails with noActivity even
        // though the user is signed in.
        controller.pause().stop().destroy();
        achievements.unlock("a1", cb(MRGSAchievementCallback.class));
        // While tasks fail, each operation reports its own apiError text, and showAll includes the
        // task's failure message.
        assertEquals("onError apiError:Couldn't get achievements.\n"
                + "onError apiError:GoogleGamesAchievements showAll error: down\n"
                + "onError a1 apiError:Can not reveal achievement\nonError a1 apiError:Couldn't set achievement step.\n"
                + "onError a1 noActivity", calls());
    }

    @Test
    public void leaderboardErrors() {
        MRGSLeaderBoards boards = games.getLeaderBoards();
        boards.getList(false, cb(MRGSLeaderboardListCallback.class));
        boards.showAll(cb(MRGSShowLeaderboardCallback.class));
        boards.show("lb", cb(MRGSShowLeaderboardCallback.class));
        boards.submitScore("lb", 1, cb(MRGSSubmitScoreCallback.class));
        boards.getCurrentPlayerScore("lb", 0, 0, cb(MRGSGetScoreCallback.class));
        boards.getTopScores("lb", 0, 0, 5, false, cb(MRGSGetScoreListCallback.class));
        boards.getPlayerCenteredScores("lb", 0, 0, 5, false, cb(MRGSGetScoreListCallback.class));
        boards.getMoreScores("lb", 5, PageDirection.NEXT, cb(MRGSGetScoreListCallback.class));
        // showAll's callback also takes an id and gets an empty one, hence the double space; the
        // six calls that follow each carry "lb".
        assertEquals("onError notLoggedIn\nonError  notLoggedIn\n" + String.join("\n",
                Collections.nCopies(6, "onError lb notLoggedIn")), calls());

        signIn();
        // Signed in, but nobody has scored on lb, so the current-player score fails with a
        // null-score apiError.
        boards.getCurrentPlayerScore("lb", 0, 0, cb(MRGSGetScoreCallback.class));
        PlayGamesState.failTasks("down");
        boards.getList(false, cb(MRGSLeaderboardListCallback.class));
        boards.show("lb", cb(MRGSShowLeaderboardCallback.class));
        PlayGamesState.failTasks(null);
        controller.pause().stop().destroy();
        boards.submitScore("lb", 1, cb(MRGSSubmitScoreCallback.class));
        assertEquals("onError lb apiError:MRGSGoogleGames getCurrentPlayerScore, failed: LeaderboardScore is null\n"
                + "onError apiError:Couldn't get leaderboards list.\n"
                + "onError lb apiError:GoogleGamesLeaderBoards showAll error: down\nonError lb noActivity", calls());
    }

    @Test
    public void savedGameErrors() throws Exception {
        // Signed-out calls from a worker thread: their answers are posted to the main looper, so
        // none arrive until it idles.
        Thread worker = new Thread(() -> {
            games.saveGame(activity, new MRGSGpgSnapshotMetadataChange("slot1", new byte[1]), cb(BiConsumer.class));
            games.loadAllSavedGames(activity, cb(BiConsumer.class));
            games.loadSavedGame(activity, "slot1", MRGSGpgResolutionPolicy.MANUAL, cb(BiConsumer.class));
            games.showSavedGames(activity, new MRGSGpgShowSavedGamesParams("Saves", false, false, 1), cb(Consumer.class));
        });
        worker.start();
        worker.join();
        assertEquals("answers wait for the UI thread", "", calls());
        shadowOf(Looper.getMainLooper()).idle();
        // Each signed-out failure has its own shape: false, an empty list, a null snapshot, and a
        // show result that carries the error.
        assertEquals("accept false notLoggedIn\naccept [] notLoggedIn\naccept null notLoggedIn\naccept notLoggedIn",
                calls());

        signIn();
        // A signed-in load of an unknown name fails with the name in the error text.
        games.loadSavedGame(activity, "missing", MRGSGpgResolutionPolicy.LAST_KNOWN_GOOD, cb(BiConsumer.class));
        assertEquals("accept null apiError:Snapshot not found: missing", calls());
    }
}
