package com.mail.mime.types;

import java.util.NoSuchElementException;

/**
 * Splits one "type=... exts=..." line of a mime.types source into tokens for MimeTypeMap: words
 * separated by white space, "=" as a token of its own, and "quoted text" as one token without its
 * quotes.
 */
final class TokenReader
{
    private final String line;
    private int pos = 0;

    TokenReader(String line)
    {
        this.line = line;
    }

    boolean hasNext()
    {
        while (pos < line.length() && Character.isWhitespace(line.charAt(pos)))
        {
            pos++;
        }
        return pos < line.length();
    }

    String next()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        int start = pos;
        char c = line.charAt(pos);
        if (c == '=')
        {
            pos++;
            return "=";
        }
        if (c == '"')
        {
            // An unclosed quote runs to the end of the line.
            int end = line.indexOf('"', start + 1);
            if (end < 0)
            {
                end = line.length();
            }
            pos = Math.min(end + 1, line.length());
            return line.substring(start + 1, end);
        }
        while (pos < line.length() && !Character.isWhitespace(line.charAt(pos)) && line.charAt(pos) != '=')
        {
            pos++;
        }
        return line.substring(start, pos);
    }
}
