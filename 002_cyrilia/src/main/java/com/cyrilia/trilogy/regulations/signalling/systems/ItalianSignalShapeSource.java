/*
 * Builds the catalogue of searchlight signal shapes for the Italian signalling system, each shape
 * mapping system aspects to a pattern of numbered lamps. Every shape starts with addShape(code,
 * name, empty description, lamp count) on the base class. It is followed by withAspect calls whose
 * lambdas set lamps to fixed, flashing, flashingOpposite or off, and sometimes by signal and route
 * predicates that narrow where the shape applies. Aspects come from the inherited
 * signallingSystem, typed here as the Italian system. Eight shapes are built in field initializers
 * and the two three-head shapes in the constructor body, so addShape runs in declaration order
 * with those two last.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.awt.Color;

/**
 * The type argument gives the inherited signallingSystem its Italian type, so the aspect getters
 * below compile against it. In every shape the lamp count passed to addShape equals the highest
 * lamp index any of its aspects touches. For example, 3H declares 3 and uses lamps 1 to 3, while
 * the rappel shapes declare 6 because their white lamps sit at 4, 5 and 6, even though 2HR never
 * lights lamp 3. Changing a count without checking the indices in the aspect lambdas can leave a
 * lamp outside the declared range.
 */
public class ItalianSignalShapeSource
        extends SearchlightSignalShapeSource<ItalianSignallingSystem>
        implements SignalShapeSource
{
    /**
     * Lamp colours are 24-bit RGB values built with java.awt.Color and shared by every shape, so
     * changing one recolours that lamp state everywhere. VERDE is steady on lamp 1 for plain clear
     * aspects and on lamp 2 or 3 as the green half of combined aspects, for example lamp 3 in
     * ViaLibera30Avviso30 on the three-head shapes. On 1HR30 and 1HR60 a steady green lamp 1
     * stands for ViaLibera30 or ViaLibera60 rather than ViaLibera.
     */
    protected static final Color VERDE = new Color(0x40FF00);
    /**
     * GIALLO is the only colour ever flashed on lamp 1. Steady on lamp 1 it gives
     * AvvisoViaImpedita, and flashing there it gives AvvisoAnticipatoViaImpedita. Paired with a
     * green lamp 2 it separates AvvisoViaLibera30 (both steady) from AvvisoViaLibera60 (both
     * flashing).
     */
    protected static final Color GIALLO = new Color(0xFFED00);
    /**
     * ROSSO is only ever set as fixed on lamp 1. It appears either alone for ViaImpeditaImperativa
     * or as the first lamp of every ViaLibera30, 60 and 100 combination, where lamps 2 and 3 carry
     * the rest of the aspect. The distant shapes 1HD and 2HD have no ViaImpeditaImperativa aspect,
     * so red appears on them only inside such combinations.
     */
    protected static final Color ROSSO = new Color(0xFF0008);
    /**
     * BIANCO is used only by the starter, which shows both lamps steady white for ViaLibera, and
     * by the rappel lamps 4 to 6 of 2HR and 3HR, where it is always fixed.
     */
    protected static final Color BIANCO = new Color(0xFFFFFF);
    /**
     * OFF appears in no aspect lambda here and reaches the base class only through the super call
     * in the constructor. The starter's ViaImpeditaImperativa instead calls off on both of its
     * lamps.
     */
    protected static final Color OFF = new Color(0x222222);

    // Starter signal
    protected final SearchlightSignalShape starter = addShape("S", "Starter signal", "", 2)
            .withSignalPredicate(s -> s.getType() == SignalType.STARTER)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.off(1).off(2))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, BIANCO).fixed(2, BIANCO));

    // One-head signal for Distant signal
    protected final SearchlightSignalShape oneHeadDistant = addShape("1HD", "One-head searchlight signal for Distant signal", "", 1)
            .withSignalPredicate(s -> s.getType().isDistant())
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE));

    // Two-head signal for Distant signal
    protected final SearchlightSignalShape twoHeadDistant = addShape("2HD", "Two-head searchlight signal for Distant signal", "", 2)
            .withSignalPredicate(s -> s.getType().isDistant())
            .withAspect(signallingSystem.getAvvisoViaImpedita(),
                    c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(),
                    c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(),
                    c -> c.fixed(1, VERDE))
            .withAspect(signallingSystem.getViaLibera30(),
                    c -> c.fixed(1, ROSSO).fixed(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaLibera30(),
                    c -> c.fixed(1, GIALLO).fixed(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera60(),
                    c -> c.flashing(1, GIALLO).flashing(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera100(),
                    c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(),
                    c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

    // One-head signal
    protected final SearchlightSignalShape oneHead = addShape("1H", "One-head searchlight signal", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(), c -> c.fixed(1, VERDE));

    // One-head signal with fixed rappel 30, only for exit stop signals on diverging or converging routes
    protected final SearchlightSignalShape oneHeadWithRappel30 = addShape("1HR30", "One-head searchlight signal with fixed rappel 30", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera30(), c -> c.fixed(1, VERDE))
            .withSignalPredicate(s -> s.isStop() && s.isExit())
            .withRoutePredicate(r -> r.isDivergingOrConverging());

    // One-head signal with fixed rappel 60, only for exit stop signals on diverging or converging routes
    protected final SearchlightSignalShape oneHeadWithRappel60 = addShape("1HR60", "One-head searchlight signal with fixed rappel 60", "", 1)
            .withAspect(signallingSystem.getViaImpeditaImperativa(), c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(), c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(), c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera60(), c -> c.fixed(1, VERDE))
            .withSignalPredicate(s -> s.isStop() && s.isExit())
            .withRoutePredicate(r -> r.isDivergingOrConverging());

    // Two-head signal
    protected final SearchlightSignalShape twoHead = addShape("2H", "Two-head searchlight signal", "", 2)
            .withAspect(signallingSystem.getViaImpeditaImperativa(),
                    c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(),
                    c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(),
                    c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(),
                    c -> c.fixed(1, VERDE))
            .withAspect(signallingSystem.getViaLibera30(),
                    c -> c.fixed(1, ROSSO).fixed(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaLibera30(),
                    c -> c.fixed(1, GIALLO).fixed(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera60(),
                    c -> c.flashing(1, GIALLO).flashing(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera100(),
                    c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(),
                    c -> c.fixed(1, ROSSO).fixed(2, GIALLO));

    // Three-head signal
    protected final SearchlightSignalShape threeHead;

    // Two-head signal with fixed rappel
    protected final SearchlightSignalShape twoHeadWithRappel = addShape("2HR", "Two-head searchlight signal with Rappel", "", 6)
            .withAspect(signallingSystem.getViaImpeditaImperativa(),
                    c -> c.fixed(1, ROSSO))
            .withAspect(signallingSystem.getAvvisoViaImpedita(),
                    c -> c.fixed(1, GIALLO))
            .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(),
                    c -> c.flashing(1, GIALLO))
            .withAspect(signallingSystem.getViaLibera(),
                    c -> c.fixed(1, VERDE))
            .withAspect(signallingSystem.getViaLibera30(),
                    c -> c.fixed(1, ROSSO).fixed(2, VERDE))
            .withAspect(signallingSystem.getViaLibera60(),
                    c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(5, BIANCO))
            .withAspect(signallingSystem.getViaLibera100(),
                    c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
            .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
            .withAspect(signallingSystem.getViaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(5, BIANCO))
            .withAspect(signallingSystem.getViaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                    c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
            .withAspect(signallingSystem.getAvvisoViaLibera30(),
                    c -> c.fixed(1, GIALLO).fixed(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera60(),
                    c -> c.flashing(1, GIALLO).flashing(2, VERDE))
            .withAspect(signallingSystem.getAvvisoViaLibera100(),
                    c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
            .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(),
                    c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
            .withAspect(signallingSystem.getViaLibera60AvvisoViaImpedita(),
                    c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(5, BIANCO))
            .withAspect(signallingSystem.getViaLibera100AvvisoViaImpedita(),
                    c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO));

    // Three-head signal with fixed rappel
    protected final SearchlightSignalShape threeHeadWithRappel;

    /**
     * Takes no arguments: the system is always the ItalianSignallingSystem singleton and the off
     * colour always OFF. Every instance therefore registers the same ten shapes with the same
     * aspects.
     */
    public ItalianSignalShapeSource()
    {
        // Java runs the field initializers right after this call and before the next statement.
        // The eight shapes declared as fields are therefore registered first, in source order from
        // the starter to 2HR, and 3H and 3HR follow. Reordering the field declarations or moving a
        // shape between initializer and constructor changes the order of the addShape calls.
        super(ItalianSignallingSystem.getInstance(), OFF);
        // This three-head shape has no predicates, so nothing here restricts which signal or route
        // it serves. Lamp 3 carries the second aspect of a combination: ViaLibera30Avviso30 is
        // red, steady yellow and steady green on lamps 1 to 3. Avviso60 turns lamps 2 and 3 to
        // flashing, and Avviso100 uses flashingOpposite on lamp 3 against a flashing lamp 2. This
        // is the same steady, flashing and flashingOpposite progression that AvvisoViaLibera30, 60
        // and 100 use on lamps 1 and 2. A yellow lamp 3 instead of green gives
        // ViaLibera30AvvisoViaImpeditaDistanzaRidotta.
        threeHead = addShape("3H", "Three-head searchlight signal", "", 3)
                .withAspect(signallingSystem.getViaImpeditaImperativa(),
                        c -> c.fixed(1, ROSSO))
                .withAspect(signallingSystem.getAvvisoViaImpedita(),
                        c -> c.fixed(1, GIALLO))
                .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(),
                        c -> c.flashing(1, GIALLO))
                .withAspect(signallingSystem.getViaLibera(),
                        c -> c.fixed(1, VERDE))
                .withAspect(signallingSystem.getViaLibera30(),
                        c -> c.fixed(1, ROSSO).fixed(2, VERDE))
                .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
                .withAspect(signallingSystem.getViaLibera30Avviso30(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE))
                .withAspect(signallingSystem.getViaLibera30Avviso60(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE))
                .withAspect(signallingSystem.getViaLibera30Avviso100(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE))
                .withAspect(signallingSystem.getAvvisoViaLibera30(),
                        c -> c.fixed(1, GIALLO).fixed(2, VERDE))
                .withAspect(signallingSystem.getAvvisoViaLibera60(),
                        c -> c.flashing(1, GIALLO).flashing(2, VERDE))
                .withAspect(signallingSystem.getAvvisoViaLibera100(),
                        c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
                .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getViaLibera30AvvisoViaImpeditaDistanzaRidotta(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, GIALLO));
        // Extends the 3H table with white rappel lamps, which is why it declares 6 lamps. Every
        // aspect here follows one rule: names starting ViaLibera30 light no white lamp,
        // ViaLibera60 adds fixed white on lamp 5, and ViaLibera100 adds fixed white on lamps 4 and
        // 6, on top of the lamp 1 to 3 pattern of the 30 variant. For example,
        // ViaLibera100Avviso60 is steady red 1, flashing yellow 2, flashing green 3, and steady
        // white 4 and 6, while ViaLibera60Avviso60 swaps 4 and 6 for 5. 2HR follows the same rule
        // without lamp 3.
        threeHeadWithRappel = addShape("3HR", "Three-head searchlight signal with Rappel", "", 6)
                .withAspect(signallingSystem.getViaImpeditaImperativa(),
                        c -> c.fixed(1, ROSSO))
                .withAspect(signallingSystem.getAvvisoViaImpedita(),
                        c -> c.fixed(1, GIALLO))
                .withAspect(signallingSystem.getAvvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, GIALLO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getAvvisoAnticipatoViaImpedita(),
                        c -> c.flashing(1, GIALLO))
                .withAspect(signallingSystem.getViaLibera(),
                        c -> c.fixed(1, VERDE))
                .withAspect(signallingSystem.getViaLibera30(),
                        c -> c.fixed(1, ROSSO).fixed(2, VERDE))
                .withAspect(signallingSystem.getViaLibera60(),
                        c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera100(),
                        c -> c.fixed(1, ROSSO).fixed(2, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO))
                .withAspect(signallingSystem.getViaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getViaLibera30Avviso30(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE))
                .withAspect(signallingSystem.getViaLibera30Avviso60(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE))
                .withAspect(signallingSystem.getViaLibera30Avviso100(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE))
                .withAspect(signallingSystem.getViaLibera60Avviso30(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera60Avviso60(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera60Avviso100(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera100Avviso30(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getViaLibera100Avviso60(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashing(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getViaLibera100Avviso100(),
                        c -> c.fixed(1, ROSSO).flashing(2, GIALLO).flashingOpposite(3, VERDE).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getAvvisoViaLibera30(),
                        c -> c.fixed(1, GIALLO).fixed(2, VERDE))
                .withAspect(signallingSystem.getAvvisoViaLibera60(),
                        c -> c.flashing(1, GIALLO).flashing(2, VERDE))
                .withAspect(signallingSystem.getAvvisoViaLibera100(),
                        c -> c.flashing(1, GIALLO).flashingOpposite(2, VERDE))
                .withAspect(signallingSystem.getViaLibera30AvvisoViaImpedita(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO))
                .withAspect(signallingSystem.getViaLibera60AvvisoViaImpedita(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(5, BIANCO))
                .withAspect(signallingSystem.getViaLibera100AvvisoViaImpedita(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(4, BIANCO).fixed(6, BIANCO))
                .withAspect(signallingSystem.getViaLibera30AvvisoViaImpeditaDistanzaRidotta(),
                        c -> c.fixed(1, ROSSO).fixed(2, GIALLO).fixed(3, GIALLO));
    }
}
