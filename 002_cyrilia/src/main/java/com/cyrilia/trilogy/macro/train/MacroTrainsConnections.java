/*
 * Holds the connections of a timetable as a set in insertion order, with duplicates by equals
 * dropped. XStream reads it with the connections as direct child elements. readResolve then
 * ensures the set exists even when the XML listed none.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MacroTrainsConnections implements Iterable<MacroTrainsConnection> {

    public static final String MIME_TYPE = "text/connections+xml";

    public static String[] getMimeTypes() {
        return new String[]{MIME_TYPE, MacroTrainsConnection.MIME_TYPE, "text/operatingperiod+xml"};
    }

    private Set<MacroTrainsConnection> connections = new LinkedHashSet<>();

    /**
     * Not serialized; comes from the constructor or setOwner.
     */
    private transient Timetable owner;

    public MacroTrainsConnections(Timetable owner) {
        this.owner = owner;
    }

    public MacroTrainsConnections(Timetable owner, Collection<? extends MacroTrainsConnection> connections) {
        this(owner);
        this.connections.addAll(connections);
    }

    public Set<MacroTrainsConnection> getConnections() {
        // Returns the live set, so changes through it affect this object.
        return connections;
    }

    public void addConnection(MacroTrainsConnection connection) {
        connections.add(connection);
    }
    
    /**
     * XStream calls this after reading; with no connection elements the field stays null, because
     * the constructor is not run, so an empty set is put in its place.
     */
    public Object readResolve() {
        if (connections == null) {
            connections = new LinkedHashSet<>();
        }
        return this;
    }

    @Override
    public Iterator<MacroTrainsConnection> iterator() {
        return connections.iterator();
    }

    /**
     * Only this field changes; the connections in the set keep their own owners.
     */
    public void setOwner(Timetable owner) {
        this.owner = owner;
    }

}
