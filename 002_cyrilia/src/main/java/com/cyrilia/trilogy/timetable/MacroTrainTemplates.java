package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;

/**
 * Macrotrain templates.
 *
 * @see MacroTrainTemplate
 */
public interface MacroTrainTemplates {
    
    /**
     * Returns macrotrain template by name.
     *
     * @param templateName template name
     * @return macrotrain template
     */
    MacroTrainTemplate getTrainTemplate(String templateName);
}
