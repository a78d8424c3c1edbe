package games.my.mrgs.authentication.google.play;

import com.google.android.gms.games.SnapshotsClient;

/**
 * How Google Play Games settles a conflict between saved copies of a game when it opens one.
 */
public enum MRGSGpgResolutionPolicy {
    MANUAL(SnapshotsClient.RESOLUTION_POLICY_MANUAL),
    LONGEST_PLAYTIME(SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME),
    LAST_KNOWN_GOOD(SnapshotsClient.RESOLUTION_POLICY_LAST_KNOWN_GOOD),
    MOST_RECENTLY_MODIFIED(SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED),
    HIGHEST_PROGRESS(SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS);

    private final int policy;

    MRGSGpgResolutionPolicy(int policy) {
        this.policy = policy;
    }

    /**
     * The policy as Google Play Games takes it.
     */
    public int getPolicy() {
        return policy;
    }
}
