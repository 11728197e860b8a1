package com.cymelia.fondamentali;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections with the program's user agent, through the system proxy settings.
 */
public final class ConnectionOpener {

    private ConnectionOpener() {
    }

    public static URLConnection openConnection(URL url) throws IOException {
        // The URL is turned into text and parsed again, so both overloads share one path.
        return openConnection(url.toString());
    }

    public static URLConnection openConnection(String url) throws IOException {
        URLConnection c = new URL(url).openConnection();
        // The request is not sent yet, so callers can still set other properties on the
        // connection.
        c.setRequestProperty("User-Agent", "Treno");
        return c;
    }
}
