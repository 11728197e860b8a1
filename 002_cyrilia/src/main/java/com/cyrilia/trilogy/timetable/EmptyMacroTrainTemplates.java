/*
 * Supplies one shared template source that resolves no names; getInstance returns the single
 * instance created when the class initializes.
 */
package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;

/**
 * Empty macrotrain templates. Singleton.
 *
 * @see Timetable
 */
public class EmptyMacroTrainTemplates implements MacroTrainTemplates {

    private static final EmptyMacroTrainTemplates INSTANCE = new EmptyMacroTrainTemplates();

    public static MacroTrainTemplates getInstance() {
        return INSTANCE;
    }

    private EmptyMacroTrainTemplates() {
    }

    @Override
    public MacroTrainTemplate getTrainTemplate(String templateName) {
        // Every name, including null, gives null, so callers must handle a missing template.
        return null;
    }
}
