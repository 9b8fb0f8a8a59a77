// Stand-in for the Google Maps Directions web service (maps.googleapis.com/maps/api/directions/json),
// which can't be reached here. DistanceCalculator.getDrivingDistance asks the host named by the
// system property "directions.url"; point it at start()'s base URL.
package com.google.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Answers GET /maps/api/directions/json?origin=LAT,LNG&destination=LAT,LNG with one route of one
 * leg. The leg's distance is the great-circle distance between the two points times ROAD_FACTOR,
 * rounded to whole metres; its duration that distance at SPEED. A request without two parsable
 * points gets status INVALID_REQUEST and no routes.
 */
public class DirectionsServer {
    /** Roads are taken to be this much longer than the straight line. */
    public static final double ROAD_FACTOR = 1.3;
    /** Average driving speed, metres per second (40 km/h). */
    public static final double SPEED = 40 / 3.6;
    private static final double EARTH_RADIUS = 6371009;

    private HttpServer server;

    /**
     * Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:41234".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        double[] origin = null;
        double[] destination = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String name = pair.substring(0, eq);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (name.equals("origin")) {
                    origin = point(value);
                } else if (name.equals("destination")) {
                    destination = point(value);
                }
            }
        }

        String body;
        if (origin == null || destination == null) {
            body = "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
        } else {
            long metres = Math.round(greatCircle(origin, destination) * ROAD_FACTOR);
            long seconds = Math.round(metres / SPEED);
            body = String.format(Locale.US,
                    "{\"routes\":[{\"legs\":[{"
                            + "\"distance\":{\"text\":\"%.1f km\",\"value\":%d},"
                            + "\"duration\":{\"text\":\"%d mins\",\"value\":%d},"
                            + "\"start_location\":{\"lat\":%s,\"lng\":%s},"
                            + "\"end_location\":{\"lat\":%s,\"lng\":%s}}]}],"
                            + "\"status\":\"OK\"}",
                    metres / 1000.0, metres, Math.round(seconds / 60.0), seconds,
                    origin[0], origin[1], destination[0], destination[1]);
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * "LAT,LNG" as two numbers in range, else null.
     */
    private static double[] point(String value) {
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Haversine distance in metres.
     */
    private static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
