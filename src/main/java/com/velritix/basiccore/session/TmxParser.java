/*
 * Parses a TMX file from a path into a TmxMap by running TmxHandler on a namespace-aware SAX
 * reader. Parser setup, SAX and I/O errors are logged and give a null result. The map is taken
 * from the handler only after a full parse, so a failed parse never returns a partial map.
 */
package com.velritix.basiccore.session;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class TmxParser {

    public static TmxMap parse(String file) {
        TmxMap map = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches localName, which only a namespace-aware parser fills (Android's
            // parser is so by default, the JDK's is not).
            factory.setNamespaceAware(true);
            SAXParser sp;
            sp = factory.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // external entities resolve to nothing
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            TmxHandler xParser = new TmxHandler();
            xr.setContentHandler(xParser);
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                InputSource xml = new InputSource(in);
                xr.parse(xml);
                map = xParser.map;
            } finally {
                // Closing in finally releases the file even when parsing throws.
                in.close();
            }
        } catch (ParserConfigurationException e) {
            Log.e("SAX XML", "sax parse error", e);
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);
        }
        // The result is null when any of the three caught errors occurred; runtime exceptions from
        // the handler, such as a failed number parse, are not caught here and reach the caller.
        return map;
    }
}
