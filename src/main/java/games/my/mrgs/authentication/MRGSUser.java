/*
 * An immutable social network user: an id, a display name and an avatar url.
 */
package games.my.mrgs.authentication;

/**
 * A user of a social network.
 */
public class MRGSUser {

    private final String userId;
    private final String name;
    /**
     * May be null; GooglePlayUtils passes null for a player who has no icon.
     */
    private final String avatarUrl;

    public MRGSUser(String userId, String name, String avatarUrl) {
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
