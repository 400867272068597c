/*
 * Optionally posts a rating and a comment, then prints the server's status flags, the categories,
 * and every game with its comments. Posting comes first, so anything the server accepted already
 * shows in the listing. Each array from Database is checked for null, because the tests show an
 * empty list coming back as null.
 */
import net.solvanor.playground.Category;
import net.solvanor.playground.Comment;
import net.solvanor.playground.Database;
import net.solvanor.playground.GameInfo;
import net.solvanor.playground.Server;

/**
 * Prints the server status, the categories, and every game sorted by rating, highest first,
 * with its category, rating and comments. Given <gameid> <rating> <name> <email> <comment...>,
 * it first posts that rating and that comment.
 */
public class PlaygroundExample {
    public static void main(String[] args) throws Exception {
        if (args.length >= 5) {
            // A game ID or rating that is not a whole number throws NumberFormatException here,
            // before anything is posted.
            int gameid = Integer.parseInt(args[0]);
            // Arguments from the fifth on are joined with single spaces, so the arguments 3 4 name
            // mail Great fun give the comment "Great fun".
            String comment = String.join(" ", java.util.Arrays.copyOfRange(args, 4, args.length));
            // A rating out of range, or ratings switched off on the server, prints false rather
            // than throwing.
            System.out.println("Rating taken: " + Database.postRating(gameid, Integer.parseInt(args[1])));
            System.out.println("Comment taken: " + Database.postComment(gameid, args[2], args[3], comment));
        }

        Server.refresh();
        System.out.println("Online: " + Server.isOnline() + ", comments: " + Server.commentsAvailable()
                + ", ratings: " + Server.ratingsAvailable() + ", games: " + Server.gamesAvailable());

        Category[] categories = Database.getCategories();
        System.out.println("Categories:");
        for (int i = 0; categories != null && i < categories.length; i++)
            System.out.println("  " + categories[i].getID() + " " + categories[i].getName());

        // Category.ALL covers every category, and descending rating order puts the highest average
        // first.
        GameInfo[] games = Database.getGames(Category.ALL, Database.SORT_RATING, Database.SORT_DESCENDING);
        System.out.println("Games:");
        for (int i = 0; games != null && i < games.length; i++) {
            GameInfo game = games[i];
            System.out.println("  " + game.getID() + " " + game.getName() + " by " + game.getAuthor()
                    + " (" + game.getCategory().getName() + ", updated " + game.getUpdated() + ")"
                    + ": rating " + game.getAverageRating() + ", deviation " + game.getRatingDeviation()
                    + ", lowest " + game.getMinimumRating());
            Comment[] comments = Database.getComments(game);
            for (int j = 0; comments != null && j < comments.length; j++)
                System.out.println("    " + comments[j].getDate() + " " + comments[j].getName()
                        + " <" + comments[j].getEmail() + ">: " + comments[j].getComment());
        }
    }
}
