// Stand-in for the DRM licence server (the RightsIssuerURI of every trigger, and the return and renew URLs): it always refuses.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

final class LicenceServer implements LocalServer.Site {
    static final String HOST = "license.bookshop.example";

    /** Vouchers, returns and renewals are refused alike: no licence is ever issued. The refusal is a licence reply whose Error the reader shows. */
    @Override
    public LocalServer.Response handle(String method, String path, Map<String, String> query, byte[] body, HttpExchange ex) {
        String xml = new Xml().open("License").open("Agreement").open("Asset")
                .leaf("Error", "The licence server issues no licence for this reader.").toString();
        return LocalServer.Response.text(200, "text/xml; charset=utf-8", xml);
    }
}
