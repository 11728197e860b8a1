package com.cymelia.importazioni.backup;

import com.cymelia.database.TimetableInterface;
import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PassageRecord;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.importazioni.backup.struct.DatiCategoriaTrenoImport;
import com.cymelia.importazioni.backup.struct.DatiComposizioneImport;
import com.cymelia.importazioni.backup.struct.DatiGestoreImport;
import com.cymelia.importazioni.backup.struct.DatiParteComposizioneImport;
import com.cymelia.importazioni.backup.struct.DatiRangoImport;
import com.cymelia.importazioni.backup.struct.DatiSistemaTrazioneImport;
import com.cymelia.importazioni.backup.struct.DatiTipoDiArcoImport;
import com.cymelia.importazioni.backup.struct.DatiTipoDiLocalitaImport;
import com.cymelia.ot.Posizione;
import com.cymelia.strutture.DatiAllungamentoPercorso;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCorrezioneCircolatoLocalita;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.DatiTipoAllungamento;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiVincoliFamiglie;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiSistemaTrazione;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Classe per l'importazione di uno scenario da backup
 */
public class ImportaScenario32 implements ImportaScenario {

    private DBConnector con;
    private TimetableInterface interfacciaOrario;
    private boolean isRanghi, isLinee, isDepositi, isCapacitaDepositi, isCorridoi, isLayoutStazione, isZoneSim, isSetSim, isTipiDiCarico, isPartiComposizione, isRotabili, isCollezioni, isGruppiCollezioni;
    private boolean isOreDiPunta, isTDSMinimi, isModelliManovra, isTipiAllungamento, isFamiglie, isTreni, isTreniCorrispondenti;
    private Set<DatiTipoCodice> setTipiCodice;
    private IDatiTipoCodice tipoCodiceObbligatorio = null;
    private DatiRangoImport datiRango;
    private DatiSistemaTrazioneImport datiSistemaTrazione;
    private DatiGestoreImport datiGestore;
    private ElencoDescrizioni datiGestori;
    private DatiParteComposizioneImport datiParteComposizione;
    private Set<DatiTipoDiLocalita> tipiDiLocalita;
    private DatiTipoDiLocalitaImport datiTipoDiLocalita;
    private Set<DatiStationLoadFactor> setDatiStationLoadFactor;
    private Set<DatiLocalita> setLocalitaDaAggiungere;
    private Map<DatiLocalita, DatiCorrezioneCircolatoLocalita> mapCorrezioniCircolatoLoc;
    private DatiLocalita datiLocalita;
    private DatiCorrezioneCircolatoLocalita datiCorrezioneCircolatoLocalita;
    private Set<DatiTipoDiArco> tipiDiArco;
    private DatiTipoDiArcoImport datiTipoDiArco;
    private Set<DatiArco> setArchiDaAggiungere;
    private DatiArco datiArco;
    private IDatiLinea datiLinea;
    private LinkedList<DatiArcoLineaBackup> datiArchiLinea;
    private LinkedList<DatiLineaProgressive> datiProgressiveLinea;
    private DatiCorridoio datiCorridoio;
    private DatiLocalita layoutStazioneLoc;
    private Integer layoutStazioneEsistente;
    private Set<DatiBinario> binariStazione;
    private Set<DatiMarciapiede> marciapiediStazione;
    private Set<DatiItinerarioDrittaStazione> itinerariStazione;
    private Set<DatiItinerarioDrittaBivio> itinerariBivio;
    private Set<DatiArcoLocalita> setDatiArcoLocalita;
    private DatiBinario datiBinario;
    private Integer idBinarioEsistente;
    private LinkedList<PassageRecord> listaMatriceStazione;
    private Integer idFileSimulazione;
    private Integer idAreaSimulazione;
    private LinkedList<Posizione> poligonoFileSim;
    private LinkedList<Posizione> poligonoAreaSim;
    private DatiComposizioneImport datiComposizione;
    private DatiPeriodicitaServizio datiPeriodicitaServizio;
    private Set<DatiCategoriaTreno> setClassificaTreni;
    private DatiCategoriaTrenoImport datiCategoriaTreno;
    private DatiTipoAllungamento datiTipoAllungamento;
    private DatiAllungamentoPercorso datiAllungamentoPercorso;
    private Integer idFamigliaTreni;
    private LinkedList<DatiPeriodicitaFamiglia> listaDatiPeriodicitaFamiglia;
    private LinkedList<DatiFamigliaPercorsoLocalita> percorsoFamiglia;
    private List<IDatiCambioComposizioneFamiglia> cambiComposizioneFamiglia;
    private List<Integer> progressiveSimmetriaFamiglia;
    private LinkedList<DatiPercorsoLocalita> percorsoTreno;
    private LinkedList<DatiPeriodicitaTreno> cambiPeriodicitaTreno;
    private LinkedList<IDatiCambioComposizioneTreno> cambiComposizioneTreno;
    private LinkedList<DatiCambioNumero> cambiNumeroTreno;
    private HashSet<DatiVincoliFamiglie> vincoliFamiglie;
    private TrenoRiferimento idTreno;
    private DatiTrenoCorrispondente datiTrenoCorrispondente;
    private Set<DatiManovra> setManovre;

    private Map<Integer, IDatiRango> conversioneRanghi;
    private Map<Integer, DescrizioneColorata> conversioneGestori;
    private Map<Integer, IDatiTipoDiLocalita> conversioneTipiDiLocalita;
    private Map<Integer, IDatiStationLoadFactor> conversioneStationLoadFactor;
    private Map<Integer, DatiLocalita> conversioneLocalita;
    private Map<Integer, IDatiTipoDiArco> conversioneTipiDiArco;
    private Map<Integer, Integer> conversioneArchi;
    private Map<Integer, Integer> conversioneBinari;
    private Map<Integer, Integer> conversioneMarciapiedi;
    private Map<Integer, IDatiParteComposizione> conversionePartiComposizione;

    /**
     * SAX-style end-of-element handler for a scenario backup. Each block fires only when both the
     * closing tag name matches and the matching buffer or flag is set. Every import buffer is
     * cleared once its element has been consumed, so a later element of the same name starts from
     * empty state.
     */
    @Override
    public void endElement(String nomeTag) {

        /* Tipo codice : può non concludere */
        if (setTipiCodice != null && nomeTag.equals("tipiCodice")) {
            // Clearing the set marks the end of the code-type section. Later blocks use
            // tipoCodiceObbligatorio, which must already be set when the first rango closes.
            setTipiCodice = null;
        }

        /* Ranghi : può non concludere */
        if (isRanghi && nomeTag.equals("ranghi")) {
            isRanghi = false;
        }
        if (datiRango != null && nomeTag.equals("rango")) {
            // An id of 0 means the rango carried no source id, so nothing is looked up, created or
            // recorded in conversioneRanghi.
            if (datiRango.idRango != 0) {
                IDatiRango rangoScelto = null;
                // A match on either the UUID or the default description is enough. Because the
                // loop does not break, the last matching entry in the list wins, not the first.
                for (IDatiRango ranghEsistente : interfacciaOrario.getAnagrafiche().getRanghi().getElenco()) {
                    if (!Objects.equals(ranghEsistente.getUUID(), datiRango.uuid) && !Objects.equals(ranghEsistente.getDescrizioneDefault(), datiRango.mappaDescrizioni.get(tipoCodiceObbligatorio))) {
                        continue;
                    }
                    rangoScelto = ranghEsistente;
                }
                // With no match, a new rango is created from the mandatory description. It keeps
                // the imported UUID, so a later import of the same backup finds it by UUID.
                if (rangoScelto == null) {
                    rangoScelto = interfacciaOrario.getAnagrafiche().getRanghi().crea(tipoCodiceObbligatorio, datiRango.mappaDescrizioni.get(tipoCodiceObbligatorio));
                    rangoScelto.setUUID(datiRango.uuid);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiRango.mappaDescrizioni.entrySet()) {
                        rangoScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                // This maps the source id to the local rango so later elements can refer to it.
                // Duplicate source ids overwrite the earlier mapping.
                conversioneRanghi.put(datiRango.idRango, rangoScelto);
            }
            datiRango = null;
        }

        /* Sistemi di trazione : può non concludere */
        if (isRanghi && nomeTag.equals("sistemiTrazione")) {
            isRanghi = false;
        }
        // Matching and creation work as for ranghi, including last-match-wins. No source-id
        // mapping is stored, so nothing after this can convert traction ids.
        if (datiSistemaTrazione != null && nomeTag.equals("sistemaTrazione")) {
            if (datiSistemaTrazione.idSistemaTrazione != 0) {
                IDatiSistemaTrazione sistemaScelto = null;
                for (IDatiSistemaTrazione trazioneEsistente : interfacciaOrario.getAnagrafiche().getSistemiTrazione().getElenco()) {
                    if (!Objects.equals(trazioneEsistente.getUUID(), datiSistemaTrazione.uuid) && !Objects.equals(trazioneEsistente.getDescrizioneDefault(), datiSistemaTrazione.mappaDescrizioni.get(tipoCodiceObbligatorio))) {
                        continue;
                    }
                    sistemaScelto = trazioneEsistente;
                }
                if (sistemaScelto == null) {
                    sistemaScelto = interfacciaOrario.getAnagrafiche().getSistemiTrazione().crea(tipoCodiceObbligatorio, datiSistemaTrazione.mappaDescrizioni.get(tipoCodiceObbligatorio));
                    sistemaScelto.setUUID(datiSistemaTrazione.uuid);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiSistemaTrazione.mappaDescrizioni.entrySet()) {
                        sistemaScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
            }
            datiSistemaTrazione = null;
        }

        /* Gestori : può non concludere */
        if (datiGestori != null && nomeTag.equals("gestori")) {
            datiGestori = null;
        }
        // An id of 0 skips matching and mapping entirely.
        if (datiGestore != null && nomeTag.equals("gestore")) {
            if (datiGestore.idGestore != 0) {
                DescrizioneColorata gestoreScelto = null;

                // Only mandatory code types are searched. The first one that yields a gestore
                // stops further searching, because of the null check.
                for (Map.Entry<IDatiTipoCodice, String> entry : datiGestore.mappaDescrizioni.entrySet()) {
                    if (entry.getKey().isObbligatorio() && gestoreScelto == null) {
                        gestoreScelto = interfacciaOrario.getAnagrafiche().getGestori().cercaPerDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                if (gestoreScelto == null) {
                    // A newly created gestore takes its IM/TOC flags and colour from the backup,
                    // then gets every description in the map.
                    gestoreScelto = interfacciaOrario.getAnagrafiche().getGestori().crea(datiGestore.isIM, datiGestore.isTOC, datiGestore.colore);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiGestore.mappaDescrizioni.entrySet()) {
                        gestoreScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneGestori.put(datiGestore.idGestore, gestoreScelto);
            }
            datiGestore = null;
        }

        /* Tipi di localita' : può non concludere */
        if (tipiDiLocalita != null && nomeTag.equals("tipiLocalita")) {
            tipiDiLocalita = null;
        }
        if (datiTipoDiLocalita != null && nomeTag.equals("tipolocalita")) {
            if (datiTipoDiLocalita.idTipo != 0) {
                IDatiTipoDiLocalita localitaScelta = null;

                // The first existing location type whose description matches the backup under any
                // mandatory code type is reused.
                for (IDatiTipoDiLocalita localitaEsistente : interfacciaOrario.getAnagrafiche().getTipiDiLocalita().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiLocalita.mappaDescrizioni.entrySet()) {
                        if (entry.getKey().isObbligatorio() && localitaScelta == null && entry.getValue().equals(localitaEsistente.getDescrizione(entry.getKey()))) {
                            localitaScelta = localitaEsistente;
                        }
                    }
                }
                if (localitaScelta == null) {
                    // "newDTDL" is only a temporary mandatory description. The loop below
                    // overwrites it with the imported descriptions.
                    localitaScelta = interfacciaOrario.getAnagrafiche().getTipiDiLocalita().crea(tipoCodiceObbligatorio, "newDTDL");
                    localitaScelta.setFont(datiTipoDiLocalita.carattere);
                    // valueOf throws IllegalArgumentException if the stored tipo is not a constant
                    // of TipoDiLocalita, which aborts the import.
                    localitaScelta.setTipo(DatiTipoDiLocalita.TipoDiLocalita.valueOf(datiTipoDiLocalita.tipo));
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiLocalita.mappaDescrizioni.entrySet()) {
                        localitaScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneTipiDiLocalita.put(datiTipoDiLocalita.idTipo, localitaScelta);
            }
            datiTipoDiLocalita = null;
        }

        /* Station Load Factor : può non concludere */
        if (setDatiStationLoadFactor != null && nomeTag.equals("listaStationLoadFactor")) {
            setDatiStationLoadFactor = null;
        }

        /* Localita da aggiungere : concludono insieme */
        if (setLocalitaDaAggiungere != null && nomeTag.equals("localita")) {
            for (DatiLocalita localita : setLocalitaDaAggiungere) {
                // The source id is captured before the insert, because aggiungiLocalita is
                // expected to reassign idLocalita. The mapping below pairs the old id with the
                // same object now carrying the local id.
                final int idLoc = localita.idLocalita;
                ValidationResult result = interfacciaOrario.getInfrastruttura().aggiungiLocalita(localita);
                // Any result other than OK aborts the whole import. The inner loop only picks a
                // more specific message: a clash with an existing name under a mandatory code
                // type.
                if (result != ValidationResult.OK) {
                    // check if the problem lies with a mandatory field with same name already present
                    for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafiche().getTipiCodice().getElenco()) {
                        if (tc.isObbligatorio() && interfacciaOrario.getInfrastruttura().getLocalita().values().
                                stream().map(l -> l.getDescrizione(tc)).
                                collect(Collectors.toSet()).  // set: faster contains
                                contains(localita.getDescrizione(tc))) {
                            throw new RuntimeException(MessageFormat.format("Import failed: station #{0} has duplicate name {1}"
                                    + " for type name {2}, which is mandatory for the current database", idLoc, localita.
                                    getDescrizione(tc), tc.getDescrizione()));
                        }
                    }
                    throw new RuntimeException(MessageFormat.format("Import failed: unable create station {0} (original id #{1})", localita.getDescrizioneDefault(), idLoc));
                }
                conversioneLocalita.put(idLoc, localita);
                localitaNuove.add(localita.idLocalita);
                // A correction buffered for this location is saved only now, once the location has
                // a local id, because the correction's idLocalita must point at it.
                DatiCorrezioneCircolatoLocalita corr = mapCorrezioniCircolatoLoc.get(localita);
                if (corr != null) {
                    corr.idLocalita = localita.idLocalita;
                    con.aggiungiDatiCorrezioneCircolatoLocalita(corr);
                }
            }
            setLocalitaDaAggiungere = null;
            mapCorrezioniCircolatoLoc = null;
        }

        /* Localita' : concludono insieme */
        if (datiLocalita != null && nomeTag.equals("loc")) {
            // Station load factors must be consolidated before any location is resolved, because a
            // location without its own factor takes the default for its type.
            consolidaConversioneStationLoadFactor();
            Integer idLocalitaCoincidente = null;
            // For a base infrastructure, unmatched locations are queued for creation. Otherwise
            // only existing locations are mapped and the rest are dropped.
            if (infrastrutturaBase) {
                // Locations with no gestore (id 0) or no type are skipped entirely and get no
                // mapping.
                if (datiLocalita.idGestore != 0 && datiLocalita.getTipo() != null) {
                    if (datiLocalita.getStationLoadFactor() == null) {
                        IDatiStationLoadFactor defaultStationLoadFactor = conversioneStationLoadFactor.get(datiLocalita.getTipo().getID());
                        datiLocalita.setStationLoadFactor(defaultStationLoadFactor);
                    }
                    boolean trovato = false;
                    String descrizioneOrigine = datiLocalita.getDescrizione(tipoCodiceObbligatorio);
                    for (DatiLocalita localita : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
                        String descrizioneDestinazione = localita.getDescrizione(tipoCodiceObbligatorio);
                        // A location is matched only by its description under the mandatory code
                        // type, and the first match wins. A null description on an existing
                        // location would throw NullPointerException here.
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneLocalita.put(datiLocalita.idLocalita, localita);
                            trovato = true;
                        }
                    }
                    if (!trovato) {
                        setLocalitaDaAggiungere.add(datiLocalita);
                    }
                }
            } else {
                try {
                    String descrizioneOrigine = datiLocalita.getDescrizione(tipoCodiceObbligatorio);
                    // A name missing from the index leaves a null id. Locations that cannot be
                    // found or resolved end up without a mapping, because any exception is
                    // swallowed.
                    idLocalitaCoincidente = interfacciaOrario.getInfrastruttura().getIndiceLocalita(tipoCodiceObbligatorio.getID()).get(descrizioneOrigine);
                    DatiLocalita locOrigin = interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalitaCoincidente);
                    conversioneLocalita.put(datiLocalita.idLocalita, locOrigin);
                } catch (Exception ex) {
                    // localita' non trovata: ignorata
                }
            }
            // idLocalitaCoincidente is only set on the non-base path. On the base path,
            // corrections are always deferred to the flush at the end of the localita section,
            // even when the location matched an existing one.
            if (datiCorrezioneCircolatoLocalita != null) {
                if (idLocalitaCoincidente == null) {
                    mapCorrezioniCircolatoLoc.put(datiLocalita, datiCorrezioneCircolatoLocalita);
                } else {
                    datiCorrezioneCircolatoLocalita.idLocalita = idLocalitaCoincidente;
                    con.aggiungiDatiCorrezioneCircolatoLocalita(datiCorrezioneCircolatoLocalita);
                }
            }
            datiCorrezioneCircolatoLocalita = null;
            datiLocalita = null;
        }

        /* Tipi di arco : possono non concludere */
        if (tipiDiArco != null && nomeTag.equals("tipiArco")) {
            tipiDiArco = null;
        }
        if (datiTipoDiArco != null && nomeTag.equals("tipoarco")) {
            if (datiTipoDiArco.idTipo != 0) {
                IDatiTipoDiArco arcoScelto = null;

                for (IDatiTipoDiArco arcoEsistente : interfacciaOrario.getAnagrafiche().getTipiDiArco().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiArco.mappaDescrizioni.entrySet()) {
                        // The first existing edge type that matches under any mandatory code type
                        // is reused.
                        if (entry.getKey().isObbligatorio() && arcoScelto == null && entry.getValue().equals(arcoEsistente.getDescrizione(entry.getKey()))) {
                            arcoScelto = arcoEsistente;
                        }
                    }
                }
                if (arcoScelto == null) {
                    // "newDTDA" is a temporary name that the descriptions loop then replaces.
                    arcoScelto = interfacciaOrario.getAnagrafiche().getTipiDiArco().crea(tipoCodiceObbligatorio, "newDTDA");
                    arcoScelto.setColore(datiTipoDiArco.colore);
                    arcoScelto.setTipo(datiTipoDiArco.tipo);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiTipoDiArco.mappaDescrizioni.entrySet()) {
                        arcoScelto.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneTipiDiArco.put(datiTipoDiArco.idTipo, arcoScelto);
            }
            datiTipoDiArco = null;
        }

        /* Archi da aggiungere : concludono insieme */
        if (setArchiDaAggiungere != null && nomeTag.equals("archi")) {
            for (DatiArco arco : setArchiDaAggiungere) {
                final int id = arco.idArco;
                // The result decides whether the edge gets a mapping. On the error paths the edge
                // is only logged, so any later reference to its source id has no conversion.
                switch (interfacciaOrario.getInfrastruttura().aggiungiArco(arco)) {
                    case OK:
                        conversioneArchi.put(id, arco.idArco);
                        break;

                    case NOME_OBBLIGATORIO_DUPLICATO:
                        System.out.print("ERROR: could not add edge with id=" + id + ", it's already present in DB with these type names: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().getElenco().stream().
                                filter(tc -> tc.isObbligatorio()).
                                forEach(tc -> System.out.print(tc.getDescrizione()
                                + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                        break;

                    case NOME_OBBLIGATORIO_VUOTO:
                        System.out.print("ERROR: mandatory field missing for edge: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().getElenco().stream().
                                forEach(tc -> System.out.print(tc.getDescrizione() + (tc.isObbligatorio() ? "*" : "")
                                        + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                        break;

                    default:
                        System.out.print("ERROR: generic error while adding edge: ");
                        interfacciaOrario.getAnagrafiche().getTipiCodice().getElenco().stream().
                                forEach(tc -> System.out.print(tc.getDescrizione() + (tc.isObbligatorio() ? "*" : "")
                                        + "=\"" + arco.getDescrizione(tc) + "\""));
                        System.out.println("");
                }
            }
            // This is a second pass because it should run for every queued edge, whatever its
            // insert outcome. It records the edge's idArco after aggiungiArco, and only for edges
            // that belong to a line.
            for (DatiArco arco : setArchiDaAggiungere) {
                if (arco.idLinea != null) {
                    archiUsatiDaLinee.add(arco.idArco);
                }
            }
            setArchiDaAggiungere = null;
        }

        /* Arco : concludono insieme */
        if (datiArco != null && nomeTag.equals("arco")) {
            if (infrastrutturaBase) {
                // Edges with no type or with a missing endpoint (id 0) are skipped and get no
                // mapping.
                if (datiArco.getTipo() != null && datiArco.idLocalitaProvenienza != 0 && datiArco.idLocalitaDestinazione != 0) {
                    if (datiArco.getDescrizione(tipoCodiceObbligatorio) == null) {
                        System.out.println("Creato nome obbligatorio arco mancante. Problemi nel database di origine?");
                        // A missing mandatory name becomes "(" + source id + ")", e.g. "(42)" for
                        // edge 42, so the name lookup below has something to compare.
                        datiArco.setDescrizione(this.tipoCodiceObbligatorio, "(" + datiArco.idArco + ")");
                    }
                    boolean trovato = false;
                    String descrizioneOrigine = datiArco.getDescrizione(tipoCodiceObbligatorio);
                    for (DatiArco arcoEsistente : interfacciaOrario.getInfrastruttura().getArchi().values()) {
                        String descrizioneDestinazione = arcoEsistente.getDescrizione(tipoCodiceObbligatorio);
                        // Edges are matched only by their mandatory-type description, and the
                        // first match wins.
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneArchi.put(datiArco.idArco, arcoEsistente.idArco);
                            trovato = true;
                        }
                    }
                    if (!trovato) {
                        setArchiDaAggiungere.add(datiArco);
                    }
                }
            } else {
                try {
                    String descrizioneOrigine = datiArco.getDescrizione(tipoCodiceObbligatorio);
                    boolean trovato = false;
                    for (DatiArco arcoEsistente : interfacciaOrario.getInfrastruttura().getArchi().values()) {
                        String descrizioneDestinazione = arcoEsistente.getDescrizione(tipoCodiceObbligatorio);
                        if (!trovato && descrizioneDestinazione.equals(descrizioneOrigine)) {
                            conversioneArchi.put(datiArco.idArco, arcoEsistente.idArco);
                            trovato = true;
                        }
                    }
                } catch (Exception ex) {
                    // arco non convertibile: ignorato
                }
            }
            datiArco = null;
        }

        /* Linee : può non concludere */
        if (isLinee && nomeTag.equals("linee")) {
            isLinee = false;
        }

        /* Linea con progressive : concludono insieme (e controllata per infrastrutturaBase) */
        if (datiLinea != null && nomeTag.equals("linea") && infrastrutturaBase) {
            interfacciaOrario.getInfrastruttura().setProgressiveLinea(datiLinea.getID(), datiProgressiveLinea);
            datiProgressiveLinea = null;
            datiLinea = null;
            datiArchiLinea = null;
        }

        /* Depositi : può non concludere */
        if (isDepositi && nomeTag.equals("depositi")) {
            isDepositi = false;
        }

        /* Capacita' depositi : può non concludere */
        if (nomeTag.equals("capacitaDepositi")) {
            isCapacitaDepositi = false;
        }

        /* Corridoi : può non concludere */
        if (isCorridoi && nomeTag.equals("corridoi")) {
            isCorridoi = false;
        }

        /* Corridoio : concludono insieme */
        if (datiCorridoio != null && nomeTag.equals("corridoio")) {
            IDatiCorridoio corExist = interfacciaOrario.getInfrastruttura().creaCorridoio(datiCorridoio.nomeCorridoio, datiCorridoio.getUUID());
            if (corExist == null) {
                System.out.println("Unable to import corridor: " + datiCorridoio.nomeCorridoio + ", "
                        + (datiCorridoio.nomeCorridoio == null || datiCorridoio.nomeCorridoio.isEmpty()
                        ? "name cannot be empty" : "check for possible duplicate corridor names in original scenario"));
            } else {
                interfacciaOrario.getInfrastruttura().setArchiCorridoio(corExist, datiCorridoio.datiCorridoioArchi);
            }
            datiCorridoio = null;
        }

        /* Layout stazione : può non concludere */
        if (isLayoutStazione && nomeTag.equals("layoutstazione")) {
            isLayoutStazione = false;
        }

        /* Layout stazioni esistente : può non concludere */
        if (layoutStazioneEsistente != null && nomeTag.equals("datiloc")) {
            layoutStazioneEsistente = null;
        }

        /* Stazioni con layout : concludono insieme */
        if (layoutStazioneLoc != null && nomeTag.equals("datiloc")) {

            // creo marciapiedi e binari rimappando gli ID
            int posizioneLista = 0;
            int creati = 0;
            while (creati < binariStazione.size() + marciapiediStazione.size()) {
                for (DatiBinario binario : binariStazione) {
                    if (binario.posizione == posizioneLista) {
                        final int idOriginale = binario.idBinario;
                        // aggiungiBinario returns the stored track, and its idBinario is the new
                        // local id. The platform call, by contrast, updates the passed object in
                        // place.
                        binario = interfacciaOrario.getInfrastruttura().aggiungiBinario(binario, false);
                        conversioneBinari.put(idOriginale, binario.idBinario);
                        creati++;
                    }
                }
                for (DatiMarciapiede marciapiede : marciapiediStazione) {
                    if (marciapiede.posizione == posizioneLista) {
                        final int idOriginale = marciapiede.idMarciapiede;
                        interfacciaOrario.getInfrastruttura().aggiungiMarciapiede(marciapiede, true);
                        conversioneMarciapiedi.put(idOriginale, marciapiede.idMarciapiede);
                        creati++;
                    }
                }
                posizioneLista++;
            }
            binariStazione = null;
            marciapiediStazione = null;

            // Se ci sono archi provenienti da una parte del bivio riferiti a un archo di ingresso al nodo,
            // questi vengono spostati a sud
            LinkedHashSet<Integer> archiBivioSuSud = new LinkedHashSet<>();
            for (DatiItinerarioDrittaBivio id : itinerariBivio) {
                archiBivioSuSud.add(id.idArcoIngresso);
                archiBivioSuSud.add(id.idArcoUscita);
            }

            // Prima elaborazione dei piazzali
            int ultimaPosizionePiazzaleSUD = -1;
            // First pass: find the highest south yard position, and drop from the candidates any
            // edge that already sits in the yard on side S or N.
            for (DatiArcoLocalita dal : setDatiArcoLocalita) {
                if (dal.lato == DatiArcoLocalita.LatoStazione.S) {
                    // calcolo il numero di archi in piazzale
                    ultimaPosizionePiazzaleSUD = Math.max(ultimaPosizionePiazzaleSUD, dal.posizione);
                }
                // Se e' un arco di piazzale lo rimuovo da quelli da aggiungere a SUD
                if (dal.lato != DatiArcoLocalita.LatoStazione.X) {
                    archiBivioSuSud.remove(dal.idArco);
                }
            }

            // modifico le posizioni degli archi di bivio riferiti a nord e ora riferiti a sud e aggiungo
            // gli altri archi di bivio
            int posizioneUltimoBivio = -1;
            for (DatiArcoLocalita dal : setDatiArcoLocalita) {
                // Junction edges recorded on side X are moved to S and shifted past the yard. For
                // example, a yard ending at position 3 puts an X edge at position 0 onto position
                // 4.
                if (dal.lato == DatiArcoLocalita.LatoStazione.X && archiBivioSuSud.contains(dal.idArco)) {
                    dal.lato = DatiArcoLocalita.LatoStazione.S;
                    dal.posizione = dal.posizione + ultimaPosizionePiazzaleSUD + 1; // 1 è l'incremento per aggiungere i bivii a SUD nel piazzale
                    posizioneUltimoBivio = Math.max(posizioneUltimoBivio, dal.posizione);
                    archiBivioSuSud.remove(dal.idArco);
                }
            }
            // Junction edges with no record at this location are appended in turn after the last
            // shifted one. When nothing was shifted they start at position 0.
            for (Integer idArcoBivio : archiBivioSuSud) {
                @SuppressWarnings("LocalVariableHidesMemberVariable")
                DatiArcoLocalita datiArcoLocalita = new DatiArcoLocalita();
                datiArcoLocalita.idArco = idArcoBivio;
                datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.S;
                datiArcoLocalita.posizione = posizioneUltimoBivio + 1;
                datiArcoLocalita.idLocalita = layoutStazioneLoc.idLocalita;
                setDatiArcoLocalita.add(datiArcoLocalita);
                posizioneUltimoBivio += 1;
            }
            interfacciaOrario.getInfrastruttura().setArchiLocalita(layoutStazioneLoc.idLocalita, setDatiArcoLocalita);
            setDatiArcoLocalita = null;

            // creo itinerari
            // correggo ID binari stazione
            for (DatiItinerarioDrittaStazione itinerarioDrittaStazione : itinerariStazione) {
                // Station routes refer to tracks by source id, so they must be remapped through
                // conversioneBinari. That is why tracks are created above before any route.
                itinerarioDrittaStazione.idBinarioStazione = conversioneBinari.get(itinerarioDrittaStazione.idBinarioStazione);
                interfacciaOrario.getInfrastruttura().aggiungiItinerarioStazione(layoutStazioneLoc.idLocalita, Collections.singleton(itinerarioDrittaStazione.idArco), itinerarioDrittaStazione.idBinarioStazione);
            }

            // creo itinerari di bivio
            for (DatiItinerarioDrittaBivio itinerarioDrittaBivio : itinerariBivio) {
                interfacciaOrario.getInfrastruttura().aggiungiItinerarioBivio(layoutStazioneLoc.idLocalita, Collections.singleton(itinerarioDrittaBivio.idArcoIngresso), Collections.singleton(itinerarioDrittaBivio.idArcoUscita));
            }

            PlatformLookup lookup = interfacciaOrario.getInfrastruttura().getPlatformLookup(layoutStazioneLoc.idLocalita);

            // creo matrice
            int creatiInRegistro = 0;
            int posizioneInRegistro = 1;
            while (creatiInRegistro < listaMatriceStazione.size()) {
                for (PassageRecord passageKey : listaMatriceStazione) {
                    if (passageKey.sequence == posizioneInRegistro) {
                        // The time field holds a source track id here and is replaced with its
                        // local track id before insertion.
                        passageKey.time = conversioneBinari.get(passageKey.time);
                        lookup.aggiungi(passageKey.origin, passageKey.destination, passageKey.type, passageKey.sequence, passageKey.time);
                        creatiInRegistro++;
                    }
                }
                posizioneInRegistro++;
            }
            itinerariStazione = null;
            itinerariBivio = null;
            listaMatriceStazione = null;
            layoutStazioneLoc = null;
            layoutStazioneEsistente = null;

        }

        /* Dati binari : concludono insieme */
        if (datiBinario != null && nomeTag.equals("datibinario")) {
            // Tracks are only buffered here. They are created when the enclosing "datiloc" closes.
            binariStazione.add(datiBinario);
            datiBinario = null;
        }

        /* Id binario esistente : concludono insieme */
        if (idBinarioEsistente != null && nomeTag.equals("datibinario")) {
            idBinarioEsistente = null;
        }

        /* Set di simulazione : può non concludere */
        if (isSetSim && nomeTag.equals("setssim")) {
            isSetSim = false;
        }

        /* Set di simulaizone : concludono insieme */
        if (idAreaSimulazione != null && nomeTag.equals("setsim")) {
            idAreaSimulazione = null;
            poligonoAreaSim = null;
        }

        /* Zone di simulazine : può non concludere */
        if (isZoneSim && nomeTag.equals("zonesim")) {
            isZoneSim = false;
        }

        /* File di simulazione : concludono insieme */
        if (idFileSimulazione != null && nomeTag.equals("zonasim")) {
            idFileSimulazione = null;
            poligonoFileSim = null;
        }

        /* Rotabili : può non concludere */
        if (isRotabili && nomeTag.equals("rotabili")) {
            isRotabili = false;
        }

        /* Tipi di carico : può non concludere */
        if (isTipiDiCarico && nomeTag.equals("tipiDiCarico")) {
            isTipiDiCarico = false;
        }

        /* Parti di composizione : può non concludere */
        if (isPartiComposizione && nomeTag.equals("partiDiComposizione")) {
            isPartiComposizione = false;
        }

        /* Parti di composizione : concludono insieme */
        if (isPartiComposizione && nomeTag.equals("parteDiComposizione") && datiParteComposizione != null) {
            IDatiParteComposizione composizioneScelta = null;
            for (IDatiParteComposizione compEsistente : interfacciaOrario.getAnagrafiche().getPartiComposizione().getElenco()) {
                for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafiche().getTipiCodice().getElenco()) {
                    if (tc.isObbligatorio()) {
                        if (Objects.equals(datiParteComposizione.mappaDescrizioni.get(tc), compEsistente.getDescrizione(tc))) { // match
                            composizioneScelta = compEsistente;
                            break;
                        }
                    }
                }
            }
            if (composizioneScelta == null) {
                composizioneScelta = interfacciaOrario.getAnagrafiche().getPartiComposizione().crea(datiParteComposizione.mappaDescrizioni);
            }
            // Creation returning null is the only failure treated as fatal here. It aborts the
            // import.
            if (composizioneScelta == null) {
                throw new RuntimeException("Exception importing trainset parts"); // creazione non riuscita
            } else {
                // The vehicle category from the backup is also applied to an existing part that
                // was reused.
                composizioneScelta.setVehicleCategory(datiParteComposizione.vehicleCategory);
            }
            conversionePartiComposizione.put(datiParteComposizione.id, composizioneScelta);
            datiParteComposizione = null;
        }

        /* Composizioni: concludono insieme */
        if (datiComposizione != null && nomeTag.equals("composizione")) {
            if (datiComposizione.idComposizione != 0) {
                // An existing composition is reused as-is. Only a newly created one takes weights,
                // lengths, capacities, UUID and parts from the backup.
                IDatiComposizione compScelta = null;
                for (IDatiComposizione compEsistente : interfacciaOrario.getAnagrafiche().getComposizioni().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiComposizione.mappaDescrizioni.entrySet()) {
                        if (entry.getKey().isObbligatorio() && compScelta == null && entry.getValue().equals(compEsistente.getDescrizione(entry.getKey()))) {
                            compScelta = compEsistente;
                        }
                    }
                }
                if (compScelta == null) {
                    compScelta = interfacciaOrario.getAnagrafiche().getComposizioni().crea(tipoCodiceObbligatorio, "newDC");
                    compScelta.setGestore(datiComposizione.gestore);
                    compScelta.setLunghezza(datiComposizione.lunghezza);
                    compScelta.setPesoFrenatoPercentuale(datiComposizione.bwp);
                    compScelta.setTara(datiComposizione.tara);
                    compScelta.setPesoLordo(datiComposizione.pesoLordo);
                    compScelta.setPesoRimorchiato(datiComposizione.pesoRimorchiato);
                    compScelta.setRango(datiComposizione.rango);
                    compScelta.setTempoMinimoDiInversione(datiComposizione.tempoMinimoDiInversione);
                    compScelta.setUUID(datiComposizione.uuid);
                    compScelta.setVelocitaMassima(datiComposizione.velocitaMassima);
                    compScelta.setPostiASedere(datiComposizione.postiASedere);
                    compScelta.setPostiInPiedi(datiComposizione.postiInPiedi);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiComposizione.mappaDescrizioni.entrySet()) {
                        compScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                    int posizioneParte = 0;
                    // Parts are stored at consecutive indices from 0, in list order.
                    for (IDatiParteComposizione parteComposizione : datiComposizione.partiComposizione) {
                        compScelta.setParteComposizione(posizioneParte++, parteComposizione);
                    }
                }
                conversioneComposizione.put(datiComposizione.idComposizione, compScelta);
            }
            datiComposizione = null;
        }

        /* Periodicita del servizio : può non concludere */
        if (datiPeriodicitaServizio != null && nomeTag.equals("datoperiodicitaservizio")) {
            datiPeriodicitaServizio = null;
        }

        /* Collezioni : può non concludere */
        if (isCollezioni && nomeTag.equals("collezioni")) {
            isCollezioni = false;
        }

        /* Gruppi collezioni : può non concludere */
        if (isGruppiCollezioni && nomeTag.equals("gruppiCollezioni")) {
            isGruppiCollezioni = false;
        }

        /* Classifica dei treni : può non concludere */
        if (nomeTag.equals("categorietreni")) {
            setClassificaTreni = null;
        }

        /* Categoria treno : concludono insieme */
        if (datiCategoriaTreno != null && nomeTag.equals("categoriatreni")) {
            if (datiCategoriaTreno.idCategoriaTreno != 0) {
                IDatiCategoriaTreno categoriaScelta = null;

                for (IDatiCategoriaTreno treno : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco()) {
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiCategoriaTreno.mappaDescrizioni.entrySet()) {
                        if (entry.getKey().isObbligatorio() && categoriaScelta == null && entry.getValue().equals(treno.getDescrizione(entry.getKey()))) {
                            categoriaScelta = treno;
                        }
                    }
                }
                if (categoriaScelta == null) {
                    categoriaScelta = interfacciaOrario.getAnagrafiche().getCategorieTreno().crea(tipoCodiceObbligatorio, "newCT");
                    categoriaScelta.setColore(datiCategoriaTreno.colore);
                    categoriaScelta.setMerci(datiCategoriaTreno.isMerci);
                    categoriaScelta.setVuoto(datiCategoriaTreno.isVuoto);
                    for (Map.Entry<IDatiTipoCodice, String> entry : datiCategoriaTreno.mappaDescrizioni.entrySet()) {
                        categoriaScelta.setDescrizione(entry.getKey(), entry.getValue());
                    }
                }
                conversioneCategoriaTreno.put(datiCategoriaTreno.idCategoriaTreno, categoriaScelta);
            }
            // disconnetto
            datiCategoriaTreno = null;
        }

        /* Ore di punta : può non concludere */
        if (nomeTag.equals("oreDiPunta")) {
            isOreDiPunta = false;
        }

        /* Tipi di allungamento : può non concludere */
        if (nomeTag.equals("tipiallungamento")) {
            isTipiAllungamento = false;
        }

        /* Tipo di allungamento : concludono insieme */
        if (datiTipoAllungamento != null && nomeTag.equals("tipoallungamento")) {
            final int id = datiTipoAllungamento.idTipoAllungamento;
            final int idTipoAllungamento = con.aggiungiTipoAllungamento(datiTipoAllungamento);
            // A non-positive id from the database means the insert failed. No mapping is stored,
            // and later references to this type go unconverted.
            if (idTipoAllungamento > 0) {
                conversioneTipiAllungamento.put(id, idTipoAllungamento);
            }
            datiTipoAllungamento = null;
        }

        /* Tempi di stazionamento minimi : può non concludere */
        if (nomeTag.equals("TDSMinimi")) {
            isTDSMinimi = false;
        }

        /* Modelli di manovra : può non concludere */
        if (nomeTag.equals("ModelliManovra")) {
            isModelliManovra = false;
        }

        /* Famiglie di numeri di treno : può non concludere */
        try {
            if (isFamiglie && nomeTag.equals("famiglie")) {
                isFamiglie = false;
            }

            /* Famiglie di numeri di treno : concludono insieme */
            if (idFamigliaTreni != null && nomeTag.equals("famiglia")) {
                // A family needs at least two stops. With fewer, it is deleted instead of
                // populated.
                if (percorsoFamiglia.size() > 1) {

                    interfacciaOrario.getFamiglie().setPercorsoFamiglia(idFamigliaTreni, percorsoFamiglia);
                    interfacciaOrario.getFamiglie().aggiungiPeriodicita(listaDatiPeriodicitaFamiglia);

                    interfacciaOrario.getFamiglie().setCambiComposizione(idFamigliaTreni, cambiComposizioneFamiglia);

                    // progressiveSimmetriaFamiglia is not cleared below, so it carries over to the
                    // next family unless it is reassigned.
                    for (Integer progressivo : progressiveSimmetriaFamiglia) {
                        interfacciaOrario.getFamiglie().aggiungiProgressivaSimmetria(idFamigliaTreni, progressivo);
                    }
                } else {
                    // con meno di due fermate la famiglia non viene creata ma cancellata
                    HashSet<Integer> famiglieDaCancellare = new HashSet<>();
                    famiglieDaCancellare.add(idFamigliaTreni);
                    interfacciaOrario.getFamiglie().eliminaFamiglie(famiglieDaCancellare);
                }

                idFamigliaTreni = null;
                percorsoFamiglia = null;
                listaDatiPeriodicitaFamiglia = null;
                cambiComposizioneFamiglia = null;
            }

            /* Allungamenti Percorso : possono non concludere */
            if (datiAllungamentoPercorso != null && idFamigliaTreni != null && nomeTag.equals("allungamentiPercorso")) {
                datiAllungamentoPercorso = null;
            }

            /* Vincoli di famiglie : possono non concludere */
            if (nomeTag.equals("vincoliFamiglie") && vincoliFamiglie != null) {
                vincoliFamiglie = null;
            }

            /* Treni : può non concludere */
            if (isTreni && nomeTag.equals("treni")) {
                isTreni = false;
                // Symmetric shifts are applied only after all trains have been read, because they
                // act on families whose trains must already exist. Failures are printed and the
                // next entry is tried.
                for (Map.Entry<Integer, Integer> entry : shiftSimmetricoFamiglie.entrySet()) {
                    try {
                        interfacciaOrario.getFamiglie().setShiftSimmetrico(entry.getKey(), entry.getValue());
                    } catch (ErroreTrenoNonValido ex) {
                        /* Shift simmetrico non effettuato */
                        ex.printStackTrace();
                    }
                }
                shiftSimmetricoFamiglie = null;
            }

            /* Dati treno : concludono insieme */
            if (idTreno != null && nomeTag.equals("datitreno")) {
                // Only single trains get path, number changes and periodicity here. For other
                // trains, only composition changes are applied.
                if (idTreno.isTrenoSingolo()) {
                    // A train with fewer than two passages is deleted, and its composition changes
                    // are dropped with it.
                    if (percorsoTreno.size() > 1) {
                        interfacciaOrario.getTreni().setPercorso(idTreno, percorsoTreno);
                        for (DatiCambioNumero dcn : cambiNumeroTreno) {
                            String numero = dcn.numero;
                            // A number already taken by a different train gets "#1", "#2", and so
                            // on appended until it is free. For example, "123" becomes "123#1".
                            for (int i = 1; interfacciaOrario.getTreni().cercaPerNumero(dcn.numero) != null && !interfacciaOrario.getTreni().cercaPerNumero(dcn.numero).equals(idTreno); i++) {
                                dcn.numero = numero + '#' + i;
                            }
                            dcn.numero = interfacciaOrario.getFormatoNumeri().normalizzaNumero(dcn.numero);
                            try {
                                interfacciaOrario.getTreni().aggiungiCambioNumero(idTreno, dcn.daPassaggio, dcn.numero);
                            } catch (ErroreGenerico err) {
                                // cambio di numero non applicabile: ignorato
                            }
                        }
                        // Raw cast: the periodicity list is passed without generic checking.
                        interfacciaOrario.getTreni().setCambiPeriodicita(idTreno, (List) cambiPeriodicitaTreno);
                    } else {
                        interfacciaOrario.getTreni().elimina(idTreno);
                        cambiComposizioneTreno = null;
                    }
                    cambiPeriodicitaTreno = null;
                    cambiNumeroTreno = null;
                    percorsoTreno = null;
                }

                // inserisco le composizioni differenti
                if (cambiComposizioneTreno != null) {
                    for (IDatiCambioComposizioneTreno cambio : cambiComposizioneTreno) {
                        interfacciaOrario.getTreni().setComposizione(idTreno, cambio.getComposizione(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setRango(idTreno, cambio.getRango(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setPesoTrailer(idTreno, cambio.getPesoTrailer(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setLunghezzaTrailer(idTreno, cambio.getLunghezzaTrailer(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setPesoTotale(idTreno, cambio.getPesoTotale(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setLunghezzaTotale(idTreno, cambio.getLunghezzaTotale(), cambio.getDaPassaggio());
                        interfacciaOrario.getTreni().setVelocitaMassima(idTreno, cambio.getVelocitaMassima(), cambio.getDaPassaggio());
                    }
                    cambiComposizioneTreno = null;
                }
                idTreno = null;
            }

            /* Allungamenti Percorso : possono non concludere */
            if (datiAllungamentoPercorso != null && idTreno != null && nomeTag.equals("allungamentiPercorso")) {
                datiAllungamentoPercorso = null;
            }

            if (datiTrenoCorrispondente != null && nomeTag.equals("trenocorrispondente")) {

                // connection error management
                try {
                    interfacciaOrario.getCorrispondenze().aggiungiTrenoCorrispondente(datiTrenoCorrispondente, false);
                } catch (IllegalArgumentException | TrenoCorrispondenzaException ex) {
                    StringBuilder sb = new StringBuilder("Errore connection tra ");

                    // record all trains involved
                    for (TrenoPassaggioCorrispondenza tpc : datiTrenoCorrispondente.idTreniInArrivo) {
                        sb.append(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno())).append(", ");
                    }

                    for (TrenoPassaggioCorrispondenza tpc : datiTrenoCorrispondente.idTreniInPartenza) {
                        sb.append(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno())).append(", ");
                    }
                    sb.append(ex.getMessage());
                    System.out.println(sb.toString());
                    // Known track and connection messages are only logged in one line. Any other
                    // failure also prints the stack trace. The whole import goes on either way.
                    if (!Objects.equals(ex.getMessage(), "Binario non noto")
                            && !ex.getMessage().startsWith("Trains within connection")
                            && !ex.getMessage().startsWith("Unable to determine track")) {
                        ex.printStackTrace();
                    }
                    /* Errore in importazione della corrispondenza tra treni */
                }
                datiTrenoCorrispondente = null;
            }

            /* Treni corrispondenti : può non concludere */
            if (isTreniCorrispondenti && nomeTag.equals("trenicorrispondenti")) {
                // Manoeuvres are saved once all connections exist, and only those whose connection
                // was imported and remapped.
                for (DatiManovra manovra : setManovre) {
                    // salvo la manovra solo se la sua corrispondenza e' stata importata
                    Integer idCorrispondendzaNiovo = conversioneCorrispondenze.get(manovra.idCorrispondenza);
                    if (idCorrispondendzaNiovo != null) {
                        manovra.idCorrispondenza = idCorrispondendzaNiovo;
                        interfacciaOrario.getCorrispondenze().aggiungiManovra(manovra);
                    }
                }
                isTreniCorrispondenti = false;
                setManovre = null;
            }

        } catch (ErroreParametro | ErroreFamigliaNonValida ex) {
            ex.printStackTrace();
        }

    }

}
