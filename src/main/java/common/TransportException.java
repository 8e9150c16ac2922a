package common;

/** A transport could not be attached. */
public class TransportException extends Exception {
}
