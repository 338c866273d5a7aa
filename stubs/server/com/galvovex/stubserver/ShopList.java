// Stand-in for the cloud shop list (shops.example/resources/sites.xml): the managed ("TG") shops of data/shops.txt.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

final class ShopList implements LocalServer.Site {
    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> query, byte[] body, HttpExchange ex) {
        if (!path.equals("/resources/sites.xml")) {
            return null;
        }
        Xml xml = new Xml().open("Result").leaf("Message", "OK", "code", 0).open("Records");
        for (Catalogue.Shop s : Catalogue.SHOPS) {
            if ("TG".equals(s.type)) {
                xml.open("record").leaf("id", s.id).leaf("title", s.title).leaf("type", s.type)
                        .leaf("version", s.version).leaf("webapiuri", s.url).close();
            }
        }
        return LocalServer.Response.xml(xml);
    }
}
