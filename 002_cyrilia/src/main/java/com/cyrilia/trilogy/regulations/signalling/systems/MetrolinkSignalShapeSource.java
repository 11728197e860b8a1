/*
 * Describes how Metrolink searchlight heads light for each aspect, for one-head and two-head
 * signals. Each shape is registered with addShape and then given, aspect by aspect, the colour of
 * every head and whether it is fixed or flashing. The field initialisers read aspects from
 * signallingSystem. Java runs them only after the super(...) call, which receives
 * MetrolinkSignallingSystem.getInstance().
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

public class MetrolinkSignalShapeSource extends SearchlightSignalShapeSource<MetrolinkSignallingSystem> implements SignalShapeSource {
    
    /**
     * Lamp colours as RGB values. OFF is handed to the superclass constructor rather than used in
     * any aspect below.
     */
    protected static final Color GREEN = new Color(0x40FF00);
    protected static final Color YELLOW = new Color(0xFFED00);
    protected static final Color RED = new Color(0xFF0008);
    protected static final Color RED_CALL_ON = new Color(0xFF0028);
    protected static final Color OFF = new Color(0x222222);
    
    /**
     * With a single head, each aspect sets only head 1. Flashing yellow gives advance approach and
     * flashing red gives restricting, matching the F prefix in the aspect codes.
     */
    protected final SearchlightSignalShape oneHead = addShape("1H", "One-head searchlight signal", "", 1)
            .withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN))
            .withAspect(signallingSystem.getAdvanceApproach(), c -> c.flashing(1, YELLOW))
            .withAspect(signallingSystem.getApproach(), c -> c.fixed(1, YELLOW))
            .withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED))
            .withAspect(signallingSystem.getRestricting(), c -> c.flashing(1, RED));
    
    /**
     * Each aspect sets both heads in the order of its code, first head then second. For example,
     * R/G (diverging clear) lights head 2 green and head 1 red.
     */
    protected final SearchlightSignalShape twoHead = addShape("2H", "Two-head searchlight signal", "", 2)
            .withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED))
            .withAspect(signallingSystem.getAdvanceApproach(), c -> c.flashing(1, YELLOW).fixed(2, RED))
            .withAspect(signallingSystem.getApproach(), c -> c.fixed(1, YELLOW).fixed(2, RED))
            .withAspect(signallingSystem.getDivergingClear(), c -> c.fixed(2, GREEN).fixed(1, RED))
            .withAspect(signallingSystem.getDivergingAdvanceApproach(), c -> c.flashing(2, YELLOW).fixed(1, RED))
            .withAspect(signallingSystem.getDivergingApproach(), c -> c.fixed(2, YELLOW).fixed(1, RED))
            .withAspect(signallingSystem.getApproachDiverging(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW))
            .withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED).fixed(2, RED))
            .withAspect(signallingSystem.getRestricting(), c -> c.flashing(1, RED).fixed(2, RED))
            .withAspect(signallingSystem.getDivergingRestricting(), c -> c.fixed(1, RED).flashing(2, RED))
            .withAspect(signallingSystem.getApproachRestricting(), c -> c.fixed(1, YELLOW).flashing(2, RED));
    
    public MetrolinkSignalShapeSource() {
        super(MetrolinkSignallingSystem.getInstance(), OFF);
    }
    
}
