/*
 * Restricts a macro train path to the entries whose index lies between two inclusive bounds, while
 * still holding every entry of the full path. getEntries, getEntry, tryGetMatchingEntry and
 * isOutsidePath apply the bounds, whereas getAllEntries and the getOriginal accessors see the
 * whole list. transform and reroute build new limited paths that carry the bounds over, so the
 * restriction survives each rebuild.
 */
package com.cyrilia.trilogy.macro.train;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public class LimitedTrainPath extends MacroTrainPath {
    /**
     * Transient, so it is null after deserialization, and the copy constructors pass on whatever
     * the source holds, null included; getOriginalTrainPath rebuilds it when needed.
     */
    private transient MacroTrainPath originalTrainPath;
    
    /**
     * Inclusive bounds compared against entry.getIndex(); getEntries also uses them as positions
     * in getAllEntries.
     */
    private final int firstEntryIndex;
    
    private final int lastEntryIndex;

    /**
     * Filled on first use by getEntries and never copied by the constructors, so each new instance
     * builds its own sublist.
     */
    private transient List<MacroTrainPathEntry> cachedEntries;
    
    public LimitedTrainPath(LimitedTrainPath copyFrom, Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
        super(copyFrom, f);
        this.originalTrainPath = copyFrom.originalTrainPath;
        this.firstEntryIndex = copyFrom.firstEntryIndex;
        this.lastEntryIndex = copyFrom.lastEntryIndex;
    }

    /**
     * The checks run after the superclass has taken the entries and demand at least two entries in
     * range: bounds 2 and 5 on a seven-entry path pass, while 5 and 5, or 2 and 7, throw.
     */
    public LimitedTrainPath(MacroTrainPath original, int firstEntryIndex, int lastEntryIndex) {
        super(original.getAllEntries());
        this.originalTrainPath = original;
        this.firstEntryIndex = firstEntryIndex;
        this.lastEntryIndex = lastEntryIndex;
        if (firstEntryIndex >= lastEntryIndex) {
            throw new RuntimeException("Empty train path!");
        }
        if (firstEntryIndex < 0) {
            throw new RuntimeException("Invalid train path!");
        }
        if (lastEntryIndex >= original.getAllEntries().size()) {
            throw new RuntimeException("Invalid train path!");
        }
    }

    protected LimitedTrainPath(LimitedTrainPath copyFrom, Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f, Predicate<MacroTrainPathEntry> firstTransformedEntryPredicate, Predicate<MacroTrainPathEntry> lastTransformedEntryPredicate) {
        super(copyFrom, f, firstTransformedEntryPredicate, lastTransformedEntryPredicate);
        this.originalTrainPath = copyFrom.originalTrainPath;
        this.firstEntryIndex = copyFrom.firstEntryIndex;
        this.lastEntryIndex = copyFrom.lastEntryIndex;
    }

    public LimitedTrainPath(LimitedTrainPath copyFrom, List<MacroTrainPathEntry> replacementEntries) {
        super(copyFrom, replacementEntries);
        this.originalTrainPath = copyFrom.originalTrainPath;
        this.firstEntryIndex = copyFrom.firstEntryIndex;
        // Shift the last index by the change in the total number of entries
        this.lastEntryIndex = getAllEntries().size() - copyFrom.getAllEntries().size() + copyFrom.lastEntryIndex;
    }

    @Override
    synchronized MacroTrainPath getOriginalTrainPath() {
        if (originalTrainPath == null) {
            originalTrainPath = new MacroTrainPath(getAllEntries());
            originalTrainPath.setOwner(owner);
            
        }
        return originalTrainPath;
    }

    /**
     * Ignores the bounds and returns the first entry of the full list, as getOriginalLastEntry
     * does for its last.
     */
    public final MacroTrainPathEntry getOriginalFirstEntry() {
        List<MacroTrainPathEntry> entries = getAllEntries();
        if (entries.isEmpty()) {
            throw new IllegalStateException("Empty train path");
        }
        return entries.get(0);
    }

    public final MacroTrainPathEntry getOriginalLastEntry() {
        List<MacroTrainPathEntry> entries = getAllEntries();
        if (entries.isEmpty()) {
            throw new IllegalStateException("Empty train path");
        }
        return entries.get(entries.size() - 1);
    }

    /**
     * Compares by equals against the full path's ends, so the entry matched may lie outside the
     * bounds.
     */
    public boolean isOriginalOrigin(MacroTrainPathEntry entry) {
        return entry.equals(getOriginalFirstEntry());
    }

    public boolean isOriginalDestination(MacroTrainPathEntry entry) {
        return entry.equals(getOriginalLastEntry());
    }

    @Override
    boolean isOutsidePath(MacroTrainPathEntry entry) {
        return entry.getIndex() < this.firstEntryIndex || entry.getIndex() > this.lastEntryIndex;
    }

    @Override
    protected MacroTrainPathEntry getEntry(MacroTrainPathEntry entry, int offset) {
        MacroTrainPathEntry newEntry = super.getEntry(entry, offset);
        if (newEntry != null && newEntry.getIndex() >= this.firstEntryIndex && newEntry.getIndex() <= this.lastEntryIndex) {
            return newEntry;
        }
        return null;
    }

    @Override
    public Optional<MacroTrainPathEntry> tryGetMatchingEntry(MacroTrainPathEntry referenceEntry) {
        return super.tryGetMatchingEntry(referenceEntry).filter(e -> e.getIndex() >= this.firstEntryIndex && e.getIndex() <= this.lastEntryIndex);
    }

    @Override
    public List<MacroTrainPathEntry> getEntries() {
        if (cachedEntries == null) {
            // subList's end is exclusive, hence the +1 to keep the last bound's entry.
            cachedEntries = getAllEntries().subList(this.firstEntryIndex, this.lastEntryIndex + 1);
        }
        
        return cachedEntries;
    }

    @Override
    public MacroTrainPath transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
        return new LimitedTrainPath(this, f);
    }

    @Override
    public MacroTrainPath transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f, Predicate<MacroTrainPathEntry> firstTransformedEntryPredicate, Predicate<MacroTrainPathEntry> lastTransformedEntryPredicate) {
        return new LimitedTrainPath(this, f, firstTransformedEntryPredicate, lastTransformedEntryPredicate);
    }

    @Override
    public MacroTrainPath reroute(List<MacroTrainPathEntry> replacementEntries) {
        return new LimitedTrainPath(this, replacementEntries);
    }

    @Override
    public MacroTrainPath reroute(MacroTrainPath replacementPath) {
        // Takes only what the replacement exposes through getEntries, which for a limited
        // replacement is the part inside its own bounds.
        return new LimitedTrainPath(this, replacementPath.getEntries());
    }
}
