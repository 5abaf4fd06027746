/*
 * Stand-in for the operator's promotion server that the game's AkClosure asks once a day
 * (JAD setting PromotionUrl, e.g. http://127.0.0.1:8765/promotion). Not part of the game.
 * Start: java -cp <classes> standin.PromoServer [port]  (default 8765).
 * It answers GET /promotion with key=value lines (CRLF): text = the page the game shows,
 * buy/free = "buy N get M" of the day.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class PromoServer {
    public static final int PORT = 8765;
    public static final String REPLY = "buy=3\r\nfree=1\r\n"
            + "text=今日优惠活动：买3送1。今天每购买3条计费点，即免费赠送1条计费点。\r\n";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/promotion", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = REPLY.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("promotion stand-in on http://127.0.0.1:" + port + "/promotion");
    }
}
