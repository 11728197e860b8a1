/*
 * Ant task that reads the application version from /version.properties on the classpath. When
 * name, also settable as property, is empty or unset, it prints the version to standard output;
 * otherwise it stores the version in that Ant property. A missing resource or a read error gives
 * "unknown".
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class TrilogyVersionTask extends Task {

    protected String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String name) {
        this.name = name;
    }

    @Override
    public void execute() throws BuildException {
        if (Strings.isNullOrEmpty(name)) {
            System.out.println(getVersion());
        } else {
            getProject().setProperty(name, getVersion());
        }
    }

    private String getVersion() {
        try (InputStream inputStream = TrilogyVersionTask.class.getResourceAsStream("/version.properties")) {
            if (inputStream == null) {
                return "unknown";
            }
            Properties props = new Properties();
            props.load(inputStream);

            return props.getProperty("trilogy.app.version");
        } catch (IOException ex) {
            return "unknown";
        }
    }

}
