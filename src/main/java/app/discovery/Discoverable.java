/*
 * Contract for something that can be published and has an id and a label.
 */
package app.discovery;

public interface Discoverable {
    void publish();

    String getId();

    String getLabel();
}
