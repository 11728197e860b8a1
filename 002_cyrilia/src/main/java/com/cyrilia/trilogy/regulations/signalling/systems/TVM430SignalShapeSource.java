/*
 * Draws TVM430 aspects on a single searchlight head. The constructor passes the looked-up system
 * and the dark colour OFF to the superclass, and the oneHead field maps each of six aspects to a
 * steady or flashing colour on head 1.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

public class TVM430SignalShapeSource extends SearchlightSignalShapeSource<TVM430SignallingSystem>
implements SignalShapeSource {

    public TVM430SignalShapeSource() {
        super(TVM430SignallingSystem.getInstance(), OFF);
    }
    
    protected final static Color GREEN = new Color(0x40FF00);
    protected final static Color YELLOW = new Color(0xFFED00);
    protected final static Color RED = new Color(0xFF0008);
    protected final static Color BLACK = new Color(0x000000);
    
    protected final static Color OFF = new Color(0x222222);

    /**
     * Stop, approach and voie libre show steady colours, avertissement and preavertissement flash,
     * and execution shows steady black.
     */
    protected final SearchlightSignalShape oneHead = addShape("1H", "One-head searchlight signal", "", 1)
            .withAspect(signallingSystem.getStop(), (s) -> s.fixed(1, RED))
            .withAspect(signallingSystem.getApproach(), (s) -> s.fixed(1, YELLOW))
            .withAspect(signallingSystem.getExecution(), (s) -> s.fixed(1, BLACK))
            .withAspect(signallingSystem.getAvertissement(), (s) -> s.flashing(1, YELLOW))
            .withAspect(signallingSystem.getPreavertissement(), (s) -> s.flashing(1, GREEN))
            .withAspect(signallingSystem.getVoieLibre(), (s) -> s.fixed(1, GREEN));
}
