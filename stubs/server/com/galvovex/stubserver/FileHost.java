// Stand-in for the shops' file hosts: cover and logo images (data/images) and book content (data/books), for every host.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

final class FileHost implements LocalServer.Site {
    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> query, byte[] body, HttpExchange ex) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = path.startsWith("/images/") ? Catalogue.file("images/" + name)
                : path.startsWith("/content/") ? Catalogue.file("books/" + name) : null;
        if (f == null || name.startsWith(".") || !f.isFile()) {
            return null;
        }
        byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".epub") ? "application/epub+zip" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from == 0 || from >= data.length) {
            return new LocalServer.Response(200, type, data);
        }
        return new LocalServer.Response(206, type, Arrays.copyOfRange(data, from, data.length))
                .header("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
    }
}
