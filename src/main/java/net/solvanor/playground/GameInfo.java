/*
 * Holds one game's listing values, which the constructor sets once and the getters return
 * unchanged. The rating figures are a snapshot taken when the list was fetched: after posting a
 * rating, the tests must call Database.getGames again to see the new average and minimum. Dates
 * stay Strings, while the game file and the three screenshots are URLs.
 */
package net.solvanor.playground;

import java.net.URL;

/**
 * The information about one game in the online database, as
 * <code>Database.getGames</code> returns it.
 */
public final class GameInfo {
    protected int id;
    /**
     * The tests find this to be the same instance that Category.get returns for that name, so
     * comparing categories with == works there.
     */
    protected Category category;
    protected String name;
    protected URL file;
    protected String author;
    protected String description;
    /**
     * The ratings are floats, and the tests compare them exactly with values such as 2.5f and
     * 2.0f, which a float holds without rounding.
     */
    protected float averageRating;
    protected float ratingDeviation;
    protected float minimumRating;
    protected String updated;
    protected URL searchShot;
    protected URL menuShot;
    protected URL gameplayShot;

    /**
     * The constructor is protected in a final class, so in effect only code in this package can
     * build one. Its arguments follow the order of the fields.
     */
    protected GameInfo(int id, Category category, String name, URL file, String author, String description,
            float averageRating, float ratingDeviation, float minimumRating, String updated,
            URL searchShot, URL menuShot, URL gameplayShot) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.file = file;
        this.author = author;
        this.description = description;
        this.averageRating = averageRating;
        this.ratingDeviation = ratingDeviation;
        this.minimumRating = minimumRating;
        this.updated = updated;
        this.searchShot = searchShot;
        this.menuShot = menuShot;
        this.gameplayShot = gameplayShot;
    }

    /** The ID of the game in the database. */
    public int getID() {
        return id;
    }

    /** The category of the game, or <code>null</code> if it is not known. */
    public Category getCategory() {
        return category;
    }

    /** The name of the game. */
    public String getName() {
        return name;
    }

    /** The location of the game file. */
    public URL getFile() {
        return file;
    }

    /** The author of the game. */
    public String getAuthor() {
        return author;
    }

    /** The description of the game. */
    public String getDescription() {
        return description;
    }

    /** The average of the game's ratings. */
    public float getAverageRating() {
        return averageRating;
    }

    /** The standard deviation of the game's ratings. */
    public float getRatingDeviation() {
        return ratingDeviation;
    }

    /** The lowest of the game's ratings. */
    public float getMinimumRating() {
        return minimumRating;
    }

    /** The date the game was last updated. */
    public String getUpdated() {
        return updated;
    }

    /** The location of the search screen shot. */
    public URL getSearchShot() {
        return searchShot;
    }

    /** The location of the menu screen shot. */
    public URL getMenuShot() {
        return menuShot;
    }

    /** The location of the gameplay screen shot. */
    public URL getGameplayShot() {
        return gameplayShot;
    }
}
