/*
 * Defines a continuous cab signalling system. It builds a fixed catalogue of lineside aspects,
 * each tied to one of four virtual cab code aspects, and groups them into proceed and stop aspect
 * sequences. The constructor creates all aspects and sequences once, in dependency order, and the
 * overridden SignallingSystem methods and getters then hand out those shared objects.
 * Route-dependent choices compare route properties with fixed thresholds: turnout speed picks a
 * 30, 60 or 100 km/h sequence, and route length picks one of three straight-line sequences.
 * getSignalIndication turns an aspect into braking expectations and a target speed taken from its
 * cab code, while getMatchingAspect and deriveRepeaterAspect map foreign aspects and repeater
 * signals onto this catalogue.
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
 * Italian signalling system with continuous cab signalling based on 4 codes (75, 120, 180, 270).
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = ItalianRSC4SignallingSystem.class)})
public class ItalianRSC4SignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock {

    /**
     * Defines the signal aspects of this signalling system:
     */
    private final SignalAspect viaImpeditaImperativa;
    // Together with the other aspect fields, this is assigned exactly once in the constructor; the
    // 27 fields declared here are exactly the members of allAspects.
    private final SignalAspect avvisoViaImpeditaDistanzaAnormalmenteRidotta;
    private final SignalAspect avvisoViaImpedita;
    private final SignalAspect avvisoAnticipatoViaImpedita;
    // Built from the VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA constants, so
    // its code is R/G/G+120. It appears only as the first aspect of the STOP-derived sequence of
    // viaLibera30DistanzaAnormalmenteRidottaSequence.
    private final SignalAspect viaLibera30AvvisoViaImpeditaDistanzaRidotta;
    private final SignalAspect viaLibera30;
    private final SignalAspect viaLibera60;
    private final SignalAspect viaLibera100;
    // Every sequence built in the constructor ends with this aspect, and deriveRepeaterAspect
    // returns it for every non-stop aspect.
    private final SignalAspect viaLibera180;
    private final SignalAspect viaLibera30AvvisoViaImpedita;
    private final SignalAspect viaLibera60AvvisoViaImpedita;
    private final SignalAspect viaLibera100AvvisoViaImpedita;
    private final SignalAspect viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    private final SignalAspect viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    private final SignalAspect viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    // These three warning aspects form the middle element of the 30, 60 and 100 km/h proceed
    // sequences, so the signal before a speed-restricted one announces that speed.
    private final SignalAspect avvisoViaLibera30;
    private final SignalAspect avvisoViaLibera60;
    private final SignalAspect avvisoViaLibera100;
    // Nine combined aspects, one for each pair of current speed (30, 60, 100) and announced next
    // speed; each takes the matching viaLibera and avvisoViaLibera aspects as components.
    private final SignalAspect viaLibera30Avviso30;
    private final SignalAspect viaLibera30Avviso60;
    private final SignalAspect viaLibera30Avviso100;
    private final SignalAspect viaLibera60Avviso30;
    private final SignalAspect viaLibera60Avviso60;
    private final SignalAspect viaLibera60Avviso100;
    private final SignalAspect viaLibera100Avviso30;
    private final SignalAspect viaLibera100Avviso60;
    private final SignalAspect viaLibera100Avviso100;

    /**
     * Virtual aspects for the cab signalling codes:
     */
    private final SignalAspect codice75 = StandardSignalAspect.stop(CODICE_75, 0, this); // Virtual aspect
    private final SignalAspect codice120 = StandardSignalAspect.proceed(CODICE_120, 0, this); // Virtual aspect
    private final SignalAspect codice180 = StandardSignalAspect.proceed(CODICE_180, 0, this); // Virtual aspect
    private final SignalAspect codice270 = StandardSignalAspect.proceed(CODICE_270, 0, this); // Virtual aspect

    /**
     * Defines the set of all physical signal aspects used by this signalling system:
     */
    private final Set<SignalAspect> allAspects;

    /**
     * Defines signal aspect sequences used by this system:
     */
    private final StandardSignalAspectSequence viaLibera180Sequence;
    private final StandardSignalAspectSequence viaLibera30Sequence;
    private final StandardSignalAspectSequence viaLibera60Sequence;
    private final StandardSignalAspectSequence viaLibera100Sequence;
    private final StandardSignalAspectSequence viaLiberaDistanzaRidottaSequence;
    private final StandardSignalAspectSequence viaLiberaDistanzaAnormalmenteRidottaSequence;
    private final StandardSignalAspectSequence viaLibera30DistanzaAnormalmenteRidottaSequence;
    private final StandardSignalAspectSequence viaImpeditaSequence;
    // Both lists are ImmutableList instances, so their contents and order are fixed when the
    // constructor ends.
    private final List<SignalAspectSequence> sequencesForProceed;
    private final List<SignalAspectSequence> sequencesForStop;

    /**
     * Set of all signal types supported by this signalling system:
     */
    private final Set<SignalType> supportedSignalTypes;

    /**
     * Defines constants for signal combinations:
     */
    private static final String ROSSO = "R"; // Red
    // Single letters name lamp colours; the slash-separated forms below combine them into
    // multi-lamp codes.
    private static final String GIALLO = "G"; // Yellow
    private static final String VERDE = "V"; // Green
    private static final String GIALLO_LAMPEGGIANTE = "Gx"; // Flashing yellow
    // A trailing '.' after the 'x' marks alternate flashing and distinguishes it from simultaneous
    // flashing, e.g. "Gx./Vx." against "Gx/Vx".
    private static final String GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE = "Gx/Vx"; // Yellow and green flashing together
    private static final String GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE = "Gx./Vx."; // Yellow and green flashing alternately
    private static final String ROSSO_SU_GIALLO = "R/G"; // Red over yellow
    private static final String ROSSO_SU_GIALLO_LAMPEGGIANTE = "R/Gx"; // Red over flashing yellow
    private static final String ROSSO_SU_DOPPIO_GIALLO = "R/G/G"; // Red over two yellows
    private static final String ROSSO_SU_GIALLO_VERDE = "R/G/V"; // Red over yellow and green
    private static final String ROSSO_SU_VERDE = "R/V"; // Red over green
    private static final String GIALLO_SU_GIALLO = "G/G"; // Two yellows
    private static final String GIALLO_SU_VERDE = "G/V"; // Yellow over green
    private static final String ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE = "R/Gx/Vx"; // Red over yellow and green flashing together
    private static final String ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE = "R/Gx./Vx."; // Red over yellow and green flashing alternately

    /**
     * Defines the cab signalling codes of the virtual aspects:
     */
    private static final String CODICE_75 = "75";
    // These strings form the suffix after '+' in the aspect codes and serve as the codes of the
    // virtual aspects themselves.
    private static final String CODICE_120 = "120";
    private static final String CODICE_180 = "180";
    private static final String CODICE_270 = "270";

    /**
     * Defines signal aspect names:
     */
    public static final String VIA_IMPEDITA_IMPERATIVA = ROSSO + "+" + CODICE_75; // RED
    // Each _DN constant appends a readable description in parentheses to its code constant; the
    // bare constants are used as aspect and sequence codes.
    public static final String VIA_IMPEDITA_IMPERATIVA_DN = VIA_IMPEDITA_IMPERATIVA + " (Via impedita imperativa)";
    // Aspect codes follow the pattern lamps + "+" + cab code, so VERDE + "+" + CODICE_270 gives
    // "V+270". getMatchingAspect removes everything from the first '+' to the end when it compares
    // codes.
    public static final String VIA_LIBERA_180 = VERDE + "+" + CODICE_270; // GREEN
    public static final String VIA_LIBERA_180_DN = VIA_LIBERA_180 + " (Via libera)";
    // The '*' and '**' codes have no '+' suffix and serve only as sequence codes, so the suffix
    // stripping in getMatchingAspect leaves them unchanged.
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA = "V" + "**"; // GREEN + **
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera, distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_DISTANZA_RIDOTTA = "V" + "*"; // GREEN + *
    public static final String VIA_LIBERA_DISTANZA_RIDOTTA_DN = VIA_LIBERA_DISTANZA_RIDOTTA + " (Via libera, distanza ridotta)";
    public static final String VIA_LIBERA_30 = ROSSO_SU_VERDE + "+" + CODICE_120; // R/GREEN+120
    public static final String VIA_LIBERA_30_DN = VIA_LIBERA_30 + " (Via libera a 30 km/h)";
    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_VERDE + "**"; // R/GREEN + **
    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h, distanza anormalmente ridotta)";
    // The "/1" and "/2" suffixes separate the 60 and 100 km/h variants from the plain 30 km/h lamp
    // combination, e.g. "R/V" + "/1" + "+" + "120" gives "R/V/1+120".
    public static final String VIA_LIBERA_60 = ROSSO_SU_VERDE + "/1" + "+" + CODICE_120; // R/V/1+120
    public static final String VIA_LIBERA_60_DN = VIA_LIBERA_60 + " (Via libera a 60 km/h)";
    public static final String VIA_LIBERA_100 = ROSSO_SU_VERDE + "/2" + "+" + CODICE_120; // R/V/2+120
    public static final String VIA_LIBERA_100_DN = VIA_LIBERA_100 + " (Via libera a 100 km/h)";
    // All "via libera a 30/60/100" codes, plain or combined, carry cab code 120, regardless of
    // what they announce for the next signal.
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "+" + CODICE_120; // R/G+120
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_30_AVVISO_VIA_IMPEDITA + " (Via libera a 30 km/h e avviso di via impedita)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_DOPPIO_GIALLO + "+" + CODICE_120; // R/G/G+120
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h e avviso di via impedita a distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "+" + CODICE_120; // R/Gx+120
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "+" + CODICE_120; // R/G/GREEN+120
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_30 + " (Via libera a 30 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "+" + CODICE_120; // R/Gx/Vx+120
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_60 + " (Via libera a 30 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "+" + CODICE_120; // R/Gx./Vx.+120
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_100 + " (Via libera a 30 km/h e avviso di via libera a 100 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/1" + "+" + CODICE_120; // R/G/1+120
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_60_AVVISO_VIA_IMPEDITA + " (Via libera a 60 km/h e avviso di via impedita)";
    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/1" + "+" + CODICE_120; // R/Gx/1+120
    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 60 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/1" + "+" + CODICE_120; // R/G/GREEN/1+120
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_30 + " (Via libera a 60 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/1" + "+" + CODICE_120; // R/Gx/Vx/1+120
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_60 + " (Via libera a 60 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/1" + "+" + CODICE_120; // R/Gx./Vx./1+120
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_100 + " (Via libera a 60 km/h e avviso di via libera a 100 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/2" + "+" + CODICE_120; // R/G/2+120
    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_100_AVVISO_VIA_IMPEDITA + " (Via libera a 100 km/h e avviso di via impedita)";
    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/2" + "+" + CODICE_120; // R/Gx/2+120
    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 100 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/2" + "+" + CODICE_120; // R/G/GREEN/2+120
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_30 + " (Via libera a 100 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/2" + "+" + CODICE_120; // R/Gx/Vx/2+120
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_60 + " (Via libera a 100 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/2" + "+" + CODICE_120; // R/Gx./Vx./2+120
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_100 + " (Via libera a 100 km/h e avviso di via libera a 100 km/h)";
    // Warnings of a following speed-restricted signal carry code 180, like the plain warning of a
    // stop.
    public static final String AVVISO_VIA_LIBERA_30 = GIALLO_SU_VERDE + "+" + CODICE_180; // G/V+180
    public static final String AVVISO_VIA_LIBERA_30_DN = AVVISO_VIA_LIBERA_30 + " (Avviso di via libera a 30 km/h)";
    public static final String AVVISO_VIA_LIBERA_60 = GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "+" + CODICE_180; // Gx/Vx+180
    public static final String AVVISO_VIA_LIBERA_60_DN = AVVISO_VIA_LIBERA_60 + " (Avviso di via libera a 60 km/h)";
    public static final String AVVISO_VIA_LIBERA_100 = GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "+" + CODICE_180; // Gx./Vx.+180
    public static final String AVVISO_VIA_LIBERA_100_DN = AVVISO_VIA_LIBERA_100 + " (Avviso di via libera a 100 km/h)";
    public static final String AVVISO_VIA_IMPEDITA = GIALLO + "+" + CODICE_180; // YELLOW+180
    public static final String AVVISO_VIA_IMPEDITA_DN = AVVISO_VIA_IMPEDITA + " (Avviso di via impedita)";
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA = GIALLO + "*" + "+" + CODICE_180; // YELLOW + *+180
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN = AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA + " (Avviso di via impedita a distanza ridotta)";
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = GIALLO_SU_GIALLO + "+" + CODICE_180; // G/G+180
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Avviso di via impedita a distanza anormalmente ridotta)";
    // This is the only warning code that carries 270; the only other aspect with that code is
    // VIA_LIBERA_180.
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA = GIALLO_LAMPEGGIANTE + "+" + CODICE_270; // Gx+270
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA_DN = AVVISO_ANTICIPATO_VIA_IMPEDITA + " (Avviso anticipato di via impedita a distanza ridotta)";

    // Simple aspects are built before the combined aspects that take them as components, and all
    // aspects are built before the sequences. Because the fields are final, reading one before its
    // assignment does not compile, and that limits any reordering of these steps.
    public ItalianRSC4SignallingSystem() {
        // Predefined signal aspects:
        viaImpeditaImperativa = StandardSignalAspect.stop(VIA_IMPEDITA_IMPERATIVA, VIA_IMPEDITA_IMPERATIVA_DN, 200, this).withCabSignallingComponent(codice75);
        viaLibera30AvvisoViaImpeditaDistanzaRidotta = StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 133, this).withCabSignallingComponent(codice120);
        avvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 103, this).withCabSignallingComponent(codice180);
        avvisoViaImpedita = StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA, AVVISO_VIA_IMPEDITA_DN, 100, this).withCabSignallingComponent(codice180);
        avvisoAnticipatoViaImpedita = StandardSignalAspect.approach(AVVISO_ANTICIPATO_VIA_IMPEDITA, AVVISO_ANTICIPATO_VIA_IMPEDITA_DN, 90, this).withCabSignallingComponent(codice270);
        // The avviso aspects are created with the proceed type, while the warning-of-stop aspects
        // above are created as approach, and getSignalIndication expects braking only for approach
        // aspects.
        avvisoViaLibera30 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_30, AVVISO_VIA_LIBERA_30_DN, 33, this).withCabSignallingComponent(codice180);
        avvisoViaLibera60 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_60, AVVISO_VIA_LIBERA_60_DN, 32, this).withCabSignallingComponent(codice180);
        avvisoViaLibera100 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_100, AVVISO_VIA_LIBERA_100_DN, 31, this).withCabSignallingComponent(codice180);
        viaLibera30 = StandardSignalAspect.proceed(VIA_LIBERA_30, VIA_LIBERA_30_DN, 13, this).withCabSignallingComponent(codice120);
        viaLibera60 = StandardSignalAspect.proceed(VIA_LIBERA_60, VIA_LIBERA_60_DN, 12, this).withCabSignallingComponent(codice120);
        viaLibera100 = StandardSignalAspect.proceed(VIA_LIBERA_100, VIA_LIBERA_100_DN, 11, this).withCabSignallingComponent(codice120);
        viaLibera180 = StandardSignalAspect.proceed(VIA_LIBERA_180, VIA_LIBERA_180_DN, 10, this).withCabSignallingComponent(codice270);
        // Each combined aspect receives its components first and then its own cab code 120. The
        // viaLibera30/60/100 components referenced here must already be assigned at this point.
        viaLibera30Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, 63, this).withComponents(viaLibera30, avvisoViaLibera30).withCabSignallingComponent(codice120);
        viaLibera30Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, 62, this).withComponents(viaLibera30, avvisoViaLibera60).withCabSignallingComponent(codice120);
        viaLibera30Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, 61, this).withComponents(viaLibera30, avvisoViaLibera100).withCabSignallingComponent(codice120);
        viaLibera60Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN, 53, this).withComponents(viaLibera60, avvisoViaLibera30).withCabSignallingComponent(codice120);
        viaLibera60Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN, 52, this).withComponents(viaLibera60, avvisoViaLibera60).withCabSignallingComponent(codice120);
        viaLibera60Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN, 51, this).withComponents(viaLibera60, avvisoViaLibera100).withCabSignallingComponent(codice120);
        viaLibera100Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN, 43, this).withComponents(viaLibera100, avvisoViaLibera30).withCabSignallingComponent(codice120);
        viaLibera100Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN, 42, this).withComponents(viaLibera100, avvisoViaLibera60).withCabSignallingComponent(codice120);
        viaLibera100Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN, 41, this).withComponents(viaLibera100, avvisoViaLibera100).withCabSignallingComponent(codice120);
        // Unlike the combined proceed aspects, these three use the approach type because they
        // announce a stop, and they take avvisoViaImpedita as their warning component.
        viaLibera30AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN, 113, this).withComponents(viaLibera30, avvisoViaImpedita).withCabSignallingComponent(codice120);
        viaLibera60AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_60_AVVISO_VIA_IMPEDITA, VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN, 112, this).withComponents(viaLibera60, avvisoViaImpedita).withCabSignallingComponent(codice120);
        viaLibera100AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_100_AVVISO_VIA_IMPEDITA, VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN, 111, this).withComponents(viaLibera100, avvisoViaImpedita).withCabSignallingComponent(codice120);
        // These preavviso aspects have a cab code but no components, unlike the avviso
        // combinations just above.
        viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 123, this).withCabSignallingComponent(codice120);
        viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 122, this).withCabSignallingComponent(codice120);
        viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 121, this).withCabSignallingComponent(codice120);
        // Store all aspects:
        allAspects = ImmutableSet.of(viaImpeditaImperativa, avvisoViaImpedita, avvisoViaImpeditaDistanzaAnormalmenteRidotta, avvisoAnticipatoViaImpedita,
                viaLibera30AvvisoViaImpeditaDistanzaRidotta, viaLibera30AvvisoViaImpedita, viaLibera60AvvisoViaImpedita, viaLibera100AvvisoViaImpedita,
                viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta,
                viaLibera30Avviso30, viaLibera30Avviso60, viaLibera30Avviso100, viaLibera60Avviso30, viaLibera60Avviso60, viaLibera60Avviso100,
                viaLibera100Avviso30, viaLibera100Avviso60, viaLibera100Avviso100, avvisoViaLibera30, avvisoViaLibera60, avvisoViaLibera100,
                viaLibera30, viaLibera60, viaLibera100, viaLibera180);
        // Predefined signal aspect sequences:
        viaLibera180Sequence = new StandardSignalAspectSequence(VIA_LIBERA_180, VIA_LIBERA_180_DN, this, viaLibera180);
        // The base sequence has only viaLibera180. A derived sequence is registered under
        // SignalAspectType.STOP that runs plain warning, early warning and then clear, three
        // aspects in total.
        viaLiberaDistanzaRidottaSequence = new DerivableSignalAspectSequence(VIA_LIBERA_DISTANZA_RIDOTTA, VIA_LIBERA_DISTANZA_RIDOTTA_DN, this, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN, this,
                                avvisoViaImpedita, avvisoAnticipatoViaImpedita, viaLibera180));
        // Derived sequences are registered under the viaLibera30, viaLibera60 and viaLibera100
        // aspects and under SignalAspectType.STOP. Each puts the warning for that case before
        // avvisoAnticipatoViaImpedita and viaLibera180.
        viaLiberaDistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this,
                                avvisoViaLibera30, avvisoAnticipatoViaImpedita, viaLibera180))
                .withDerivedSequence(viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this,
                                avvisoViaLibera60, avvisoAnticipatoViaImpedita, viaLibera180))
                .withDerivedSequence(viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this,
                                avvisoViaLibera100, avvisoAnticipatoViaImpedita, viaLibera180))
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                avvisoViaImpeditaDistanzaAnormalmenteRidotta, avvisoAnticipatoViaImpedita, viaLibera180));
        // The base aspects match viaLibera30Sequence; what differs is the STOP-derived sequence,
        // which starts with the R/G/G+120 aspect in place of R/G+120.
        viaLibera30DistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this, viaLibera30, avvisoViaLibera30, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this,
                                viaLibera30Avviso30, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this,
                                viaLibera30Avviso60, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this,
                                viaLibera30Avviso100, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180))
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30AvvisoViaImpeditaDistanzaRidotta, avvisoAnticipatoViaImpedita, viaLibera180));
        // Base sequence of three aspects: 30 km/h clear, the 30 km/h warning, then clear. The
        // derived sequences swap the first aspect for the combined form that announces the next
        // speed, or for a warning of a stop.
        viaLibera30Sequence = new DerivableSignalAspectSequence(VIA_LIBERA_30, VIA_LIBERA_30_DN, this, viaLibera30, avvisoViaLibera30, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this,
                                viaLibera30Avviso30, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this,
                                viaLibera30Avviso60, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this,
                                viaLibera30Avviso100, avvisoViaLibera30, viaLibera180))
                .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180))
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN, this,
                                viaLibera30AvvisoViaImpedita, avvisoViaLibera30, viaLibera180));
        // Same arrangement as viaLibera30Sequence, using the 60 km/h aspects and avvisoViaLibera60
        // as the second element.
        viaLibera60Sequence = new DerivableSignalAspectSequence(VIA_LIBERA_60, VIA_LIBERA_60_DN, this, viaLibera60, avvisoViaLibera60, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN, this,
                                viaLibera60Avviso30, avvisoViaLibera60, viaLibera180))
                .withDerivedSequence(viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN, this,
                                viaLibera60Avviso60, avvisoViaLibera60, viaLibera180))
                .withDerivedSequence(viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN, this,
                                viaLibera60Avviso100, avvisoViaLibera60, viaLibera180))
                .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180))
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_IMPEDITA, VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN, this,
                                viaLibera60AvvisoViaImpedita, avvisoViaLibera60, viaLibera180));
        // Same arrangement again, using the 100 km/h aspects and avvisoViaLibera100 as the second
        // element.
        viaLibera100Sequence = new DerivableSignalAspectSequence(VIA_LIBERA_100, VIA_LIBERA_100_DN, this, viaLibera100, avvisoViaLibera100, viaLibera180)
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN, this,
                                viaLibera100Avviso30, avvisoViaLibera100, viaLibera180))
                .withDerivedSequence(viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN, this,
                                viaLibera100Avviso60, avvisoViaLibera100, viaLibera180))
                .withDerivedSequence(viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN, this,
                                viaLibera100Avviso100, avvisoViaLibera100, viaLibera180))
                .withDerivedSequence(avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180))
                .withDerivedSequence(SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_IMPEDITA, VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN, this,
                                viaLibera100AvvisoViaImpedita, avvisoViaLibera100, viaLibera180));
        // Red with code 75, then plain yellow with code 180, then clear; this is the only stop
        // sequence.
        viaImpeditaSequence = new StandardSignalAspectSequence(VIA_IMPEDITA_IMPERATIVA, VIA_IMPEDITA_IMPERATIVA_DN, this,
                viaImpeditaImperativa, avvisoViaImpedita, viaLibera180);
        // Supported sequences:
        sequencesForProceed = ImmutableList.of(viaLibera180Sequence, viaLiberaDistanzaRidottaSequence, viaLiberaDistanzaAnormalmenteRidottaSequence, viaLibera100Sequence, viaLibera60Sequence, viaLibera30Sequence, viaLibera30DistanzaAnormalmenteRidottaSequence);
        sequencesForStop = ImmutableList.of(viaImpeditaSequence);
        // Supported signal types:
        supportedSignalTypes = EnumSet.of(SignalType.MAIN_2_ASPECTS, SignalType.COMBINED_3_ASPECTS, SignalType.DISTANT);
    }

    // Uses the plain yellow aspect with code 180 as the default warning rather than any of the
    // reduced-distance warning aspects.
    @Override
    protected SignalAspect getDefaultWarningAspect() {
        return avvisoViaImpedita;
    }

    /**
     * @return The code of this signalling system.
     */
    @Override
    public String getCode() {
        return "IT+RSC4";
    }

    /**
     * @return The displayed name of this signalling system.
     */
    @Override
    public String getDisplayName() {
        return "IT + RSC 4 Codici";
    }

    /**
     * @return True if continuous cab signalling is active, false otherwise.
     */
    @Override
    public boolean isContinuousCabSignalling() {
        // Always true, and this matches getSignalIndication, which gives a target speed for each
        // aspect that matches a cab code aspect.
        return true;
    }

    /**
     * @return The list of assignable aspects for this signalling system.
     */
    @Override
    public Iterable<? extends SignalAspect> getAllAspects() {
        // Returns the ImmutableSet itself; Guava rejects mutation attempts on it, so callers
        // cannot alter the catalogue.
        return allAspects;
    }

    /**
     * @return The list of assignable proceed aspect sequences for this signalling system.
     */
    @Override
    public List<? extends SignalAspectSequence> getSequencesForProceed() {
        return sequencesForProceed;
    }

    /**
     * @return The list of assignable stop aspect sequences for this signalling system.
     */
    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return sequencesForStop;
    }

    /**
     * Provides the default aspect sequence for a signal showing a stop aspect.
     *
     * @param signal The signal.
     * @return The default sequence for stop.
     */
    @Override
    public SignalAspectSequence getDefaultSequenceForStop(final SignallingSignal signal) {
        // The signal argument is ignored, so every signal gets the same three-aspect stop
        // sequence.
        return viaImpeditaSequence;
    }

    /**
     * Provides the default aspect sequence for a route showing a proceed aspect.
     *
     * @param route The signalling route.
     * @return The default sequence for proceed.
     */
    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(final SignallingRoute route) {
        // Diverging or converging routes are classified by speed limit and all other routes by
        // length, so a short turnout route never gets a distanza ridotta sequence.
        if (route.isDivergingOrConverging()) {
            // For turnouts we choose depending on the minimum set speed limit:
            if (route.getMinimumSpeedLimit() < 16.666666666666668) { // 60 km/h
                return viaLibera30Sequence;
            } else if (route.getMinimumSpeedLimit() < 27.77777777777778) { // 100 km/h
                return viaLibera60Sequence;
            } else {
                return viaLibera100Sequence;
            }
        } else {
            // Otherwise we choose depending on the route length:
            if (route.getLength() < 600) {
                return viaLiberaDistanzaAnormalmenteRidottaSequence;
            } else if (route.getLength() < 1200) {
                return viaLiberaDistanzaRidottaSequence;
            } else {
                return viaLibera180Sequence;
            }
        }
    }

    @Override
    public double getDefaultSlowSpeedZoneSpeed(final SignallingRoute outgoingRoute) {
        // Without a slow speed zone on the outgoing route, the method skips all matching and
        // returns infinity.
        if (outgoingRoute.isSlowSpeedZoneSet()) {
            // Calls the inherited getSequenceForProceed for the route and looks only at its first
            // aspect. For a turnout sequence built above, that is viaLibera30, viaLibera60 or
            // viaLibera100.
            final SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect(); // When we depart from the first signal we expect this displayed aspect
            // Checks run in order 30, 60, 100, so an aspect that matches several gets the lowest
            // speed; the returned values are km/h divided by 3.6.
            if (proceedAspect.matches(viaLibera30)) {
                return 8.333333333333334; // 30 km/h
            } else if (proceedAspect.matches(viaLibera60)) {
                return 16.666666666666668; // 60 km/h
            } else if (proceedAspect.matches(viaLibera100)) {
                return 27.77777777777778; // 100 km/h
            }
        }
        // Used when no zone is set or the first aspect matches none of the three restricted
        // aspects, e.g. viaLibera180.
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public boolean isPassInhibitedAvailable() {
        return true;
    }

    @Override
    public SignalIndication getSignalIndication(final SignalAspect signalAspect, final SpeedType trainsetSpeedType, final Train train,
                                                final SignallingRoute outgoingRoute) {
        // The builder is reassigned after each call, so the chained result of every step carries
        // forward to build().
        SignalIndication.Builder builder = SignalIndication.builder();
        // Braking is expected for approach and advanced approach aspects; proceed-type avviso
        // aspects such as G/V+180 do not reach this step.
        if (signalAspect.isApproachAspect() || signalAspect.isAdvancedApproachAspect()) {
            // Yellow or flashing yellow aspect
            builder = builder.expectBraking();
        }
        // This adds a speed limit of 0 at the signal and calls expectBraking again, which may
        // repeat a call already made by the approach branch.
        if (signalAspect.matches(viaImpeditaImperativa)) {
            // Stop aspect
            builder = builder.withSpeedLimitAtSignal(0).expectBraking();
        }
        // At most one target speed is set, taken from the first branch in this chain that matches.
        // Values are km/h / 3.6, e.g. 115 / 3.6 = 31.944 and 180 / 3.6 = 50.0. An aspect that
        // matches none of the branches gets no target speed.
        if (signalAspect.matches(codice75)) {
            // Virtual aspect, 50 km/h
            builder = builder.withTargetSpeedFromSignalSight(13.88888888888889);
        } else if (signalAspect.matches(codice120) && signalAspect.matches(viaLibera100)) {
            // Virtual aspect, 100 km/h
            builder = builder.withTargetSpeedFromSignalSight(27.77777777777778);
        } else if (signalAspect.matches(codice120) && signalAspect.matches(viaLibera60)) {
            // Virtual aspect, 60 km/h
            builder = builder.withTargetSpeedFromSignalSight(16.666666666666668);
        } else if (signalAspect.matches(codice120) && signalAspect.matches(viaLibera30)) {
            // Virtual aspect, 30 km/h
            builder = builder.withTargetSpeedFromSignalSight(8.333333333333334);
        } else if (signalAspect.matches(codice180)) {
            // Virtual aspect, 115 km/h
            builder = builder.withTargetSpeedFromSignalSight(31.944444444444443);
        } else if (signalAspect.matches(codice270)) {
            // Virtual aspect, 180 km/h
            builder = builder.withTargetSpeedFromSignalSight(50.0);
        }
        return builder.build();
    }

    /**
     * Returns the entry aspect for a repeater which repeats a particular aspect:
     */
    @Override
    protected SignalAspect deriveRepeaterAspect(final SignallingSignal repeater, final SignalAspect nextSignalAspect) {
        // Every non-stop type collapses to clear, so a repeater shows either red+75 or V+270 and
        // never a warning or speed-restricted aspect.
        switch (nextSignalAspect.getType()) {
            case STOP:
                // Signal at stop -> red (stop) -> repeating 75
                return viaImpeditaImperativa;
            case APPROACH:
            case ADVANCED_APPROACH:
            case PROCEED:
                // Any other aspect -> via libera
                return viaLibera180;
        }
        // Reached only when the type is none of the four listed cases; a null type would already
        // throw NullPointerException in the switch.
        throw new IllegalArgumentException("Unsupported aspect for repeater: " + nextSignalAspect.getCode());
    }

    /**
     * Converts a given signal aspect to the proper matching aspect on this signalling system, if the signalling system is different
     * than the initial system of the signal aspect.
     *
     * @param foreignAspect The aspect from a different signalling system.
     * @return The matching aspect on this signalling system.
     */
    @Override
    protected SignalAspect getMatchingAspect(final SignalAspect foreignAspect) {
        // Throws IllegalArgumentException when given one of this system's own aspects, so callers
        // must pass an aspect from another system.
        Preconditions.checkArgument(foreignAspect.getSignallingSystem() != this);
        // Only aspects that record their sequence and position can be mapped; any other foreign
        // aspect drops through and is returned unchanged.
        if (foreignAspect instanceof SignalAspectFromSequence) {
            // Foreign aspect is a part of a proper sequence
            final SignalAspectFromSequence foreignSignalAspectFromSequence = (SignalAspectFromSequence) foreignAspect;
            // The sequence code and the position within it are the only data taken from the
            // foreign aspect; its own lamps and type are ignored.
            final String foreignSequenceCode = foreignSignalAspectFromSequence.getSequence().getCode();
            final int foreignSequenceIndex = foreignSignalAspectFromSequence.getAspectIndex();
            // We check if we have a sequence with the same code:
            for (SignalAspectSequence aspectSequence : getAllAspectSequences()) {
                // An exact code match is tried first, across all sequences, before the looser
                // match below. A foreign index of 5 on a three-aspect sequence is clamped to 2,
                // its last aspect.
                if (aspectSequence.getCode().equals(foreignSequenceCode)) {
                    final List<? extends SignalAspect> aspects = aspectSequence.getAspects();
                    // Clamp the index to the length of our sequence:
                    return aspects.get(Math.min(foreignSequenceIndex, aspects.size() - 1));
                }
            }
            // We check for sequences whose code without the cab signalling suffix matches the foreign code:
            for (SignalAspectSequence aspectSequence : getAllAspectSequences()) {
                // The regex removes the first '+' and everything after it, so "R/V/1+120" becomes
                // "R/V/1" and "V+270" becomes "V", while "V**" is left as is. This lets a foreign
                // code without a cab suffix match our suffixed sequence code.
                if (aspectSequence.getCode().replaceAll("\\+.+$", "").equals(foreignSequenceCode)) {
                    final List<? extends SignalAspect> aspects = aspectSequence.getAspects();
                    // Clamp the index to the length of our sequence:
                    return aspects.get(Math.min(foreignSequenceIndex, aspects.size() - 1));
                }
            }
        }
        // Reached when the foreign aspect has no sequence or neither loop finds a matching code;
        // the aspect then keeps its own signalling system.
        return foreignAspect;
    }

    @Override
    public Set<SignalType> getSupportedSignals() {
        // Returns the field itself rather than a copy.
        return supportedSignalTypes;
    }

    /**
     * @return The virtual aspects for the cab signalling codes.
     */
    public SignalAspect[] getVirtualAspects() {
        // A new array is built on each call, so changing it does not affect the code aspect
        // fields.
        return new SignalAspect[]{codice75, codice120, codice180, codice270};
    }

    public SignalAspect getViaImpeditaImperativa() {
        // The remaining getters return the objects built in the constructor, so repeated calls
        // return the same instance.
        return viaImpeditaImperativa;
    }

    public SignalAspect getAvvisoViaImpeditaDistanzaAnormalmenteRidotta() {
        // Besides being a proceed-aspect getter target, this aspect also serves as a
        // derived-sequence key in the 30, 60 and 100 km/h sequences.
        return avvisoViaImpeditaDistanzaAnormalmenteRidotta;
    }

    public SignalAspect getAvvisoViaImpedita() {
        return avvisoViaImpedita;
    }

    public SignalAspect getAvvisoAnticipatoViaImpedita() {
        return avvisoAnticipatoViaImpedita;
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

    public SignalAspect getViaLibera180() {
        // Same object that ends every sequence and that deriveRepeaterAspect returns for non-stop
        // aspects.
        return viaLibera180;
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
        // The three preavviso aspects are reached through the derived sequences keyed by
        // avvisoViaImpeditaDistanzaAnormalmenteRidotta.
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
        // Returns the aspect whose code is R/G/G+120, as built from the
        // ..._DISTANZA_ANORMALMENTE_RIDOTTA constants.
        return viaLibera30AvvisoViaImpeditaDistanzaRidotta;
    }

    public StandardSignalAspectSequence getViaLibera180Sequence() {
        // The sequence getters give access to the same shared sequences that
        // getSequencesForProceed and getSequencesForStop list.
        return viaLibera180Sequence;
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
        // Same object returned by getDefaultSequenceForStop for every signal.
        return viaImpeditaSequence;
    }

    public StandardSignalAspectSequence getViaLiberaDistanzaRidottaSequence() {
        return viaLiberaDistanzaRidottaSequence;
    }

    public StandardSignalAspectSequence getViaLiberaDistanzaAnormalmenteRidottaSequence() {
        return viaLiberaDistanzaAnormalmenteRidottaSequence;
    }

    public StandardSignalAspectSequence getViaLibera30DistanzaAnormalmenteRidottaSequence() {
        // Not returned by getDefaultSequenceForProceed, so it is reached only through
        // getSequencesForProceed or this getter.
        return viaLibera30DistanzaAnormalmenteRidottaSequence;
    }

    /**
     * @return The singleton instance of this signalling system.
     */
    public static ItalianRSC4SignallingSystem getInstance() {
        // Looks up the instance registered by the second @ServiceProvider annotation. NetBeans
        // Lookup returns null when no registration is found, so callers receive null in that case.
        return Lookup.getDefault().lookup(ItalianRSC4SignallingSystem.class);
    }
}
