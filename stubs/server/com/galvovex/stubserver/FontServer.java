// Stand-in for the font servers (fonts.reader.example): the reader's font list and files, and the font market's server and packages; payment never succeeds.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FontServer implements LocalServer.Site {
    /** Usage reports of the font market (act=customex and act=fontex), as received. */
    static final List<Map<String, String>> REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> q, byte[] body, HttpExchange ex) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/fonts") || path.equals("/fonts/")) {
            return fontList(new String(body, StandardCharsets.UTF_8), LocalServer.origin(ex));
        } else if (path.startsWith("/fonts/") && name.toLowerCase(Locale.ROOT).endsWith(".ttf") && font(name) != null) {
            return new LocalServer.Response(200, "font/ttf", Files.readAllBytes(font(name).toPath()));
        } else if (path.equals("/ixravik/server")) {
            return market(q);
        } else if (path.startsWith("/ixravik/") && name.endsWith(".zip") && packed(name) != null) {
            File f = packed(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            return new LocalServer.Response(200, "application/zip", out.toByteArray());
        }
        return null;
    }

    /** The font file of that name in data/fonts (case ignored), or null. */
    private static File font(String name) {
        File[] all = Catalogue.file("fonts").listFiles((d, n) -> n.equalsIgnoreCase(name) && n.toLowerCase(Locale.ROOT).endsWith(".ttf"));
        return all == null || all.length == 0 ? null : all[0];
    }

    /** The file a market package holds: the font list data/fonts/&lt;name&gt;.xml or the font &lt;name&gt;.ttf, or null. */
    private static File packed(String zip) {
        File xml = Catalogue.file("fonts/" + zip.replace(".zip", ".xml"));
        return xml.isFile() ? xml : font(zip.replace(".zip", ".ttf"));
    }

    /** {"code":"0","fonts":[{name,url,size,md5}]} for the names asked in {"fontName":[...]}, or for all when none. */
    private static LocalServer.Response fontList(String request, String origin) throws IOException {
        Matcher m = Pattern.compile("\"fontName\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
        List<String> asked = m.find() ? Arrays.stream(m.group(1).split(",")).map(s -> s.trim().replace("\"", ""))
                .filter(s -> !s.isEmpty()).toList() : List.of();
        File[] files = Catalogue.file("fonts").listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".ttf"));
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("{\"code\":\"0\",\"desc\":\"OK\",\"fonts\":[");
        String sep = "";
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 4);
            if (asked.isEmpty() || asked.stream().anyMatch(name::equalsIgnoreCase)) {
                json.append(sep).append("{\"name\":\"").append(name).append("\",\"url\":\"").append(origin).append("/fonts/")
                        .append(f.getName()).append("\",\"size\":").append(f.length()).append(",\"md5\":\"")
                        .append(md5(Files.readAllBytes(f.toPath()))).append("\"}");
                sep = ",";
            }
        }
        return LocalServer.Response.text(200, "application/json; charset=utf-8", json.append("]}").toString());
    }

    /** The market server: replies key=value&amp;... (state 0 = done). */
    private static LocalServer.Response market(Map<String, String> q) throws IOException {
        String reply;
        switch (q.getOrDefault("act", "")) {
            case "gupdate":
                List<String> lines = Files.readAllLines(Catalogue.file("fonts/version.txt").toPath());
                String latest = lines.get(lines.size() - 1).trim();
                boolean update = newer(latest, q.getOrDefault("sfver", ""));
                reply = "state=0&version=" + latest + "&update=" + (update ? 1 : 0) + (update ? "&desc="
                        + URLEncoder.encode("Version " + latest + " of the font market is available.", StandardCharsets.UTF_8) : "");
                break;
            case "gpaych":
                reply = "state=1&desc=" + URLEncoder.encode("No payment channel is available.", StandardCharsets.UTF_8);
                break;
            case "gactmms":
                reply = "state=0"; // no key: the font was never ordered
                break;
            case "customex":
            case "fontex":
                REPORTS.add(Map.copyOf(q));
                reply = "state=0";
                break;
            default:
                reply = "state=1&desc=" + URLEncoder.encode("Unknown request.", StandardCharsets.UTF_8);
        }
        return LocalServer.Response.text(200, "text/plain; charset=utf-8", reply);
    }

    /** True when version a is later than b, compared number by number. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Catalogue.parse(i < x.length ? x[i] : "0", 0) - Catalogue.parse(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
