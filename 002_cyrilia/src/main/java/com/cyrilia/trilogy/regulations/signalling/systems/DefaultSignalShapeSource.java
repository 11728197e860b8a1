/*
 * Declares the searchlight lamp layouts for the four signal types of DefaultSignallingSystem. Each
 * shape is chosen by a predicate on the signal type, and each of its aspects lights numbered lamps
 * in fixed colours. Every aspect is taken from the system instance the constructor fetches from
 * the global lookup. OFF is handed to the superclass as the shared fourth colour.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.awt.Color;

public class DefaultSignalShapeSource extends SearchlightSignalShapeSource<DefaultSignallingSystem> implements SignalShapeSource {

        protected static final Color GREEN = new Color(0x40FF00);
        protected static final Color YELLOW = new Color(0xFFED00);
        protected static final Color RED = new Color(0xFF0008);
        protected static final Color OFF = new Color(0x222222);
	
	/**
	 * Field initializers run after the super(...) call in the constructor, so these shapes see the
	 * superclass already set up with the DefaultSignallingSystem instance. The last argument
	 * matches the highest lamp number used in the shape.
	 */
	protected final SearchlightSignalShape distant = addShape("D2", "Distant signal", "", 2)
		.withSignalPredicate(signal -> signal.getType() == SignalType.DISTANT)
		.withAspect(signallingSystem.getGreenAspect(), c -> c.fixed(1, GREEN))
		.withAspect(signallingSystem.getYellowAspect(), c -> c.fixed(2, YELLOW));

    protected final SearchlightSignalShape main = addShape("M2", "Main signal", "", 2)
		.withSignalPredicate(signal -> signal.getType() == SignalType.MAIN_2_ASPECTS)
		.withAspect(signallingSystem.getGreenAspect(), c -> c.fixed(1, GREEN))
		.withAspect(signallingSystem.getRedAspect(), c -> c.fixed(2, RED));
    
    protected final SearchlightSignalShape combined3Aspect = addShape("C3", "Combined 3-aspect signal", "", 3)
		.withSignalPredicate(signal -> signal.getType() == SignalType.COMBINED_3_ASPECTS)
		.withAspect(signallingSystem.getGreenAspect(), c -> c.fixed(1, GREEN))
		.withAspect(signallingSystem.getYellowAspect(), c -> c.fixed(2, YELLOW))
		.withAspect(signallingSystem.getRedAspect(), c -> c.fixed(3, RED));
    
    /**
     * Lamp 3 is shared: double yellow lights lamps 1 and 3, single yellow lights only lamp 3.
     * Green uses lamp 2 and red uses lamp 4.
     */
    protected final SearchlightSignalShape combined4Aspect = addShape("C4", "Combined 4-aspect signal", "", 4)
		.withSignalPredicate(signal -> signal.getType() == SignalType.COMBINED_4_ASPECTS)
		.withAspect(signallingSystem.getGreenAspect(), c -> c.fixed(2, GREEN))
		.withAspect(signallingSystem.getDoubleYellowAspect(), c -> c.fixed(1, YELLOW).fixed(3, YELLOW))
		.withAspect(signallingSystem.getYellowAspect(), c -> c.fixed(3, YELLOW))
		.withAspect(signallingSystem.getRedAspect(), c -> c.fixed(4, RED));

	
	/**
	 * The shapes depend on the instance returned by DefaultSignallingSystem.getInstance(), so that
	 * system must be registered in the lookup before this class is built.
	 */
	public DefaultSignalShapeSource() {
		super(DefaultSignallingSystem.getInstance(), OFF);
	}

	@Override
	public boolean isAspectIndependent() {
		return true;
	}
}
