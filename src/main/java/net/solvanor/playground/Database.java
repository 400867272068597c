package net.solvanor.playground;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class provides access the The Playground online database.
 * All of the methods in this class interface directly with the
 * online database and do not cache the results.  If you wish to minimize
 * the number of access to the online database, you will need to cache
 * the results.
 */
public final class Database {
    // Settings and host information
    protected static final String HOST = System.getProperty("playground.host", "playground-server.example");
    protected static final String PATH = "/slick/playground";
    protected static final int PORT = Integer.getInteger("playground.port", 80);

    // Sorting constants
    public static final int SORT_DATE = 0;
    public static final int SORT_ALPHA = 1;
    public static final int SORT_RATING = 2;
    
    public static final int SORT_ASCENDING = 0;
    public static final int SORT_DESCENDING = 1;

    // The rating range
    public static final int RATING_MIN = 1;
    public static final int RATING_MAX = 5;

    // No instance creation
    private Database() {}

    /**
     * Gets the list of all games from the online database.  Sorting
     * can be performed by one of the sorting contants defined in this
     * class.  If <code>null</code> is returned, there are no games.
     * Otherwise, all of the information about all the games is returned
     * in an array.
     *
     * @param category Category.ALL, or a Category object representing
     *      a specific category to retrieve.
     * @param sort One of SORT_DATE, SORT_ALPHA, SORT_RATING
     * @param direction SORT_ASCENDING, or SORT_DESCENDING
     */
    public static final GameInfo[] getGames(Category category, int sort, int direction) throws IOException {
        // First, make the connection to the server
        Socket socket = new Socket(HOST, PORT);
        PrintStream out = new PrintStream(socket.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // Post the HTTP request
        out.print("GET " + PATH + "/list_games.php?c=" + category.getID() + "&s=" + sort + "&d=" + direction + " HTTP/1.0\r\n");
        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
        out.print("User-Agent: SlickPlayground\r\n");
        // HTTP/1.0 with Connection: close makes the server end the stream after the body, so
        // readLine returns null once the data runs out.
        out.print("Connection: close\r\n\r\n");
        
        // Eat all of the HTTP header
        String line = "";
        // Everything up to a line reading exactly DATA is discarded, HTTP headers included; the
        // body must contain that marker.
        while(!line.equals("DATA"))
            if((line = in.readLine()) == null) throw new IOException("Server error");

        // How many games?
        line = in.readLine();
        // The line after DATA holds the record count; a non-numeric count escapes as
        // NumberFormatException rather than IOException.
        int count = Integer.parseInt(line);
        // No games yields null, not an empty array.
        if(count == 0) { socket.close(); return null; }
        
        // Note: parse errors and nulls mean something went wrong server
        // side, so throw an exception. (Better exceptions should be implemented).
        if(count < 0) throw new IOException("Server error");
        ArrayList games = new ArrayList();
        line = "";
        // Reads at most count lines; if the stream ends first, fewer games than count are returned
        // without error.
        while(games.size() < count && (line = in.readLine()) != null) {
            // Fields are split on the \036 control character. StringTokenizer merges adjacent
            // separators, so an empty field shifts every later one; all thirteen must be
            // non-empty.
            StringTokenizer tok = new StringTokenizer(line, "\036");
            try {
                // Category.fromID yields null for an unknown category id. A missing field throws
                // NoSuchElementException, and a bad URL throws MalformedURLException, which leaves
                // as an IOException.
                games.add(new GameInfo(
                        Integer.parseInt(tok.nextToken()), // ID
                        Category.fromID(Integer.parseInt(tok.nextToken())), // Category
                        tok.nextToken(), // Name
                        new URL(tok.nextToken()), // Game file
                        tok.nextToken(), // Author
                        tok.nextToken(), // Description
                        Float.parseFloat(tok.nextToken()), // Average rating
                        Float.parseFloat(tok.nextToken()), // Rating standard deviation
                        Float.parseFloat(tok.nextToken()), // Minimum rating
                        tok.nextToken(), // Update date
                        new URL(tok.nextToken()), // Search (screen shot)
                        new URL(tok.nextToken()), // Menu (screen shot)
                        new URL(tok.nextToken()) // Gameplay (screen shot)
                ));
            }
            catch(NumberFormatException e) {
                e.printStackTrace();
                // Only number parse failures are rewrapped here, so the caller sees a checked
                // IOException.
                throw new IOException("Server error");
            }
        }

        out.close();
        in.close();
        socket.close();
        return (GameInfo[]) games.toArray(new GameInfo[games.size()]);
    }

    /**
     * Gets a list of all the comments for a game in the database.
     * <code>null</code> is returned if there are no comments.  Otherwise
     * an array of <code>Comment</code> objects is returned.
     *
     * @param game The game to retrieve the comments for.
     */
    public static final Comment[] getComments(GameInfo game) throws IOException {
        // game must be non-null; only its ID is sent.
        return getComments(game.getID());
    }

    /**
     * Gets a list of all the comments for a game in the database.
     * <code>null</code> is returned if there are no comments.  Otherwise
     * an array of <code>Comment</code> objects is returned.
     *
     * @param gameid The ID of the game to retrieve the comments for.
     */
    public static final Comment[] getComments(int gameid) throws IOException {
    	// First, make sure that the server is up
    	Server.refresh();
        // Each call costs an extra status round trip first. An offline server also returns null,
        // which callers cannot tell apart from a game with no comments.
        if(!Server.isOnline())
        	return null;
        
    	// Second, make the connection
        Socket socket = new Socket(HOST, PORT);
        PrintStream out = new PrintStream(socket.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        
        // Third, post the HTTP GET method
        out.print("GET " + PATH + "/list_comments.php?g=" + gameid + " HTTP/1.0\r\n");
        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
        out.print("User-Agent: SlickPlayground\r\n");
        out.print("Connection: close\r\n\r\n");
        
        // Fourth, eat all of the HTTP response up to the start of the data
        String line = "";
        while(!line.equals("DATA"))
            if((line = in.readLine()) == null) throw new IOException("Server error");

        // Fifth, figure out how many comments that we have
        line = in.readLine();
        int count = Integer.parseInt(line);
        if(count == 0) { socket.close(); return null; }
        
        // Sixth, actually read in all the server data
        // Note: parse errors and nulls mean something went wrong server
        // side, so throw an exception. (Better exceptions should be implemented).
        if(count < 0) throw new IOException("Server error");
        ArrayList comments = new ArrayList();
        line = "";
        while(comments.size() < count && (line = in.readLine()) != null) {
            // Same \036 field splitting as getGames; each line carries an ID, name, comment, date
            // and one further field, in that order.
            StringTokenizer tok = new StringTokenizer(line, "\036");
            try {
                comments.add(new Comment(
                        Integer.parseInt(tok.nextToken()), // ID
                        gameid, // Game
                        tok.nextToken(), // Name
                        tok.nextToken(), // Comment
                        tok.nextToken(), // Date
                        tok.nextToken()
                ));
            }
            catch(NumberFormatException e) {
                throw new IOException("Server error");
            }
        }
        
        // Done
        socket.close();
        return (Comment[]) comments.toArray(new Comment[comments.size()]);
    }
    
    /**
     * Post a comment for a game to the server, and return a boolean 
     * value indicating success or failure.  NOTE: this method cannot
     * tell the difference between a comment that failed because the
     * comment system was shutdown or because some other type of error.
     * In any case, this method will return <code>false</code> if the 
     * comment failed to post for any reason.
     * 
     * @param game The game to post the comment to
     * @param name The name of the person posting the comment
     * @param email The email address of the person posting the comment
     * @param comment The actual comment that is to be posted
     */
    public static boolean postComment(GameInfo game, String name, String email, String comment) throws IOException {
    	return postComment(game.getID(), name, email, comment);
    }
    
    /**
     * Post a comment for a game to the server, and return a boolean 
     * value indicating success or failure.  NOTE: this method cannot
     * tell the difference between a comment that failed because the
     * comment system was shutdown or because some other type of error.
     * In any case, this method will return <code>false</code> if the 
     * comment failed to post for any reason.
     * 
     * @param gameid The ID of the game to post the comment to
     * @param name The name of the person posting the comment
     * @param email The email address of the person posting the comment
     * @param comment The actual comment that is to be posted
     */
    public static boolean postComment(int gameid, String name, String email, String comment) throws IOException {
    	// Make sure the comments system is currently online
    	Server.refresh();
    	// Returns false without opening a connection when the status check fails or comments are
    	// switched off.
    	if(!Server.isOnline() || !Server.commentsAvailable())
    		return false;
    	
    	// Encode the data for the online transaction
    	name = URLEncoder.encode(name, "UTF-8");
        email = URLEncoder.encode(email, "UTF-8");
        comment = URLEncoder.encode(comment, "UTF-8");
    	
        // Fetch (post) data to the server
        Socket socket = new Socket(HOST, PORT);
        PrintStream out = new PrintStream(socket.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // The name goes in a, the email in c and the text in m.
        out.print("GET " + PATH + "/post_comment.php?g=" + gameid + "&a=" + name + "&c=" + email + "&m=" + comment + " HTTP/1.0\r\n");
        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
        out.print("User-Agent: SlickPlayground\r\n");
        out.print("Connection: close\r\n\r\n");
        
        // Eat all of the HTTP header
        String line = "";
        while(!line.equals("DATA"))
            if((line = in.readLine()) == null) throw new IOException("Server error");

        // How did it do?
        line = in.readLine();
        socket.close();
        // Any non-zero result counts as success.
        return Integer.parseInt(line) != 0;
    }
    
    /**
     * Post a rating for a game to the server, and return a boolean 
     * value indicating success or failure.  If ratings are not enabled
     * on the server, or a general error occured, <code>false</code> value 
     * return indicating failure.
     * 
     * @param game The game to post the rating to
     * @param rating The rating to post to the server (betwen <code>RATING_MIN</code> 
     *      or <code>RATING_MAX</code>).
     */
    public static boolean postRating(GameInfo game, int rating) throws IOException {
    	return postRating(game.getID(), rating);
    }
    
    /**
     * Post a rating for a game to the server, and return a boolean 
     * value indicating success or failure.  If ratings are not enabled
     * on the server, or a general error occured, <code>false</code> value 
     * return indicating failure.
     * 
     * @param gameid The numerical ID of the game to rate (post a rating for)
     * @param rating The rating to post to the server (betwen <code>RATING_MIN</code> 
     *      or <code>RATING_MAX</code>).
     */
    public static boolean postRating(int gameid, int rating) throws IOException {
    	// Make sure the ratings system is currently online
    	Server.refresh();
    	if(!Server.isOnline() || !Server.ratingsAvailable())
    		return false;
    	
        // Fetch (post) data to the server
        Socket socket = new Socket(HOST, PORT);
        PrintStream out = new PrintStream(socket.getOutputStream());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // The rating is sent as given; keeping it within RATING_MIN..RATING_MAX is left to the
        // caller and the server.
        out.print("GET " + PATH + "/post_rating.php?g=" + gameid + "&r=" + rating + " HTTP/1.0\r\n");
        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
        out.print("User-Agent: SlickPlayground\r\n");
        out.print("Connection: close\r\n\r\n");
        
        // Eat all of the HTTP header
        String line = "";
        while(!line.equals("DATA"))
            if((line = in.readLine()) == null) throw new IOException("Server error");

        // How did it do?
        line = in.readLine();
        socket.close();
        return Integer.parseInt(line) != 0;
    }
    
    /**
     * Retrieves the list of categories from the server.
     * <code>null</code> is returned if the server is off-line, there
     * are no categories, or an error occurs while reading them.
     */
    public static Category[] getCategories() {
    	// Make sure the server is up
    	Server.refresh();
    	if(!Server.isOnline())
    		return null;
    	
		// Every IOException in the exchange, and a malformed answer, becomes null, so this can run
		// from the static initialiser of Category, which must not fail.
		try {
	    	// Make the connection
			Socket socket = new Socket(HOST, PORT);
			PrintStream out = new PrintStream(socket.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        
	        // Post the HTTP request
	        out.print("GET " + PATH + "/list_categories.php HTTP/1.0\r\n");
	        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
	        out.print("User-Agent: SlickPlayground\r\n");
	        out.print("Connection: close\r\n\r\n");
	        
	        // Eat all of the HTTP header
	        String line = "";
	        while(!line.equals("DATA"))
	            if((line = in.readLine()) == null) throw new IOException("Server error");
	
	        // Get the number of categories
	        line = in.readLine();
	        int count = Integer.parseInt(line);
	        // No categories gives null, the same as an offline server.
	        if(count == 0) { socket.close(); return null; }
	
	        // Store all of the categories; each line is the name followed by a space and the ID

	        if(count < 0) return null;
	        ArrayList cats = new ArrayList();
	        line = "";
	        while(cats.size() < count && (line = in.readLine()) != null) {
	            // Each line is a name, a space and an id, split at the last space so names may
	            // contain spaces: "Puzzle Games 3" gives name "Puzzle Games" and id 3.
	            int catid = Integer.parseInt(line.substring(line.lastIndexOf(" ") + 1, line.length()));
	            String catname = line.substring(0, line.lastIndexOf(" "));
	            cats.add(new Category(catid, catname));
	        }
	        
	        socket.close();
	        return (Category[]) cats.toArray(new Category[cats.size()]);
		}
		catch(IOException | RuntimeException e) { return null; }
    }
}
