package Util;

/**
 * One entry of the server's ranking: the user's name, best score and id.
 */
public class User {

    private String user;
    private int score;
    private int id;

    public User(String user, int score, int id){

        this.user = user;
        this.score = score;
        this.id = id;

    }

    public String getUser() {
        return user;
    }

    public int getScore() {
        return score;
    }

}
