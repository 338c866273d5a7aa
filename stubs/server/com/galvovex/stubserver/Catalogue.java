// Stand-in servers' data: the catalogue, categories, users and shops read from stubs/server/data, the sign-in tokens, and the DRM trigger of a book.
package com.galvovex.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalogue {
    /** A catalogue line: id|title|creator|publisher|publishDate|format|category|price|isbn|columns|abstract. */
    static final class Book {
        final String id, title, creator, publisher, date, format, category, isbn, text;
        final float price;
        final List<String> columns;

        Book(String[] f) {
            id = f[0];
            title = f[1];
            creator = f[2];
            publisher = f[3];
            date = f[4];
            format = f[5];
            category = f[6];
            price = Float.parseFloat(f[7]);
            isbn = f[8];
            columns = list(f[9]);
            text = f[10];
        }

        /** In the category or column code: a category starting with it, or a column listed. */
        boolean in(String code) {
            return category.startsWith(code) || columns.contains(code);
        }
    }

    /** code|name|parent|kind, kind CAT (a category) or COL (a column of the managed shops). */
    static final class Category {
        final String code, name, parent;
        final boolean column;

        Category(String[] f) {
            code = f[0];
            name = f[1];
            parent = f[2];
            column = "COL".equals(f[3]);
        }
    }

    /** name|password|email|books. */
    static final class User {
        final String name, password, email;
        final List<String> books;

        User(String[] f) {
            name = f[0];
            password = f[1];
            email = f[2];
            books = list(f[3]);
        }
    }

    /** type|id|title|version|base URL|note. */
    static final class Shop {
        final String type, id, title, version, url, note;

        Shop(String[] f) {
            type = f[0];
            id = f[1];
            title = f[2];
            version = f[3];
            url = f[4];
            note = f[5];
        }
    }

    static final List<Book> BOOKS = new ArrayList<>();
    static final List<Category> CATEGORIES = new ArrayList<>();
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final List<Shop> SHOPS = new ArrayList<>();
    /** Sign-in token to user name. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** The licence server of every trigger. */
    static final String RIGHTS_URL = "http://" + LicenceServer.HOST + "/rights/voucher";

    private Catalogue() {
    }

    static File file(String name) {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
    }

    static void load() throws IOException {
        read("books.txt").forEach(f -> BOOKS.add(new Book(f)));
        read("categories.txt").forEach(f -> CATEGORIES.add(new Category(f)));
        read("users.txt").forEach(f -> USERS.put(f[0], new User(f)));
        read("shops.txt").forEach(f -> SHOPS.add(new Shop(f)));
    }

    /** The lines of a data file split at '|', without the '#' comment lines. */
    private static List<String[]> read(String name) throws IOException {
        return Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\\|", -1)).collect(Collectors.toList());
    }

    private static List<String> list(String s) {
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
    }

    static Book book(String id) {
        return BOOKS.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
    }

    static Shop shop(String type, String id) {
        return SHOPS.stream().filter(s -> s.type.equals(type) && s.id.equals(id)).findFirst().orElse(null);
    }

    static List<Book> books(Predicate<Book> filter) {
        return BOOKS.stream().filter(filter).collect(Collectors.toList());
    }

    /** True when the key is empty or the value holds it, ignoring case. */
    static boolean has(String value, String key) {
        return key == null || key.isEmpty() || value.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /** One page (1-based) of the list. */
    static <T> List<T> page(List<T> all, String page, String size) {
        int n = Math.max(1, parse(size, 10));
        int from = Math.min(all.size(), (Math.max(1, parse(page, 1)) - 1) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The user whose password is the given Base64 text ('+' may have come as a space), or null. */
    static User check(String name, String base64) {
        User u = name == null ? null : USERS.get(name);
        try {
            return u != null && base64 != null
                    && u.password.equals(new String(Base64.getDecoder().decode(base64.trim().replace(' ', '+')), StandardCharsets.UTF_8)) ? u : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String signin(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, u.name);
        return token;
    }

    static User user(String token) {
        String name = token == null ? null : TOKENS.get(token);
        return name == null ? null : USERS.get(name);
    }

    /** The book's own image in data/images when there is one, else the shared cover. */
    static String cover(String origin, Book b) {
        return origin + "/images/" + (file("images/" + b.id + ".png").isFile() ? b.id : "cover") + ".png";
    }

    /** The book's content file in data/books, or null when the shops hold none. */
    static File content(Book b) {
        File f = file("books/" + b.id + "." + b.format.toLowerCase(Locale.ROOT));
        return f.isFile() ? f : null;
    }

    /** The DRM trigger of the book: its licence server and action (Buy, Borrow, BuyOntime), format, cover and content. */
    static String trigger(Book b, String action, String origin, String shopId) {
        return new Xml().open("Trigger").open("RORequestTrigger").open("ROTips", "id", b.id).open("Asset")
                .leaf("RightsIssuerURI", RIGHTS_URL, "type", action)
                .leaf("ContentURI", origin + "/content/" + b.id + "." + b.format.toLowerCase(Locale.ROOT))
                .leaf("FileFormat", b.format).leaf("CoverUrl", cover(origin, b)).leaf("ClientData", "k=" + shopId).toString();
    }
}
