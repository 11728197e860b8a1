/*
 * Marker interface that adds no members to InterfacciaOrario.
 */
package com.cymelia.database;

public interface TimetableInterface extends InterfacciaOrario {
}
