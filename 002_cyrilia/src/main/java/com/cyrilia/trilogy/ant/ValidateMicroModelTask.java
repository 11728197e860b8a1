/*
 * Ant task that runs, in turn, the MicroModelValidators found through the default Lookup against
 * the micro, macro and regulations models read from project references. Each violation is logged
 * as an indented warning through the anonymous ValidationResults. That one results object is
 * shared by all validators, so violations accumulate across them. On failure it only sets property
 * to true when a property name is given; it never throws, so the build itself goes on.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.validator.MicroModelValidator;
import com.cyrilia.trilogy.regulations.model.Regulations;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.Task;
import org.openide.util.Lookup;

public class ValidateMicroModelTask extends Task {

    private String macroReference;
    private String microReference;
    private String regulationsReference;

    private String property;

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setMicroReference(String microReference) {
        this.microReference = microReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    @Override
    public void execute() {
        Micro micro = (Micro) getProject().getReference(microReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);

        ValidationResults validationResults = new ValidationResults("Micro infrastructure") {
            @Override
            protected void onViolation(String message) {
                ValidateMicroModelTask.this.log("  " + message, Project.MSG_WARN);
            }
        };

        // Validators run in lookup order. After each one, any recorded exceptions are logged at
        // error level and end the method, so later validators are skipped and the validity check
        // below is not reached.
        for (MicroModelValidator microModelValidator : Lookup.getDefault().lookupAll(MicroModelValidator.class)) {
            log(microModelValidator.getDescription(), Project.MSG_INFO);
            microModelValidator.validate(micro, macro, regulations, validationResults);
            if (validationResults.hasExceptions()) {
                for (Exception exception : validationResults.getExceptions()) {
                    log(exception, Project.MSG_ERR);
                    fail();
                }
                return;
            }
        }
        
        if (!validationResults.isValid()) {
            fail();
        }
    }
    
    /**
     * Sets the property to Boolean true through PropertyHelper with verbose logging; with no
     * property name, a failed validation shows only in the log.
     */
    private void fail() {
        if (!Strings.isNullOrEmpty(property)) {
            PropertyHelper ph = PropertyHelper.getPropertyHelper(getProject());
            ph.setProperty(property, true, true);
        }
    }

}
