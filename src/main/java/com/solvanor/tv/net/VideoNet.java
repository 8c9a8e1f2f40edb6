/*
 * Fetches the server's three JSON endpoints over plain HttpURLConnection and maps each reply onto
 * a body class with one shared Gson. All three public methods go through get, which builds the URL
 * by appending a relative path to Constant.HOST, so HOST must end in a slash. The shown callers
 * run these on ThreadUtil and pass the result to a Handler on the main thread.
 */
package com.solvanor.tv.net;

import com.google.gson.Gson;
import com.solvanor.tv.global.Constant;
import com.solvanor.tv.net.body.HomeVideosBody;
import com.solvanor.tv.net.body.SearchVideoBody;
import com.solvanor.tv.net.body.TVTypesBody;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking requests to Constant.HOST; call them off the main thread. Each returns null when the
 * request fails (no server, an error status or a reply that is not the expected JSON).
 */
public class VideoNet {
    /**
     * Gson instances are thread-safe, so one instance serves concurrent background requests.
     */
    private static final Gson GSON = new Gson();

    public static TVTypesBody getTVTypes() {
        return get("types", TVTypesBody.class);
    }

    public static HomeVideosBody getHomeVideoList() {
        return get("videos/home", HomeVideosBody.class);
    }

    public static SearchVideoBody searchVideo(String query) {
        try {
            // The query is URL-encoded so that spaces and non-ASCII text survive in the query
            // string; encode throws only for an unsupported charset.
            return get("videos/search?q=" + URLEncoder.encode(query, "UTF-8"), SearchVideoBody.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> T get(String path, Class<T> type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constant.HOST + path).openConnection();
            // These timeouts bound how long a background thread can block: 5 s to connect and 10 s
            // of silence while reading.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null, the same as a network failure, so callers
            // cannot tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                // Gson leaves missing fields at their defaults, so a reply without status gives 0,
                // which the callers' status == 1 checks reject.
                return GSON.fromJson(reader, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return on a bad status.
                connection.disconnect();
            }
        }
    }
}
