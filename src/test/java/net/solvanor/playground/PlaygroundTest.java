/*
 * Runs the library end to end against PlaygroundServer from stubs, which serves DATA on a free
 * loopback port. The library finds that host and port through system properties. All tests share
 * this one server and its in-memory state. Tests that switch flags through its public status field
 * restore "1 1 1" in finally. The shutdown test ends by starting a fresh server from DATA, which
 * drops anything posted before it.
 */
package net.solvanor.playground;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.PlaygroundServer;

/**
 * Runs the library against the stand-in server of stubs/, started on a loopback port before
 * Server and Category load (both call the server when they initialise).
 */
class PlaygroundTest {
    /**
     * This is a relative path, resolved against the working directory, so the tests must run from
     * the folder that holds stubs.
     */
    static final Path DATA = Path.of("stubs/playground.txt");
    static PlaygroundServer server;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and port() reads back the one it chose.
        server = new PlaygroundServer(DATA, 0);
        System.setProperty("playground.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("playground.port", "" + server.port());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void statusFlags() {
        // The flags are read in the order comments, ratings, games, so this switches only ratings
        // off.
        server.status = "1 0 1";
        try {
            Server.refresh();
            assertTrue(Server.isOnline());
            assertTrue(Server.commentsAvailable());
            assertFalse(Server.ratingsAvailable());
            assertTrue(Server.gamesAvailable());
            // This status line has only two flags, and the test expects a short status line to
            // count as offline, with every flag false.
            server.status = "1 1";
            Server.refresh();
            assertFalse(Server.isOnline() || Server.commentsAvailable() || Server.ratingsAvailable() || Server.gamesAvailable());
        } finally {
            server.status = "1 1 1";
        }
    }

    @Test
    void categories() {
        Category[] categories = Database.getCategories();
        assertEquals(3, categories.length);
        assertEquals("Puzzle Games", categories[0].getName());
        assertEquals(1, categories[0].getID());
        assertEquals(2, Category.get("Arcade").getID());
    }

    @Test
    void gamesOfOneCategoryAndOfAll() throws IOException {
        Category arcade = Category.get("Arcade");
        GameInfo[] games = Database.getGames(arcade, Database.SORT_ALPHA, Database.SORT_ASCENDING);
        assertEquals(2, games.length);
        assertEquals("Brick Breaker", games[0].getName());
        assertEquals("Rocket Run", games[1].getName());
        // Arcade is second in the list but has id 2
        assertSame(arcade, games[0].getCategory());
        assertEquals("http://playground-server.example/games/rocketrun.jnlp", games[1].getFile().toString());

        // This sorts all four games newest first, so Rocket Run has the latest update and Tile
        // Swap the oldest.
        games = Database.getGames(Category.ALL, Database.SORT_DATE, Database.SORT_DESCENDING);
        assertEquals(4, games.length);
        assertEquals("Rocket Run", games[0].getName());
        assertEquals("Tile Swap", games[3].getName());
        assertSame(Category.get("Puzzle Games"), games[3].getCategory());
    }

    @Test
    void postedCommentIsRead() throws IOException {
        // The ampersand, comma and slash check that the text comes back unchanged after travelling
        // in the request query.
        assertTrue(Database.postComment(3, "Dana Lee", "dana@example.org", "Fast & fun, 10/10"));
        Comment[] comments = Database.getComments(3);
        Comment comment = comments[comments.length - 1];
        assertEquals(3, comment.getGameID());
        assertEquals("Dana Lee", comment.getName());
        assertEquals("Fast & fun, 10/10", comment.getComment());
        assertEquals("dana@example.org", comment.getEmail());
    }

    @Test
    void postedRatingChangesAverage() throws IOException {
        GameInfo game = Database.getGames(Category.get("Puzzle Games"), Database.SORT_RATING, Database.SORT_ASCENDING)[0];
        assertEquals("Tile Swap", game.getName());
        assertEquals(2.5f, game.getAverageRating());
        // The average falls from 2.5 to 2.0 after a rating of 1, which means two earlier ratings
        // summing to 5: (5 + 1) / 3 = 2.0. The new minimum is the posted 1.
        assertTrue(Database.postRating(game, 1));
        game = Database.getGames(Category.get("Puzzle Games"), Database.SORT_RATING, Database.SORT_ASCENDING)[0];
        assertEquals(2.0f, game.getAverageRating());
        assertEquals(1.0f, game.getMinimumRating());
    }

    @Test
    void postingRefusedWhenSwitchedOffOrOutOfRange() throws IOException {
        try {
            // With comments switched off, the post is refused with false, not with an exception.
            server.status = "0 1 1";
            assertFalse(Database.postComment(1, "Dana Lee", "dana@example.org", "Hidden"));
            server.status = "1 0 1";
            assertFalse(Database.postRating(1, Database.RATING_MAX));
        } finally {
            server.status = "1 1 1";
        }
        // Both posts above were refused, so game 1 still has no comments, and a count of zero
        // gives null.
        assertNull(Database.getComments(1));
        // Ratings are switched back on here, so these calls fail only because each value is one
        // past an end of the range.
        assertFalse(Database.postRating(1, Database.RATING_MAX + 1));
        assertFalse(Database.postRating(1, Database.RATING_MIN - 1));
    }

    @Test
    void countOfZeroGivesNull() throws IOException {
        // An empty list gives null, not an empty array.
        assertNull(Database.getGames(Category.get("Strategy"), Database.SORT_DATE, Database.SORT_ASCENDING));
        assertNull(Database.getComments(2));
    }

    @Test
    void serverStoppedOrAnsweringErrorPages() throws IOException {
        // Category loads its list once, when first used, so it must load from the stand-in
        Category all = Category.ALL;
        int port = server.port();
        // Nothing listens on the port now, so refresh must report offline, and the calls below
        // fail softly with null and false.
        server.stop();
        HttpServer errors = null;
        try {
            Server.refresh();
            assertFalse(Server.isOnline());
            assertFalse(Server.commentsAvailable() || Server.ratingsAvailable() || Server.gamesAvailable());
            assertNull(Database.getComments(1));
            assertFalse(Database.postComment(1, "Dana Lee", "dana@example.org", "Lost"));

            // In its place, error pages without the DATA marker; status.php answers once status[0] is set
            String[] status = {null};
            errors = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            errors.createContext("/", exchange -> {
                // Until status[0] is set, every page, status.php included, answers 500 with an
                // HTML body.
                boolean answer = status[0] != null && exchange.getRequestURI().getPath().endsWith("/status.php");
                byte[] body = (answer ? "DATA\n" + status[0] + "\n" : "<html>Internal Server Error</html>\n").getBytes();
                exchange.sendResponseHeaders(answer ? 200 : 500, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            errors.start();
            Server.refresh();
            assertFalse(Server.isOnline());
            // Now status.php answers with all flags on, but the other pages still lack DATA:
            // getCategories gives null while the rest throw IOException.
            status[0] = "1 1 1";
            assertNull(Database.getCategories());
            assertThrows(IOException.class, () -> Database.getGames(all, Database.SORT_DATE, Database.SORT_ASCENDING));
            assertThrows(IOException.class, () -> Database.getComments(1));
            assertThrows(IOException.class, () -> Database.postComment(1, "Dana Lee", "dana@example.org", "Lost"));
            assertThrows(IOException.class, () -> Database.postRating(1, Database.RATING_MAX));
        } finally {
            if (errors != null)
                errors.stop(0);
            // The old port is reused because the playground.port property still names it.
            server = new PlaygroundServer(DATA, port);
        }
    }
}
