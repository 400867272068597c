package net.solvanor.playground;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

/**
 * This class maintains a small cache of server status, and provides
 * methods for determining the current status of the server.
 */
public final class Server {
	// Settings for communicating with the server
	protected static final String HOST = System.getProperty("playground.host", "playground-server.example");
	protected static final String PATH = "/slick/playground";
	protected static final int PORT = Integer.getInteger("playground.port", 80);
	
    // Current status of the server
    protected static boolean comments;
    protected static boolean ratings;
    protected static boolean games;
    protected static boolean online;
    
    // No instance creation
	private Server() {}
	
	// Initialize the server information
	static {
		// Runs once when the class is first used, so that first use blocks on a network request;
		// later calls read cached flags until refresh is called again.
		refresh();
	}

	/**
	 * Refresh the server status information.  Note: an error
	 * while fetching will render the server status off-line.
	 */
	public static void refresh() {
		try {
	        // Make a connection to the server
	        Socket socket = new Socket(HOST, PORT);
	        PrintStream out = new PrintStream(socket.getOutputStream());
	        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	
	        // Post the HTTP GET method
	        out.print("GET " + PATH + "/status.php HTTP/1.1\r\n");
	        out.print("Host: " + HOST + "\r\nFrom: playground@playground-server.example\r\n");
	        out.print("User-Agent: SlickPlayground\r\n");
	        out.print("Connection: close\r\n\r\n");
	
	        // Eat all of the HTTP response header
	        String line = "";
	        while(!line.equals("DATA"))
	            if((line = in.readLine()) == null) throw new IOException("Server error");
	
	        // How did it do?
	        line = in.readLine();
	        socket.close();
	        // The status line holds three digits at positions 0, 2 and 4 for comments, ratings and
	        // games; the characters between are not read. "1 0 1" gives comments on, ratings off,
	        // games on.
	        comments = Integer.parseInt("" + line.charAt(0)) != 0;
	        ratings = Integer.parseInt("" + line.charAt(2)) != 0;
	        games = Integer.parseInt("" + line.charAt(4)) != 0;
	        // Set last, so online becomes true only after all three flags parsed.
	        online = true;
		}
		catch(IOException | RuntimeException e) {
			e.printStackTrace();
			
			// A failed connection or read, or a missing or malformed status line, clears every
			// flag, so no feature reports available while the server is unreachable.
			comments = false;
			ratings = false;
			games = false;
			online = false;
		}
	}
	
	/**
	 * Returns <code>true</code> if comments are currently being processed,
	 * false otherwise.  A status server that is down, or an error
	 * while processing the server status, will also result in a false
	 * return.  <code>false</code> is only returned
	 * if the server responds that comments are not available, or if
	 * a server error occurs.
	 * 
	 * @return <code>boolean</code> true if comments are currently available,
	 * 		<code>false</code> otherwise.
	 */
	public static boolean commentsAvailable() { return comments; }
	
	/**
	 * Returns <code>true</code> if ratings are currently being processed,
	 * false otherwise.  A status server that is down, or an error
	 * while processing the server status, will also result in a false
	 * return.  <code>false</code> is only returned
	 * if the server responds that ratings are not available, or if
	 * a server error occurs.
	 * 
	 * @return <code>boolean</code> true if ratings are currently available,
	 * 		<code>false</code> otherwise.
	 */
	public static boolean ratingsAvailable() { return ratings; }
	
	/**
	 * Returns <code>true</code> if the game server is fully available,
	 * <code>false</code> otherwise. <code>false</code> is
	 * only returned if the server responds that the list of games is
	 * not available, or if a server error occurs.
	 * 
	 * @return <code>boolean</code> true if games are currently available,
	 * 		<code>false</code> otherwise.
	 */
	public static boolean gamesAvailable() { return games; }
	
	/**
	 * Returns <code>true</code> if the server status was fetched
	 * successfully on the last refresh, <code>false</code> otherwise.
	 * A status server that is down, or an error while fetching the server
	 * status, will result in a false return.
	 * 
	 * @return <code>boolean</code> true if the games server could be
	 * 		reached, <code>false</code> otherwise.
	 */
	public static boolean isOnline() { return online; }
}
