package core;

/** A part of the platform that others look up by its type. */
public interface Feature {
}
