/*
 * Stand-in for the outside HTML codec that HTMLESCAPE$ and HTMLUNESCAPE$ call (codec.UrlCodec),
 * which no package registry serves. It hands the work on to Apache Commons Text.
 */
package codec;

import org.apache.commons.text.StringEscapeUtils;

public final class UrlCodec {

    public static String encode(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    public static String decode(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
