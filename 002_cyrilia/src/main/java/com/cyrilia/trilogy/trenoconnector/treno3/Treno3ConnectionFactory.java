/*
 * Decides whether a connection string names a Treno3 server, and builds connections for accepted
 * parameters. isUrlSupported accepts only a bare host with an optional port, and only when the
 * PostgreSQL JDBC driver class can be loaded. The @ServiceProvider registration lets the lookup
 * find this factory among other TrenoConnectionFactory implementations.
 */
package com.cyrilia.trilogy.trenoconnector.treno3;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionFactory;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = TrenoConnectionFactory.class)
public class Treno3ConnectionFactory implements TrenoConnectionFactory {
    private static final Pattern TRENO3_URL_PATTERN = Pattern.compile("^([a-zA-Z0-9.-]+)(?::([0-9]+))?$");

    @Override
    public boolean isUrlSupported(String url) {
        // Check for Postgres JDBC driver (Treno3 is a PostgreSQL database)
        try
        {
            // If the driver class is not on the classpath, the URL is rejected whatever its form.
            Class.forName("org.postgresql.Driver");
        }
        catch(ClassNotFoundException ex)
        {
            return false;
        }

        // Check for URL pattern
        Matcher treno3UrlMatcher = TRENO3_URL_PATTERN.matcher(url);

        if(!treno3UrlMatcher.matches())
            return false;

        // Check if valid TCP hostname or IP address
        String host = treno3UrlMatcher.group(1);

        // The regex also lets through strings such as "1..2" or "-a"; this check keeps only an IP
        // literal or a syntactically valid domain name.
        if(!InetAddresses.isUriInetAddress(host) && !InternetDomainName.isValid(host))
            return false;

        // Check for port (if any)
        String portStr = treno3UrlMatcher.group(2);

        if(portStr != null) {
            if(portStr.isEmpty())
                return false;

            int port = Integer.parseInt(portStr);

            // Port 0 and anything above 65535 lie outside the TCP range, so "dbhost:0" and
            // "dbhost:70000" are both rejected.
            if(port <= 0 || port > 65535)
                return false;
        }

        // Nothing to complain about
        return true;
    }

    @Override
    public TrenoConnection createConnection(TrenoConnectionParameters parameters) {
        return new Treno3Connection(parameters);
    }
}
