/*
 * Registered through the NetBeans Lookup as a connection factory. It accepts http and https
 * addresses that name a host, and it turns connection parameters into a TRENOLive connection.
 */
package com.cyrilia.trilogy.trenoconnector.trenolive;

import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionFactory;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;

import java.net.URI;
import java.net.URISyntaxException;
import org.openide.util.lookup.ServiceProvider;

/**
 * Connections to a TRENOLive web service: http and https addresses (e.g. {@code http://host:8080}).
 */
@ServiceProvider(service = TrenoConnectionFactory.class)
public class TrenoLiveConnectionFactory implements TrenoConnectionFactory {

    @Override
    public boolean isUrlSupported(String url) {
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException ex) {
            // A string that cannot parse as a URI, such as one with a space, is reported as
            // unsupported rather than thrown.
            return false;
        }
    }

    @Override
    public TrenoConnection createConnection(TrenoConnectionParameters parameters) {
        return new TrenoLiveConnection(parameters);
    }
}
