package com.cyrilia.trilogy.macro.train.dispatching;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A dispatching hint containing an expression and the alternate tracks if the expression evaluates to <code>TRUE</code>.
 * An expression can be empty or null indicating that satisfies all conditions.
 * 
 */
public class AlternateTracksDispatchingHint implements DispatchingHint {

    /**
     * Null or empty means the hint always applies.
     */
    private final String guardExpression;
    private final String preferredStationTrackName;
    private final List<String> alternateStationTrackNames;
    /**
     * Not set by the constructor: it is built only in readResolve, so an instance created with new
     * returns null from getGuardPredicate until readResolve has run.
     */
    private transient Predicate<MacroTrainActualPathEntry> guardPredicate;

    /**
     *
     * @param preferredStationTrackName    The preferred track (that is, its name) in the station.
     * @param alternateStationTrackNames    The alternate tracks (that is, their names) in the station.
     * @param guardExpression               The guard expression that determines if the alternate
     *                                      track should be used.
     */
    public AlternateTracksDispatchingHint(String preferredStationTrackName, List<String> alternateStationTrackNames, String guardExpression) {
        this.guardExpression = guardExpression;
        this.preferredStationTrackName = preferredStationTrackName;
        this.alternateStationTrackNames = alternateStationTrackNames;
    }

    /**
     *
     * @return  The guard expression to be evaluated in order to choose
     *          the alternate tracks.
     * 
     */
    public String getGuardExpression() {
        return guardExpression;
    }

    /**
     * @return  The names of the alternate tracks if the guard expression
     *          evaluates to <code>true</code>.
     */
    public List<String> getAlternateStationTrackNames() {
        return alternateStationTrackNames;
    }

    /**
     * @return  The name of the preferred track if not <code>null</code>.
     */
    public String getPreferredStationTrackName() {
        return preferredStationTrackName;
    }

    /**
     * @return  The predicate version of the expression.
     */
    public Predicate<MacroTrainActualPathEntry> getGuardPredicate() {
        return guardPredicate;
    }

    /**
     * Called by deserialization to rebuild the guard predicate from the stored expression text.
     */
    public Object readResolve() {

        // An empty or null expression becomes a predicate that always holds, so the alternates
        // always apply.
        if (Strings.isNullOrEmpty(guardExpression)) {
            this.guardPredicate = Predicates.alwaysTrue();
        }
        else {
            // A malformed expression throws ParseCancellationException here, failing
            // deserialization of the hint.
            this.guardPredicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(guardExpression);
        }

        return this;

    }

    /**
     * The derived guard predicate is left out, so equality and hash depend only on the three
     * stored fields.
     */
    @Override
    public int hashCode() {

        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.guardExpression);
        hash = 47 * hash + Objects.hashCode(this.preferredStationTrackName);
        hash = 47 * hash + Objects.hashCode(this.alternateStationTrackNames);
        return hash;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AlternateTracksDispatchingHint other = (AlternateTracksDispatchingHint) obj;
        if (!Objects.equals(this.guardExpression, other.guardExpression)) {
            return false;
        }
        if (!Objects.equals(this.preferredStationTrackName, other.preferredStationTrackName)) {
            return false;
        }
        if (!Objects.equals(this.alternateStationTrackNames, other.alternateStationTrackNames)) {
            return false;
        }
        return true;
    }

}
