/*
 * A stand-in of the online games server, for running the library and its tests on this machine.
 * It answers the requests that Server and Database send, from a data file and from what is posted
 * while it runs (posted comments and ratings live in memory only). Run it from source:
 *
 *     java stubs/PlaygroundServer.java stubs/playground.txt 8080
 *
 * The data file is plain text, one record a line, the fields separated by tabs:
 *
 *     status    COMMENTS  RATINGS  GAMES          the three flags, 1 on and 0 off
 *     category  ID  NAME
 *     game      ID  CATEGORY-ID  NAME  FILE-URL  AUTHOR  DESCRIPTION  UPDATED  SEARCH-SHOT-URL
 *               MENU-SHOT-URL  GAMEPLAY-SHOT-URL  RATINGS (whole numbers separated by spaces)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaygroundServer implements HttpHandler {
    static final String PATH = "/slick/playground/";
    static final String SEPARATOR = "\036";

    /** The status line, the three flags as digits: "comments ratings games". */
    public String status;
    final List<String> categories = new ArrayList<>();
    final Map<Integer, Game> games = new HashMap<>();
    int lastCommentID;
    final HttpServer http;

    static class Game {
        int id;
        int category;
        /** The line of the data file */
        String[] fields;
        List<Integer> ratings = new ArrayList<>();
        List<String> comments = new ArrayList<>();

        float average() {
            return (float) ratings.stream().mapToInt(Integer::intValue).average().orElse(0);
        }

        float deviation() {
            float average = average();
            return (float) Math.sqrt(ratings.stream().mapToDouble(r -> (r - average) * (r - average)).average().orElse(0));
        }

        float minimum() {
            return ratings.stream().mapToInt(Integer::intValue).min().orElse(0);
        }

        String line() {
            return String.join(SEPARATOR, fields[1], fields[2], fields[3], fields[4], fields[5], fields[6],
                    "" + average(), "" + deviation(), "" + minimum(), fields[7], fields[8], fields[9], fields[10]);
        }
    }

    public static void main(String[] args) throws IOException {
        PlaygroundServer server = new PlaygroundServer(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Playground stand-in server listening on " + server.http.getAddress());
    }

    /** Loads the data file and serves it on the loopback address; port 0 takes a free port. */
    public PlaygroundServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] field = line.split("\t", -1);
            if (field[0].equals("status"))
                status = field[1] + " " + field[2] + " " + field[3];
            else if (field[0].equals("category"))
                categories.add(field[2] + " " + field[1]);
            else if (field[0].equals("game")) {
                Game game = new Game();
                game.id = Integer.parseInt(field[1]);
                game.category = Integer.parseInt(field[2]);
                game.fields = field;
                for (String rating : field[11].split(" "))
                    if (!rating.isEmpty())
                        game.ratings.add(Integer.valueOf(rating));
                games.put(game.id, game);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }

        Game game = games.get(Integer.valueOf(query.getOrDefault("g", "0")));
        List<String> lines = new ArrayList<>();
        String page = exchange.getRequestURI().getPath().substring(PATH.length());
        if (page.equals("status.php"))
            lines.add(status);
        else if (page.equals("list_categories.php"))
            lines.addAll(categories);
        else if (page.equals("list_games.php"))
            lines.addAll(listGames(Integer.parseInt(query.get("c")), Integer.parseInt(query.get("s")), Integer.parseInt(query.get("d"))));
        else if (page.equals("list_comments.php"))
            lines.addAll(game == null ? List.of() : game.comments);
        else if (page.equals("post_comment.php"))
            lines.add(postComment(game, query.get("a"), query.get("c"), query.get("m")) ? "1" : "0");
        else if (page.equals("post_rating.php"))
            lines.add(postRating(game, Integer.parseInt(query.get("r"))) ? "1" : "0");
        else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        // Lists start with their count; status and posting answers are a single line.
        if (page.startsWith("list_"))
            lines.add(0, "" + lines.size());
        lines.add(0, "DATA");

        byte[] body = (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The games of a category (0 for all), sorted by date (0), name (1) or rating (2), ascending (0) or descending (1). */
    List<String> listGames(int category, int sort, int direction) {
        Comparator<Game> order = sort == 0 ? Comparator.comparing(game -> game.fields[7])
                : sort == 1 ? Comparator.comparing(game -> game.fields[3])
                : Comparator.comparingDouble(Game::average);
        if (direction == 1)
            order = order.reversed();
        List<String> lines = new ArrayList<>();
        games.values().stream().filter(game -> category == 0 || game.category == category)
                .sorted(order.thenComparingInt(game -> game.id)).forEach(game -> lines.add(game.line()));
        return lines;
    }

    boolean postComment(Game game, String name, String email, String text) {
        if (game == null || name.isEmpty() || text.isEmpty())
            return false;
        game.comments.add(String.join(SEPARATOR, "" + ++lastCommentID, name, text, LocalDate.now().toString(), email));
        return true;
    }

    boolean postRating(Game game, int rating) {
        // The range of Database.RATING_MIN to Database.RATING_MAX
        if (game == null || rating < 1 || rating > 5)
            return false;
        game.ratings.add(rating);
        return true;
    }
}
