/*
 * Stand-in for the app's backend (its server can't be had here): a small HTTP server on this
 * machine that answers the app's API from an H2 database loaded from stubs/backend/seed.sql and
 * serves the posts' images from stubs/backend/images. Not part of the app: the tests and the
 * start class run it in their own process.
 */
package com.peltetia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    static final String DIR = "stubs/backend/";
    static final String POSTS = "SELECT ID, post_title, post_content, share_count FROM wp_posts WHERE language = ?";
    /** The category condition from the app ("AND wp_terms.name = ...") is appended to this, as given. */
    static final String OF_CATEGORY = " AND EXISTS (SELECT 1 FROM wp_term_relationships JOIN wp_terms"
            + " ON wp_terms.term_id = wp_term_relationships.term_id WHERE wp_term_relationships.object_id = wp_posts.ID ";
    static final Map<String, String> ORDERS = Map.of("new", "post_date DESC, ID DESC",
            "popular", "share_count DESC, ID DESC", "random", "RAND()");

    private static HttpServer server;
    private static Connection db;

    /**
     * Serves the API at root ("http://localhost:PORT"). Does nothing when this class already serves,
     * or when another class loader of this process (another Robolectric sandbox) holds the port.
     */
    public static synchronized void start(String root) throws Exception {
        if (server != null) {
            return;
        }
        int port = URI.create(root).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            return;
        }
        JdbcDataSource source = new JdbcDataSource();
        source.setURL("jdbc:h2:mem:backend" + port);
        db = source.getConnection();
        String seed = new String(Files.readAllBytes(Paths.get(DIR + "seed.sql")), StandardCharsets.UTF_8);
        try (Statement st = db.createStatement()) {
            for (String sql : seed.replace("@ROOT@", root).split(";\n")) {
                st.execute(sql);
            }
        }
        server.createContext("/api/v4/getposts.php", json(new Api() {
            public JSONArray answer(Map<String, String> q) throws Exception {
                String order = ORDERS.get(q.get("type"));
                if (order == null) {
                    throw new IllegalArgumentException("unknown type " + q.get("type"));
                }
                PreparedStatement st = db.prepareStatement(POSTS + OF_CATEGORY + q.getOrDefault("category", "")
                        + ") ORDER BY " + order + " LIMIT ? OFFSET ?");
                st.setString(1, q.get("language"));
                st.setInt(2, Integer.parseInt(q.get("end")));
                st.setInt(3, Integer.parseInt(q.get("start")));
                return rows(st, "ID", "post_title", "post_content", "share_count");
            }
        }));
        server.createContext("/api/v4/searchposts.php", json(new Api() {
            public JSONArray answer(Map<String, String> q) throws Exception {
                PreparedStatement st = db.prepareStatement(POSTS
                        + " AND (LOWER(post_title) LIKE ? OR LOWER(post_content) LIKE ?) ORDER BY post_date DESC, ID DESC");
                String like = "%" + q.get("query").toLowerCase() + "%";
                st.setString(1, q.get("language"));
                st.setString(2, like);
                st.setString(3, like);
                return rows(st, "ID", "post_title", "post_content", "share_count");
            }
        }));
        server.createContext("/api/v3/updateshare.php", json(new Api() {
            public JSONArray answer(Map<String, String> q) throws Exception {
                PreparedStatement up = db.prepareStatement("UPDATE wp_posts SET share_count = share_count + 1 WHERE ID = ?");
                up.setString(1, q.get("id"));
                up.executeUpdate();
                up.close();
                PreparedStatement st = db.prepareStatement("SELECT ID, share_count FROM wp_posts WHERE ID = ?");
                st.setString(1, q.get("id"));
                return rows(st, "ID", "share_count");
            }
        }));
        server.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String name = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
                java.nio.file.Path file = Paths.get(DIR + "images", name);
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.stop(0);
            db.close();
            server = null;
        }
    }

    interface Api {
        JSONArray answer(Map<String, String> query) throws Exception;
    }

    static HttpHandler json(final Api api) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = new HashMap<String, String>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    q.put(eq < 0 ? pair : pair.substring(0, eq),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
                try {
                    send(ex, 200, "application/json; charset=utf-8", api.answer(q).toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    static JSONArray rows(PreparedStatement st, String... columns) throws Exception {
        JSONArray array = new JSONArray();
        try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], rs.getString(i + 1));
                }
                array.put(row);
            }
        }
        st.close();
        return array;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
