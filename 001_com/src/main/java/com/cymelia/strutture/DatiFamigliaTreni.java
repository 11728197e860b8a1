package com.cymelia.strutture;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Struttura dati relativa al treno. Rappresenta i dati di una famiglia di treni.
 */
public class DatiFamigliaTreni implements IDatiFamigliaTreni, Serializable {
    /**
     * Campo identificativo univoco all'interno del database
     */
    public int idFamiglia;
    /**
     * Versione del treno
     */
    public int idVersione;
    /**
     * Cadenza
     */
    public int cadenza;
    /**
     * Categoria associata alla famiglia di treni
     */
    public int idCategoria;
    /**
     * Gestore che fa circolare il treno
     */
    public Integer idGestore;
    /**
     * Collezione nella quale è inserita la famiglia di treni
     */
    public int idCollezione;
    /**
     * Descrizione del treno
     */
    public String descrizione;
    /**
     * Commento
     */
    public byte[] commento;
    /**
     * Dati di calcolo TDP
     */
    public String datiCalcoloTDP;
    public int partenzaPrimoTreno;
    public int numeroCorse;
    public int partenzaPrimoTrenoSimmetrico;
    public int numeroCorseSimmetrico;
    public Set<Integer> progressiveSimmetria;
    public Integer bufferPrima;
    /**
     * Indica se l'allungamento del treno è obbligatorio o no
     */
    public boolean allungamentiObbigatori;
    /**
     * Indica se gli allungamenti della famiglia di treni sono stati calcolati oppure no
     */
    public boolean allungamentiCalcolati;
    public boolean allungamentiPercentualiAdd;
    public boolean allungamentiPercentualiSupp;
    /**
     * Numero di treno della prima corsa
     */
    public Integer numeroPrimoTreno;
    /**
     * Shift per lo sfalsamento del treno simmetrico
     */
    public Integer shiftSimmetrico;
    /**
     * Step di progressione del numero di treno
     */
    public Integer stepSomma;

    /**
     * Identificativo dell'utente che ha bloccato la famiglia di treni per la modifica
     */
    public String utenteBlocco;

    /**
     * Colore associato alla famiglia di treni
     */
    private Color color = null;

    /**
     * Tempo dell'ultimo calcolo RTC sulla famiglia
     */
    private Long rtcCalculationTime;

    /**
     * Directory associata all'ultimo calcolo da parte di RTC
     */
    private String rtcCalculationFolder;

    private boolean nuovo;

    /**
     * Attributi propri della famiglia che non hanno un campo dedicato, per nome dell'attributo.
     * I valori sono immutabili: chi li modifica sostituisce il valore, così la copia resta
     * indipendente.
     */
    private final Map<String, Object> attributi = new HashMap<String, Object>();

    /**
     * Entries are kept ordered by daPassaggio, ascending. Each entry links to the next one through
     * setSuccessivo. The mutating methods below keep that order and those links in step.
     */
    private final LinkedList<DatiCambioComposizioneFamiglia> cambiComposizione;

    /**
     * Costruttore con una sola composizione a partire dal primo passaggio.
     * <br>
     * @param composizione dati relativi alla composizione della famiglia
     * @param nuovo per definire se il nuovo oggetto e' appena stato creato
     */
    public DatiFamigliaTreni(IDatiComposizione composizione, boolean nuovo) {
        this.progressiveSimmetria = new HashSet<Integer>();
        this.cambiComposizione = new LinkedList<DatiCambioComposizioneFamiglia>();
        // The family starts with a single change that begins at passage 1 and has no successor. It
        // therefore covers every passage from 1 onward.
        DatiCambioComposizioneFamiglia cambioComposizione = new DatiCambioComposizioneFamiglia(1, null, composizione);
        this.cambiComposizione.add(cambioComposizione);
        this.nuovo = nuovo;
    }

    /**
     * Costruttore per la creazione di un oggetto che rappresenta la famiglia di treni
     *
     * @param cambiComposizione definizione di tutti i cambi di composizione
     * @param nuovo per definire se il nuovo oggetto e' appena stato creato
     */
    public DatiFamigliaTreni(List<DatiCambioComposizioneFamiglia> cambiComposizione, boolean nuovo) {
        super();
        // The list must be neither null nor empty. The list itself is copied, so later edits to
        // the caller's list do not reach this object, but its entries are the same instances.
        Objects.requireNonNull(cambiComposizione);
        if (cambiComposizione.isEmpty()) {
            throw new IllegalArgumentException("Cambi composizione non può essere vuoto");
        }
        this.progressiveSimmetria = new HashSet<Integer>();
        this.cambiComposizione = new LinkedList<DatiCambioComposizioneFamiglia>(cambiComposizione);
        this.nuovo = nuovo;
    }

    /**
     * Costruttore di copia
     * @param other treno da copiare
     */
    public DatiFamigliaTreni(DatiFamigliaTreni other) {
        super();
        // The entries are deep-copied below. The commento array, color and the boxed fields are
        // shared references.
        if (other.cambiComposizione.isEmpty()) {
            throw new IllegalArgumentException("Cambi composizione can not be empty");
        }
        this.idFamiglia = other.idFamiglia;
        this.idVersione = other.idVersione;
        this.cadenza = other.cadenza;
        this.idCategoria = other.idCategoria;
        this.idGestore = other.idGestore;
        this.idCollezione = other.idCollezione;
        this.descrizione = other.descrizione;
        this.commento = other.commento;
        this.datiCalcoloTDP = other.datiCalcoloTDP;
        this.partenzaPrimoTreno = other.partenzaPrimoTreno;
        this.numeroCorse = other.numeroCorse;
        this.partenzaPrimoTrenoSimmetrico = other.partenzaPrimoTrenoSimmetrico;
        this.numeroCorseSimmetrico = other.numeroCorseSimmetrico;
        // This is a separate set, so the symmetric progressives of the copy can be edited
        // independently.
        this.progressiveSimmetria = new HashSet<Integer>(other.progressiveSimmetria);
        this.bufferPrima = other.bufferPrima;
        this.allungamentiObbigatori = other.allungamentiObbigatori;
        this.allungamentiCalcolati = other.allungamentiCalcolati;
        this.allungamentiPercentualiAdd = other.allungamentiPercentualiAdd;
        this.allungamentiPercentualiSupp = other.allungamentiPercentualiSupp;
        this.numeroPrimoTreno = other.numeroPrimoTreno;
        this.shiftSimmetrico = other.shiftSimmetrico;
        this.stepSomma = other.stepSomma;
        this.utenteBlocco = other.utenteBlocco;
        this.color = other.color;
        this.rtcCalculationTime = other.rtcCalculationTime;
        this.rtcCalculationFolder = other.rtcCalculationFolder;
        this.attributi.putAll(other.attributi);
        this.cambiComposizione = new LinkedList<DatiCambioComposizioneFamiglia>();
        this.nuovo = other.nuovo;
        // Copia cambi composizione
        for (IDatiCambioComposizioneFamiglia cambio : other.cambiComposizione) {
            // The cast holds because the source list is declared with the concrete entry type.
            this.cambiComposizione.add(new DatiCambioComposizioneFamiglia((DatiCambioComposizioneFamiglia) cambio));
        }
    }

    @Override
    public List<IDatiCambioComposizioneFamiglia> getCambiComposizione() {
        // This is a read-only view that still reflects later changes. Edits go through the methods
        // below so that order and links stay consistent.
        return Collections.unmodifiableList(this.cambiComposizione);
    }

    @Override
    public IDatiCambioComposizioneFamiglia getCambiComposizione(int chilometraggio) {
        // This returns the last change whose daPassaggio is not greater than chilometraggio. For
        // example, with starts 1, 10 and 25, a value of 12 gives the change at 10 and a value of
        // 25 gives the one at 25. It returns null when the list is empty or the value is below the
        // first start.
        DatiCambioComposizioneFamiglia precedente = null;
        Iterator<DatiCambioComposizioneFamiglia> iterator = this.cambiComposizione.iterator();
        while (iterator.hasNext()) {
            DatiCambioComposizioneFamiglia cambio = iterator.next();
            if (cambio.getDaPassaggio() > chilometraggio) {
                return precedente;
            }
            precedente = cambio;
        }
        return precedente;
    }

    /**
     * Reinizializza la struttura con una nuova composizione.
     *<br>
     * @param composizione nuova composizione, se nulla i cambi di composizione restano vuoti
     */
    public void setComposizione(IDatiComposizione composizione) {
        // If composizione is null, the list stays empty. The positional overload then recreates a
        // first entry at passage 1.
        this.cambiComposizione.clear();
        if (composizione != null) {
            DatiCambioComposizioneFamiglia nuovaComposizione = new DatiCambioComposizioneFamiglia(1, null, composizione);
            this.cambiComposizione.add(nuovaComposizione);
        }
    }

    /**
     * Imposta o aggiunge una composizione in una determinata posizione.
     *<br>
     * @param composizione nuova composizione
     * @param daPassaggio posizione in cui impostare la composizione
     */
    public void setComposizione(IDatiComposizione composizione, int daPassaggio) {
        // An entry that starts exactly at daPassaggio has its composition replaced in place, and
        // the links are left unchanged.
        DatiCambioComposizioneFamiglia daSostituire = null;
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                daSostituire = cambio;
                daSostituire.setComposizione(composizione);
            }
        }

        if (daSostituire == null) {
            if (this.cambiComposizione.isEmpty()) {
                // On an empty list the new entry always starts at 1, whatever daPassaggio is.
                this.cambiComposizione.add(new DatiCambioComposizioneFamiglia(1, null, composizione));
            } else {
                for (int i = 0; i < this.cambiComposizione.size(); i++) {
                    DatiCambioComposizioneFamiglia precedente = this.cambiComposizione.get(i);
                    // A new change is inserted only strictly inside an existing range. For
                    // example, a value of 8 within a range from 1 to 20 splits it, and the new
                    // entry takes over the old successor. A value that falls in no such range adds
                    // nothing.
                    if (precedente.getDaPassaggio() < daPassaggio && precedente.getAPassaggio() > daPassaggio) {
                        DatiCambioComposizioneFamiglia successivoPrecedente = null;
                        if (i < this.cambiComposizione.size() - 1) {
                            successivoPrecedente = this.cambiComposizione.get(i + 1);
                        }
                        DatiCambioComposizioneFamiglia nuovoCambio = new DatiCambioComposizioneFamiglia(daPassaggio, successivoPrecedente, composizione);
                        precedente.setSuccessivo(nuovoCambio);
                        this.cambiComposizione.add(i + 1, nuovoCambio);
                        // This return skips the first-start check below, because an insertion
                        // never alters the first entry.
                        return;
                    }
                }
            }
        }
        // The first change is forced to begin at 1 so that lookups cover every passage from the
        // first one. The list cannot be empty here.
        if (this.cambiComposizione.getFirst().getDaPassaggio() != 1) {
            this.cambiComposizione.getFirst().setDaPassaggio(1);
        }
    }

    /**
     * Imposta il rango in una determinata posizione.
     *<br>
     * @param rango
     * @param daPassaggio posizione in cui impostare il rango
     */
    public void setRango(IDatiRango rango, int daPassaggio) {
        // Only an entry that starts exactly at daPassaggio is updated, and nothing happens
        // otherwise. The following setters use the same rule.
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setRango(rango);
            }
        }
    }

    /**
     * Imposta la lunghezza trailer in una determinata posizione.
     * @param lunghezzaTrailer
     * @param daPassaggio posizione in cui impostare la lunghezza trailer
     */
    public void setLunghezzaTrailer(Double lunghezzaTrailer, int daPassaggio) {
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setLunghezzaTrailer(lunghezzaTrailer);
            }
        }
    }

    /**
     * Imposta il peso trailer in una determinata posizione.
     * @param pesoTrailer
     * @param daPassaggio posizione in cui impostare il peso trailer
     */
    public void setPesoTrailer(Double pesoTrailer, int daPassaggio) {
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setPesoTrailer(pesoTrailer);
            }
        }
    }

    /**
     * Imposta la lunghezza totale in una determinata posizione.
     * @param lunghezzaTotale
     * @param daPassaggio posizione in cui impostare la lunghezza totale
     */
    public void setLunghezzaTotale(Double lunghezzaTotale, int daPassaggio) {
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setLunghezzaTotale(lunghezzaTotale);
            }
        }
    }

    /**
     * Imposta il peso totale in una determinata posizione.
     * @param pesoTotale
     * @param daPassaggio posizione in cui impostare il peso totale
     */
    public void setPesoTotale(Double pesoTotale, int daPassaggio) {
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setPesoTotale(pesoTotale);
            }
        }
    }

    /**
     * Imposta la velocità massima in una determinata posizione.
     * @param velocitaMassima
     * @param daPassaggio posizione in cui impostare la velocità massima
     */
    public void setVelocitaMassima(Double velocitaMassima, int daPassaggio) {
        for (DatiCambioComposizioneFamiglia cambio : this.cambiComposizione) {
            if (cambio.getDaPassaggio() == daPassaggio) {
                cambio.setVelocitaMassima(velocitaMassima);
            }
        }
    }

    /**
     * Rimuove una composizione di una famiglia di treni in una determinata posizione.
     * @param daPassaggio
     */
    public void rimuoviComposizione(int daPassaggio) {
        if (daPassaggio == 1) {
            // Il primo cambio non viene mai rimosso
            return;
        }
        // Scanning from index 1 means the first entry is never removed. The predecessor is
        // relinked to the following entry, or to null when the last entry is removed, so the chain
        // has no gap.
        for (int i = 1; i < this.cambiComposizione.size(); i++) {
            if (this.cambiComposizione.get(i).getDaPassaggio() == daPassaggio) {
                DatiCambioComposizioneFamiglia precedente = this.cambiComposizione.get(i - 1);
                if (i == this.cambiComposizione.size() - 1) {
                    precedente.setSuccessivo(null);
                } else {
                    precedente.setSuccessivo(this.cambiComposizione.get(i + 1));
                }
                this.cambiComposizione.remove(i);
                return;
            }
        }
    }

    /**
     * Esegue una compattazione dei cambi di composizione ridondanti. Quando la composizione non cambia,
     * ne tengo solo una.
     */
    public void compattaCambiComposizione() {
        // Each entry is compared with its immediate predecessor, so a run of equal consecutive
        // entries collapses to its first member. For example, changes at 1:A, 10:A and 20:B leave
        // only 1:A and 20:B.
        Set<DatiCambioComposizioneFamiglia> daRimuovere = new HashSet<DatiCambioComposizioneFamiglia>();
        for (int i = 1; i < this.cambiComposizione.size(); i++) {
            DatiCambioComposizioneFamiglia attuale = this.cambiComposizione.get(i);
            DatiCambioComposizioneFamiglia precedente = this.cambiComposizione.get(i - 1);
            if (attuale.getComposizione().equals(precedente.getComposizione()) &&
                Objects.equals(attuale.getRango(), precedente.getRango()) &&
                Objects.equals(attuale.getLunghezzaTotale(), precedente.getLunghezzaTotale()) &&
                Objects.equals(attuale.getLunghezzaTrailer(), precedente.getLunghezzaTrailer()) &&
                Objects.equals(attuale.getPesoTotale(), precedente.getPesoTotale()) &&
                Objects.equals(attuale.getPesoTrailer(), precedente.getPesoTrailer()) &&    
                Objects.equals(attuale.getVelocitaMassima(), precedente.getVelocitaMassima())) {
                daRimuovere.add(this.cambiComposizione.get(i));
            }
        }
        // Removal happens after the scan so that indices do not shift while comparing.
        this.cambiComposizione.removeAll(daRimuovere);
        for (int i = 0; i < this.cambiComposizione.size(); i++) {
            this.cambiComposizione.get(i).setSuccessivo(i + 1 < this.cambiComposizione.size() ? this.cambiComposizione.get(i + 1) : null);
        }
    }

    @Override
    public int getID() {
        return this.idFamiglia;
    }

    public boolean isNuovo() {
        return nuovo;
    }

    /**
     * Attributi propri della famiglia senza un campo dedicato, per nome dell'attributo.
     */
    public Map<String, Object> getAttributi() {
        return attributi;
    }

    /**
     * The only transition offered is from new to not new.
     */
    public void setNonNuovo() {
        this.nuovo = false;
    }

    @Override
    public Color getColor() {
        return this.color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Getter per lo stato di calcolo degli allungamenti
     */
    @Override
    public boolean isAllungamentiCalcolati() {
        return this.allungamentiCalcolati;
    }

    /**
     * Getter per il tempo di calcolo RTC
     */
    @Override
    public Long getRTCCalculationTime() {
        return this.rtcCalculationTime;
    }

    /**
     * Getter per la cartella di calcolo RTC
     */
    @Override
    public String getRTCCalculationFolder() {
        return this.rtcCalculationFolder;
    }

    /**
     * Setter per il tempo di calcolo RTC e la cartella di calcolo RTC
     * @param rtcCalculationTime
     * @param rtcCalculationFolder
     */
    @Override
    public void setRTCCalculationTimeAndFolder(long rtcCalculationTime, String rtcCalculationFolder) {
        this.rtcCalculationTime = rtcCalculationTime;
        this.rtcCalculationFolder = rtcCalculationFolder;
    }

    /**
     * Reset del tempo di calcolo RTC e la cartella di calcolo RTC
     */
    @Override
    public void resetRTCCalculationTimeAndFolder() {
        // A time that was never set stays null. Otherwise the time becomes 0 and the folder an
        // empty string.
        if (this.rtcCalculationTime != null) {
            this.rtcCalculationTime = 0L;
            this.rtcCalculationFolder = "";
        }
    }

}
