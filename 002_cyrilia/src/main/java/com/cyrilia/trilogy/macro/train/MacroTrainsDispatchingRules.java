package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Dispatching rules container for macroscopic model.
 * We can partition dispatching rules in several containers
 * for instance by train class.
 *
 */
public class MacroTrainsDispatchingRules implements Iterable<MacroTrainsDispatchingRule> {

    /**
     * Clipboard/transfer flavour of a whole rules container; listed first among the accepted
     * types.
     */
    public static final String MIME_TYPE = "text/dispatchingrules+xml";

    /**
     * Types accepted when dropping or pasting; a fresh array each call, so callers may modify it.
     */
    public static String[] getMimeTypes() {
        return new String[]{
                    MIME_TYPE,
                    MacroTrainsDispatchingRule.MIME_TYPE,
                    "text/operatingperiod+xml"
                };
    }

    /**
     * Dispatching rules ordered set
     */
    private Set<MacroTrainsDispatchingRule> dispatchingRules;
    /**
     * Transient: not serialized, so after deserialization it stays null until setOwner is called.
     */
    private transient Timetable owner;

    public MacroTrainsDispatchingRules(Timetable owner) {
        // LinkedHashSet keeps insertion order and silently ignores a rule already present.
        this.dispatchingRules = new LinkedHashSet<>();
        this.owner = owner;
    }

    public MacroTrainsDispatchingRules(Timetable owner,
            Collection<? extends MacroTrainsDispatchingRule> dispatchingRules) {
        this(owner);
        // Rules keep the source collection's iteration order; duplicates collapse to one.
        this.dispatchingRules.addAll(dispatchingRules);
    }

    /**
     * Collection of dispatching rules in this container.
     *
     * @return dispatching rules
     */
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        // Returns the live set, not a copy; changes through it affect this container.
        return dispatchingRules;
    }

    /**
     * Add a configured dispatching rule to this container.
     *
     * @param dispatchingRule
     * @return added dispatching rule
     */
    public MacroTrainsDispatchingRule addDispatchingRule(
            MacroTrainsDispatchingRule dispatchingRule) {
        // A duplicate rule is not added again, but is still returned to the caller.
        dispatchingRules.add(dispatchingRule);
        return dispatchingRule;
    }

    /**
     * Add a dispatching rule to this container.
     *
     * @param description dispatching rule description
     * @return dispatching rule
     */
    public MacroTrainsDispatchingRule addDispatchingRule(String description) {
        // The new rule is bound to this container's owner, which may be null before setOwner.
        MacroTrainsDispatchingRule dispatchingRule = new MacroTrainsDispatchingRule(
                owner, description);
        return addDispatchingRule(dispatchingRule);
    }

    /**
     * Iterate to all dispatching rules in this container.
     *
     * @return dispatching rules iterator
     */
    @Override
    public Iterator<MacroTrainsDispatchingRule> iterator() {
        // Iterates in insertion order; removal through the iterator changes the container.
        return dispatchingRules.iterator();
    }

    /**
     * Readresolve
     *
     * @return this object
     */
    public Object readResolve() {
        // Deserialization bypasses the constructors, so an empty implicit collection can leave the
        // set null.
        if (dispatchingRules == null) {
            dispatchingRules = new LinkedHashSet<>();
        }
        return this;
    }

    /**
     * Set the owner of this dispatching rules container.
     *
     * @param owner
     */
    public void setOwner(Timetable owner) {
        // Existing rules keep whatever owner they were created with.
        this.owner = owner;
    }
}
