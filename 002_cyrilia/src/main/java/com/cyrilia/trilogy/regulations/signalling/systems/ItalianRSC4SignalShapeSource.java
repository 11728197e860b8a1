/*
 * Defines the searchlight signal shapes of the Italian RSC4 system, and for each shape which lamp
 * shows which colour, fixed or flashing, under each aspect that ItalianRSC4SignallingSystem
 * supplies. Each shape is a field whose initializer calls addShape from
 * SearchlightSignalShapeSource and then chains withAspect calls. Each withAspect call pairs an
 * aspect getter on the shared signallingSystem with a lambda that sets lamps on the configurator c
 * by lamp index. Some shapes also chain a signal predicate or a route predicate that narrows where
 * they apply. The Color constants are used across the shapes, and OFF is also handed to the
 * superclass constructor.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.awt.Color;

/**
 * Binds the generic searchlight shape source to the RSC4 system type, so signallingSystem exposes
 * the RSC4 aspect getters used in every initializer below.
 */
public class ItalianRSC4SignalShapeSource
		extends SearchlightSignalShapeSource<ItalianRSC4SignallingSystem>
		implements SignalShapeSource {

	/**
	 * Lamp colours referenced by index in the aspect lambdas; subclasses can reach them because
	 * they are protected.
	 */
	protected static final Color VERDE = new Color(0x40ff00);
	protected static final Color GIALLO = new Color(0xffed00);
	protected static final Color ROSSO = new Color(0xff0008);
	protected static final Color BIANCO = new Color(0xffffff);
	/**
	 * Given to the superclass with the system instance; no aspect lambda below passes it directly.
	 */
	protected static final Color OFF = new Color(0x222222);

	/**
	 * Java runs the shape field initializers below only after this super call returns. Whatever
	 * the superclass sets up from these two arguments is therefore ready before the initializers
	 * call addShape and read signallingSystem.
	 */
	public ItalianRSC4SignalShapeSource() {
		super(ItalianRSC4SignallingSystem.getInstance(), OFF);
	}

	/**
	 * Two-lamp shape limited by its predicate to signals of type STARTER. Its stop aspect uses off
	 * on both lamps rather than a red lamp, and its clear aspect lights both lamps white.
	 */
	protected final SearchlightSignalShape starter = addShape("S", "Starter signal", "", 2)
			.withSignalPredicate(signal -> signal.getType() == SignalType.STARTER)
			.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.off(1).off(2))
			.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, BIANCO).fixed(2, BIANCO));

	/**
	 * The predicate admits any signal whose type reports isDistant. This shape has no
	 * ViaImpeditaImperativa aspect, and its single lamp carries only yellow, fixed or flashing, or
	 * green.
	 */
	protected final SearchlightSignalShape oneHeadDistant =
			addShape("1HD", "One-head searchlight signal for Distant signal", "", 1)
					.withSignalPredicate(signal -> signal.getType().isDistant())
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE));

	/**
	 * Carries the same aspect-to-lamp table as twoHead except ViaImpeditaImperativa, and its
	 * predicate limits it to distant signal types. Lamp 1 red appears only as the first lamp of a
	 * combined aspect, for example ViaLibera30 as lamp 1 red with lamp 2 green.
	 */
	protected final SearchlightSignalShape twoHeadDistant =
			addShape("2HD", "Two-head searchlight signal for Distant signal", "", 2)
					.withSignalPredicate(signal -> signal.getType().isDistant())
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

	/**
	 * No predicate is chained here, so only the superclass defaults decide where this four-aspect
	 * single lamp applies.
	 */
	protected final SearchlightSignalShape oneHead =
			addShape("1H", "One-head searchlight signal", "", 1)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE));

	/**
	 * Shows ViaLibera30 as lamp 1 green alone, in place of ViaLibera180. The two predicates are
	 * chained after the aspects and limit the shape to signals that are both stop and exit, on
	 * routes that report isDivergingOrConverging.
	 */
	protected final SearchlightSignalShape oneHeadWithRappel30 =
			addShape("1HR30", "One-head searchlight signal with fixed rappel 30", "", 1)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, VERDE))
					.withSignalPredicate(signal -> signal.isStop() && signal.isExit())
					.withRoutePredicate(route -> route.isDivergingOrConverging());

	/**
	 * Matches the rappel 30 shape lamp for lamp, with ViaLibera60 taking the place of ViaLibera30,
	 * and it uses the same two predicates.
	 */
	protected final SearchlightSignalShape oneHeadWithRappel60 =
			addShape("1HR60", "One-head searchlight signal with fixed rappel 60", "", 1)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera60(), c -> c.fixed(1, VERDE))
					.withSignalPredicate(signal -> signal.isStop() && signal.isExit())
					.withRoutePredicate(route -> route.isDivergingOrConverging());

	/**
	 * Lamp 1 gives the base indication and lamp 2 the reduced-speed part. AvvisoViaLibera60 and
	 * AvvisoViaLibera100 both flash lamp 1 yellow; they differ only because lamp 2 uses flashing
	 * for 60 and flashingOpposite for 100.
	 */
	protected final SearchlightSignalShape twoHead =
			addShape("2H", "Two-head searchlight signal", "", 2)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

	/**
	 * The last addShape argument, 6, matches the highest lamp index used below. Lamps 1 and 2
	 * follow twoHead, and white lamps are added on top for the speed. For example, ViaLibera100
	 * lights lamp 1 red, lamp 2 green and lamps 4 and 6 white. ViaLibera60 replaces lamps 4 and 6
	 * with lamp 5 white, and 30 adds no white lamp.
	 */
	protected final SearchlightSignalShape twoHeadWithRappel =
			addShape("2HR", "Two-head searchlight signal with Rappel", "", 6)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
					.withAspect(signallingSystem.getViaLibera60(), c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100(), c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera60AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO));

	/**
	 * Extends twoHead with lamp 3 for the ViaLibera30AvvisoNN aspects. Lamp 1 red and lamp 2
	 * yellow are joined by lamp 3 green. Lamps 2 and 3 are fixed for 30, both flashing for 60, and
	 * flashing with flashingOpposite for 100. ViaLibera30AvvisoViaImpeditaDistanzaRidotta lights
	 * lamp 3 yellow instead.
	 */
	protected final SearchlightSignalShape threeHead =
			addShape("3H", "Three-head searchlight signal", "", 3)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera30Avviso30(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE))
					.withAspect(signallingSystem.getViaLibera30Avviso60(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE))
					.withAspect(signallingSystem.getViaLibera30Avviso100(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpeditaDistanzaRidotta(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, GIALLO));

	/**
	 * Combines threeHead lamps 1 to 3 with the white lamps of twoHeadWithRappel, so each
	 * ViaLiberaXAvvisoY aspect is built from both. For example, ViaLibera60Avviso100 is lamp 1
	 * red, lamp 2 flashing yellow, lamp 3 green with flashingOpposite, and lamp 5 white.
	 * ViaLibera100Avviso30 keeps lamps 2 and 3 fixed and adds lamps 4 and 6 white.
	 */
	protected final SearchlightSignalShape threeHeadWithRappel =
			addShape("3HR", "Three-head searchlight signal with Rappel", "", 6)
					.withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
					.withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
					.withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
					.withAspect(signallingSystem.getViaLibera180(), c -> c.fixed(1, VERDE))
					.withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
					.withAspect(signallingSystem.getViaLibera60(), c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100(), c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera30Avviso30(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE))
					.withAspect(signallingSystem.getViaLibera30Avviso60(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE))
					.withAspect(signallingSystem.getViaLibera30Avviso100(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE))
					.withAspect(signallingSystem.getViaLibera60Avviso30(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera60Avviso60(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera60Avviso100(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100Avviso30(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera100Avviso60(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera100Avviso100(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
					.withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
					.withAspect(signallingSystem.getViaLibera60AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(5, BIANCO))
					.withAspect(signallingSystem.getViaLibera100AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
					.withAspect(signallingSystem.getViaLibera30AvvisoViaImpeditaDistanzaRidotta(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, GIALLO));

}
