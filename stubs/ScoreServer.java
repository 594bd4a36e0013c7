/* Plain stand-in for the game's online server: a small HTTP server on the port given as its argument.
   POST /name registers a name that nobody holds; POST /score stores "name;score" for a registered name.
   Each answer is a code and a text: 0 and the name or "stored" when done, 1 and the reason when refused.
   Names and scores stay in memory; what is stored is printed. */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
    private final Hashtable scores = new Hashtable();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("ScoreServer on port " + args[0]);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").trim();
        String answer;
        if (exchange.getRequestURI().getPath().equals("/name")) {
            if (body.length() == 0 || scores.containsKey(body)) {
                answer = "1 the name " + body + " is taken";
            } else {
                scores.put(body, "");
                System.out.println("registered " + body);
                answer = "0 " + body;
            }
        } else {
            int split = body.lastIndexOf(';');
            String name = body.substring(0, Math.max(split, 0));
            if (split < 0 || !scores.containsKey(name)) {
                answer = "1 unknown name " + name;
            } else {
                scores.put(name, body.substring(split + 1));
                System.out.println("score " + name + " " + body.substring(split + 1));
                answer = "0 stored";
            }
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
