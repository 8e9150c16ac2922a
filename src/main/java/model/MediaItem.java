/*
 * An immutable triple of display name, file path and MIME type, which MediaQuery fills from one
 * MediaStore row.
 */
package model;

/**
 * One local media file: its display name, file path and MIME type.
 */
public final class MediaItem {
    public final String name;
    public final String path;
    public final String type;

    public MediaItem(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }
}
