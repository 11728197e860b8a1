/*
 * Ant task that sets a property to location's path, or, when that path already exists, to the
 * first free sibling named by location's name, the separator and a zero-padded counter starting at
 * 1. The value goes through setNewProperty, so a property that is already set keeps its value.
 */
package com.cyrilia.trilogy.ant;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.Task;

public class UniqueDirectoryTask extends Task {

    private String name;
    private File location;
    private int digits = 3;
    private String separator = "-";
    private boolean relative = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(File location) {
        this.location = location;
    }

    public void setValue(File location) {
        this.location = location;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public void execute() throws BuildException {
        if (location.exists()) {
            File newLocation = location;
            int i = 1;

            // Example: location build/out exists, digits 3, separator "-": the loop tries out-001,
            // out-002 and so on and stops at the first name that does not exist; digits sets a
            // minimum width only.
            DecimalFormat numberFormat = new DecimalFormat();
            numberFormat.setMinimumIntegerDigits(this.digits);

            do {
                newLocation = new File(location.getParentFile(), location.getName() + separator + numberFormat.format(i++));
            } while (newLocation.exists());

            // With relative, the path is kept as given by File.toString; otherwise it is resolved
            // against the current working directory.
            setProperty(relative ? newLocation.toString() : newLocation.getAbsolutePath());
        } else {
            setProperty(relative ? location.toString() : location.getAbsolutePath());
        }
    }

    private void setProperty(String value) {
        PropertyHelper ph = PropertyHelper.getPropertyHelper(getProject());
        ph.setNewProperty(name, value);
    }

}
