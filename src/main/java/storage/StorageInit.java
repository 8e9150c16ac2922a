/*
 * An HTTP server built on NanoHTTPD that answers each request with the file at the request path,
 * or with a 404. The constructor stops any server an earlier instance left running, binds port
 * 8192, then records its own stop action so the next instance can do the same.
 */
package storage;

import fi.iki.elonen.NanoHTTPD;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The media server: on port 8192 it serves the file that the request path names, which is how a
 * TV fetches the media it is told to play. It starts in its constructor; a server that an earlier
 * instance of this process holds is stopped first, so the port is free again.
 */
public final class StorageInit extends NanoHTTPD {

    /**
     * Names the stop of the running server among the system properties, which every class loader
     * of this process sees (Robolectric loads this class once per sandbox).
     */
    static final String RUNNING = "storage.server";

    public StorageInit() throws IOException {
        super(8192);
        // The stop action of the previous server is stored in the system properties; closing it
        // frees port 8192 before this instance binds.
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Closeable) {
            ((Closeable) running).close();
        }
        start();
        // Stored only after start succeeds, so the recorded stop action always belongs to a
        // running server.
        System.getProperties().put(RUNNING, (Closeable) this::stop);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI path is read as a file path; for example, /sdcard/a.mp4 names that file.
        File file = new File(session.getUri());
        // Directories and missing files both get a 404.
        if (!file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            // Streams the file with its length as a fixed-length body, and with the MIME type
            // NanoHTTPD guesses from the file name's extension.
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            // A failure to open the file gives a 500 with the exception text.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
