package games.my.mrgs.authentication;

/**
 * The games features of a social network.
 */
public interface MRGSGames {

    MRGSAchievements getAchievements();

    MRGSLeaderBoards getLeaderBoards();
}
