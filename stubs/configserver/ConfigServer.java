// Stand-in for the maker's config server: answers GET /config with the JSON file it was given.
package configserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class ConfigServer extends NanoHTTPD {
    private final File answer;

    /**
     * Starts at once on the port, 0 for a free one; the app finds it through the system property
     * "cast.config.url", which {@link #url()} gives.
     */
    public ConfigServer(int port, File answer) throws IOException {
        super("127.0.0.1", port);
        this.answer = answer;
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!"/config".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/json", new String(Files.readAllBytes(answer.toPath()), "UTF-8"));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Config server at " + server.url());
        Thread.currentThread().join();
    }
}
