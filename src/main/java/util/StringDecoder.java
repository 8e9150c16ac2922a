/*
 * An identity function: decode returns exactly the string it is given, null included.
 */
package util;

/**
 * Where the app's texts and keys are read through decode. It hands its argument back unchanged:
 * nothing here decodes them.
 */
public final class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
