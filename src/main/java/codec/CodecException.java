/*
 * A checked exception that carries a message and the underlying cause.
 */
package codec;

/** Thrown when data cannot be encoded. */
public class CodecException extends Exception {
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
