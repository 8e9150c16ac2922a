/*
 * Builds the URL from the system property and the config name, reads the whole response body as
 * UTF-8, and parses it as one JSON object. fetch blocks the calling thread, so it belongs on a
 * worker such as ConfigFetchTask. Every failure surfaces as an IOException or a JSONException.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the config server for one named config: GET {server}/{name}. The server's address is the
 * system property "cast.config.url"; without it every fetch fails.
 */
public final class ConfigFetcher {

    public interface ConfigListener {
        void onConfigReceived(boolean success, JSONObject json);
    }

    public final String name;

    public ConfigFetcher(String name) {
        this.name = name;
    }

    public JSONObject fetch() throws IOException, JSONException {
        String server = System.getProperty("cast.config.url");
        if (server == null) {
            throw new IOException("No config server set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + name).openConnection();
        // Connecting and waiting for data get ten seconds each. A silent server therefore ends the
        // fetch with an IOException instead of hanging.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws an IOException for HTTP error statuses, so only a successful
        // response reaches the parser.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // A body that is not a JSON object, such as an array or an empty body, throws a
            // JSONException.
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } finally {
            // This runs after the stream is closed, on success and failure alike.
            connection.disconnect();
        }
    }
}
