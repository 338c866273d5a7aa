// Stand-in for the OPDS book stores (bookstore, bookvault and bookwarehouse .example) and the private shelf behind Basic sign-in (shucang.com).
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Opds implements LocalServer.Site {
    private static final String ATOM = "application/atom+xml";
    private static final String CATALOG = ATOM + ";profile=opds-catalog";
    /** The reader counts 24 books to a page and reads itemsPerPage as the number of entries on this page. */
    private static final int PAGE_SIZE = 24;

    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) {
        String origin = LocalServer.origin(ex);
        String page = path.replaceAll("/+$", "");
        switch (page) {
            case "/s":
            case "/s/index.php":
                return navigation(origin);
            case "/s/list.php":
                String cat = q.getOrDefault("cat", "");
                return books(origin, "/s/list.php?cat=" + enc(cat), Catalogue.books(b -> b.category.startsWith(cat)), q);
            case "/s/search.php":
                String key = q.getOrDefault("q", "");
                return books(origin, "/s/search.php?q=" + enc(key), Catalogue.books(b -> Catalogue.has(b.title + "\n" + b.creator
                        + "\n" + b.publisher + "\n" + b.text, key)), q);
            case "/s/myshelf.php":
            case "/s/myvault.php":
            case "/s/mybooks.php":
            case "/s/myshucang.php":
                Catalogue.User u = basicUser(ex.getRequestHeaders().getFirst("Authorization"));
                if (u == null) {
                    return LocalServer.Response.text(401, "text/plain", "Sign in to see your shelf.")
                            .header("WWW-Authenticate", "Basic realm=\"shelf\"");
                }
                return books(origin, page + "/", Catalogue.books(b -> u.books.contains(b.id)), q);
            default:
                return null;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The user of a "Basic base64(name:password)" header whose password matches, or null. */
    private static Catalogue.User basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        try {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            Catalogue.User u = Catalogue.USERS.get(pair[0]);
            return pair.length == 2 && u != null && u.password.equals(pair[1]) ? u : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Opens the feed with its search template, which the app reads before any entry. */
    private static Xml feed(String origin, String id, String title) {
        return new Xml().open("feed", "xmlns", "http://www.w3.org/2005/Atom").leaf("id", origin + id).leaf("title", title)
                .leaf("updated", "2020-01-01T00:00:00Z")
                .empty("link", "rel", "search", "type", ATOM, "href", origin + "/s/search.php?q={searchTerms}")
                .empty("link", "rel", "start", "type", CATALOG, "href", origin + "/s/index.php/");
    }

    private static LocalServer.Response reply(Xml xml, String kind) {
        return LocalServer.Response.text(200, CATALOG + ";kind=" + kind + ";charset=utf-8", xml.toString());
    }

    /** The catalog feed: all books, each top-level category, and the private shelf of this store. */
    private static LocalServer.Response navigation(String origin) {
        Xml xml = feed(origin, "/s/index.php/", "Book Store");
        catalog(xml, origin, "All Books", "/s/list.php?cat=", Catalogue.BOOKS.size() + " books");
        for (Catalogue.Category c : Catalogue.CATEGORIES) {
            if (!c.column && c.parent.isEmpty()) {
                catalog(xml, origin, c.name, "/s/list.php?cat=" + enc(c.code), Catalogue.books(b -> b.category.startsWith(c.code)).size() + " books");
            }
        }
        String host = origin.substring(origin.indexOf("//") + 2);
        String shelf = host.contains("bookwarehouse") ? "myshelf" : host.contains("bookvault") ? "myvault" : "mybooks";
        catalog(xml, origin.replace("//www.", "//"), "My Books", "/s/" + shelf + ".php/", "Books you own (sign-in needed).");
        return reply(xml, "navigation");
    }

    private static void catalog(Xml xml, String origin, String title, String href, String content) {
        xml.open("entry").leaf("title", title).leaf("id", origin + href).leaf("updated", "2020-01-01T00:00:00Z")
                .leaf("content", content, "type", "text")
                .empty("link", "rel", "subsection", "type", CATALOG, "href", origin + href)
                .empty("link", "rel", "http://opds-spec.org/thumbnail", "type", "image/png", "href", origin + "/images/logo.png").close();
    }

    /** A book feed: one page of the books with opensearch paging and next/previous links. */
    private static LocalServer.Response books(String origin, String self, List<Catalogue.Book> all, Map<String, String> q) {
        int page = Math.max(1, Catalogue.parse(q.get("page"), 1));
        String sep = self.contains("?") ? "&" : "?";
        String os = "http://a9.com/-/spec/opensearch/1.1/";
        List<Catalogue.Book> shown = Catalogue.page(all, "" + page, "" + PAGE_SIZE);
        Xml xml = feed(origin, self, "Books").leaf("totalResults", all.size(), "xmlns", os)
                .leaf("itemsPerPage", shown.size(), "xmlns", os).leaf("startIndex", (page - 1) * PAGE_SIZE + 1, "xmlns", os);
        if (page > 1) {
            xml.empty("link", "rel", "previous", "type", ATOM, "href", origin + self + sep + "page=" + (page - 1));
        }
        if (page * PAGE_SIZE < all.size()) {
            xml.empty("link", "rel", "next", "type", ATOM, "href", origin + self + sep + "page=" + (page + 1));
        }
        for (Catalogue.Book b : shown) {
            xml.open("entry").leaf("title", b.title).leaf("id", "urn:book:" + b.id).open("author").leaf("name", b.creator).close()
                    .leaf("updated", b.date + "T00:00:00Z").leaf("term", name(b.category)).leaf("content", b.text, "type", "text")
                    .empty("link", "rel", "http://opds-spec.org/thumbnail", "type", "image/png", "href", Catalogue.cover(origin, b))
                    .empty("link", "rel", "http://opds-spec.org/image", "type", "image/png", "href", Catalogue.cover(origin, b));
            if (Catalogue.content(b) != null) {
                String ext = b.format.toLowerCase(Locale.ROOT);
                xml.empty("link", "rel", "http://opds-spec.org/acquisition", "type", ext.equals("pdf") ? "application/pdf"
                        : ext.equals("cebx") ? "application/x-cebx" : "application/epub+zip", "href", origin + "/content/" + b.id + "." + ext);
            }
            xml.close();
        }
        return reply(xml, "acquisition");
    }

    private static String name(String code) {
        return Catalogue.CATEGORIES.stream().filter(c -> c.code.equals(code)).map(c -> c.name).findFirst().orElse(code);
    }
}
