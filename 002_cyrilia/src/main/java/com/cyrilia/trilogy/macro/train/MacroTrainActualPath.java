/*
 * Builds a path mirroring an existing train path, wrapping each entry with its original index and
 * the same owner; clearActualData resets every wrapped entry's actual data.
 */
package com.cyrilia.trilogy.macro.train;

public class MacroTrainActualPath extends AbstractMacroTrainPath<MacroTrainActualPathEntry> {

    public MacroTrainActualPath(MacroTrainPath original) {
        for (MacroTrainPathEntry entry : original.getEntries()) {
            addEntry(new MacroTrainActualPathEntry(entry), entry.getIndex());
        }
        setOwner(original.getOwner());
    }

    public void clearActualData() {
        for (MacroTrainActualPathEntry entry : getEntries()) {
            entry.clearActualData();
        }
    }
}
