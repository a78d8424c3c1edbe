package games.my.mrgs;

import games.my.mrgs.utils.optional.Optional;

/**
 * Holds the id of the game's current user, which the host sets.
 */
public final class MRGSUsers {

    private static final MRGSUsers instance = new MRGSUsers();

    private volatile String currentUserId;

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return instance;
    }

    public void setCurrentUserId(String userId) {
        MRGSLog.function();
        currentUserId = userId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }
}
