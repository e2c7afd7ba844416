/*
 * Stand-in for the listing site, which can't be reached from here. On the JDK's own HTTP server it
 * answers GET /listing/<product number> with a page built from that listing in listings.tsv beside
 * it (number, title, price, properties text, four image addresses; tab-separated), in the markup
 * that the app reads, and 404 for a number that the data lacks. It serves no images.
 * Run from the project's root: java stubs/ListingSite.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ListingSite {

    /** Serves the listings on this port of the loopback address; 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String[]> listings = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/listings.tsv"))) {
            String[] fields = line.split("\t");
            listings.put(fields[0], fields);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/listing/", exchange -> {
            String[] listing = listings.get(exchange.getRequestURI().getPath().substring("/listing/".length()));
            byte[] body = (listing == null ? "No such listing" : page(listing)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(listing == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String page(String[] listing) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>" + escape(listing[1])
                + "</title></head><body><ul class=\"carousel\">");
        for (int i = 0; i < 4; i++) {
            html.append("<li id=\"image-").append(i).append("\" data-large-image-href=\"")
                    .append(escape(listing[4 + i])).append("\"></li>");
        }
        return html.append("</ul><h1 class=\"screen-reader-only\"><span>").append(escape(listing[1]))
                .append("</span></h1><p><span class=\"vertical-align-middle\">").append(escape(listing[2]))
                .append("</span></p><ul class=\"properties\"><li>").append(escape(listing[3]))
                .append("</li></ul></body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listing pages at http://127.0.0.1:" + server.getAddress().getPort() + "/listing/");
    }
}
