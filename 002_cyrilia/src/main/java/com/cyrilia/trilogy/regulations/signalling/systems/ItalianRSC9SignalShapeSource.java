/*
 * Declares the searchlight signal shapes of the RSC9 system. Each shape comes from the inherited
 * addShape, which takes a code, a description, an empty third string and a lamp count. It is then
 * chained with withAspect calls that map one system aspect to a lambda lighting numbered lamps in
 * a given colour. Some shapes also get boolean predicates on the signal's type or flags, or on the
 * route. Inline field initializers run right after super(...) returns and in source order, and the
 * constructor body runs afterwards, so addShape is called in the order S, 1HD, 2HD, 1H, 1HR30,
 * 1HR60, 2H, 2HR, 3H, 3HR.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.awt.Color;

/**
 * Lamps are addressed by index starting at 1, and in every lambda here the highest index used
 * never exceeds the lamp count passed to that shape's addShape.
 */
public class ItalianRSC9SignalShapeSource extends SearchlightSignalShapeSource<ItalianRSC9SignallingSystem> implements SignalShapeSource {

    /**
     * Each constant packs red, green and blue as 0xRRGGBB, and Color(int) makes the colour fully
     * opaque. OFF is never used inside an aspect lambda; it only goes to the superclass
     * constructor.
     */
    protected static final Color VERDE = new Color(0x40ff00);
    protected static final Color GIALLO = new Color(0xffed00);
    protected static final Color ROSSO = new Color(0xff0008);
    protected static final Color BIANCO = new Color(0xffffff);
    protected static final Color OFF = new Color(0x222222);

    /**
     * Matches only signals whose type is STARTER. ViaImpeditaImperativa is shown by switching both
     * lamps off instead of lighting red. ViaLibera lights both lamps fixed white, the only place
     * white appears on lamps 1 and 2.
     */
    protected final SearchlightSignalShape starter = addShape(
            "S", "Starter signal", "", 2)
            .withSignalPredicate(signal -> signal.getType() == SignalType.STARTER)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.off(1).off(2))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, BIANCO).fixed(2, BIANCO));

    /**
     * Matches signals whose type reports isDistant(). It has the same entries as 1H minus
     * ViaImpeditaImperativa, so no red indication is ever defined for it. Its two yellow aspects
     * differ only by fixed versus flashing.
     */
    protected final SearchlightSignalShape oneHeadDistant = addShape(
            "1HD", "One-head searchlight signal for Distant signal", "", 1)
            .withSignalPredicate(signal -> signal.getType().isDistant())
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE));


    /**
     * Holds exactly the aspects of 2H below except ViaImpeditaImperativa, plus the isDistant()
     * predicate. For instance AvvisoViaLibera30 is yellow over green, both fixed, and
     * AvvisoViaLibera60 flashes both. AvvisoViaLibera100 differs from 60 only by using
     * flashingOpposite on lamp 2.
     */
    protected final SearchlightSignalShape twoHeadDistant = addShape(
            "2HD", "Two-head searchlight signal for Distant signal", "", 2)
            .withSignalPredicate(signal -> signal.getType().isDistant())
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE))
            .withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

    /**
     * No predicate is attached. It covers the four single-lamp indications used here: fixed red,
     * fixed yellow, flashing yellow and fixed green.
     */
    protected final SearchlightSignalShape oneHead = addShape(
            "1H", "One-head searchlight signal", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE));

    /**
     * Has no plain ViaLibera entry, so here a fixed green lamp stands for ViaLibera30. Both
     * predicates must be satisfied: the signal must report isStop() and isExit(), and the route
     * must report isDivergingOrConverging().
     */
    protected final SearchlightSignalShape oneHeadWithRappel30 = addShape(
            "1HR30", "One-head searchlight signal with fixed rappel 30", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, VERDE))
            .withSignalPredicate(signal -> signal.isStop() && signal.isExit())
            .withRoutePredicate(route -> route.isDivergingOrConverging());

    /**
     * Matches 1HR30 in every entry and predicate except that fixed green maps to ViaLibera60. The
     * two shapes therefore look the same when showing green and differ only in which aspect they
     * declare.
     */
    protected final SearchlightSignalShape oneHeadWithRappel60 = addShape(
            "1HR60", "One-head searchlight signal with fixed rappel 60", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera60(), c -> c.fixed(1, VERDE))
            .withSignalPredicate(signal -> signal.isStop() && signal.isExit())
            .withRoutePredicate(route -> route.isDivergingOrConverging());

    /**
     * Red on lamp 1 with lamp 2 lit forms the ViaLibera30 group: red over fixed green is
     * ViaLibera30, red over fixed yellow is ViaLibera30AvvisoViaImpedita, and red over flashing
     * yellow is the PreavvisoViaImpeditaDistanzaAnormalmenteRidotta variant. Two fixed yellows
     * give AvvisoViaImpeditaDistanzaAnormalmenteRidotta.
     */
    protected final SearchlightSignalShape twoHead = addShape(
            "2H", "Two-head searchlight signal", "", 2)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE))
            .withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, ROSSO).fixed(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaLibera30(), c -> c.fixed(1, GIALLO).fixed(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera60(), c -> c.flashing(1, GIALLO).flashing(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera100(), c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(), c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

    /**
     * Left unassigned here and set in the constructor, so its addShape call runs after the one for
     * twoHeadWithRappel even though it is declared earlier. As a final field it must be assigned
     * exactly once before the constructor ends.
     */
    protected final SearchlightSignalShape threeHead;

    /**
     * Declares six lamps but never lights lamp 3. Lamps 4 to 6 add white on top of the two-head
     * pattern: the 30 variants add none, each 60 variant adds lamp 5, and each 100 variant adds
     * lamps 4 and 6. For example, ViaLibera60 is red 1, green 2 and white 5, while ViaLibera100 is
     * red 1, green 2, white 4 and white 6.
     */
    protected final SearchlightSignalShape twoHeadWithRappel = addShape(
            "2HR", "Two-head searchlight signal with Rappel", "", 6)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE))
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
     * Also assigned in the constructor, after threeHead, which makes 3HR the last addShape call.
     */
    protected final SearchlightSignalShape threeHeadWithRappel;

    /**
     * Passes the RSC9 singleton and OFF to the superclass. By the time the body runs, all eight
     * inline shape fields are already built, so the two calls below are the ninth and tenth
     * addShape calls.
     */
    public ItalianRSC9SignalShapeSource() {
        super(ItalianRSC9SignallingSystem.getInstance(), OFF);
        // Holds every 2H aspect and adds lamp 3, where the second indication moves down one lamp
        // under a fixed red on lamp 1. For example, AvvisoViaLibera60 is flashing yellow 1 with
        // flashing green 2, whereas ViaLibera30Avviso60 is fixed red 1, flashing yellow 2 and
        // flashing green 3. ViaLibera30AvvisoViaImpeditaDistanzaRidotta is red over two fixed
        // yellows and uses all three lamps.
        threeHead = addShape(
                        "3H", "Three-head searchlight signal", "", 3)
                .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
                .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
                .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
                .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE))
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
        // Holds every aspect of both 3H and 2HR, plus the ViaLibera60 and ViaLibera100 Avviso
        // combinations. It keeps 2HR's white rule: each 60 aspect adds lamp 5 and each 100 aspect
        // adds lamps 4 and 6. ViaLibera100Avviso100, for example, lights red 1, flashing yellow 2,
        // green 3 via flashingOpposite, and white 4 and 6.
        threeHeadWithRappel = addShape(
                        "3HR", "Three-head searchlight signal with Rappel", "", 6)
                .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
                .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
                .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(), c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
                .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE))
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

}
