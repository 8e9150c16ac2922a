/*
 * Holds one string constant, decoded by StringDecoder at class initialization.
 */
package config;

import util.StringDecoder;

public final class EncodedStrings {

    public static final String encodedText = StringDecoder.decode(
            "S1dXU1AZDAxAQlBXQlNTDUBPVkEMQlNKDEJTU1ANYnNqDA==");
}
