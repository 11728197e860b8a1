/*
 * Sets the default measure-unit conversion held by MeasureUnitConversion to the configured name; a
 * null or empty name leaves the current default unchanged.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class MeasurementSystemTask extends Task {

    private String name;

    public void setName(final String measureUnitConversionName) {
        this.name = measureUnitConversionName;
    }

    @Override
    public void execute() throws BuildException {

        if (this.name != null && !this.name.isEmpty())
            MeasureUnitConversion.setDefault(this.name);

    }

}
