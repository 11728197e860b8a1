package com.cyrilia.microaggr.model;

/** The journey of a train as planned in the timetable, kept with the train; the model reads no
 * field of it.
 */
public class Journey {
}
