/*
 * Defines a signalling system whose coloured-light aspects each carry a cab signalling code,
 * registered in the NetBeans Lookup both as a generic SignallingSystem and under its own class so
 * getInstance can fetch it. The constructor builds every aspect from a code string, a display name
 * and a number, attaching one of the codice aspects as its cab component, and then groups the
 * aspects into fixed sequences, several of which hold derived sequences keyed either by an aspect
 * or by SignalAspectType.STOP. At run time the overrides choose a default proceed sequence from
 * route shape, length and speed, turn an aspect into a SignalIndication with braking and target
 * speeds, and map repeaters and other systems' aspects onto this system's aspects. Every aspect,
 * sequence and list is built once per instance and is never reassigned afterwards.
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
 * Italian RSC 9 aspect signalling system
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = ItalianRSC9SignallingSystem.class)})
public class ItalianRSC9SignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem,
        SignallingSystemWithEntryInOccupiedBlock {

    /* Stop aspects */

    /**
     * Via impedita imperativa (R+75)
     */
    private final SignalAspect viaImpeditaImperativa;

    /**
     * Avviso di via impedita a distanza anormalmente ridotta (G/G+180)
     */
    private final SignalAspect avvisoViaImpeditaDistanzaAnormalmenteRidotta;

    /**
     * Avviso di via impedita (G+180)
     */
    private final SignalAspect avvisoViaImpedita;

    /**
     * Avviso anticipato di via impedita a distanza ridotta (Gx+270)
     */
    private final SignalAspect avvisoAnticipatoViaImpedita;
    
    /**
     * Via libera a 30 km/h e avviso di via impedita a distanza anormalmente ridotta (R/G/G+120)
     */
    private final SignalAspect viaLibera30AvvisoViaImpeditaDistanzaRidotta;
    
    /*
     * Via libera aspects
     */

    /**
     * Via libera a 30 km/h (R/V+120)
     */
    private final SignalAspect viaLibera30;
    
    /**
     * Via libera a 60 km/h (R/V/1+120)
     */
    private final SignalAspect viaLibera60;

    /**
     * Via libera a 100 km/h (R/V/2+120)
     */
    private final SignalAspect viaLibera100;

    /**
     * Via libera a 180 km/h (V+270)
     */
    private final SignalAspect viaLibera180;

    /**
     * Via libera a 230 km/h (V+270*)
     */
    private final SignalAspect viaLibera230;

    /**
     * Via libera a 250 km/h (V+270**)
     */
    private final SignalAspect viaLibera250;
    
    /* 
     * Codici 
     */
    
    /**
     * Codice 75 (R)
     */
    private final SignalAspect codice75 = StandardSignalAspect.stop(CODICE_75, 0, this);

    /**
     * Codice 120
     */
    private final SignalAspect codice120 = StandardSignalAspect.proceed(CODICE_120, 0, this);

    /**
     * Codice 120*
     */
    private final SignalAspect codice120x = StandardSignalAspect.proceed(CODICE_120X, 0, this);

    /**
     * Codice 180
     */
    private final SignalAspect codice180 = StandardSignalAspect.proceed(CODICE_180, 0, this);

    /**
     * Codice 180*
     */
    private final SignalAspect codice180x = StandardSignalAspect.proceed(CODICE_180X, 0, this);

    /**
     * Codice 270
     */
    private final SignalAspect codice270 = StandardSignalAspect.proceed(CODICE_270, 0, this);

    /**
     * Codice 270*
     */
    private final SignalAspect codice270x = StandardSignalAspect.proceed(CODICE_270X, 0, this);

    /**
     * Codice 270**
     */
    private final SignalAspect codice270xx = StandardSignalAspect.proceed(CODICE_270XX, 0, this);
    
    /** 
     * Via libera (V)
     */
    private final SignalAspect viaLibera = StandardSignalAspect.proceed(VIA_LIBERA, 0, this);
    
    /*
     * Via libera e avviso aspects
     */
    
    /**
     * Via libera a 30 km/h, avviso di via libera a 30 km/h (R/G/V+120)
     */
    private final SignalAspect viaLibera30Avviso30;

    /**
     * Via libera a 30 km/h, avviso di via libera a 60 km/h (R/Gx/Vx+120)
     */
    private final SignalAspect viaLibera30Avviso60;

    /**
     * Via libera a 30 km/h, avviso di via libera a 100 km/h (R/Gx./Vx.+120)
     */
    private final SignalAspect viaLibera30Avviso100;
    
    /**
     * Via libera a 30 km/h, avviso di via impedita (R/G+120)
     */
    private final SignalAspect viaLibera30AvvisoViaImpedita;
    
    /**
     * Via libera a 30 km/h, preavviso di via impedita a distanza anormalmente ridotta (R/Gx+120)
     */
    private final SignalAspect viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;

    /**
     * Via libera a 60 km/h, avviso di via libera a 30 km/h (R/G/V/1+120)
     */
    private final SignalAspect viaLibera60Avviso30;

    /**
     * Via libera a 60 km/h, avviso di via libera a 60 km/h (R/Gx/Vx/1+120)
     */
    private final SignalAspect viaLibera60Avviso60;

    /**
     * Via libera a 60 km/h, avviso di via libera a 100 km/h (R/Gx./Vx./1+120)
     */
    private final SignalAspect viaLibera60Avviso100;
    
    /**
     * Via libera a 60 km/h, avviso di via impedita (R/G/1+120)
     */
    private final SignalAspect viaLibera60AvvisoViaImpedita;
    
    /**
     * Via libera a 60 km/h, preavviso di via impedita a distanza anormalmente ridotta (R/Gx/1+120)
     */
    private final SignalAspect viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;

    /**
     * Via libera a 100 km/h, avviso di via libera a 30 km/h (R/G/V/2+120*)
     */
    private final SignalAspect viaLibera100Avviso30;

    /**
     * Via libera a 100 km/h, avviso di via libera a 60 km/h (R/Gx/Vx/2+120)
     */
    private final SignalAspect viaLibera100Avviso60;

    /**
     * Via libera a 100 km/h, avviso di via libera a 100 km/h (R/Gx./Vx./2+120)
     */
    private final SignalAspect viaLibera100Avviso100;
    
    /**
     * Via libera a 100 km/h, avviso di via impedita (R/G/2+120)
     */
    private final SignalAspect viaLibera100AvvisoViaImpedita;
    
    /**
     * Via libera a 100 km/h, preavviso di via impedita a distanza anormalmente ridotta (R/Gx/2+120)
     */
    private final SignalAspect viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta;
    
    /* 
     * Avviso di via libera aspects
     */
    
    /**
     * Avviso di via libera a 30 km/h (G/V+180)
     */
    private final SignalAspect avvisoViaLibera30;

    /**
     * Avviso di via libera a 60 km/h (Gx/Vx+180)
     */
    private final SignalAspect avvisoViaLibera60;

    /**
     * Avviso di via libera a 100 km/h (Gx./Vx.+180*)
     */
    private final SignalAspect avvisoViaLibera100;

    /*
     * All aspects that can be accepted by this signaling system.
     */
    private final Set<SignalAspect> allAspects;
    
    /*
     * Standalone aspect sequences
     */
    private final StandardSignalAspectSequence viaLibera30Sequence;
    
    // Holds the derivable 60 km/h sequence, which getDefaultSequenceForProceed returns for
    // diverging or converging routes whose minimum speed limit is at least 60 km/h but below 100
    // km/h.
    private final StandardSignalAspectSequence viaLibera60Sequence;
    
    // Holds the derivable 100 km/h sequence, the choice for diverging or converging routes whose
    // minimum speed limit is 100 km/h or more.
    private final StandardSignalAspectSequence viaLibera100Sequence;
    
    // Single-aspect sequence that every derivable sequence built in the constructor takes as its
    // forward sequence, so it has to be assigned before any of them.
    private final StandardSignalAspectSequence viaLibera180Sequence;

    // Single-aspect sequence for viaLibera230, returned for straight routes at least 1200 long
    // whose maximum speed is above 160 km/h but not above 200 km/h.
    private final StandardSignalAspectSequence viaLibera230Sequence;

    // Single-aspect sequence for viaLibera250, returned for straight routes at least 1200 long
    // whose maximum speed is above 200 km/h.
    private final StandardSignalAspectSequence viaLibera250Sequence;
    
    // Coded V*, this sequence is returned for routes that are neither diverging nor converging and
    // whose length is at least 600 but below 1200.
    private final StandardSignalAspectSequence viaLiberaDistanzaRidottaSequence;

    // Coded V**, this sequence is returned for routes that are neither diverging nor converging
    // and are shorter than 600.
    private final StandardSignalAspectSequence viaLiberaDistanzaAnormalmenteRidottaSequence;

    // getDefaultSequenceForProceed never returns this sequence; it can be reached only through
    // sequencesForProceed or its own getter.
    private final StandardSignalAspectSequence viaLibera30DistanzaAnormalmenteRidottaSequence;

    // getDefaultSequenceForStop returns this one stop sequence for every signal, and it is also
    // the only entry in sequencesForStop.
    private final StandardSignalAspectSequence viaImpeditaSequence;

    /*
     * Sequences offered for proceed and for stop
     */
    private final List<SignalAspectSequence> sequencesForProceed;
    // Both lists are ImmutableList instances filled once in the constructor and returned as they
    // are by getSequencesForProceed and getSequencesForStop.
    private final List<SignalAspectSequence> sequencesForStop;
    
    /*
     * List of supported signal types
     */
    private final Set<SignalType> supportedSignalTypes;

    /*
     * Codes
     */
    private static final String ROSSO = "R";
    // Light codes that are joined into the public aspect codes below; a slash separates lights, so
    // ROSSO_SU_VERDE gives R/V and, once the cab suffix is added, VIA_LIBERA_30 becomes R/V+120.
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
    
    // Cab code strings used for the eight codice aspects. They are static compile-time constants,
    // so the instance field initializers declared earlier in the class can read them.
    private static final String CODICE_75 = "75";
    private static final String CODICE_120 = "120";
    private static final String CODICE_120X = "120*";
    private static final String CODICE_180 = "180";
    private static final String CODICE_180X = "180*";
    private static final String CODICE_270 = "270";
    private static final String CODICE_270X = "270*";
    private static final String CODICE_270XX = "270**";
    
    /* Via impedita and reduced distance */
    public static final String VIA_IMPEDITA_IMPERATIVA = ROSSO + "+" + CODICE_75;
    // Each _DN constant is its code followed by a name in parentheses, for example R+75 (Via
    // impedita imperativa). The plain code goes to the aspect or sequence code argument and the
    // _DN constant goes to the display-name argument.
    public static final String VIA_IMPEDITA_IMPERATIVA_DN = VIA_IMPEDITA_IMPERATIVA + " (Via impedita imperativa)";
    // V** and V* carry no plus sign or cab suffix. They serve only as codes of the two
    // reduced-distance derivable sequences, and the suffix-stripping fallback in getMatchingAspect
    // leaves them unchanged.
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA = VERDE + "**";
    public static final String VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera, distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_DISTANZA_RIDOTTA = VERDE + "*";
    public static final String VIA_LIBERA_DISTANZA_RIDOTTA_DN = VIA_LIBERA_DISTANZA_RIDOTTA + " (Via libera, distanza ridotta)";

    
    /* Via libera */
    public static final String VIA_LIBERA_30 = ROSSO_SU_VERDE + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_DN = VIA_LIBERA_30 + " (Via libera a 30 km/h)";
    // R/V** is only a sequence code, used by viaLibera30DistanzaAnormalmenteRidottaSequence; no
    // aspect field is built with it.
    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_VERDE + "**";
    public static final String VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h, distanza anormalmente ridotta)";
    // Evaluates to R/V/1+120. The /1 and /2 infixes set the 60 and 100 km/h codes apart from the
    // 30 km/h code, R/V+120.
    public static final String VIA_LIBERA_60 = ROSSO_SU_VERDE + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_DN = VIA_LIBERA_60 + " (Via libera a 60 km/h)";
    // Evaluates to R/V/2+120. The viaLibera100 aspect built with this code takes codice120x as its
    // cab component, while the code string itself ends in 120.
    public static final String VIA_LIBERA_100 = ROSSO_SU_VERDE + "/2" + "+" + CODICE_120;
    public static final String VIA_LIBERA_100_DN = VIA_LIBERA_100 + " (Via libera a 100 km/h)";
    
    /*
     * Virtual "via libera a" aspects
     */
    public static final String VIA_LIBERA = VERDE;
    // The bare code V belongs to the viaLibera aspect. That aspect is a component of the 180, 230
    // and 250 aspects but is not itself a member of allAspects.
    public static final String VIA_LIBERA_DN = VIA_LIBERA + " (Via libera)";
    // V+270, V+270* and V+270** share the V light and differ only in their cab suffix, which
    // matches the codice270, codice270x and codice270xx components of their aspects.
    public static final String VIA_LIBERA_180 = VERDE + "+" + CODICE_270;
    public static final String VIA_LIBERA_180_DN = VIA_LIBERA_180 + " (Via libera a 180 km/h)";
    public static final String VIA_LIBERA_230 = VERDE + "+" + CODICE_270X;
    public static final String VIA_LIBERA_230_DN = VIA_LIBERA_230 + " (Via libera a 230 km/h)";
    public static final String VIA_LIBERA_250 = VERDE + "+" + CODICE_270XX;
    public static final String VIA_LIBERA_250_DN = VIA_LIBERA_250 + " (Via libera a 250 km/h)";
    
    /* Via libera e avviso */
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_30_AVVISO_VIA_IMPEDITA + " (Via libera a 30 km/h e avviso di via impedita)";
    // Evaluates to R/G/G+120. It is the code of the viaLibera30AvvisoViaImpeditaDistanzaRidotta
    // aspect and also of the STOP-derived sequence in
    // viaLibera30DistanzaAnormalmenteRidottaSequence.
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_DOPPIO_GIALLO + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h e avviso di via impedita a distanza anormalmente ridotta)";
    // Evaluates to R/Gx+120. The 60 and 100 km/h preavviso codes add /1 or /2 before the plus
    // sign.
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 30 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    // Evaluates to R/G/V+120. The other combined codes swap in Gx/Vx or Gx./Vx. for the 60 and 100
    // km/h avviso forms.
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_30 + " (Via libera a 30 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_60 + " (Via libera a 30 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "+" + CODICE_120;
    public static final String VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_30_AVVISO_VIA_LIBERA_100 + " (Via libera a 30 km/h e avviso di via libera a 100 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_60_AVVISO_VIA_IMPEDITA + " (Via libera a 60 km/h e avviso di via impedita)";
    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 60 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_30 + " (Via libera a 60 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_60 + " (Via libera a 60 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/1" + "+" + CODICE_120;
    public static final String VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_60_AVVISO_VIA_LIBERA_100 + " (Via libera a 60 km/h e avviso di via libera a 100 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA = ROSSO_SU_GIALLO + "/2" + "+" + CODICE_120;
    public static final String VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN = VIA_LIBERA_100_AVVISO_VIA_IMPEDITA + " (Via libera a 100 km/h e avviso di via impedita)";
    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = ROSSO_SU_GIALLO_LAMPEGGIANTE + "/2" + "+" + CODICE_120;
    public static final String VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Via libera a 100 km/h e preavviso di via impedita a distanza anormalmente ridotta)";
    // Evaluates to R/G/V/2+120*. It is the only via libera e avviso code built on CODICE_120X; its
    // 100 km/h siblings for avviso 60 and 100 end in plain 120.
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30 = ROSSO_SU_GIALLO_VERDE + "/2" + "+" + CODICE_120X;
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_30 + " (Via libera a 100 km/h e avviso di via libera a 30 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "/2" + "+" + CODICE_120;
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_60 + " (Via libera a 100 km/h e avviso di via libera a 60 km/h)";
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100 = ROSSO_SU_GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "/2" + "+" + CODICE_120;
    public static final String VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN = VIA_LIBERA_100_AVVISO_VIA_LIBERA_100 + " (Via libera a 100 km/h e avviso di via libera a 100 km/h)";
    
    /* Avviso */
    public static final String AVVISO_VIA_LIBERA_30 = GIALLO_SU_VERDE + "+" + CODICE_180;
    public static final String AVVISO_VIA_LIBERA_30_DN = AVVISO_VIA_LIBERA_30 + " (Avviso di via libera a 30 km/h)";
    // Evaluates to Gx/Vx+180.
    public static final String AVVISO_VIA_LIBERA_60 = GIALLO_VERDE_LAMPEGGIANTE_CONTEMPORANEAMENTE + "+" + CODICE_180;
    public static final String AVVISO_VIA_LIBERA_60_DN = AVVISO_VIA_LIBERA_60 + " (Avviso di via libera a 60 km/h)";
    // Evaluates to Gx./Vx.+180*, the only avviso code that ends in the starred 180.
    public static final String AVVISO_VIA_LIBERA_100 = GIALLO_VERDE_LAMPEGGIANTE_ALTERNATIVAMENTE + "+" + CODICE_180X;
    public static final String AVVISO_VIA_LIBERA_100_DN = AVVISO_VIA_LIBERA_100 + " (Avviso di via libera a 100 km/h)";
    // Evaluates to G+180, the code of the aspect that getDefaultWarningAspect returns.
    public static final String AVVISO_VIA_IMPEDITA = GIALLO + "+" + CODICE_180;
    public static final String AVVISO_VIA_IMPEDITA_DN = AVVISO_VIA_IMPEDITA + " (Avviso di via impedita)";
    // Evaluates to G*+180. It is only a sequence code, used for the STOP-derived sequence of
    // viaLiberaDistanzaRidottaSequence; no aspect field carries it.
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA = GIALLO + "*" + "+" + CODICE_180;
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN = AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA + " (Avviso di via impedita a distanza ridotta)";
    // Evaluates to G/G+180.
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA = GIALLO_SU_GIALLO + "+" + CODICE_180;
    public static final String AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN = AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA + " (Avviso di via impedita a distanza anormalmente ridotta)";
    // Evaluates to Gx+270.
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA = GIALLO_LAMPEGGIANTE + "+" + CODICE_270;
    public static final String AVVISO_ANTICIPATO_VIA_IMPEDITA_DN = AVVISO_ANTICIPATO_VIA_IMPEDITA + " (Avviso anticipato di via impedita a distanza ridotta)";
    
    // The field initializers run before this body, so the codice aspects and viaLibera already
    // exist when they are attached here. The body then builds plain aspects first, then combined
    // aspects that list them as components, then allAspects, then the single-aspect sequences, and
    // finally the derivable sequences that reference all of these. The fields are blank finals, so
    // Java rejects reading any of them before it is assigned; that is why this order cannot be
    // rearranged. The number passed to each factory is forwarded unchanged.
    public ItalianRSC9SignallingSystem() {
        
        /* Stop and avviso di via impedita aspects */
        this.viaImpeditaImperativa = StandardSignalAspect.stop(VIA_IMPEDITA_IMPERATIVA, VIA_IMPEDITA_IMPERATIVA_DN, 200, this)
                .withCabSignallingComponent(codice75);
        // Built with code R/G/G+120 and cab code codice120 and given no components. It leads the
        // STOP-derived sequence of viaLibera30DistanzaAnormalmenteRidottaSequence.
        this.viaLibera30AvvisoViaImpeditaDistanzaRidotta = StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 133, this)
                .withCabSignallingComponent(codice120);
        // Built with code G/G+180 and given no components. It shares cab code codice180 with
        // avvisoViaImpedita and with the 30 and 60 km/h avviso di via libera aspects.
        this.avvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 103, this)
                .withCabSignallingComponent(codice180);
        // Returned by getDefaultWarningAspect. It is also the second aspect of viaImpeditaSequence
        // and the avviso component of all three via libera con avviso di via impedita aspects.
        this.avvisoViaImpedita = StandardSignalAspect.approach(AVVISO_VIA_IMPEDITA, AVVISO_VIA_IMPEDITA_DN, 100, this)
                .withCabSignallingComponent(codice180);
        // Built with code Gx+270 and cab code codice270. It follows the leading aspect in the
        // derived sequences of both reduced-distance sequences and in the STOP entry of the 30
        // km/h abnormally reduced distance sequence.
        this.avvisoAnticipatoViaImpedita = StandardSignalAspect.approach(AVVISO_ANTICIPATO_VIA_IMPEDITA, AVVISO_ANTICIPATO_VIA_IMPEDITA_DN, 90, this)
                .withCabSignallingComponent(codice270);
        
        /* Via libera and combined aspects */
        this.avvisoViaLibera30 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_30, AVVISO_VIA_LIBERA_30_DN, 33, this)
                .withCabSignallingComponent(codice180);
        // Each avviso di via libera aspect is built before the combined viaLiberaNNAvvisoNN
        // aspects, which list it as their second component.
        this.avvisoViaLibera60 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_60, AVVISO_VIA_LIBERA_60_DN, 32, this)
                .withCabSignallingComponent(codice180);
        // The only avviso di via libera aspect whose cab code is codice180x; getSignalIndication
        // has no branch for that code.
        this.avvisoViaLibera100 = StandardSignalAspect.proceed(AVVISO_VIA_LIBERA_100, AVVISO_VIA_LIBERA_100_DN, 31, this)
                .withCabSignallingComponent(codice180x);
        // The plain 30, 60 and 100 km/h aspects are built before the combined aspects that use
        // them as components. The 30 and 60 km/h aspects share codice120, so getSignalIndication
        // tells them apart by also matching viaLibera60 or viaLibera30.
        this.viaLibera30 = StandardSignalAspect.proceed(VIA_LIBERA_30, VIA_LIBERA_30_DN, 15, this)
                .withCabSignallingComponent(codice120);
        this.viaLibera60 = StandardSignalAspect.proceed(VIA_LIBERA_60, VIA_LIBERA_60_DN, 14, this)
                .withCabSignallingComponent(codice120);
        // Carries codice120x, which getSignalIndication converts to a 100 km/h target speed from
        // sight. The combined 100 km/h aspects take the same cab code.
        this.viaLibera100 = StandardSignalAspect.proceed(VIA_LIBERA_100, VIA_LIBERA_100_DN, 13, this)
                .withCabSignallingComponent(codice120x);
        // The three high-speed aspects are built from the bare viaLibera aspect plus their own cab
        // code from the 270 family. They close every sequence built here, and deriveRepeaterAspect
        // returns viaLibera180 for any next aspect that is not a stop.
        this.viaLibera180 = StandardSignalAspect.proceed(VIA_LIBERA_180, VIA_LIBERA_180_DN, 12, this)
                .withComponents(viaLibera).withCabSignallingComponent(codice270);
        this.viaLibera230 = StandardSignalAspect.proceed(VIA_LIBERA_230, VIA_LIBERA_230_DN, 11, this)
                .withComponents(viaLibera).withCabSignallingComponent(codice270x);
        this.viaLibera250 = StandardSignalAspect.proceed(VIA_LIBERA_250, VIA_LIBERA_250_DN, 10, this)
                .withComponents(viaLibera).withCabSignallingComponent(codice270xx);
        // Each combined aspect lists its via libera part first and its avviso part second. It
        // takes the via libera part's cab code: codice120 for the 30 and 60 km/h variants and
        // codice120x for the 100 km/h ones.
        this.viaLibera30Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, 63, this)
                .withComponents(viaLibera30, avvisoViaLibera30).withCabSignallingComponent(codice120);
        this.viaLibera30Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, 62, this)
                .withComponents(viaLibera30, avvisoViaLibera60).withCabSignallingComponent(codice120);
        this.viaLibera30Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, 61, this)
                .withComponents(viaLibera30, avvisoViaLibera100).withCabSignallingComponent(codice120);
        this.viaLibera60Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN, 53, this)
                .withComponents(viaLibera60, avvisoViaLibera30).withCabSignallingComponent(codice120);
        this.viaLibera60Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN, 52, this)
                .withComponents(viaLibera60, avvisoViaLibera60).withCabSignallingComponent(codice120);
        this.viaLibera60Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN, 51, this)
                .withComponents(viaLibera60, avvisoViaLibera100).withCabSignallingComponent(codice120);
        // This code ends in 120* while the code strings of viaLibera100Avviso60 and
        // viaLibera100Avviso100 end in 120; all three still carry codice120x as cab component.
        this.viaLibera100Avviso30 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN, 43, this)
                .withComponents(viaLibera100, avvisoViaLibera30).withCabSignallingComponent(codice120x);
        this.viaLibera100Avviso60 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN, 42, this)
                .withComponents(viaLibera100, avvisoViaLibera60).withCabSignallingComponent(codice120x);
        this.viaLibera100Avviso100 = StandardSignalAspect.proceed(VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN, 41, this)
                .withComponents(viaLibera100, avvisoViaLibera100).withCabSignallingComponent(codice120x);
        // Built with the approach factory. The avviso part is avvisoViaImpedita, and the cab code
        // follows the via libera part, so the 100 km/h variant below takes codice120x.
        this.viaLibera30AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN, 113, this)
                .withComponents(viaLibera30, avvisoViaImpedita).withCabSignallingComponent(codice120);
        this.viaLibera60AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_60_AVVISO_VIA_IMPEDITA, VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN, 112, this)
                .withComponents(viaLibera60, avvisoViaImpedita).withCabSignallingComponent(codice120);
        this.viaLibera100AvvisoViaImpedita = StandardSignalAspect.approach(VIA_LIBERA_100_AVVISO_VIA_IMPEDITA, VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN, 111, this)
                .withComponents(viaLibera100, avvisoViaImpedita).withCabSignallingComponent(codice120x);
        // The three preavviso aspects get a cab code but no components, and all three use
        // codice120, including the 100 km/h variant. Each one leads the preavviso-derived sequence
        // of its speed's derivable sequence.
        this.viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 123, this)
                .withCabSignallingComponent(codice120);
        this.viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 122, this)
                .withCabSignallingComponent(codice120);
        this.viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta = StandardSignalAspect.approach(VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, 121, this)
                .withCabSignallingComponent(codice120);
        
        /* All aspects */
        this.allAspects = ImmutableSet.of(
                
                /* Stop */
                viaImpeditaImperativa,
                avvisoViaImpedita,
                avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                avvisoAnticipatoViaImpedita,
                
                /* Via libera + avviso */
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
                
                /* Avviso di via libera */
                avvisoViaLibera30,
                avvisoViaLibera60,
                avvisoViaLibera100,
                
                /* Via libera */
                viaLibera30,
                viaLibera60,
                viaLibera100,
                viaLibera180,
                viaLibera230,
                viaLibera250
        );
        
        /*
         * Standalone sequences.
         */
        this.viaLibera180Sequence = new StandardSignalAspectSequence(VIA_LIBERA_180, VIA_LIBERA_180_DN, this, viaLibera180);
        // The three single-aspect sequences each wrap only their own high-speed aspect. Their
        // codes match the aspect codes, which gives getMatchingAspect's exact code comparison
        // something to find.
        this.viaLibera230Sequence = new StandardSignalAspectSequence(VIA_LIBERA_230, VIA_LIBERA_230_DN, this, viaLibera230);
        this.viaLibera250Sequence = new StandardSignalAspectSequence(VIA_LIBERA_250, VIA_LIBERA_250_DN, this, viaLibera250);
        
        // The base aspects are the three high-speed aspects. The only derived entry is keyed by
        // SignalAspectType.STOP and runs avvisoViaImpedita, avvisoAnticipatoViaImpedita, then the
        // high-speed aspects, under code G*+180.
        this.viaLiberaDistanzaRidottaSequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_DISTANZA_RIDOTTA,
                VIA_LIBERA_DISTANZA_RIDOTTA_DN,
                this,
                viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_RIDOTTA_DN, this, avvisoViaImpedita, avvisoAnticipatoViaImpedita,
                                viaLibera180, viaLibera230, viaLibera250));
        // Same base aspects and forward sequence as the distanza ridotta sequence, with derived
        // entries keyed by viaLibera30, viaLibera60 and viaLibera100 as well as STOP. Each entry
        // starts with its avviso aspect (30, 60 or 100 km/h, or the G/G+180 stop warning) followed
        // by avvisoAnticipatoViaImpedita.
        this.viaLiberaDistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA,
                VIA_LIBERA_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                this,
                viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this, avvisoViaLibera30, avvisoAnticipatoViaImpedita, viaLibera180, viaLibera230,
                                viaLibera250))
                .withDerivedSequence(
                        viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this, avvisoViaLibera60, avvisoAnticipatoViaImpedita, viaLibera180, viaLibera230,
                                viaLibera250))
                .withDerivedSequence(
                        viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this, avvisoViaLibera100, avvisoAnticipatoViaImpedita, viaLibera180,
                                viaLibera230, viaLibera250))
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this, avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                                avvisoAnticipatoViaImpedita, viaLibera180, viaLibera230, viaLibera250));
        
        // The base aspects begin with viaLibera30 and avvisoViaLibera30. Its derived entries use
        // the combined viaLibera30AvvisoNN aspects, a preavviso entry keyed by the
        // avvisoViaImpeditaDistanzaAnormalmenteRidotta aspect, and a STOP entry led by
        // viaLibera30AvvisoViaImpeditaDistanzaRidotta and avvisoAnticipatoViaImpedita.
        this.viaLibera30DistanzaAnormalmenteRidottaSequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA,
                VIA_LIBERA_30_DISTANZA_ANORMALMENTE_RIDOTTA_DN,
                this,
                viaLibera30, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        viaLibera30, 
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this, viaLibera30Avviso30, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this, viaLibera30Avviso60, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this, viaLibera30Avviso100, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30AvvisoViaImpeditaDistanzaRidotta, avvisoAnticipatoViaImpedita, viaLibera180, viaLibera230, viaLibera250));
        
        // Matches the sequence above except for its code, R/V+120, and its STOP entry, which
        // starts with viaLibera30AvvisoViaImpedita and then avvisoViaLibera30. As in the other
        // derivable sequences, the preavviso entry skips the avviso aspect and goes straight to
        // the high-speed aspects.
        this.viaLibera30Sequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_30,
                VIA_LIBERA_30_DN,
                this,
                viaLibera30, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        viaLibera30, 
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_30, VIA_LIBERA_30_AVVISO_VIA_LIBERA_30_DN, this, viaLibera30Avviso30, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_60, VIA_LIBERA_30_AVVISO_VIA_LIBERA_60_DN, this, viaLibera30Avviso60, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_LIBERA_100, VIA_LIBERA_30_AVVISO_VIA_LIBERA_100_DN, this, viaLibera30Avviso100, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_30_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera30PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_30_AVVISO_VIA_IMPEDITA, VIA_LIBERA_30_AVVISO_VIA_IMPEDITA_DN, this,
                                viaLibera30AvvisoViaImpedita, avvisoViaLibera30, viaLibera180, viaLibera230, viaLibera250));
        
        // Follows the 30 km/h sequence with the 60 km/h aspects. Its 30, 60, 100 and STOP entries
        // each start with a viaLibera60 combined aspect followed by avvisoViaLibera60, while its
        // preavviso entry has no avviso aspect.
        this.viaLibera60Sequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_60,
                VIA_LIBERA_60_DN,
                this,
                viaLibera60, avvisoViaLibera60, viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        viaLibera30,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_30, VIA_LIBERA_60_AVVISO_VIA_LIBERA_30_DN, this, viaLibera60Avviso30, avvisoViaLibera60, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_60, VIA_LIBERA_60_AVVISO_VIA_LIBERA_60_DN, this, viaLibera60Avviso60, avvisoViaLibera60, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_LIBERA_100, VIA_LIBERA_60_AVVISO_VIA_LIBERA_100_DN, this, viaLibera60Avviso100, avvisoViaLibera60, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_60_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera60PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_60_AVVISO_VIA_IMPEDITA, VIA_LIBERA_60_AVVISO_VIA_IMPEDITA_DN, this, viaLibera60AvvisoViaImpedita, avvisoViaLibera60, viaLibera180, viaLibera230,
                                viaLibera250));
        
        // Follows the same pattern with the 100 km/h aspects; every combined aspect here carries
        // codice120x, except the preavviso aspect, which carries codice120.
        this.viaLibera100Sequence = new DerivableSignalAspectSequence(
                VIA_LIBERA_100,
                VIA_LIBERA_100_DN,
                this,
                viaLibera100, avvisoViaLibera100, viaLibera180, viaLibera230, viaLibera250
        )
                .withForwardSequence(viaLibera180Sequence)
                .withDerivedSequence(
                        viaLibera30, 
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_30, VIA_LIBERA_100_AVVISO_VIA_LIBERA_30_DN, this, viaLibera100Avviso30, avvisoViaLibera100, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera60,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_60, VIA_LIBERA_100_AVVISO_VIA_LIBERA_60_DN, this, viaLibera100Avviso60, avvisoViaLibera100, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        viaLibera100,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_LIBERA_100, VIA_LIBERA_100_AVVISO_VIA_LIBERA_100_DN, this, viaLibera100Avviso100, avvisoViaLibera100, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        avvisoViaImpeditaDistanzaAnormalmenteRidotta,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA, VIA_LIBERA_100_PREAVVISO_VIA_IMPEDITA_DISTANZA_ANORMALMENTE_RIDOTTA_DN, this,
                                viaLibera100PreavvisoViaImpeditaDistanzaAnormalmenteRidotta, viaLibera180, viaLibera230, viaLibera250))
                .withDerivedSequence(
                        SignalAspectType.STOP,
                        new StandardSignalAspectSequence(VIA_LIBERA_100_AVVISO_VIA_IMPEDITA, VIA_LIBERA_100_AVVISO_VIA_IMPEDITA_DN, this, viaLibera100AvvisoViaImpedita, avvisoViaLibera100, viaLibera180, viaLibera230,
                                viaLibera250));

        // A fixed five-aspect stop sequence: the imperative stop, then avvisoViaImpedita, then
        // viaLibera180, viaLibera230 and viaLibera250.
        this.viaImpeditaSequence = new StandardSignalAspectSequence(
                VIA_IMPEDITA_IMPERATIVA,
                VIA_IMPEDITA_IMPERATIVA_DN,
                this,
                viaImpeditaImperativa,
                avvisoViaImpedita,
                viaLibera180,
                viaLibera230,
                viaLibera250
        );
        
        // Ordered from 250 km/h down, followed by the two reduced-distance sequences and then the
        // 100, 60 and 30 km/h ones, with the 30 km/h abnormally reduced distance sequence last.
        this.sequencesForProceed = ImmutableList.of(viaLibera250Sequence, viaLibera230Sequence, viaLibera180Sequence,
                viaLiberaDistanzaRidottaSequence, viaLiberaDistanzaAnormalmenteRidottaSequence,
                viaLibera100Sequence, viaLibera60Sequence, viaLibera30Sequence, viaLibera30DistanzaAnormalmenteRidottaSequence);
        // Holds a single entry, the same object that getDefaultSequenceForStop returns.
        this.sequencesForStop = ImmutableList.of(viaImpeditaSequence);
        
        // Three signal types, returned by getSupportedSignals as they are.
        this.supportedSignalTypes = EnumSet.of(SignalType.MAIN_2_ASPECTS, SignalType.COMBINED_3_ASPECTS,
                SignalType.DISTANT);
    }
    
    // Supplies G+180 to the inherited absolute-block logic as its warning aspect.
    @Override
    protected SignalAspect getDefaultWarningAspect() {
        return avvisoViaImpedita;
    }
    
    // A constant system identifier; getDisplayName gives the readable form.
    @Override
    public String getCode() {
        return "IT+RSC9";
    }

    @Override
    public String getDisplayName() {
        return "IT + RSC 9 Codici";
    }
    
    // Reports continuous cab signalling, which fits the codice cab component attached to each
    // aspect in allAspects.
    @Override
    public boolean isContinuousCabSignalling() {
        return true;
    }

    // Returns the ImmutableSet built in the constructor. The eight codice aspects and the bare
    // viaLibera aspect are not in it; the codice aspects are reachable through getVirtualAspects.
    @Override
    public Iterable<? extends SignalAspect> getAllAspects() {
        return allAspects;
    }

    // Returns the prebuilt list in its fixed order, without building a new one per call.
    @Override
    public List<? extends SignalAspectSequence> getSequencesForProceed() {
        return sequencesForProceed;
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return sequencesForStop;
    }

    // The signal is not consulted; every signal gets the same viaImpeditaSequence.
    @Override
    public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        return viaImpeditaSequence;
    }

    // Speeds are compared in m/s, so each km/h bound is divided by 3.6. For diverging or
    // converging routes the choice depends on the minimum speed limit: 15 m/s (54 km/h) is below
    // 16.67 and picks the 30 km/h sequence, 20 m/s picks 60, and 28 m/s picks 100. All other
    // routes are sorted by length first, so a route 500 long gets the abnormally reduced distance
    // sequence at any speed, and only routes 1200 long or more reach the speed tests.
    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        if (route.isDivergingOrConverging()) {
            // 3.6 is a double literal, so 60 / 3.6 is about 16.67 and not truncated by integer
            // division.
            if (route.getMinimumSpeedLimit() < 60 / 3.6) return viaLibera30Sequence;
            if (route.getMinimumSpeedLimit() < 100 / 3.6) return viaLibera60Sequence;
            return viaLibera100Sequence;
        }
        // Length is tested before speed: a route 599 long gets the V** sequence even if its
        // maximum speed is above 200 km/h.
        if (route.getLength() < 600) return viaLiberaDistanzaAnormalmenteRidottaSequence;
        if (route.getLength() < 1200) return viaLiberaDistanzaRidottaSequence;
        // The comparisons are strict, so a maximum of exactly 200 km/h (about 55.56 m/s) falls
        // through to the 230 km/h check, and exactly 160 km/h falls through to
        // viaLibera180Sequence.
        if (route.getMaximumSpeed() > 200 / 3.6) return viaLibera250Sequence;
        if (route.getMaximumSpeed() > 160 / 3.6) return viaLibera230Sequence;
        return viaLibera180Sequence;
    }

    // Only an outgoing route with a slow-speed zone set is examined. The first aspect of that
    // route's proceed sequence, from the inherited getSequenceForProceed, is matched against the
    // 30, 60 and 100 km/h aspects in that order and turned into m/s; a 60 km/h match gives about
    // 16.67. Any other first aspect, or a route with no slow-speed zone, yields
    // Double.POSITIVE_INFINITY.
    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        if (outgoingRoute.isSlowSpeedZoneSet()) {
            SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
            if (proceedAspect.matches(viaLibera30)) return 30 / 3.6;
            if (proceedAspect.matches(viaLibera60)) return 60 / 3.6;
            if (proceedAspect.matches(viaLibera100)) return 100 / 3.6;
        }
        return Double.POSITIVE_INFINITY;
    }
    
    @Override
    public boolean isPassInhibitedAvailable() {
        return true;
    }
    
    // Starts from an empty builder and adds facts one at a time: braking for approach-type
    // aspects, a zero speed limit at the signal for the imperative stop, and then at most one
    // target speed from sight, picked by cab code. The train, the trainset speed type and the
    // outgoing route are accepted but not read.
    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
                                                SignallingRoute outgoingRoute) {
        SignalIndication.Builder builder = SignalIndication.builder();
        
        // Each builder call is assigned back to builder, so the chain works whether the builder
        // returns itself or a new instance.
        if (signalAspect.isApproachAspect() || signalAspect.isAdvancedApproachAspect()) {
            builder = builder.expectBraking();
        }
        // This test is independent of the approach test above, so the imperative stop also gets
        // braking even though it is built with the stop factory.
        if (signalAspect.matches(viaImpeditaImperativa)) {
            builder = builder.withSpeedLimitAtSignal(0).expectBraking();
        }
        // Only the first matching branch sets the target speed, so codice120x is tested before the
        // plain codice120 branches. codice75 maps to 50 km/h, about 13.89 m/s.
        if (signalAspect.matches(codice75)) {
            builder = builder.withTargetSpeedFromSignalSight(50 / 3.6);
        } else if (signalAspect.matches(codice120x)) {
            builder = builder.withTargetSpeedFromSignalSight(100 / 3.6);
        } else if (signalAspect.matches(codice120) && signalAspect.matches(viaLibera60)) {
            builder = builder.withTargetSpeedFromSignalSight(60 / 3.6);
        } else if (signalAspect.matches(codice120) && signalAspect.matches(viaLibera30)) {
            builder = builder.withTargetSpeedFromSignalSight(30 / 3.6);
        } else if (signalAspect.matches(codice180)) {
            // codice180 maps to 115 km/h, about 31.94 m/s.
            builder = builder.withTargetSpeedFromSignalSight(115 / 3.6);
        }
        else if (signalAspect.matches(codice270)) {
            // The three 270 codes map to 180, 230 and 250 km/h, the same speeds named by the
            // aspects that carry them.
            builder = builder.withTargetSpeedFromSignalSight(180 / 3.6);
        }
        else if (signalAspect.matches(codice270x)) {
            builder = builder.withTargetSpeedFromSignalSight(230 / 3.6);
        }
        else if (signalAspect.matches(codice270xx)) {
            builder = builder.withTargetSpeedFromSignalSight(250 / 3.6);
        }
        
        return builder.build();
    }

    // The repeater's aspect depends only on the type of the next signal's aspect; the repeater
    // argument is not read. STOP gives viaImpeditaImperativa, and APPROACH, ADVANCED_APPROACH and
    // PROCEED all give viaLibera180. Any other type throws IllegalArgumentException naming the
    // next aspect's code.
    @Override
    protected SignalAspect deriveRepeaterAspect(SignallingSignal repeater, SignalAspect nextSignalAspect) {
        switch (nextSignalAspect.getType()) {
            case STOP:
                return viaImpeditaImperativa;
            case APPROACH:
            case ADVANCED_APPROACH:
            case PROCEED:
                return viaLibera180;
            default:
                throw new IllegalArgumentException("Unsupported aspect for repeater: " + nextSignalAspect.getCode());
        }
    }

    // Translates an aspect from another signalling system, and checkArgument throws
    // IllegalArgumentException if it is given one of this system's own aspects. Only a
    // SignalAspectFromSequence can be matched, because it carries its sequence's code and its
    // index within that sequence; any other foreign aspect is returned unchanged.
    @Override
    protected SignalAspect getMatchingAspect(SignalAspect foreignAspect) {
        Preconditions.checkArgument(foreignAspect.getSignallingSystem() != this);

        if (foreignAspect instanceof SignalAspectFromSequence) {
            SignalAspectFromSequence foreignSignalAspectFromSequence = (SignalAspectFromSequence) foreignAspect;
            String foreignSequenceCode = foreignSignalAspectFromSequence.getSequence().getCode();
            int foreignSequenceIndex = foreignSignalAspectFromSequence.getAspectIndex();

            // An exact code match is tried first, and the first sequence that
            // getAllAspectSequences yields with that code wins.
            for (SignalAspectSequence aspectSequence : getAllAspectSequences()) {
                if (aspectSequence.getCode().equals(foreignSequenceCode)) {
                    List<? extends SignalAspect> aspects = aspectSequence.getAspects();

                    // The index is clamped to the last aspect. A foreign aspect at index 6,
                    // matched to the five-aspect viaImpeditaSequence, gives min(6, 4) = 4 and so
                    // returns viaLibera250.
                    return aspects.get(Math.min(foreignSequenceIndex, aspects.size() - 1));
                }
            }

            // Fall back to matching the code without its cab signalling suffix
            for (SignalAspectSequence aspectSequence : getAllAspectSequences()) {
                // The regex removes everything from the first plus sign that has at least one
                // character after it. So this system's R/V+120 compares as R/V and G*+180 as G*,
                // while V* and R/V** stay as they are; the foreign code is compared whole.
                if (aspectSequence.getCode().replaceAll("\\+.+$", "").equals(foreignSequenceCode)) {
                    List<? extends SignalAspect> aspects = aspectSequence.getAspects();

                    return aspects.get(Math.min(foreignSequenceIndex, aspects.size() - 1));
                }
            }
        }

        // Reached both for aspects that do not come from a sequence and for sequence codes that
        // match neither loop.
        return foreignAspect;
    }

    // Returns the EnumSet built in the constructor.
    @Override
    public Set<SignalType> getSupportedSignals() {
        return supportedSignalTypes;
    }
    
    // Builds a new array on every call, holding the eight codice aspects and the three high-speed
    // via libera aspects; the bare viaLibera aspect is not in it.
    public SignalAspect[] getVirtualAspects() {
        return new SignalAspect[] {
            codice75, codice120, codice120x, codice180, codice180x, codice270, codice270x, codice270xx, viaLibera180,
            viaLibera230, viaLibera250
        };
    }

    // This getter and the ones below return the very objects held in the fields, so callers can
    // compare them with those from getAllAspects or the sequences.
    public SignalAspect getCodice75() {
        return codice75;
    }

    public SignalAspect getCodice120() {
        return codice120;
    }

    public SignalAspect getCodice120x() {
        return codice120x;
    }

    public SignalAspect getCodice180() {
        return codice180;
    }

    public SignalAspect getCodice180x() {
        return codice180x;
    }

    public SignalAspect getCodice270() {
        return codice270;
    }

    public SignalAspect getCodice270x() {
        return codice270x;
    }

    public SignalAspect getCodice270xx() {
        return codice270xx;
    }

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

    public SignalAspect getViaLibera30() {
        return viaLibera30;
    }

    public SignalAspect getViaLibera60() {
        return viaLibera60;
    }

    public SignalAspect getViaLibera100() {
        return viaLibera100;
    }

    public SignalAspect getViaLibera() {
        return viaLibera;
    }

    public SignalAspect getViaLibera180() {
        return viaLibera180;
    }

    public SignalAspect getViaLibera230() {
        return viaLibera230;
    }

    public SignalAspect getViaLibera250() {
        return viaLibera250;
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

    // Returns the derivable 30 km/h sequence, which getDefaultSequenceForProceed picks for
    // diverging or converging routes slower than 60 km/h.
    public StandardSignalAspectSequence getViaLibera30Sequence() {
        return viaLibera30Sequence;
    }

    public StandardSignalAspectSequence getViaLibera60Sequence() {
        return viaLibera60Sequence;
    }

    public StandardSignalAspectSequence getViaLibera100Sequence() {
        return viaLibera100Sequence;
    }

    public StandardSignalAspectSequence getViaLibera180Sequence() {
        return viaLibera180Sequence;
    }

    public StandardSignalAspectSequence getViaLibera230Sequence() {
        return viaLibera230Sequence;
    }

    public StandardSignalAspectSequence getViaLibera250Sequence() {
        return viaLibera250Sequence;
    }

    // Returns the same stop sequence that getDefaultSequenceForStop and sequencesForStop expose.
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

    // Returns the instance registered through the @ServiceProvider entry for this class, not a new
    // one; Lookup.lookup returns null when none is registered. Calling the constructor directly
    // instead gives a separate instance with its own aspect objects.
    public static ItalianRSC9SignallingSystem getInstance() {
        return Lookup.getDefault().lookup(ItalianRSC9SignallingSystem.class);
    }
    
}
