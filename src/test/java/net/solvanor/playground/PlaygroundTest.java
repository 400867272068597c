package net.solvanor.playground;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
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
    static final Path DATA = Path.of("stubs/playground.txt");
    static PlaygroundServer server;

    @BeforeAll
    static void startServer() throws IOException {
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
        server.status = "1 0 1";
        try {
            Server.refresh();
            assertTrue(Server.isOnline());
            assertTrue(Server.commentsAvailable());
            assertFalse(Server.ratingsAvailable());
            assertTrue(Server.gamesAvailable());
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

        games = Database.getGames(Category.ALL, Database.SORT_DATE, Database.SORT_DESCENDING);
        assertEquals(4, games.length);
        assertEquals("Rocket Run", games[0].getName());
        assertEquals("Tile Swap", games[3].getName());
        assertSame(Category.get("Puzzle Games"), games[3].getCategory());
    }

    @Test
    void postedCommentIsRead() throws IOException {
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
        assertTrue(Database.postRating(game, 1));
        game = Database.getGames(Category.get("Puzzle Games"), Database.SORT_RATING, Database.SORT_ASCENDING)[0];
        assertEquals(2.0f, game.getAverageRating());
        assertEquals(1.0f, game.getMinimumRating());
    }

    @Test
    void postingRefusedWhenSwitchedOffOrOutOfRange() throws IOException {
        try {
            server.status = "0 1 1";
            assertFalse(Database.postComment(1, "Dana Lee", "dana@example.org", "Hidden"));
            server.status = "1 0 1";
            assertFalse(Database.postRating(1, Database.RATING_MAX));
        } finally {
            server.status = "1 1 1";
        }
        assertNull(Database.getComments(1));
        assertFalse(Database.postRating(1, Database.RATING_MAX + 1));
        assertFalse(Database.postRating(1, Database.RATING_MIN - 1));
    }

    @Test
    void countOfZeroGivesNull() throws IOException {
        assertNull(Database.getGames(Category.get("Strategy"), Database.SORT_DATE, Database.SORT_ASCENDING));
        assertNull(Database.getComments(2));
    }

    @Test
    void serverStopped() throws IOException {
        int port = server.port();
        server.stop();
        try {
            Server.refresh();
            assertFalse(Server.isOnline());
            assertFalse(Server.commentsAvailable() || Server.ratingsAvailable() || Server.gamesAvailable());
            assertNull(Database.getComments(1));
            assertFalse(Database.postComment(1, "Dana Lee", "dana@example.org", "Lost"));
        } finally {
            server = new PlaygroundServer(DATA, port);
        }
    }
}
