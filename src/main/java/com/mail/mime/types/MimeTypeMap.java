package com.mail.mime.types;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.sun.activation.registries.LogSupport;
import com.sun.activation.registries.MimeTypeEntry;

/**
 * Maps file extensions to MimeTypeEntry entries, read from a mime.types style source supporting both
 * "type=... exts=..." lines and plain "type ext ext" lines.
 */
public final class MimeTypeMap
{
    private String filePath;
    public Hashtable typesByExtension;

    public MimeTypeMap()
    {
        filePath = null;
        typesByExtension = new Hashtable();
    }

    public MimeTypeMap(InputStream inputstream)
        throws IOException
    {
        filePath = null;
        typesByExtension = new Hashtable();
        // The stream is decoded as ISO-8859-1, so every byte maps to one char and no input can
        // fail to decode.
        loadEntries(new BufferedReader(new InputStreamReader(inputstream, "iso-8859-1")));
    }

    public MimeTypeMap(String s)
        throws IOException
    {
        filePath = null;
        typesByExtension = new Hashtable();
        // The path is kept only after the earlier null assignment; it is set before the file is
        // opened, so it holds even if opening fails.
        filePath = s;
        File file = new File(filePath);
        FileReader filereader = new FileReader(file);
        try
        {
            loadEntries(new BufferedReader(filereader));
        }
        finally
        {
            try
            {
                // A failure while closing is ignored so it cannot replace an exception thrown by
                // loadEntries.
                filereader.close();
            }
            catch (IOException ioexception1) { }
        }
    }

    private void loadEntries(BufferedReader bufferedreader)
        throws IOException
    {
        // A line ending with a backslash is continued on the next line
        String continuation = null;
        while (true)
        {
            String s = bufferedreader.readLine();
            if (s == null)
            {
                // A file ending in a continued line still has its accumulated text parsed instead
                // of being dropped.
                if (continuation != null)
                {
                    parseLine(continuation);
                }
                return;
            }
            if (continuation != null)
            {
                s = (new StringBuilder(String.valueOf(continuation))).append(s).toString();
            }
            int i = s.length();
            if (s.length() > 0 && s.charAt(i - 1) == '\\')
            {
                // The trailing backslash is removed, and the next line is appended directly with
                // no separator.
                i--;
                continuation = s.substring(0, i);
                continue;
            }
            parseLine(s);
            continuation = null;
        }
    }

    private void parseLine(String line)
    {
        String s = line.trim();
        if (s.length() == 0 || s.charAt(0) == '#')
        {
            return;
        }
        // An '=' at position 0 does not count, so such a line is handled by the
        // whitespace-separated format.
        if (s.indexOf('=') > 0)
        {
            TokenReader obj = new TokenReader(s);
            String s1 = null;
            while (obj.hasNext())
            {
                String name = obj.next();
                String value;
                // The middle token is consumed even when it is not "=", so a malformed pair ends
                // the whole line below.
                if (obj.hasNext() && obj.next().equals("=") && obj.hasNext())
                {
                    value = obj.next();
                } else
                {
                    value = null;
                }
                if (value == null)
                {
                    if (LogSupport.isLoggable())
                    {
                        LogSupport.log((new StringBuilder("Bad .mime.types entry: ")).append(s).toString());
                    }
                    // One bad pair discards the rest of the line, but entries already added from
                    // earlier pairs stay.
                    return;
                }
                if (name.equals("type"))
                {
                    // exts uses the most recent type seen; if exts comes first, the entries are
                    // created with a null type.
                    s1 = value;
                    continue;
                }
                if (name.equals("exts"))
                {
                    StringTokenizer obj1 = new StringTokenizer(value, ",");
                    while (obj1.hasMoreTokens())
                    {
                        String s3 = obj1.nextToken();
                        MimeTypeEntry mimetype = new MimeTypeEntry(s1, s3);
                        // A repeated extension replaces the earlier mapping, so the last
                        // definition in the source wins.
                        typesByExtension.put(s3, mimetype);
                        if (LogSupport.isLoggable())
                        {
                            LogSupport.log((new StringBuilder("Added: ")).append(mimetype.toString()).toString());
                        }
                    }
                }
            }
            return;
        }
        StringTokenizer obj = new StringTokenizer(s);
        if (obj.countTokens() == 0)
        {
            return;
        }
        // The first token is the type; a line with only a type adds nothing.
        String s4 = obj.nextToken();
        while (obj.hasMoreTokens())
        {
            String s5 = obj.nextToken();
            MimeTypeEntry mimetype = new MimeTypeEntry(s4, s5);
            typesByExtension.put(s5, mimetype);
            if (LogSupport.isLoggable())
            {
                LogSupport.log((new StringBuilder("Added: ")).append(mimetype.toString()).toString());
            }
        }
    }
}
