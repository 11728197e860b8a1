package com.cymelia.importazioni.backup;

import com.cymelia.database.TimetableInterface;
import com.cymelia.ot.Posizione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;

public class ImportaScenario32 implements ImportaScenario {
    private TimetableInterface interfacciaOrario;
    private DBConnector con;

    private Map<Integer, IDatiTipoDiLocalita> conversioneTipiDiLocalita;
    private Map<Integer, DatiLocalita> conversioneLocalita;
    private Map<Integer, IDatiStationLoadFactor> conversioneStationLoadFactor;

    // questi vettori contengono tutti i file sim / aree sim da scrivere
    private final HashMap<Integer, String> descrizioniFileSim = new HashMap<Integer, String>();
    private final HashMap<Integer, String> descrizioniAreeSim = new HashMap<Integer, String>();
    private final HashMap<Integer, String> uuidAreeSim = new HashMap<Integer, String>();
    private final HashMap<Integer, LinkedList<Posizione>> poligoniFileSim = new HashMap<>();
    private final HashMap<Integer, LinkedList<Posizione>> poligoniAreeSim = new HashMap<>();
    private final Map<Integer, Set<Integer>> fileSimDaScrivere = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> areaSimDaScrivere = new HashMap<Integer, Set<Integer>>();

    /**
     * Builds the map from località type id to station load factor only once: a non-empty map is
     * kept as it is. For each type, a factor with the same description in the current language is
     * reused, or created if none exists.
     */
    private void consolidaConversioneStationLoadFactor() {
        if (this.conversioneStationLoadFactor == null) this.conversioneStationLoadFactor = new HashMap<>();
        if (!this.conversioneStationLoadFactor.isEmpty()) return;
        for (int k : this.conversioneTipiDiLocalita.keySet()) {
            IDatiTipoDiLocalita td = this.conversioneTipiDiLocalita.get(k);
            // cerca lo station load factor con la stessa descrizione, altrimenti lo crea
            IDatiStationLoadFactor slf = this.interfacciaOrario.getModello().getGestoreStationLoadFactor().cerca(td.getDescrizione(
                    this.interfacciaOrario.getModello().getImpostazioni().getLingua()));
            if (slf == null)
                slf = this.interfacciaOrario.getModello().getGestoreStationLoadFactor().crea(td.getDescrizione(
                        this.interfacciaOrario.getModello().getImpostazioni().getLingua()));
            // Keyed by the type's own getID(), not by the key of conversioneTipiDiLocalita, so the
            // two maps agree only when those ids match.
            this.conversioneStationLoadFactor.put(td.getID(), slf);
        }
    }

    @Override
    public DatiScenario startElementScenario(String qName, Attributes attr) {
        DatiScenario sc = null;
        if (qName.equals("scenario")) {
            String descrizione = null;
            Date dInizio = null;
            Date dFine = null;

            // Attribute order does not matter; a missing date stays null, and a non-numeric date
            // value throws NumberFormatException.
            for (int i = 0; i < attr.getLength(); i++) {
                if (attr.getQName(i).equals("descrizione"))
                    descrizione = attr.getValue(i);
                if (attr.getQName(i).equals("datainizio"))
                    dInizio = new Date(Long.parseLong(attr.getValue(i)));
                if (attr.getQName(i).equals("datafine"))
                    dFine = new Date(Long.parseLong(attr.getValue(i)));
            }

            sc = new DatiScenario(dInizio, dFine, descrizione);
        }
        // Returns null for any element other than "scenario".
        return sc;
    }

    @Override
    public void terminaSalvataggio() {
        // scrivo questi File Sim / Aree Sim con le località convertite e i poligoni
        for (Map.Entry<Integer, String> fsim : this.descrizioniFileSim.entrySet()) {
            int idsim = this.con.aggiungiFileSimulazione(fsim.getValue());
            if (idsim > 0) {
                Set<Integer> locs = this.fileSimDaScrivere.get(fsim.getKey());
                if (locs != null) {
                    Set<Integer> setloccon = new HashSet<>();
                    for (int loc : locs) {
                        // The map is keyed by the località id read from the imported file and
                        // gives the converted record; only its idLocalita is stored, so imported
                        // and saved ids can differ.
                        DatiLocalita locc = this.conversioneLocalita.get(loc);
                        // A località with no converted entry is skipped instead of failing, so the
                        // assigned set can be smaller than the imported one, or even empty.
                        if (locc == null) continue;
                        setloccon.add(locc.idLocalita);
                    }
                    this.con.assegnaLocalitaAFileSimulazione(idsim, setloccon);
                }
                LinkedList<Posizione> p = this.poligoniFileSim.get(fsim.getKey());
                if (p != null) {
                    this.con.salvaPoligonoFileSimulazione(idsim, p);
                }
            }
        }
        for (Map.Entry<Integer, String> fsim : this.descrizioniAreeSim.entrySet()) {
            String uuid = this.uuidAreeSim.get(fsim.getKey());
            // An area without a stored UUID gets a fresh random one, so importing the same data
            // twice yields areas with different UUIDs.
            if (uuid == null) uuid = UUID.randomUUID().toString();
            int idsim = this.con.aggiungiAreaSimulazione(fsim.getValue(), uuid);
            if (idsim > 0) {
                Set<Integer> locs = this.areaSimDaScrivere.get(fsim.getKey());
                if (locs != null) {
                    Set<Integer> setloccon = new HashSet<>();
                    for (int loc : locs) {
                        DatiLocalita locc = this.conversioneLocalita.get(loc);
                        if (locc == null) continue;
                        setloccon.add(locc.idLocalita);
                    }
                    this.con.assegnaLocalitaAdAreaSimulazione(idsim, setloccon);
                }
                LinkedList<Posizione> p = this.poligoniAreeSim.get(fsim.getKey());
                if (p != null) {
                    this.con.salvaPoligonoAreaSimulazione(idsim, p);
                }
            }
        }
    }
}
