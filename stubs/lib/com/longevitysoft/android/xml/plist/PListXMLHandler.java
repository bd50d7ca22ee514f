// Stand-in for android-plist-parser (not on Maven Central): builds a PList from SAX
// events. Handles array, dict, key, string, integer, true and false; any other value element is a
// parse error.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class PListXMLHandler extends DefaultHandler {

    /** An open array or dict, and for a dict the key waiting for its value. */
    private static class Frame {
        final PListObject container;
        String key;

        Frame(PListObject container) {
            this.container = container;
        }
    }

    private PList plist;
    private final Deque<Frame> open = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    /** The plist DTD is never fetched; the structure is checked here. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        plist = new PList();
        open.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        String name = name(localName, qName);
        if ("array".equals(name)) {
            open.push(new Frame(new Array()));
        } else if ("dict".equals(name)) {
            open.push(new Frame(new Dict()));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = name(localName, qName);
        switch (name) {
            case "plist":
                break;
            case "array":
            case "dict":
                add(open.pop().container);
                break;
            case "key":
                Frame frame = open.peek();
                if (frame == null || !(frame.container instanceof Dict)) {
                    throw new SAXException("<key> outside a <dict>");
                }
                frame.key = text.toString();
                break;
            case "string":
                add(new com.longevitysoft.android.xml.plist.domain.String(text.toString()));
                break;
            case "integer":
                try {
                    add(new com.longevitysoft.android.xml.plist.domain.Integer(Long.parseLong(text.toString().trim())));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad <integer>: " + text);
                }
                break;
            case "true":
                add(new com.longevitysoft.android.xml.plist.domain.Boolean(true));
                break;
            case "false":
                add(new com.longevitysoft.android.xml.plist.domain.Boolean(false));
                break;
            default:
                throw new SAXException("unsupported plist element <" + name + ">");
        }
        text.setLength(0);
    }

    /** Puts a finished value into the open array or dict, or makes it the root. */
    private void add(PListObject value) throws SAXException {
        Frame frame = open.peek();
        if (frame == null) {
            plist.setRootElement(value);
        } else if (frame.container instanceof Array) {
            ((Array) frame.container).add(value);
        } else {
            if (frame.key == null) {
                throw new SAXException("value without <key> in a <dict>");
            }
            ((Dict) frame.container).getConfigMap().put(frame.key, value);
            frame.key = null;
        }
    }

    private static String name(String localName, String qName) {
        return localName == null || localName.isEmpty() ? qName : localName;
    }
}
