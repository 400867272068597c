/*
 * Holds one comment's values, which the constructor sets once and the getters return unchanged.
 * The date stays a String, so any parsing or ordering by date is left to the caller.
 */
package net.solvanor.playground;

/**
 * One comment on a game in the online database, as
 * <code>Database.getComments</code> returns it.
 */
public final class Comment {
    protected int id;
    protected int gameID;
    protected String name;
    protected String comment;
    protected String date;
    protected String email;

    /**
     * The constructor is protected in a final class, so in effect only code in this package can
     * create a comment. Note that the text comes before the date and the email comes last.
     */
    protected Comment(int id, int gameID, String name, String comment, String date, String email) {
        this.id = id;
        this.gameID = gameID;
        this.name = name;
        this.comment = comment;
        this.date = date;
        this.email = email;
    }

    /** The ID of the comment in the database. */
    public int getID() {
        return id;
    }

    /** The ID of the game the comment is on. */
    public int getGameID() {
        return gameID;
    }

    /** The name of the person who posted the comment. */
    public String getName() {
        return name;
    }

    /** The text of the comment. */
    public String getComment() {
        return comment;
    }

    /** The date the comment was posted. */
    public String getDate() {
        return date;
    }

    /** The email address of the person who posted the comment. */
    public String getEmail() {
        return email;
    }
}
