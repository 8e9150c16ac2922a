/*
 * Writes the whole list as one object through Java serialization and returns the bytes. Any
 * IOException, such as one from an element that cannot actually be serialized, becomes a
 * CodecException naming the values.
 */
package util;

import codec.CodecException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Turns a list of serializable values into bytes (Java serialization). */
public final class Serializer {
    private Serializer() {
    }

    public static byte[] serialize(List<? extends Serializable> values) throws CodecException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Copying into an ArrayList gives the stream a concrete serializable list type,
            // whatever List implementation the caller passed.
            out.writeObject(new ArrayList<>(values));
        } catch (IOException e) {
            throw new CodecException("Cannot serialize " + values, e);
        }
        // The bytes are read only after the stream is closed, so its buffered data has been
        // flushed into them.
        return bytes.toByteArray();
    }
}
