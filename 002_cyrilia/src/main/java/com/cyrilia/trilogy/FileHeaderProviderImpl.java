/*
 * Reads the header once from a version properties resource on the classpath and keeps it for later
 * calls.
 */
package com.cyrilia.trilogy;

import java.io.IOException;
import java.util.Properties;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=FileHeaderProvider.class)
public class FileHeaderProviderImpl implements FileHeaderProvider {

    private String header;
    
    @Override
    public String getHeader() {
        if (header == null) {
            try {
                Properties props = new Properties();
                props.load(FileHeaderProviderImpl.class.getResourceAsStream("/version.properties"));
                header = props.getProperty("trilogy.app.version.str");
            } catch (IOException | NullPointerException ex) {
                header = "Trilogy";
            }
        }
        return header;
    }

}
