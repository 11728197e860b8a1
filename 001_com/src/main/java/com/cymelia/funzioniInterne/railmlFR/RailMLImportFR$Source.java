package com.cymelia.funzioniInterne.railmlFR;

/**
 * Selects which timetable times the import reads.
 */
public enum RailMLImportFR$Source {
   planned,
   actual,
   calculated;
}
