// Stand-in for the library shop's API (<base>/<org>/mobile.mvc, the "SZ" shops) and its QR borrow address (<base>/<org>?...&sign=).
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class LibraryShop implements LocalServer.Site {
    /** The key the app's QR code reader (QRCodeCfxGetter) signs the borrow address with. */
    private static final String SIGN_KEY = "<PRIVATE_SIGN_KEY>";
    /** metadatasearch type 1..4: title, author, publisher, abstract. */
    private static final List<Function<Catalogue.Book, String>> FIELDS =
            List.of(b -> b.title, b -> b.creator, b -> b.publisher, b -> b.text);

    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) {
        String[] parts = path.split("/");
        Catalogue.Shop org = parts.length > 1 ? Catalogue.shop("SZ", parts[1]) : null;
        boolean api = parts.length == 3 && parts[2].equals("mobile.mvc");
        if (org == null || !(api || parts.length == 2 && q.containsKey("metaid"))) {
            return null;
        }
        if (!api) {
            return qrBorrow(org, q, ex);
        }
        String origin = LocalServer.origin(ex);
        switch (q.getOrDefault("api", "")) {
            case "getlogo":
                Xml logo = reply(0, "OK").leaf("ServerId", org.id).leaf("type", org.type).leaf("version", org.version).open("logo");
                for (String lang : new String[] {"CN", "TW", "US", "JAP"}) {
                    logo.open("language", "code", lang).leaf("imgUrl", origin + "/images/logo.png")
                            .leaf("title", org.title).leaf("note", org.note).close();
                }
                return LocalServer.Response.xml(logo);
            case "signin":
                Catalogue.User u = Catalogue.check(q.get("uid"), q.get("pwd"));
                return LocalServer.Response.xml(u == null ? reply(-1006, "Wrong user name or password.")
                        : reply(0, "OK").leaf("token", Catalogue.signin(u)));
            case "commendlist":
                return list(Catalogue.books(b -> b.columns.contains("commend")), q, origin);
            case "newlist":
                List<Catalogue.Book> all = Catalogue.books(b -> true);
                all.sort(Comparator.comparing((Catalogue.Book b) -> b.date).reversed());
                return list(all, q, origin);
            case "metadatasearch":
                int type = Catalogue.parse(q.get("type"), 0);
                if (type < 1 || type > FIELDS.size()) {
                    return LocalServer.Response.xml(reply(-1003, "Unknown search field."));
                }
                return list(Catalogue.books(b -> Catalogue.has(FIELDS.get(type - 1).apply(b), q.get("key"))), q, origin);
            case "categorysearch":
                return list(Catalogue.books(b -> b.category.startsWith(q.getOrDefault("code", ""))), q, origin);
            case "getcategory":
                Xml cats = reply(0, "OK").open("Category");
                for (Catalogue.Category c : Catalogue.CATEGORIES) {
                    if (!c.column && c.parent.equals(q.getOrDefault("parent", ""))) {
                        cats.empty("CatItem", "Name", c.name, "ResourceNumber", Catalogue.books(b -> b.category.startsWith(c.code)).size(),
                                "Code", c.code, "ParentCode", c.parent);
                    }
                }
                return LocalServer.Response.xml(cats);
            case "borrow":
                Catalogue.Book book = Catalogue.book(q.get("metaid"));
                if (Catalogue.user(q.get("token")) == null) {
                    return LocalServer.Response.text(403, "text/xml; charset=utf-8", reply(-1002, "Please sign in again.").toString());
                }
                return book == null ? LocalServer.Response.text(404, "text/xml; charset=utf-8", reply(-1005, "No such book.").toString())
                        : LocalServer.Response.text(200, "application/octet-stream", Catalogue.trigger(book, "Borrow", origin, org.id));
            default:
                return LocalServer.Response.xml(reply(-1001, "Unknown API."));
        }
    }

    private static Xml reply(int code, String message) {
        return new Xml().open("Return", "Code", code, "Message", message);
    }

    private static LocalServer.Response list(List<Catalogue.Book> books, Map<String, String> q, String origin) {
        Xml xml = reply(0, "OK").leaf("TotalCount", books.size()).open("Records");
        for (Catalogue.Book b : Catalogue.page(books, q.get("page"), q.get("pagesize"))) {
            xml.open("Record").leaf("Identifier", b.id).leaf("CoverUrl", Catalogue.cover(origin, b)).leaf("Title", b.title)
                    .leaf("Creator", b.creator).leaf("Publisher", b.publisher).leaf("Abstract", b.text).leaf("PublishDate", b.date).close();
        }
        return LocalServer.Response.xml(xml);
    }

    /** A scanned borrow address: the trigger when the user, password (Base64) and sign match, else a refusal. */
    private static LocalServer.Response qrBorrow(Catalogue.Shop org, Map<String, String> q, HttpExchange ex) {
        String metaId = q.get("metaid");
        String user = q.getOrDefault("username", "");
        Catalogue.Book book = Catalogue.book(metaId);
        if (!md5(metaId + user + SIGN_KEY).equals(q.get("sign")) || Catalogue.check(user, q.get("pwd")) == null || book == null) {
            return LocalServer.Response.text(403, "text/xml; charset=utf-8", reply(-1004, "The borrow address is not valid.").toString());
        }
        return LocalServer.Response.text(200, "application/octet-stream", Catalogue.trigger(book, "Borrow", LocalServer.origin(ex), org.id));
    }

    /** Upper-case hex MD5 of the string's chars taken as bytes, as the app computes the sign. */
    private static String md5(String s) {
        byte[] in = new byte[s.length()];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) s.charAt(i);
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(in);
            return String.format("%032x", new BigInteger(1, d)).toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
