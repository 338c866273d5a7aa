// Stand-in servers' helper: writes the small XML replies of the stand-in shops.
package com.galvovex.stubserver;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private final Deque<String> open = new ArrayDeque<>();

    /** Opens an element; attrs are name, value pairs, written in that order. */
    Xml open(String tag, Object... attrs) {
        start(tag, attrs).append('>');
        open.push(tag);
        return this;
    }

    Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    /** An element holding only text (none for null), with attributes as in open. */
    Xml leaf(String tag, Object text, Object... attrs) {
        start(tag, attrs).append('>').append(esc(text)).append("</").append(tag).append('>');
        return this;
    }

    /** An element holding only attributes. */
    Xml empty(String tag, Object... attrs) {
        start(tag, attrs).append("/>");
        return this;
    }

    private StringBuilder start(String tag, Object... attrs) {
        sb.append('<').append(tag);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
        }
        return sb;
    }

    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The document, its open elements closed. */
    @Override
    public String toString() {
        while (!open.isEmpty()) {
            close();
        }
        return sb.toString();
    }
}
