/*
 * Turns one passage of a train family's route through a location into a flat, mutable value object
 * for automatic timetabling. The object holds the planned times, the allowed arrival and departure
 * windows, the dwell bounds, the minimum margin on the outgoing arc, and the main and alternative
 * platforms for both directions. The data-driven constructor reads a DatiFamigliaPercorsoLocalita
 * together with the infrastructure and family data from InterfacciaOrario. It computes each value
 * through the static helpers below and then hands them all to the field-by-field constructor.
 * Windows are the planned time plus before/after deltas taken from a TrainGroupsAggregation,
 * unless the time is fixed. Platforms come from an explicit placement or from the location's
 * PlatformLookup, and the alternatives are the other allowed platforms.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fields are nullable where the source data may lack a value, and null then means "absent" rather
 * than zero. Nothing here checks that a minimum stays at or below its maximum.
 */
public class XSAutoTTFamigliaPercorsoLocalita {
    private static final int VARIAZIONE_DEFAULT = 300;

    /**
     * Position of this passage in the family route, counted from 1. The helpers read the previous
     * passage at list index passaggio - 2.
     */
    private int passaggio;
    private boolean isCritical;
    /**
     * The data-driven constructor sets this true only when tuning is active and the time is not
     * fixed.
     */
    private boolean trackFlexibilityAllowed;
    /**
     * The data-driven constructor sets this to null whenever the time is fixed, whatever delta the
     * caller passed.
     */
    private Integer periodicTimetableFlexibilityDelta;
    private AutoTTTipoPassaggio tipoPassaggio;
    private String codiceLocalita;
    private Integer arrivo;
    private Integer partenza;
    /**
     * Bounds of the arrival and departure windows. Each is null when its base time is null, and
     * equals the base time when the time is fixed.
     */
    private Integer arrivoMinimo;
    private Integer arrivoMassimo;
    private Integer partenzaMinima;
    private Integer partenzaMassima;
    private Integer tempoDiSostaMinimo;
    private Integer tempoDiSostaMassimo;
    /**
     * Null when the passage has no outgoing arc. Otherwise see getMargineMinimoProssimoArco for
     * the three ways it is derived.
     */
    private Integer margineMinimoProssimoArco;
    /**
     * Suffix 1 is resolved from the forward arc ids (idArco) and suffix 2 from the inverse ids
     * (idArcoInverso). Names come from the platform description for the given codice, and ids come
     * from DatiBinario.idBinario.
     */
    private String binario1;
    private String binario2;
    private Integer idBinario1;
    private Integer idBinario2;
    /**
     * These lists are null rather than empty when no alternative remains. Each one excludes the
     * platform chosen for the same direction.
     */
    private List<XSAutoTTBinarioAlternativo> binariAlternativi1;
    private List<XSAutoTTBinarioAlternativo> binariAlternativi2;
    private boolean orarioInterpolato;
    /**
     * Both this field and idArcoUscente are null when the passage has no outgoing arc, such as the
     * last stop.
     */
    private String nomeLineaArcoUscente;
    private Integer idArcoUscente;

    /**
     * Stores every argument as given. The two lists are kept by reference, so later changes made
     * through the caller's references show up here.
     */
    public XSAutoTTFamigliaPercorsoLocalita(int passaggio,
                                             boolean isCritical,
                                             boolean trackFlexibilityAllowed,
                                             Integer periodicTimetableFlexibilityDelta,
                                             AutoTTTipoPassaggio tipoPassaggio, 
                                             String codiceLocalita, 
                                             Integer arrivo, 
                                             Integer partenza,
                                             Integer arrivoMinimo, 
                                             Integer arrivoMassimo, 
                                             Integer partenzaMinima, 
                                             Integer partenzaMassima, 
                                             Integer tempoDiSostaMinimo, 
                                             Integer tempoDiSostaMassimo,
                                             Integer margineMinimoProssimoArco, 
                                             String binario1, 
                                             String binario2,
                                             Integer idBinario1,
                                             Integer idBinario2,
                                             List<XSAutoTTBinarioAlternativo> binariAlternativi1, 
                                             List<XSAutoTTBinarioAlternativo> binariAlternativi2,
                                             boolean orarioInterpolato,
                                             String nomeLineaArcoUscente,
                                             Integer idArcoUscente) {
        super();
        this.passaggio = passaggio;
        this.isCritical = isCritical;
        this.trackFlexibilityAllowed = trackFlexibilityAllowed;
        this.periodicTimetableFlexibilityDelta = periodicTimetableFlexibilityDelta;
        this.tipoPassaggio = tipoPassaggio;
        this.codiceLocalita = codiceLocalita;
        this.arrivo = arrivo;
        this.partenza = partenza;
        this.arrivoMinimo = arrivoMinimo;
        this.arrivoMassimo = arrivoMassimo;
        this.partenzaMinima = partenzaMinima;
        this.partenzaMassima = partenzaMassima;
        this.tempoDiSostaMinimo = tempoDiSostaMinimo;
        this.tempoDiSostaMassimo = tempoDiSostaMassimo;
        this.margineMinimoProssimoArco = margineMinimoProssimoArco;
        this.binario1 = binario1;
        this.binario2 = binario2;
        this.idBinario1 = idBinario1;
        this.idBinario2 = idBinario2;
        this.binariAlternativi1 = binariAlternativi1;
        this.binariAlternativi2 = binariAlternativi2;
        this.orarioInterpolato = orarioInterpolato;
        this.nomeLineaArcoUscente = nomeLineaArcoUscente;
        this.idArcoUscente = idArcoUscente;
    }

    /**
     * The fixed flag controls several things at once. With isTimeFixed all deltas are 0, so each
     * window collapses to its planned time. The flexibility delta also becomes null, track
     * flexibility is false, and fitted mode is passed as false to fromTipoPassaggio. isCritical is
     * always false on this path. trainGroupsAggregation must be non-null when the time is not
     * fixed, because the delta helpers call it directly. The conditional operator skips those
     * helpers when isTimeFixed is true. The maximum dwell receives timetableRouteTime.
     */
    public XSAutoTTFamigliaPercorsoLocalita(InterfacciaOrario t,
                                            boolean isAutomaticTimetablingTuningActive,
                                            Integer periodicTimetableFlexibilityDelta,
                                            DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
                                            TrainGroupsAggregation trainGroupsAggregation,
                                            Integer timetableRouteTime,
                                            IDatiTipoCodice codice,
                                            boolean isTimeFixed,
                                            boolean isFittedModeEnabled) {
        // Worked example, percentage mode: with oraPartenza 3600, a 5% before-delta and a 10%
        // after-delta give -180 and +360. The departure window is therefore 3420..3960. The
        // outgoing line name goes from the arc id to the arc in getArchi(), then to its idLinea,
        // then to the line's description.
        this(datiFamigliaPercorsoLocalita.passaggio,
        		false,
             isAutomaticTimetablingTuningActive && !isTimeFixed,
             isTimeFixed ? null : periodicTimetableFlexibilityDelta,
             AutoTTTipoPassaggio.fromTipoPassaggio(datiFamigliaPercorsoLocalita.tipoPassaggio, isFittedModeEnabled && !isTimeFixed), 
             t.getInfrastruttura().getCodiceLocalita(datiFamigliaPercorsoLocalita.idLocalita, codice.getID()),
             datiFamigliaPercorsoLocalita.oraArrivo,
             datiFamigliaPercorsoLocalita.oraPartenza,
             integerSum(datiFamigliaPercorsoLocalita.oraArrivo, isTimeFixed ? 0 : getArrivalDeltaBefore(datiFamigliaPercorsoLocalita, trainGroupsAggregation)),
             integerSum(datiFamigliaPercorsoLocalita.oraArrivo, isTimeFixed ? 0 : getArrivalDeltaAfter(datiFamigliaPercorsoLocalita, trainGroupsAggregation)),
             integerSum(datiFamigliaPercorsoLocalita.oraPartenza, isTimeFixed ? 0 : getDepartureDeltaBefore(datiFamigliaPercorsoLocalita, trainGroupsAggregation)),
             integerSum(datiFamigliaPercorsoLocalita.oraPartenza, isTimeFixed ? 0 : getDepartureDeltaAfter(datiFamigliaPercorsoLocalita, trainGroupsAggregation)),
             datiFamigliaPercorsoLocalita.tempoDiSostaMinimo,
             timetableRouteTime,
             getMargineMinimoProssimoArco(t, datiFamigliaPercorsoLocalita, trainGroupsAggregation),
             getNomePiazzamento(t, datiFamigliaPercorsoLocalita, codice, true),
             getNomePiazzamento(t, datiFamigliaPercorsoLocalita, codice, false),
             getIDPiazzamento(t, datiFamigliaPercorsoLocalita, true),
             getIDPiazzamento(t, datiFamigliaPercorsoLocalita, false),
             getBinariAlternativi(t, datiFamigliaPercorsoLocalita, codice, true),
             getBinariAlternativi(t, datiFamigliaPercorsoLocalita, codice, false),
             datiFamigliaPercorsoLocalita.orarioInterpolato,
             datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco == null ?
                     null : t.getInfrastruttura().getLineaById(t.getInfrastruttura().getArchi().get(datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco).idLinea).getDescrizione(codice),
             datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco == null ? 
                     null : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco);
    }

    /**
     * The aggregation's percentage rule wins first. Next comes the family's own "additional time
     * is a percentage" setting. Otherwise the stored additional time is used directly, with null
     * read as 0. A null aggregation is accepted here and simply skips the first case.
     */
    private static Integer getMargineMinimoProssimoArco(InterfacciaOrario t,
            DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita, TrainGroupsAggregation trainGroupsAggregation) {
        // Senza arco successivo il margine è null
        Integer margineMinimoProssimoArco = null;
        // Se abbiamo informazioni sul prossimo arco
        if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
            // Example: minimum running time 180 and an aggregation percentage of 15 give round(180
            // * 0.15) = 27. If the minimum running time is null, the margin stays null.
            if (trainGroupsAggregation != null && trainGroupsAggregation.isMinimumMarginGivenAsPercentage()) {
                if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
                    margineMinimoProssimoArco = (int)Math.round(
                            datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo 
                            * (trainGroupsAggregation.getMinimumMarginPercentage() / 100.0));
                }
            } else if (t.getFamiglie().isTempoAddizionalePercentuale(datiFamigliaPercorsoLocalita.idFamiglia)) {
            	// With no additional time stored, the margin is 0 rather than null. The percentage
            	// case below multiplies by tempoPercorrenzaMinimo; if that is null, the margin stays
            	// null.
            	if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
            		margineMinimoProssimoArco = 0;
            	} else if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
            		// il dato salvato rappresenta una percentuale
            		margineMinimoProssimoArco = (int)Math.round(
                            datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo 
                            * (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale / 100.0));
            	}
            } else {
                // il tempo addizionale viene usato direttamente come margine
            	margineMinimoProssimoArco = 
            			datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ?
            					0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
            }
        }
        // The result is null only when there is no outgoing arc, or when a percentage case has no
        // tempoPercorrenzaMinimo to multiply.
        return margineMinimoProssimoArco;
    }

    /**
     * Returns an offset of zero or less, added to oraArrivo by integerSum. The percentage is
     * applied to the clock time itself, so later arrivals get wider windows. Rounding happens
     * before negation, so before and after offsets stay symmetric. With 7% of 1250 = 87.5,
     * Math.round gives 88 and the result is -88, not the -87 that rounding -87.5 would give.
     */
    private static int getArrivalDeltaBefore(DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
            TrainGroupsAggregation trainGroupsAggregation) {
        if (trainGroupsAggregation.isArrivalDeltaInSeconds()) {
            // L'aggregazione indica un numero di secondi. Ad esempio arriva 1000 diventa 1000 - 600 (prima) = 400
            // e 1000 + 1200 (dopo) = 2200
            return -trainGroupsAggregation.getArrivalDeltaBeforeSeconds();
        } else {
            // L'aggregazione indica un numero di percentuali sull'orario di arrivo previsto.
            // Ad esempio orario prevsito = 600, deltaMenoPercentuale = 10
            // Diventa -(10% di 600) = -60
            if (datiFamigliaPercorsoLocalita.oraArrivo != null) {
                return -Math.round(trainGroupsAggregation.getArrivalDeltaBeforePercentage() * 
                        datiFamigliaPercorsoLocalita.oraArrivo / 100f);
            } else {
                // Without an arrival time there is nothing to scale. In that case integerSum
                // returns null for the bound anyway.
                return 0;
            }
        }
    }
    
    /**
     * Positive counterpart of getArrivalDeltaBefore. In seconds mode the aggregation value is
     * returned unchanged, and in percentage mode the rounded share of oraArrivo is returned.
     */
    private static int getArrivalDeltaAfter(DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
            TrainGroupsAggregation trainGroupsAggregation) {
        if (trainGroupsAggregation.isArrivalDeltaInSeconds()) {
            // L'aggregazione indica un numero di secondi. Ad esempio arriva 1000 diventa 1000 - 600 (prima) = 400
            // e 1000 + 1200 (dopo) = 2200
            return trainGroupsAggregation.getArrivalDeltaAfterSeconds();
        } else {
            // L'aggregazione indica un numero di percentuali sull'orario di arrivo previsto.
            // Ad esempio orario prevsito = 600, deltaPiuPercentuale = 10
            // Diventa 10% di 600 = 60
            if (datiFamigliaPercorsoLocalita.oraArrivo != null) {
                return Math.round(trainGroupsAggregation.getArrivalDeltaAfterPercentage() * 
                        datiFamigliaPercorsoLocalita.oraArrivo / 100f);
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Reads isDepartureDeltaInSeconds, independently of the arrival flag. This means arrival
     * windows can be in seconds while departure windows are in percentages, or the other way
     * round.
     */
    private static int getDepartureDeltaBefore(DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
            TrainGroupsAggregation trainGroupsAggregation) {
        if (trainGroupsAggregation.isDepartureDeltaInSeconds()) {
            // L'aggregazione indica un numero di secondi. Ad esempio partenza 1000 diventa 1000 - 600 (prima) = 400
            // e 1000 + 1200 (dopo) = 2200
            return -trainGroupsAggregation.getDepartureDeltaBeforeSeconds();
        } else {
            // L'aggregazione indica un numero di percentuali sull'orario di partenza previsto.
            // Ad esempio orario prevsito = 600, deltaMenoPercentuale = 10
            // Diventa -(10% di 600) = -60
            if (datiFamigliaPercorsoLocalita.oraPartenza != null) {
                return -Math.round(trainGroupsAggregation.getDepartureDeltaBeforePercentage() * 
                    datiFamigliaPercorsoLocalita.oraPartenza / 100f);
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Upper departure offset. It mirrors getDepartureDeltaBefore without the sign flip, and
     * returns 0 when oraPartenza is null.
     */
    private static int getDepartureDeltaAfter(DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
            TrainGroupsAggregation trainGroupsAggregation) {
        if (trainGroupsAggregation.isDepartureDeltaInSeconds()) {
            // L'aggregazione indica un numero di secondi. Ad esempio partenza 1000 diventa 1000 - 600 (prima) = 400
            // e 1000 + 1200 (dopo) = 2200
            return trainGroupsAggregation.getDepartureDeltaAfterSeconds();
        } else {
            // L'aggregazione indica un numero di percentuali sull'orario di partenza previsto.
            // Ad esempio orario prevsito = 600, deltaPiuPercentuale = 10
            // Diventa 10% di 600 = 60
            if (datiFamigliaPercorsoLocalita.oraPartenza != null) {
                return Math.round(trainGroupsAggregation.getDepartureDeltaAfterPercentage() * 
                        datiFamigliaPercorsoLocalita.oraPartenza / 100f);
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Returns null when getPiazzamento resolves no platform for that direction.
     */
    private static Integer getIDPiazzamento(InterfacciaOrario t, DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita, boolean isIDPiazzamento1) {
        DatiBinario datiBinario = getPiazzamento(t, datiFamigliaPercorsoLocalita, isIDPiazzamento1);
        if (datiBinario == null) {
            return null;
        } else {
            return datiBinario.idBinario;
        }
    }

    /**
     * The name depends on codice, and is null when no platform is resolved.
     */
    private static String getNomePiazzamento(InterfacciaOrario t, DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita,
    		IDatiTipoCodice codice, boolean isPiazzamento1) {
        DatiBinario datiBinario = getPiazzamento(t, datiFamigliaPercorsoLocalita, isPiazzamento1);
        if (datiBinario == null) {
            return null;
        } else {
            return datiBinario.getDescrizione(codice);
        }
    }
    
    /*
     * Restituisce il piazzamento indicato sul passaggio oppure, in sua assenza,
     * il primo binario ammesso dalla località per gli archi del passaggio.
     */
    private static DatiBinario getPiazzamento(InterfacciaOrario t, DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita, boolean isPiazzamento1) {
        // An explicit placement is used directly as the key into the location's platform
        // collection. It is not checked against the platforms the lookup would allow.
        if (isPiazzamento1) {
            if (datiFamigliaPercorsoLocalita.getPiazzamento1() != null) {
                return t.getInfrastruttura().getBinari(datiFamigliaPercorsoLocalita.idLocalita).get(datiFamigliaPercorsoLocalita.getPiazzamento1());
            }
        } else {
            if (datiFamigliaPercorsoLocalita.getPiazzamento2() != null) {
                return t.getInfrastruttura().getBinari(datiFamigliaPercorsoLocalita.idLocalita).get(datiFamigliaPercorsoLocalita.getPiazzamento2());
            }
        }
        // When the location has no PlatformLookup, the fallback finds nothing and the method
        // returns null.
        PlatformLookup pl = t.getInfrastruttura().getPlatformLookup(datiFamigliaPercorsoLocalita.idLocalita);
        // The route list is indexed from 0 while passaggio counts from 1, so passaggio - 2 is the
        // previous passage. The first passage has none.
        DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaPrecedente =
            datiFamigliaPercorsoLocalita.passaggio > 1 ? t.getFamiglie().getPercorsoFamiglia(datiFamigliaPercorsoLocalita.idFamiglia).get(datiFamigliaPercorsoLocalita.passaggio - 2) : null;
        Integer idArco1 = null;
        Integer idArco2 = null;
        // The lookup below receives (idArco2, idArco1). For direction 1 that is the previous
        // passage's outgoing arc, then this passage's outgoing arc. For direction 2 it is the
        // inverse of this outgoing arc, then the inverse of the previous one. Either id may be
        // null at the route ends.
        if (isPiazzamento1) {
            if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
                idArco1 = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco;
            }
            if (datiFamigliaPercorsoLocalitaPrecedente != null && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco != null) {
                idArco2 = datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.idArco;
            }
        } else {
            if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
                idArco2 = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso;
            }
            if (datiFamigliaPercorsoLocalitaPrecedente != null && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco != null) {
                idArco1 = datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.idArcoInverso;
            }
        }
        // The result is copied into a fresh list, so that a null lookup result and an empty one
        // both lead to returning null.
        List<Integer> piazzamenti = new ArrayList<Integer>();
        if (pl != null) {
            LinkedList<Integer> elencoPiazzamenti = pl.getBinariAmmessi(idArco2, idArco1, datiFamigliaPercorsoLocalita.tipoPassaggio, false);
            if (elencoPiazzamenti != null) {
                piazzamenti.addAll(elencoPiazzamenti);
            }
        }
        if (piazzamenti.isEmpty()) {
            return null;
        }
        // The first allowed platform is taken. For direction 1, [4, 2, 7] yields platform 4.
        return t.getInfrastruttura().getBinari(datiFamigliaPercorsoLocalita.idLocalita).get(piazzamenti.get(0));
    }
    
    /**
     * Uses the same arc selection as getPiazzamento, so the platform it removes is the one chosen
     * as main. With allowed [4, 2, 7] and no placement, the alternatives are [2, 7]. With
     * placement 7 they are [4, 2]. With placement 9, which is not allowed, all three remain.
     */
    private static List<XSAutoTTBinarioAlternativo> getBinariAlternativi(InterfacciaOrario t,
    		DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita, IDatiTipoCodice codice, boolean isBinariAlternativi1) {
        PlatformLookup pl = t.getInfrastruttura().getPlatformLookup(datiFamigliaPercorsoLocalita.idLocalita);
        DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalitaPrecedente =
            datiFamigliaPercorsoLocalita.passaggio > 1 ? t.getFamiglie().getPercorsoFamiglia(datiFamigliaPercorsoLocalita.idFamiglia).get(datiFamigliaPercorsoLocalita.passaggio - 2) : null;
        // This block must stay in step with the one in getPiazzamento. Otherwise the excluded
        // platform would differ from binario1/binario2.
        Integer idArco1 = null;
        Integer idArco2 = null;
        if (isBinariAlternativi1) {
            if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
                idArco1 = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco;
            }
            if (datiFamigliaPercorsoLocalitaPrecedente != null && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco != null) {
                idArco2 = datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.idArco;
            }
        } else {
            if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
                idArco2 = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso;
            }
            if (datiFamigliaPercorsoLocalitaPrecedente != null && datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco != null) {
                idArco1 = datiFamigliaPercorsoLocalitaPrecedente.datiFamigliaPercorsoArco.idArcoInverso;
            }
        }
        List<Integer> binariAlternativi = new ArrayList<Integer>();
        if (pl != null) {
            LinkedList<Integer> elencoBinariAlternativi = pl.getBinariAmmessi(idArco2, idArco1, datiFamigliaPercorsoLocalita.tipoPassaggio, false);
            if (elencoBinariAlternativi != null) {
                binariAlternativi.addAll(elencoBinariAlternativi);
            }
        }
        // Nothing is removed from an empty list, and the method then returns null below.
        if (!binariAlternativi.isEmpty()) {
            Integer piazzamento = null;
            if (isBinariAlternativi1) {
                if (datiFamigliaPercorsoLocalita.getPiazzamento1() != null) {
                    piazzamento = datiFamigliaPercorsoLocalita.getPiazzamento1();
                } else {
                    piazzamento = binariAlternativi.get(0);
                }
            } else {
                if (datiFamigliaPercorsoLocalita.getPiazzamento2() != null) {
                    piazzamento = datiFamigliaPercorsoLocalita.getPiazzamento2();
                } else {
                    piazzamento = binariAlternativi.get(0);
                }
            }
            if (piazzamento != null) {
                // Because piazzamento is an Integer, this resolves to remove(Object) and drops the
                // first matching id. An int argument would select remove(int) and remove by
                // position instead.
                binariAlternativi.remove(piazzamento);
            }
        }
        // Each remaining id is converted to the platform code for codice, in lookup order.
        List<XSAutoTTBinarioAlternativo> binariAlternativiXS = new ArrayList<>();
        for (Integer idBinarioAlternativo : binariAlternativi) {
            binariAlternativiXS.add(new XSAutoTTBinarioAlternativo(t.getInfrastruttura().getCodiceBinario(datiFamigliaPercorsoLocalita.idLocalita, 
                    idBinarioAlternativo, codice.getID())));
        }
        // An empty result becomes null, matching the null used for a missing platform.
        return binariAlternativiXS.isEmpty() ? null : binariAlternativiXS;
    }
    
    /**
     * A null base time gives null, so a window bound exists only when the planned time does. A
     * null delta leaves the base unchanged. Example: 1000 with delta -600 gives 400. In this class
     * the deltas are boxed ints, so they are never null here.
     */
    private static Integer integerSum(Integer arrivo, Integer delta) {
        if (arrivo == null) {
            return null;
        } else {
            if (delta == null) {
                return arrivo;
            } else {
                return arrivo + delta;
            }
        }
    }
    
    /**
     * Read by the timetabling step. It is false whenever the data-driven constructor was told the
     * time is fixed.
     */
    public boolean isTrackFlexibilityAllowed() {
		return trackFlexibilityAllowed;
	}
    
    public void setTrackFlexibilityAllowed(boolean trackFlexibilityAllowed) {
		this.trackFlexibilityAllowed = trackFlexibilityAllowed;
	}
    
    /**
     * Null when the time is fixed. Otherwise it holds the value passed to the data-driven
     * constructor.
     */
    public Integer getPeriodicTimetableFlexibilityDelta() {
		return periodicTimetableFlexibilityDelta;
	}
    
    public void setPeriodicTimetableFlexibilityDelta(Integer periodicTimetableFlexibilityDelta) {
		this.periodicTimetableFlexibilityDelta = periodicTimetableFlexibilityDelta;
	}

    public int getPassaggio() {
        return passaggio;
    }
    
    /**
     * Changing the passage number does not redo the platform or previous-passage lookups that the
     * constructor already made.
     */
    public void setPassaggio(int passaggio) {
        this.passaggio = passaggio;
    }
    
    public AutoTTTipoPassaggio getTipoPassaggio() {
        return tipoPassaggio;
    }
    
    public void setTipoPassaggio(AutoTTTipoPassaggio tipoPassaggio) {
        this.tipoPassaggio = tipoPassaggio;
    }
    
    public String getCodiceLocalita() {
        return codiceLocalita;
    }
    
    public void setCodiceLocalita(String codiceLocalita) {
        this.codiceLocalita = codiceLocalita;
    }
    
    public Integer getArrivo() {
        return arrivo;
    }
    
    /**
     * The arrival window is left as it was. Update arrivoMinimo and arrivoMassimo too if the
     * window must follow the new time.
     */
    public void setArrivo(Integer arrivo) {
        this.arrivo = arrivo;
    }
    
    public Integer getPartenza() {
        return partenza;
    }
    
    /**
     * Like setArrivo, this does not move partenzaMinima or partenzaMassima.
     */
    public void setPartenza(Integer partenza) {
        this.partenza = partenza;
    }
    
    public Integer getArrivoMinimo() {
        return arrivoMinimo;
    }
    
    public void setArrivoMinimo(Integer arrivoMinimo) {
        this.arrivoMinimo = arrivoMinimo;
    }
    
    public Integer getArrivoMassimo() {
        return arrivoMassimo;
    }
    
    public void setArrivoMassimo(Integer arrivoMassimo) {
        this.arrivoMassimo = arrivoMassimo;
    }
    
    public Integer getPartenzaMinima() {
        return partenzaMinima;
    }
    
    public void setPartenzaMinima(Integer partenzaMinima) {
        this.partenzaMinima = partenzaMinima;
    }
    
    public Integer getPartenzaMassima() {
        return partenzaMassima;
    }
    
    public void setPartenzaMassima(Integer partenzaMassima) {
        this.partenzaMassima = partenzaMassima;
    }
    
    public Integer getTempoDiSostaMinimo() {
        return tempoDiSostaMinimo;
    }
    
    public void setTempoDiSostaMinimo(Integer tempoDiSostaMinimo) {
        this.tempoDiSostaMinimo = tempoDiSostaMinimo;
    }   
    
    /**
     * Holds the rounded margin derived in getMargineMinimoProssimoArco, or null without an
     * outgoing arc.
     */
    public Integer getMargineMinimoProssimoArco() {
        return margineMinimoProssimoArco;
    }
    
    public void setMargineMinimoProssimoArco(Integer margineMinimoProssimoArco) {
        this.margineMinimoProssimoArco = margineMinimoProssimoArco;
    }   
    
    public String getBinario1() {
        return binario1;
    }

    public void setBinario1(String binario1) {
        this.binario1 = binario1;
    }

    public String getBinario2() {
        return binario2;
    }

    public void setBinario2(String binario2) {
        this.binario2 = binario2;
    }

    /**
     * Returns the stored list itself, or null when no alternative exists.
     */
    public List<XSAutoTTBinarioAlternativo> getBinariAlternativi1() {
        return binariAlternativi1;
    }

    public void setBinariAlternativi1(List<XSAutoTTBinarioAlternativo> binariAlternativi1) {
        this.binariAlternativi1 = binariAlternativi1;
    }

    public List<XSAutoTTBinarioAlternativo> getBinariAlternativi2() {
        return binariAlternativi2;
    }

    public void setBinariAlternativi2(List<XSAutoTTBinarioAlternativo> binariAlternativi2) {
        this.binariAlternativi2 = binariAlternativi2;
    }   
    
    /**
     * When built from data, this holds the timetableRouteTime argument.
     */
    public Integer getTempoDiSostaMassimo() {
        return tempoDiSostaMassimo;
    }
    
    public void setTempoDiSostaMassimo(Integer tempoDiSostaMassimo) {
        this.tempoDiSostaMassimo = tempoDiSostaMassimo;
    }

    public boolean isOrarioInterpolato() {
        return orarioInterpolato;
    }

    public void setOrarioInterpolato(boolean orarioInterpolato) {
        this.orarioInterpolato = orarioInterpolato;
    }

	/**
	 * This is the description of the outgoing arc's line for the codice used at construction. It
	 * is null on the last passage.
	 */
	public String getNomeLineaArcoUscente() {
		return nomeLineaArcoUscente;
	}
	
	public void setNomeLineaArcoUscente(String nomeLineaArcoUscente) {
		this.nomeLineaArcoUscente = nomeLineaArcoUscente;
	}
	
	/**
	 * This id comes from the same resolution as binario1 and is null in the same cases.
	 */
	public Integer getIdBinario1() {
        return idBinario1;
    }
	
	public Integer getIdBinario2() {
        return idBinario2;
    }
    
    /**
     * Returns the outgoing arc id, or null when the passage has no outgoing arc.
     */
    public Integer getIdArcoUscenate() {
        return idArcoUscente;
    }
}
