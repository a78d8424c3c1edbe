/*
 * Wraps the Play Games snapshots client for saved games. Each method gets a client from the given
 * activity, starts an asynchronous Play Games task and, when the task ends, converts the result
 * into SDK types. Failures become an MRGSError through the shared error helper, which uses the
 * exception's message and falls back to a fixed text when there is no message. The save path opens
 * or creates the file, writes the bytes and then commits, so the consumer only hears back after
 * the commit ends.
 */
package games.my.mrgs.authentication.google.play.internal.snapshot;

import static games.my.mrgs.utils.MRGSStringUtils.isEmpty;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saved games through the Play Games snapshots client. Each call answers its consumer once.
 */
public final class GoogleSnapshotsClient {

    /**
     * The request code passed to startActivityForResult, so the activity can match the result that
     * comes back from the saved-games screen.
     */
    private static final int RC_SAVED_GAMES = 9009;

    @NonNull
    private SnapshotsClient getSnapshotsClient(@NonNull Activity activity) {
        // A client is taken from the activity on each call, so every task is tied to the activity
        // the caller passed.
        return PlayGames.getSnapshotsClient(activity);
    }

    /**
     * The result says that the screen was started, not what the user picked there.
     */
    public void showSavedGames(@NonNull Activity activity, @NonNull MRGSGpgShowSavedGamesParams params,
                               @NonNull Consumer<MRGSGpgShowSavedGamesResult> consumer) {
        getSnapshotsClient(activity).getSelectSnapshotIntent(params.getTitle(), params.isAllowAddButton(),
                        params.isAllowDelete(), params.getMaxSnapshots())
                .addOnSuccessListener(intent -> {
                    // The screen is started before the consumer is told, so a shown result means
                    // the intent was already launched.
                    activity.startActivityForResult(intent, RC_SAVED_GAMES);
                    consumer.accept(ShowSavedGamesResult.shown());
                })
                .addOnFailureListener(e -> consumer.accept(ShowSavedGamesResult.error(error(e, "Couldn't show saved games."))));
    }

    /**
     * A failure gives an empty list with the error.
     */
    public void loadAllSavedGames(@NonNull Activity activity, boolean forceReload,
                                  @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer) {
        // With forceReload false, Play Games may answer from its local data instead of the server.
        getSnapshotsClient(activity).load(forceReload).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                // The consumer gets an empty list rather than null, so callers can iterate over it
                // without a null check.
                consumer.accept(Collections.emptyList(), error(task.getException(), "Couldn't load saved games."));
                return;
            }
            // The task result wraps the buffer; get() takes the SnapshotMetadataBuffer out of it.
            SnapshotMetadataBuffer buffer = task.getResult().get();
            List<MRGSGpgSnapshotMetadata> list = new ArrayList<>(buffer.getCount());
            for (int idx = 0; idx < buffer.getCount(); idx++) {
                // The snapshot's unique name becomes the file name, the same name that
                // loadSavedGame and saveGame open.
                list.add(new MRGSGpgSnapshotMetadata(buffer.get(idx).getUniqueName()));
            }
            consumer.accept(list, null);
        });
    }

    /**
     * Opens the file without creating it, so a missing file is an error.
     */
    public void loadSavedGame(@NonNull Activity activity, @NonNull String fileName,
                              @NonNull MRGSGpgResolutionPolicy resolutionPolicy,
                              @NonNull BiConsumer<MRGSGpgSnapshot, MRGSError> consumer) {
        // The false argument tells Play Games not to create the file, and the policy decides which
        // copy is used when saved copies conflict.
        getSnapshotsClient(activity).open(fileName, false, resolutionPolicy.getPolicy()).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                consumer.accept(null, error(task.getException(), "Couldn't load the saved game."));
                return;
            }
            try {
                // readFully reads the whole contents into memory as one byte array.
                consumer.accept(new MRGSGpgSnapshot(task.getResult().getData().getSnapshotContents().readFully()), null);
            } catch (IOException e) {
                // A read failure after a successful open is still reported as a null snapshot with
                // an error.
                consumer.accept(null, error(e, "Couldn't read the saved game."));
            }
        });
    }

    /**
     * Opens or creates the file, writes the data and commits it.
     */
    public void saveGame(@NonNull Activity activity, @NonNull MRGSGpgSnapshotMetadataChange metadataChange,
                         @NonNull BiConsumer<Boolean, MRGSError> consumer) {
        // The same client is kept for both opening and committing.
        SnapshotsClient client = getSnapshotsClient(activity);
        // The true argument creates the file when it is missing, and conflicts are settled in
        // favour of the most recently modified copy.
        client.open(metadataChange.getFileName(), true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        consumer.accept(false, error(task.getException(), "Couldn't open the saved game."));
                        return;
                    }
                    Snapshot snapshot = task.getResult().getData();
                    // The bytes are written into the opened snapshot's contents; nothing reaches
                    // Play Games until the commit below.
                    snapshot.getSnapshotContents().writeBytes(metadataChange.getData());
                    // EMPTY_CHANGE commits the new contents and leaves the metadata as it was. The
                    // consumer gets true with no error, or false with the commit's error.
                    client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE).addOnCompleteListener(commit ->
                            consumer.accept(commit.isSuccessful(), commit.isSuccessful() ? null
                                    : error(commit.getException(), "Couldn't save the game.")));
                });
    }

    /**
     * For example, a null exception, or one whose message is empty, gives an error with the
     * fallback text. An exception with the message "timeout" gives an error with "timeout".
     */
    private static MRGSError error(Exception exception, String fallback) {
        String message = exception == null ? null : exception.getMessage();
        return AuthErrors.apiError(isEmpty(message) ? fallback : message);
    }
}
