package com.cyrilia.trilogy.timetable;

/**
 * Implementation of macrotrain templates.
 *
 * @see MacroTrainTemplates
 */
@Deprecated
public class MacroTrainTemplatesImpl extends TimetableImpl {

}
