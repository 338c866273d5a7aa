// Stand-in for the managed ("TG") shops' API (<base>/bookstore/api.do) and their billing: every order stays unpaid.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public final class ManagedShop implements LocalServer.Site {
    /** An order of one book. Billing never pays it: payState stays 0 unless a test's own code sets it. */
    public static final class Order {
        public final String orderNo, user, book, created, price;
        public volatile int payState;

        Order(String orderNo, String user, Catalogue.Book book) {
            this.orderNo = orderNo;
            this.user = user;
            this.book = book.id;
            this.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            this.price = String.format(Locale.ROOT, "%.2f", book.price);
        }
    }

    /** The orders by number. */
    public static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) {
        int at = path.indexOf("/bookstore/");
        String origin = LocalServer.origin(ex);
        Catalogue.Shop shop = null;
        for (Catalogue.Shop s : Catalogue.SHOPS) {
            if ("TG".equals(s.type) && at >= 0 && s.url.equals(origin + path.substring(0, at))) {
                shop = s;
            }
        }
        if (shop == null) {
            return null;
        }
        if (path.endsWith("/bookstore/pay.do")) {
            Order o = ORDERS.get(q.getOrDefault("orderNo", ""));
            return LocalServer.Response.text(o == null ? 404 : 200, "text/html; charset=utf-8", "<html><body><p>"
                    + (o == null ? "No such order." : "Order " + Xml.esc(o.orderNo) + ": online payment is not available, the order stays unpaid.")
                    + "</p></body></html>");
        }
        if (!path.endsWith("/bookstore/api.do")) {
            return null;
        }
        String api = q.getOrDefault("api", "");
        Catalogue.User user = Catalogue.user(q.get("token"));
        switch (api) {
            case "getlogo":
                Xml logo = ok().leaf("shopId", shop.id).leaf("type", shop.type).leaf("version", shop.version).open("logo");
                for (String lang : new String[] {"CN", "TW", "US", "JAP"}) {
                    logo.open("language", "code", lang).leaf("imgUrl", origin + "/images/logo.png")
                            .leaf("title", shop.title).leaf("note", shop.note).close();
                }
                return LocalServer.Response.xml(logo);
            case "signin":
                Catalogue.User u = Catalogue.check(q.get("username"), q.get("password"));
                return LocalServer.Response.xml(u == null ? error(-1006) : ok().leaf("token", Catalogue.signin(u)));
            case "search":
                Predicate<Catalogue.Book> match = b -> (has(b.title, q, "s_all") || has(b.creator, q, "s_all")
                        || has(b.publisher, q, "s_all") || has(b.text, q, "s_all"))
                        && has(b.title, q, "s_title") && has(b.creator, q, "s_author") && has(b.publisher, q, "s_publisher")
                        && has(b.text, q, "s_abstract") && b.in(q.getOrDefault("s_kfmpColumnCode", ""));
                List<Catalogue.Book> found = Catalogue.books(match);
                if ("created".equals(q.get("orderBy"))) {
                    Comparator<Catalogue.Book> byDate = Comparator.comparing(b -> b.date);
                    found.sort("desc".equals(q.get("order")) ? byDate.reversed() : byDate);
                }
                return books(found, q.get("pageNo"), q.get("pageSize"), user, origin);
            case "getcoldata":
                return books(Catalogue.books(b -> b.in(q.getOrDefault("colCode", ""))), q.get("pageNo"), q.get("pageSize"), user, origin);
            case "bookdetail":
                Catalogue.Book detail = Catalogue.book(q.get("metaId"));
                return detail == null ? LocalServer.Response.xml(error(-1005)) : books(List.of(detail), "1", "1", user, origin);
            case "getcategory":
            case "getcolumns":
                Xml cats = ok().open("Records");
                int n = api.equals("getcolumns") ? Catalogue.parse(q.get("colNum"), 0) : Integer.MAX_VALUE;
                for (Catalogue.Category c : Catalogue.CATEGORIES) {
                    if (api.equals("getcolumns") ? c.column && n-- > 0 : !c.column && c.parent.equals(q.getOrDefault("parent", ""))) {
                        cats.open("record").leaf("identifier", c.code).leaf("name", c.name)
                                .leaf("docNumber", Catalogue.books(b -> b.in(c.code)).size()).leaf("notes", c.name).close();
                    }
                }
                return LocalServer.Response.xml(cats);
            default:
                break;
        }
        if (user == null) {
            return LocalServer.Response.xml(error(-1002));
        }
        switch (api) {
            case "signout":
                Catalogue.TOKENS.remove(q.get("token"));
                return LocalServer.Response.xml(new Xml().leaf("Return", "OK", "code", 0));
            case "userdetail":
                return LocalServer.Response.xml(!user.name.equals(q.get("username")) ? error(-1004)
                        : ok().open("UserInfo").leaf("userName", user.name).leaf("email", user.email));
            case "userbooks":
                return books(Catalogue.books(b -> bought(user, b)), q.get("pageNumber"), q.get("pageSize"), user, origin);
            case "download":
                for (Catalogue.Book b : Catalogue.BOOKS) {
                    if (owns(user, b) && userBookId(user, b).equals(q.get("userBookId"))) {
                        String trigger = Catalogue.trigger(b, "Buy", origin, shop.id);
                        return LocalServer.Response.xml(ok().leaf("CFXContent", trigger.substring(trigger.indexOf("?>") + 2).trim()));
                    }
                }
                return LocalServer.Response.xml(error(-1004));
            case "orderbook":
                Catalogue.Book book = Catalogue.book(q.get("metaId"));
                if (book == null) {
                    return LocalServer.Response.xml(error(-1005));
                }
                Order created = new Order(String.format(Locale.ROOT, "%s%06d", shop.id.toUpperCase(Locale.ROOT), NEXT.getAndIncrement()), user.name, book);
                ORDERS.put(created.orderNo, created);
                return order(created, shop.url, origin, q.get("token"));
            case "getorder":
                Order o = ORDERS.get(q.getOrDefault("orderNo", ""));
                return o == null || !o.user.equals(user.name) ? LocalServer.Response.xml(error(-1005)) : order(o, shop.url, origin, q.get("token"));
            case "getorders":
                Xml orders = ok().open("Records");
                for (Order each : ORDERS.values()) {
                    if (each.user.equals(user.name) && (q.getOrDefault("payState", "").isEmpty() || q.get("payState").equals("" + each.payState))) {
                        fields(orders.open("record"), each, shop.url).leaf("orderState", 0).close();
                    }
                }
                return LocalServer.Response.xml(orders);
            default:
                return LocalServer.Response.xml(error(-1001));
        }
    }

    private static boolean has(String value, Map<String, String> q, String key) {
        return Catalogue.has(value, q.get(key));
    }

    private static Xml ok() {
        return new Xml().open("Result").leaf("Message", "OK", "code", 0);
    }

    private static Xml error(int code) {
        return new Xml().open("Result").leaf("Message", "Error " + code, "code", code);
    }

    /** Free, or bought. */
    static boolean owns(Catalogue.User u, Catalogue.Book b) {
        return u != null && (b.price == 0 || bought(u, b));
    }

    /** Held in the user list, or in a paid order of the user. */
    static boolean bought(Catalogue.User u, Catalogue.Book b) {
        return u.books.contains(b.id) || ORDERS.values().stream()
                .anyMatch(o -> o.payState == 1 && o.user.equals(u.name) && o.book.equals(b.id));
    }

    private static String userBookId(Catalogue.User u, Catalogue.Book b) {
        return b.id + "-" + u.name;
    }

    private static LocalServer.Response books(List<Catalogue.Book> all, String page, String size, Catalogue.User u, String origin) {
        Xml xml = ok().leaf("TotalCount", all.size()).open("Records");
        for (Catalogue.Book b : Catalogue.page(all, page, size)) {
            record(xml, b, u, origin);
        }
        return LocalServer.Response.xml(xml);
    }

    private static Xml record(Xml xml, Catalogue.Book b, Catalogue.User u, String origin) {
        boolean owned = owns(u, b);
        return xml.open("record").leaf("identifier", b.id).leaf("price", String.format(Locale.ROOT, "%.2f", b.price))
                .leaf("userBookId", owned ? userBookId(u, b) : "").leaf("title", b.title).leaf("author", b.creator)
                .leaf("publisher", b.publisher).leaf("coverUrl", Catalogue.cover(origin, b)).leaf("isbn", b.isbn)
                .leaf("creator", b.creator).leaf("abstract", b.text).leaf("hasPurchase", owned ? 1 : 0)
                .leaf("publishDate", b.date).close();
    }

    /** The order's fields; its payUrl is the shop's pay page, which takes no payment. */
    private static Xml fields(Xml xml, Order o, String shopUrl) {
        return xml.leaf("orderNo", o.orderNo).leaf("userName", o.user).leaf("payState", o.payState)
                .leaf("createdTime", o.created).leaf("payTime", "").leaf("payType", "").leaf("toalPrice", o.price)
                .leaf("payUrl", shopUrl + "/bookstore/pay.do?orderNo=" + o.orderNo);
    }

    private static LocalServer.Response order(Order o, String shopUrl, String origin, String token) {
        Xml xml = fields(ok(), o, shopUrl).open("Records");
        record(xml, Catalogue.book(o.book), Catalogue.user(token), origin);
        return LocalServer.Response.xml(xml);
    }
}
