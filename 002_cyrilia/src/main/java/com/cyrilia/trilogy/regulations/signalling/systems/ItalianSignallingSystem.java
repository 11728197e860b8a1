/*
 * Defines a railway signalling system whose aspects, aspect sequences and rules are all final
 * instance fields, built once during construction. Aspect fields come first; composite aspects are
 * then assembled from earlier ones, and sequences string aspects together. Derivable sequences
 * attach alternative sequences keyed either by a specific aspect or by the STOP aspect type. The
 * overridden methods hand these fields to the inherited block-signalling logic: route geometry
 * picks a default proceed sequence, and the first aspect of the chosen proceed sequence fixes the
 * slow-zone speed. Repeater and foreign aspects are mapped back onto this system's aspects, and
 * the class registers itself with the NetBeans Lookup so getInstance can fetch it.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectFromSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registering under both SignallingSystem and the concrete class lets code enumerate every
 * signalling system through the Lookup and also lets getInstance ask for this one by its own type.
 * The Lookup creates the instance through the public no-argument constructor, so that constructor
 * has to stay.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = ItalianSignallingSystem.class)})
public class ItalianSignallingSystem extends AbsoluteBlockSignallingSystem
        implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock {

    // Instance fields are initialised in textual order, so every aspect must be declared before
    // any composite aspect, set or sequence that names it. Moving a declaration below its first
    // use would pass null into the factory or sequence call. Each factory call also receives this,
    // tying the aspect to this system instance.
    private final SignalAspect viaImpeditaImperativa =
            StandardSignalAspect.stop(VIA_IMPEDITA_IMPERATIVA, VIA_IMPEDITA_IMPERATIVA_DN, 200, this);

    // This aspect, and the three Preavviso aspects further down, are built without withComponents,
    // unlike the other two-part aspects. Its code is R/G/G, and it is the first aspect of the
    // STOP-keyed sequence of viaLibera30DistanzaAnormalmenteRidottaSequence.
    private final SignalAspect viaLibera30AvvisoViaImpeditaDistanzaRidotta =
            StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 133, this);

    // Code G/G. It is the first aspect of the STOP-keyed sequence of
    // viaLiberaDistanzaAnormalmenteRidottaSequence. It is also the key under which the three speed
    // sequences and viaLibera30DistanzaAnormalmenteRidottaSequence attach their two-aspect
    // Preavviso sequences.
    private final SignalAspect avvisoViaImpeditaDistanzaAnormalmenteRidotta =
            StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 103, this);

    // Code G. It is the component reused by all three speed-plus-avviso-via-impedita composites,
    // the value of getDefaultWarningAspect and the middle aspect of viaImpeditaSequence.
    private final SignalAspect avvisoViaImpedita =
            StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA, AVVISO_VIA_IMPEDITA_DN, 100, this);

    // Code Gx. It appears only inside derived sequences, always as their middle aspect: in the
    // STOP-keyed sequences of both distanza ridotta variants and in every speed-keyed sequence of
    // viaLiberaDistanzaAnormalmenteRidottaSequence.
    private final SignalAspect avvisoAnticipatoViaImpedita =
            StandardSignalAspect.approach(AVVISO_ANTICIPATO_VIA_IMPEDITA, AVVISO_ANTICIPATO_VIA_IMPEDITA_DN, 90, this);

    // The three avviso via libera aspects are built with the proceed factory. They serve both as
    // standalone aspects and as the second component of the combined aspects below.
    private final SignalAspect avvisoViaLibera30 =
            StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_30, AVVISO_VIA_LIBERA_30_DN, 33, this);

    private final SignalAspect avvisoViaLibera60 =
            StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_60, AVVISO_VIA_LIBERA_60_DN, 32, this);

    private final SignalAspect avvisoViaLibera100 =
            StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_100, AVVISO_VIA_LIBERA_100_DN, 31, this);

    // The three speed aspects are the components of the combined aspects. They are also the keys
    // under which the speed sequences attach their derived sequences, and the aspects
    // getDefaultSlowSpeedZoneSpeed tests for.
    private final SignalAspect viaLibera30 =
            StandardSignalAspect.proceed(VIA_LIBERA_30, VIA_LIBERA_30_DN, 13, this);

    private final SignalAspect viaLibera60 =
            StandardSignalAspect.proceed(VIA_LIBERA_60, VIA_LIBERA_60_DN, 12, this);

    private final SignalAspect viaLibera100 =
            StandardSignalAspect.proceed(VIA_LIBERA_100, VIA_LIBERA_100_DN, 11, this);

    // viaLibera is the last aspect of every sequence in this class, base and derived alike. It is
    // also what deriveRepeaterAspect shows for any next aspect that is not a stop.
    private final SignalAspect viaLibera =
            StandardSignalAspect.proceed(VIA_LIBERA, VIA_LIBERA_DN, 10, this);

    // Composite aspect: withComponents records the two aspects it is made of, here viaLibera30 and
    // avvisoViaLibera30, so both must already be initialised. The nine combinations from here on
    // cover every pairing of 30, 60 and 100 for the current speed and the announced speed.
    private final SignalAspect viaLibera30Avviso30 =
            StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, 63, this)
                    .withComponents(viaLibera30, avvisoViaLibera30);

    private final SignalAspect viaLibera30Avviso60 =
            StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, 62, this)
                    .withComponents(viaLibera30, avvisoViaLibera60);

    private final SignalAspect viaLibera30Avviso100 =
            StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, 61, this)
                    .withComponents(viaLibera30, avvisoViaLibera100);

    private final SignalAspect viaLibera60Avviso30 =
            StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN, 53, this)
                    .withComponents(viaLibera60, avvisoViaLibera30);

    private final SignalAspect viaLibera60Avviso60 =
            StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN, 52, this)
                    .withComponents(viaLibera60, avvisoViaLibera60);

    private final SignalAspect viaLibera60Avviso100 =
            StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN, 51, this)
                    .withComponents(viaLibera60, avvisoViaLibera100);

    private final SignalAspect viaLibera100Avviso30 =
            StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN, 43, this)
                    .withComponents(viaLibera100, avvisoViaLibera30);

    private final SignalAspect viaLibera100Avviso60 =
            StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN, 42, this)
                    .withComponents(viaLibera100, avvisoViaLibera60);

    private final SignalAspect viaLibera100Avviso100 =
            StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN, 41, this)
                    .withComponents(viaLibera100, avvisoViaLibera100);

    // These three composites pair a speed aspect with avvisoViaImpedita and, unlike the nine
    // proceed combinations, are built with the approach factory. Each one is the first aspect of
    // the STOP-keyed derived sequence of the speed sequence with the same speed.
    private final SignalAspect viaLibera30AvvisoViaImpedita =
            StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN, 113, this)
                    .withComponents(viaLibera30, avvisoViaImpedita);

    private final SignalAspect viaLibera60AvvisoViaImpedita =
            StandardSignalAspect.approach(VIA_LIBERA_60_AVVISO_VIA_IMPEDITA, VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN, 112, this)
                    .withComponents(viaLibera60, avvisoViaImpedita);

    private final SignalAspect viaLibera100AvvisoViaImpedita =
            StandardSignalAspect.approach(VIA_LIBERA_100_AVVISO_VIA_IMPEDITA, VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN, 111, this)
                    .withComponents(viaLibera100, avvisoViaImpedita);

    // The three Preavviso aspects carry no components. Each one is the whole first part of a
    // two-aspect derived sequence (Preavviso aspect, then viaLibera) keyed by
    // avvisoViaImpeditaDistanzaAnormalmenteRidotta.
    private final SignalAspect viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta =
            StandardSignalAspect.approach(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 123, this);

    private final SignalAspect viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta =
            StandardSignalAspect.approach(VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 122, this);

    private final SignalAspect viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta =
            StandardSignalAspect.approach(VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 121, this);

    // Holds all 27 aspect fields declared above, and it must come after all of them. ImmutableSet
    // keeps insertion order when iterated, so getAllAspects yields them starting from
    // viaImpeditaImperativa. A new aspect field has to be added here too, or getAllAspects will
    // not report it.
    private final Set<SignalAspect> allAspects = ImmutableSet.of(
            viaImpeditaImperativa,
            avvisoViaImpedita,
            avvisoViaImpeditaDistanzaAnormalmenteRidotta,
            avvisoAnticipatoViaImpedita,
            viaLibera30AvvisoViaImpeditaDistanzaRidotta,
            viaLibera30AvvisoViaImpedita,
            viaLibera60AvvisoViaImpedita,
            viaLibera100AvvisoViaImpedita,
            viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta,
            viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta,
            viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta,
            viaLibera30Avviso30,
            viaLibera30Avviso60,
            viaLibera30Avviso100,
            viaLibera60Avviso30,
            viaLibera60Avviso60,
            viaLibera60Avviso100,
            viaLibera100Avviso30,
            viaLibera100Avviso60,
            viaLibera100Avviso100,
            avvisoViaLibera30,
            avvisoViaLibera60,
            avvisoViaLibera100,
            viaLibera30,
            viaLibera60,
            viaLibera100,
            viaLibera);

    // Single-aspect sequence. Every derivable sequence below names it as its forward sequence, so
    // it has to be initialised before them.
    private final StandardSignalAspectSequence viaLiberaSequence = new StandardSignalAspectSequence(
            VIA_LIBERA, VIA_LIBERA_DN, this, viaLibera);

    // Derivable sequence whose base is the single aspect viaLibera, like viaLiberaSequence, but
    // with code V*. Under the STOP type it attaches the three-aspect sequence coded G*:
    // avvisoViaImpedita, then avvisoAnticipatoViaImpedita, then viaLibera.
    private final StandardSignalAspectSequence viaLiberaDistanzaRidottaSequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_DISTANZA_RIDOTTA, VIA_LIBERA_DISTANZA_RIDOTTA_DN, this, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN,
                    this, avvisoViaImpedita, avvisoAnticipatoViaImpedita, viaLibera));

    // Keys are the three speed aspects plus the STOP type. Every attached sequence ends with
    // avvisoAnticipatoViaImpedita and then viaLibera. Only the first aspect changes: the avviso
    // via libera aspect for the keyed speed, or avvisoViaImpeditaDistanzaAnormalmenteRidotta under
    // STOP.
    private final StandardSignalAspectSequence viaLiberaDistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(viaLibera30, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN,
                    this, avvisoViaLibera30, avvisoAnticipatoViaImpedita, viaLibera))
            .withDerivedSequence(viaLibera60, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN,
                    this, avvisoViaLibera60, avvisoAnticipatoViaImpedita, viaLibera))
            .withDerivedSequence(viaLibera100, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN,
                    this, avvisoViaLibera100, avvisoAnticipatoViaImpedita, viaLibera))
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, avvisoViaImpeditaDistanzaAnormalmenteRidotta, avvisoAnticipatoViaImpedita, viaLibera));

    // Same base aspects and same derived sequences as viaLibera30Sequence except under STOP. There
    // it attaches viaLibera30AvvisoViaImpeditaDistanzaRidotta, avvisoAnticipatoViaImpedita,
    // viaLibera instead of viaLibera30AvvisoViaImpedita, avvisoViaLibera30, viaLibera. It is
    // listed in sequencesForProceed, but getDefaultSequenceForProceed never returns it.
    private final StandardSignalAspectSequence viaLibera30DistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
            this, viaLibera30, avvisoViaLibera30, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(viaLibera30, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN,
                    this, viaLibera30Avviso30, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(viaLibera60, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN,
                    this, viaLibera30Avviso60, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(viaLibera100, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN,
                    this, viaLibera30Avviso100, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera))
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, viaLibera30AvvisoViaImpeditaDistanzaRidotta, avvisoAnticipatoViaImpedita, viaLibera));

    // Base sequence is viaLibera30, avvisoViaLibera30, viaLibera. Each derived sequence swaps only
    // the first aspect. For example, under viaLibera60 it becomes viaLibera30Avviso60,
    // avvisoViaLibera30, viaLibera. Under avvisoViaImpeditaDistanzaAnormalmenteRidotta it shrinks
    // to two aspects: the Preavviso 30 aspect, then viaLibera.
    private final StandardSignalAspectSequence viaLibera30Sequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_30, VIA_LIBERA_30_DN, this, viaLibera30, avvisoViaLibera30, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(viaLibera30, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN,
                    this, viaLibera30Avviso30, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(viaLibera60, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN,
                    this, viaLibera30Avviso60, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(viaLibera100, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN,
                    this, viaLibera30Avviso100, avvisoViaLibera30, viaLibera))
            .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera))
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    VIA_LIBERA_30_AVVISO_VIA_IMPEDITA,
                    VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN,
                    this, viaLibera30AvvisoViaImpedita, avvisoViaLibera30, viaLibera));

    // Mirrors viaLibera30Sequence with 60 in place of 30. The derived first aspects are
    // viaLibera60Avviso30, viaLibera60Avviso60 or viaLibera60Avviso100, the Preavviso 60 aspect,
    // or viaLibera60AvvisoViaImpedita. Where a second aspect remains, it is avvisoViaLibera60.
    private final StandardSignalAspectSequence viaLibera60Sequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_60, VIA_LIBERA_60_DN, this, viaLibera60, avvisoViaLibera60, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(viaLibera30, new StandardSignalAspectSequence(
                    VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN,
                    this, viaLibera60Avviso30, avvisoViaLibera60, viaLibera))
            .withDerivedSequence(viaLibera60, new StandardSignalAspectSequence(
                    VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN,
                    this, viaLibera60Avviso60, avvisoViaLibera60, viaLibera))
            .withDerivedSequence(viaLibera100, new StandardSignalAspectSequence(
                    VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN,
                    this, viaLibera60Avviso100, avvisoViaLibera60, viaLibera))
            .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta, new StandardSignalAspectSequence(
                    VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera))
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    VIA_LIBERA_60_AVVISO_VIA_IMPEDITA,
                    VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN,
                    this, viaLibera60AvvisoViaImpedita, avvisoViaLibera60, viaLibera));

    // The same pattern again for 100: derived first aspects come from the viaLibera100 composites,
    // and the middle aspect stays avvisoViaLibera100.
    private final StandardSignalAspectSequence viaLibera100Sequence = new DerivableSignalAspectSequence(
            VIA_LIBERA_100, VIA_LIBERA_100_DN, this, viaLibera100, avvisoViaLibera100, viaLibera)
            .withForwardSequence(viaLiberaSequence)
            .withDerivedSequence(viaLibera30, new StandardSignalAspectSequence(
                    VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN,
                    this, viaLibera100Avviso30, avvisoViaLibera100, viaLibera))
            .withDerivedSequence(viaLibera60, new StandardSignalAspectSequence(
                    VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN,
                    this, viaLibera100Avviso60, avvisoViaLibera100, viaLibera))
            .withDerivedSequence(viaLibera100, new StandardSignalAspectSequence(
                    VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN,
                    this, viaLibera100Avviso100, avvisoViaLibera100, viaLibera))
            .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta, new StandardSignalAspectSequence(
                    VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA,
                    VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                    this, viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera))
            .withDerivedSequence(SignalAspectType.STOP, new StandardSignalAspectSequence(
                    VIA_LIBERA_100_AVVISO_VIA_IMPEDITA,
                    VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN,
                    this, viaLibera100AvvisoViaImpedita, avvisoViaLibera100, viaLibera));

    // The only stop sequence: viaImpeditaImperativa, then avvisoViaImpedita, then viaLibera. Its
    // code R is the same string as the viaImpeditaImperativa aspect code.
    private final StandardSignalAspectSequence viaImpeditaSequence = new StandardSignalAspectSequence(
            VIA_IMPEDITA_IMPERATIVA, VIA_IMPEDITA_IMPERATIVA_DN,
            this, viaImpeditaImperativa, avvisoViaImpedita, viaLibera);

    // Seven proceed sequences in a fixed order. getDefaultSequenceForProceed only ever returns one
    // of the first six, which keeps its contract that the result is one of these.
    private final List<SignalAspectSequence> sequencesForProceed = ImmutableList.of(
            viaLiberaSequence,
            viaLiberaDistanzaRidottaSequence,
            viaLiberaDistanzaAnormalmenteRidottaSequence,
            viaLibera100Sequence,
            viaLibera60Sequence,
            viaLibera30Sequence,
            viaLibera30DistanzaAnormalmenteRidottaSequence);

    // Single-entry list; getDefaultSequenceForStop returns this entry, which satisfies the rule
    // that the default must be one of the stop sequences.
    private final List<SignalAspectSequence> sequencesForStop = ImmutableList.of(
            viaImpeditaSequence);

    // Four signal types; getSupportedSignals returns this set object itself.
    private final Set<SignalType> supportedSignalTypes = EnumSet.of(
            SignalType.MAIN_2_ASPECTS,
            SignalType.COMBINED_3_ASPECTS,
            SignalType.DISTANT,
            SignalType.STARTER);

    /**
     * The aspect shown when a signal is warning.
     *
     * @return The aspect shown when a signal is warning.
     */
    @Override
    protected SignalAspect getDefaultWarningAspect() {
        // The G aspect, which is also the second aspect of viaImpeditaSequence.
        return avvisoViaImpedita;
    }

    // Private building blocks for the public codes below. The public codes are concatenated from
    // these so that related aspects share a prefix.
    private static final String ROSSO = "R";
    private static final String GIALLO = "G";
    private static final String VERDE = "V";
    private static final String GIALLO_LAMPEGGIANTE = "Gx";
    private static final String GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE = "Gx/Vx";
    private static final String GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE = "Gx./Vx.";

    private static final String ROSSO_SU_GIALLO = "R/G";
    private static final String ROSSO_SU_GIALLO_LAMPEGGIANTE = "R/Gx";
    private static final String ROSSO_SU_DOPPIO_GIALLO = "R/G/G";
    private static final String ROSSO_SU_GIALLO_VERDE = "R/G/V";
    private static final String ROSSO_SU_VERDE = "R/V";

    private static final String GIALLO_SU_GIALLO = "G/G";
    private static final String GIALLO_SU_VERDE = "G/V";

    private static final String ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE = "R/Gx/Vx";
    private static final String ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE = "R/Gx./Vx.";

    // Each public code is paired with a _DN display name. Most display names repeat the code in
    // front, but those for V* and V** show a plain V.
    public static final String VIA_IMPEDITA_IMPERATIVA = ROSSO;
    public static final String VIA_IMPEDITA_IMPERATIVA_DN = "R (Via impedita imperativa)";

    public static final String VIA_LIBERA = VERDE;
    public static final String VIA_LIBERA_DN = "V (Via libera)";

    // V** and V* are used only as codes of derivable sequences whose base aspect is viaLibera.
    // Those sequences therefore differ from viaLiberaSequence, coded V, in their code and their
    // derived sequences, not in their base aspect.
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA = "V**";
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "V (Via libera, distanza anormalmente ridotta)";

    public static final String VIA_LIBERA_DISTANZA_RIDOTTA = "V*";
    public static final String VIA_LIBERA_DISTANZA_RIDOTTA_DN = "V (Via libera, distanza ridotta)";

    public static final String VIA_LIBERA_30 = ROSSO_SU_VERDE;
    public static final String VIA_LIBERA_30_DN = "R/V (Via libera a 30 km/h)";

    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA = "R/V**";
    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "R/V** (Via libera a 30 km/h, distanza anormalmente ridotta)";

    // Concatenation gives R/V/1. The /1 and /2 suffixes separate the 60 and 100 variants from the
    // 30 code R/V, and the same suffix rule runs through the combined codes below.
    public static final String VIA_LIBERA_60 = ROSSO_SU_VERDE + "/1";
    public static final String VIA_LIBERA_60_DN = "R/V/1 (Via libera a 60 km/h)";

    public static final String VIA_LIBERA_100 = ROSSO_SU_VERDE + "/2";
    public static final String VIA_LIBERA_100_DN = "R/V/2 (Via libera a 100 km/h)";

    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO;
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN = "R/G (Via libera a 30 km/h e avviso di via impedita)";

    // R/G/G is the code of viaLibera30AvvisoViaImpeditaDistanzaRidotta, the first aspect of the
    // STOP-keyed sequence of viaLibera30DistanzaAnormalmenteRidottaSequence.
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_DOPPIO_GIALLO;
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "R/G/G (Via libera a 30 km/h e avviso di via impedita a distanza anormalmente ridotta)";

    // R/Gx. Appending /1 and /2 gives the 60 and 100 Preavviso codes R/Gx/1 and R/Gx/2.
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE;
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "R/Gx (Via libera a 30 km/h e preavviso di via impedita a distanza anormalmente ridotta)";

    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN = "R/G/V (Via libera a 30 km/h e avviso di via libera a 30 km/h)";

    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN = "R/Gx/Vx (Via libera a 30 km/h e avviso di via libera a 60 km/h)";

    // Worked value: R/Gx./Vx. Appending /1 or /2 gives the 60 and 100 versions, for example
    // R/Gx./Vx./2 for VIA_LIBERA_100_AVVISO_VIA_LIBERA_100.
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN = "R/Gx./Vx. (Via libera a 30 km/h e avviso di via libera a 100 km/h)";

    // R/G plus /1 gives R/G/1, the same suffix rule as VIA_LIBERA_60.
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/1";
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN = "R/G/1 (Via libera a 60 km/h e avviso di via impedita)";

    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/1";
    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "R/Gx/1 (Via libera a 60 km/h e preavviso di via impedita a distanza anormalmente ridotta)";

    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/1";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN = "R/G/V/1 (Via libera a 60 km/h e avviso di via libera a 30 km/h)";

    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/1";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN = "R/Gx/Vx/1 (Via libera a 60 km/h e avviso di via libera a 60 km/h)";

    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/1";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN = "R/Gx./Vx./1 (Via libera a 60 km/h e avviso di via libera a 100 km/h)";

    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/2";
    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN = "R/G/2 (Via libera a 100 km/h e avviso di via impedita)";

    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/2";
    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "R/Gx/2 (Via libera a 100 km/h e preavviso di via impedita a distanza anormalmente ridotta)";

    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/2";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN = "R/G/V/2 (Via libera a 100 km/h e avviso di via libera a 30 km/h)";

    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/2";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN = "R/Gx/Vx/2 (Via libera a 100 km/h e avviso di via libera a 60 km/h)";

    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/2";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN = "R/Gx./Vx./2 (Via libera a 100 km/h e avviso di via libera a 100 km/h)";

    // The three avviso via libera codes are the combined codes without the leading R/ and any /1
    // or /2 suffix: G/V, Gx/Vx and Gx./Vx.
    public static final String AVVISO_VIA_LIBERA_30 = GIALLO_SU_VERDE;
    public static final String AVVISO_VIA_LIBERA_30_DN = "G/V (Avviso di via libera a 30 km/h)";

    public static final String AVVISO_VIA_LIBERA_60 = GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE;
    public static final String AVVISO_VIA_LIBERA_60_DN = "Gx/Vx (Avviso di via libera a 60 km/h)";

    public static final String AVVISO_VIA_LIBERA_100 = GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE;
    public static final String AVVISO_VIA_LIBERA_100_DN = "Gx./Vx. (Avviso di via libera a 100 km/h)";

    public static final String AVVISO_VIA_IMPEDITA = GIALLO;
    public static final String AVVISO_VIA_IMPEDITA_DN = "G (Avviso di via impedita)";

    // G* is used only as the code of the STOP-keyed derived sequence of
    // viaLiberaDistanzaRidottaSequence, not as the code of any aspect.
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA = GIALLO + "*";
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN = "G* (Avviso di via impedita a distanza ridotta)";

    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = GIALLO_SU_GIALLO;
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = "G/G (Avviso di via impedita a distanza anormalmente ridotta)";

    // Gx is the code of avvisoAnticipatoViaImpedita; unlike G/G and G*, it is a single
    // flashing-variant code with no slash.
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA = GIALLO_LAMPEGGIANTE;
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA_DN = "Gx (Avviso anticipato di via impedita a distanza ridotta)";

    public ItalianSignallingSystem() {
        // Do nothing.
    }

    /**
     * System code, unique among all signalling systems.
     *
     * @return System code, unique among all signalling systems.
     */
    @Override
    public String getCode() {
        return "IT";
    }

    /**
     * Displayable name, possibly translated.
     *
     * @return Displayable name, possibly translated.
     */
    @Override
    public String getDisplayName() {
        // Returns the same untranslated string as getCode.
        return "IT";
    }

    /**
     * All aspects defined by this signalling system, regardless of which signal
     * types support them.
     *
     * @return All aspects defined by this signalling system, regardless of
     * which signal types support them.
     */
    @Override
    public Iterable<? extends SignalAspect> getAllAspects() {
        // Returns the immutable set itself, so callers iterate the 27 aspects in the order they
        // were listed and cannot change it.
        return allAspects;
    }

    /**
     * All aspect sequences with <em>PROCEED</em> type or ending with the
     * <em>PROCEED</em> aspect.
     *
     * @return All aspect sequences with <em>PROCEED</em> type or ending with
     * the
     * <em>PROCEED</em> aspect.
     */
    @Override
    public List<? extends SignalAspectSequence> getSequencesForProceed() {
        // Returns the shared immutable list. Its order is the field's listing order, not the order
        // in which getDefaultSequenceForProceed tests its cases.
        return sequencesForProceed;
    }

    /**
     * All aspect sequences with <em>STOP</em> type or ending with the
     * <em>STOP</em> aspect.
     *
     * @return All aspect sequences with <em>STOP</em> type or ending with the
     * <em>STOP</em> aspect.
     */
    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return sequencesForStop;
    }

    /**
     * The default stop sequence. Must be one of the sequences for the
     * <em>STOP</em> aspect type.
     *
     * @param signal The signal.
     * @return The default stop sequence.
     */
    @Override
    public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        // The signal argument does not affect the result; every signal gets viaImpeditaSequence,
        // the sole entry of sequencesForStop.
        return viaImpeditaSequence;
    }

    /**
     * The "clear" proceed sequence. Must be one of the sequences for the
     * <em>PROCEED</em> aspect type.
     *
     * @param route The outgoing route.
     * @return The "clear" proceed sequence.
     */
    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        // Diverging or converging routes are classed by minimum speed limit against 60/3.6 and
        // 100/3.6, which are 60 and 100 km/h in metres per second (about 16.67 and 27.78). Other
        // routes are classed by length. The else before the length test binds to the outer if,
        // because the inner chain is already closed by its own else. Example: a diverging route
        // with limit 20 gets viaLibera60Sequence, and a straight route of length 900 gets
        // viaLiberaDistanzaRidottaSequence.
        if(route.isDivergingOrConverging())
            if(route.getMinimumSpeedLimit() < 60/3.6)
                return viaLibera30Sequence;
            else if(route.getMinimumSpeedLimit() < 100/3.6)
                return viaLibera60Sequence;
            else
                return viaLibera100Sequence;
        else if(route.getLength() < 600)
            return viaLiberaDistanzaAnormalmenteRidottaSequence;
        else if(route.getLength() < 1200)
            return viaLiberaDistanzaRidottaSequence;
        else
            return viaLiberaSequence;
    }

    /**
     * The default speed limit to apply at the slow speed zone associated with
     * the given route.
     *
     * @param outgoingRoute The outgoing route.
     * @return The default speed limit to apply at the slow speed zone
     * associated with the given route.
     */
    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        // Without a slow speed zone the method skips straight to positive infinity.
        if(outgoingRoute.isSlowSpeedZoneSet()) {
            // Uses the inherited getSequenceForProceed rather than getDefaultSequenceForProceed,
            // so the result follows whatever proceed sequence that method picks for the route.
            // Only the sequence's first aspect is examined.
            SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
            // The first matching speed aspect wins. A match with viaLibera30 yields 30/3.6, about
            // 8.33; viaLibera30Sequence, for example, starts with viaLibera30. A first aspect that
            // matches none of the three falls through to infinity.
            if(proceedAspect.matches(viaLibera30))
                return 30/3.6;
            else if(proceedAspect.matches(viaLibera60))
                return 60/3.6;
            else if(proceedAspect.matches(viaLibera100))
                return 100/3.6;
        }
        // Positive infinity is returned both when no zone is set and when no speed aspect matches.
        // Taking a minimum with it leaves the other value unchanged.
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Whether this signalling system includes a pass-inhibited aspect. The pass
     * inhibited aspect means that the signal is not passable while the facing
     * block is occupied.
     *
     * @return Whether this signalling system includes a pass-inhibited aspect.
     */
    @Override
    public boolean isPassInhibitedAvailable() {
        return true;
    }

    /**
     * Gives information about the meaning of the given signal aspect.
     *
     * @param signalAspect        The signal aspect.
     * @param trainsetSpeedType   Speed type of the confronting trainset.
     * @param train               The confronting train.
     * @param outgoingRoute       The confronting train's outgoing route.
     * @return Information about the meaning of the given signal aspect.
     */
    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType,
                                                Train train, SignallingRoute outgoingRoute) {
        // Each step reassigns builder from the call's return value, so the chain works whether the
        // builder is changed in place or copied.
        SignalIndication.Builder builder = SignalIndication.builder();
        // Approach and advanced approach aspects only mark that braking is expected; they set no
        // speed limit here.
        if(signalAspect.isApproachAspect() || signalAspect.isAdvancedApproachAspect()) {
            builder = builder.expectBraking();
        }
        // viaImpeditaImperativa additionally gets a speed limit of 0.0 at the signal. Aspects that
        // pass neither test produce an indication with no braking and no limit set.
        if(signalAspect.matches(viaImpeditaImperativa)) {
            builder = builder.withSpeedLimitAtSignal(0.0).expectBraking();
        }
        return builder.build();
    }

    @Override
    protected SignalAspect deriveRepeaterAspect(SignallingSignal repeater, SignalAspect nextSignalAspect) {
        // Repeaters show only two aspects, chosen from the next signal's aspect type alone. Every
        // speed or distance variant therefore collapses to viaLibera, and any STOP-type aspect
        // becomes viaImpeditaImperativa.
        switch(nextSignalAspect.getType()) {
            case STOP:
                return viaImpeditaImperativa;
            case APPROACH:
            case ADVANCED_APPROACH:
            case PROCEED:
                return viaLibera;
            default:
                // Any other aspect type is rejected, with the aspect's code in the exception
                // message.
                throw new IllegalArgumentException("Unsupported aspect for repeater: " + nextSignalAspect.getCode());
        }
    }

    @Override
    protected SignalAspect getMatchingAspect(SignalAspect foreignAspect) {
        // Only aspects from another system may be passed; one of this system's own aspects makes
        // Guava's checkArgument throw IllegalArgumentException.
        Preconditions.checkArgument(foreignAspect.getSignallingSystem() != this);
        // Only foreign aspects that know their sequence and position can be mapped; any other
        // foreign aspect is returned unchanged at the end.
        if(foreignAspect instanceof SignalAspectFromSequence) {
            SignalAspectFromSequence foreignSignalAspectFromSequence = (SignalAspectFromSequence) foreignAspect;
            // Removes everything from the first plus sign that is followed by at least one
            // character. For example, R/V+X becomes R/V and A+B+C becomes A. A lone trailing plus
            // stays, because .+ needs a character after it.
            String foreignSequenceCode = foreignSignalAspectFromSequence.getSequence().getCode().replaceAll("\\+.+$", "");
            // The foreign position is reused unchanged as an index into this system's sequence, so
            // the mapping depends on the two sequences lining up aspect for aspect.
            int foreignSequenceIndex = foreignSignalAspectFromSequence.getAspectIndex();
            // The first sequence from the inherited getAllAspectSequences whose code equals the
            // stripped code wins; codes are compared exactly, including case.
            for(SignalAspectSequence aspectSequence : getAllAspectSequences()) {
                if(aspectSequence.getCode().equals(foreignSequenceCode)) {
                    return aspectSequence.getAspects().get(foreignSequenceIndex);
                }
            }
        }
        // Falls back to the foreign aspect itself when it did not come from a sequence or when no
        // sequence code matches.
        return foreignAspect;
    }

    /**
     * Returns the supported signals.
     *
     * @return The supported signals.
     */
    @Override
    public Set<SignalType> getSupportedSignals() {
        return supportedSignalTypes;
    }

    // The getters from here on return the field instances themselves, the same objects held in
    // allAspects and inside the sequences, so callers can compare them with matches or by
    // reference.
    public SignalAspect getViaImpeditaImperativa() {
        return viaImpeditaImperativa;
    }

    public SignalAspect getAvvisoViaImpeditaDistanzaAnormalmenteRidotta() {
        return avvisoViaImpeditaDistanzaAnormalmenteRidotta;
    }

    public SignalAspect getAvvisoViaImpedita() {
        return avvisoViaImpedita;
    }

    public SignalAspect getAvvisoAnticipatoViaImpedita() {
        return avvisoAnticipatoViaImpedita;
    }

    public SignalAspect getViaLibera() {
        return viaLibera;
    }

    public SignalAspect getViaLibera30() {
        return viaLibera30;
    }

    public SignalAspect getViaLibera60() {
        return viaLibera60;
    }

    public SignalAspect getViaLibera100() {
        return viaLibera100;
    }

    public SignalAspect getViaLibera30AvvisoViaImpedita() {
        return viaLibera30AvvisoViaImpedita;
    }

    public SignalAspect getViaLibera60AvvisoViaImpedita() {
        return viaLibera60AvvisoViaImpedita;
    }

    public SignalAspect getViaLibera100AvvisoViaImpedita() {
        return viaLibera100AvvisoViaImpedita;
    }

    public SignalAspect getViaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta() {
        return viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    }

    public SignalAspect getViaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta() {
        return viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    }

    public SignalAspect getViaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta() {
        return viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    }

    public SignalAspect getAvvisoViaLibera30() {
        return avvisoViaLibera30;
    }

    public SignalAspect getAvvisoViaLibera60() {
        return avvisoViaLibera60;
    }

    public SignalAspect getAvvisoViaLibera100() {
        return avvisoViaLibera100;
    }

    public SignalAspect getViaLibera30Avviso30() {
        return viaLibera30Avviso30;
    }

    public SignalAspect getViaLibera30Avviso60() {
        return viaLibera30Avviso60;
    }

    public SignalAspect getViaLibera30Avviso100() {
        return viaLibera30Avviso100;
    }

    public SignalAspect getViaLibera60Avviso30() {
        return viaLibera60Avviso30;
    }

    public SignalAspect getViaLibera60Avviso60() {
        return viaLibera60Avviso60;
    }

    public SignalAspect getViaLibera60Avviso100() {
        return viaLibera60Avviso100;
    }

    public SignalAspect getViaLibera100Avviso30() {
        return viaLibera100Avviso30;
    }

    public SignalAspect getViaLibera100Avviso60() {
        return viaLibera100Avviso60;
    }

    public SignalAspect getViaLibera100Avviso100() {
        return viaLibera100Avviso100;
    }

    public SignalAspect getViaLibera30AvvisoViaImpeditaDistanzaRidotta() {
        return viaLibera30AvvisoViaImpeditaDistanzaRidotta;
    }

    // The sequence getters return the same objects listed in sequencesForProceed and
    // sequencesForStop. The derived sequences attached by withDerivedSequence are held in no field
    // of this class and are reachable only through these objects.
    public StandardSignalAspectSequence getViaLiberaSequence() {
        return viaLiberaSequence;
    }

    public StandardSignalAspectSequence getViaLibera30Sequence() {
        return viaLibera30Sequence;
    }

    public StandardSignalAspectSequence getViaLibera60Sequence() {
        return viaLibera60Sequence;
    }

    public StandardSignalAspectSequence getViaLibera100Sequence() {
        return viaLibera100Sequence;
    }

    public StandardSignalAspectSequence getViaImpeditaSequence() {
        return viaImpeditaSequence;
    }

    public StandardSignalAspectSequence getViaLiberaDistanzaRidottaSequence() {
        return viaLiberaDistanzaRidottaSequence;
    }

    public StandardSignalAspectSequence getViaLiberaDistanzaAnormalmenteRidottaSequence() {
        return viaLiberaDistanzaAnormalmenteRidottaSequence;
    }

    public StandardSignalAspectSequence getViaLibera30DistanzaAnormalmenteRidottaSequence() {
        return viaLibera30DistanzaAnormalmenteRidottaSequence;
    }

    // Returns the instance registered through the ServiceProvider annotation, or null if the
    // Lookup has none. That instance need not be the same object as one created directly with new.
    public static ItalianSignallingSystem getInstance() {
        return Lookup.getDefault().lookup(ItalianSignallingSystem.class);
    }
}
