package com.cyrilia.trilogy.macro.train;

/**
 * A diagram (e.g. a rolling stock or crew working) the train belongs to at a path entry: its
 * name, its type and the position of the train in it.
 */
public class PathEntryDiagram {

    private final String name;

    private final String type;

    private final int index;

    public PathEntryDiagram(String name, String type, int index) {
        this.name = name;
        this.type = type;
        this.index = index;
    }

    @Override
    public String toString() {
        // E.g. type "Crew", name "D1" and index 3 give "Crew D1#3".
        return type + " " + name + "#" + index;
    }
}
