/*
 * Imports locations and arcs from a fixed-width TNaz text file into the timetable infrastructure,
 * on a SwingWorker thread started by the ImportaInfrastrutturaDaTNaz frame. doInBackground reads
 * the file twice. The first pass adds missing locations. An optional CSV of line sections is then
 * turned into maps from section code to line reference. The second pass builds arcs between
 * consecutive records and attaches those references. Locations must exist before the second pass,
 * because arc endpoints are looked up in the origin-code map refreshed during the first pass. When
 * doInBackground returns, done sets the parent frame's status label.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

class ImportaInfrastruttura extends SwingWorker {

    /**
     * Frame that started the import; it owns the error dialog, and done writes to its status
     * label.
     */
    private final ImportaInfrastrutturaDaTNaz pParent;
    private final File fileTNaz;
    private final File fileDescrizioneRFI;
    private final InterfacciaOrario timetable;
    /**
     * Origin code type: its codes identify locations, location types, arc types and arcs in the
     * file. The destination code type holds the trimmed station descriptions, the operator code
     * and the line names.
     */
    private final IDatiTipoCodice tipoCodiceOrigine;
    private final IDatiTipoCodice tipoCodiceDestinazione;

    ImportaInfrastruttura(ImportaInfrastrutturaDaTNaz pParent, InterfacciaOrario vTimetable, File pFileTNaz, File pDescrizioneLineeRFI,
            IDatiTipoCodice pTipoCodiceOrigine, IDatiTipoCodice pTipoCodiceDestinazione) {
        this.pParent = pParent;
        this.fileTNaz = pFileTNaz;
        this.fileDescrizioneRFI = pDescrizioneLineeRFI;
        timetable = vTimetable;
        tipoCodiceOrigine = pTipoCodiceOrigine;
        tipoCodiceDestinazione = pTipoCodiceDestinazione;
    }

    @Override
    public Object doInBackground() {
        try {
            // The operator is found by code "83" under the destination code type. Every location
            // and arc created below takes its ID, so without it nothing is imported.
            DescrizioneColorata di = timetable.getTables().getGestori().findByCode(tipoCodiceDestinazione, "83");
            if (di == null) {
                Dialogs.showMessageWithType(pParent, "Non esiste l'operatore corrispondente ad RFI (operatore 83)", "", Dialogs.ERROR_MESSAGE_TYPE);
                return null;
            }

            // The TNaz file is decoded as Windows-1252 in both passes.
            Charset WINDOWS_LATIN = Charset.forName("Cp1252");

            BufferedReader b = new BufferedReader(new InputStreamReader(new FileInputStream(fileTNaz), WINDOWS_LATIN));
            String s = b.readLine();
            //Passo 1: Aggiungo le localita che non ci sono
            System.out.println("Passo 1: importazione località");

            // Maps from code to location ID under each code type; they are re-read after every
            // addLocation so that later records see the new location.
            Map<String, Integer> mappaOrigine = timetable.getInfrastructure().getLocationIdsByCode(tipoCodiceOrigine.getID());
            Map<String, Integer> mappaDestinazione = timetable.getInfrastructure().getLocationIdsByCode(tipoCodiceDestinazione.getID());

            // Codes already handled. A code whose type disagrees with the database is never added,
            // so each of its later records prints the message again.
            HashSet<String> codiciVisitati = new HashSet<>();
            while (s != null) {
                // Only records starting with "05" are used; those longer than 5 but shorter than
                // 90 characters are reported and skipped.
                if (s.length() > 5 && s.substring(0, 2).contentEquals("05")) {//Localita'
                    if (s.length() >= 90) {
                        String codice = s.substring(9, 14);
                        if (!codiciVisitati.contains(codice)) {
                            String descrizioneRFI = s.substring(14, 30).trim();
                            // The location type is the character at column 81, with "F" turned
                            // into "S", followed by columns 88-89. For example "F" and "01" give
                            // "S01", which is then matched against location-type descriptions of
                            // the origin code type.
                            String tipoLocalita = s.substring(81, 82);
                            if (tipoLocalita.equals("F")) {
                                tipoLocalita = "S";
                            }
                            tipoLocalita += s.substring(88, 90);
                            // A location is created unless both its code and its description
                            // already map to the same location ID, so a known code paired with
                            // another description also yields a new location.
                            if (!mappaOrigine.containsKey(codice) || !mappaDestinazione.containsKey(descrizioneRFI) || mappaOrigine.get(codice).intValue() != mappaDestinazione.get(descrizioneRFI).intValue()) {
                                DatiLocalita localita = new DatiLocalita(true);
                                localita.idGestore = di.getID();
                                localita.mappaDescrizioni.put(tipoCodiceOrigine.getID(), codice);
                                localita.mappaDescrizioni.put(tipoCodiceDestinazione.getID(), descrizioneRFI);
                                localita.setTipo(timetable.getTables().getTipiDiLocalita().findByCodiceDescrizione(tipoCodiceOrigine, tipoLocalita));
                                // Takes the first station load factor; the frame refuses to start
                                // when that list is empty.
                                localita.setStationLoadFactor(timetable.getTables().getStationLoadFactors().getAll().get(0));
                                timetable.getInfrastructure().addLocation(localita);
                                mappaOrigine = timetable.getInfrastructure().getLocationIdsByCode(tipoCodiceOrigine.getID());
                                mappaDestinazione = timetable.getInfrastructure().getLocationIdsByCode(tipoCodiceDestinazione.getID());
                                codiciVisitati.add(codice);
                            } else {
                                IDatiTipoDiLocalita tipoDiLocalita = timetable.getInfrastructure().getLocations().get(mappaOrigine.get(codice)).getTipo();
                                if (tipoDiLocalita.getDescrizione(tipoCodiceOrigine).equals(tipoLocalita)) {
                                    codiciVisitati.add(codice);
                                } else {
                                    System.out.println("Località " + descrizioneRFI + " di tipo errato: nel file " + tipoLocalita + ", nel DB " + tipoDiLocalita.getDescrizione(tipoCodiceOrigine));
                                }
                            }
                        }
                    } else {
                        System.out.println("errore treno numero ???");
                    }
                }
                s = b.readLine();
            }
            b.close();

            //Descrizione linee per sapere a quale linea e' attribuito l'arco
            Map<String, RifLinea> riferimentiLinee = new HashMap<>();
            Map<String, RifLinea> riferimentiLineeInvertite = new HashMap<>();
            // Without the CSV both reference maps stay empty and no arc gets a line reference.
            if (fileDescrizioneRFI != null) {
                Map<String, IDatiLinea> mappaLineeNome = new HashMap<>();
                Map<String, Integer> mappaIdxMax = new HashMap<>();
                FileReader in = new FileReader(fileDescrizioneRFI);
                // The CSV needs a header row with the columns Giurisdizione, #sez, Sezione, Idx
                // and Codice Tratta; a non-numeric #sez or Idx throws and ends the whole import.
                for (CSVRecord record : CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(in)) {
                    String giurisdizione = record.get("Giurisdizione");
                    int sezione = Integer.parseInt(record.get("#sez"));
                    String nomeLinea = record.get("Sezione");
                    int idx = Integer.parseInt(record.get("Idx"));
                    String codiceTratta = record.get("Codice Tratta");
                    // Odd section numbers describe a line in its own direction. Even ones describe
                    // the reverse of a line already read, so an odd section must come before its
                    // even counterpart in the file.
                    if (sezione % 2 == 1) {
                        String nome = nomeLinea;
                        if (giurisdizione.contains("(")) {
                            // The last parenthesised part of the jurisdiction is appended: "A - B"
                            // with "X (Y)" gives "A - B (Y)".
                            nome += " " + giurisdizione.substring(giurisdizione.lastIndexOf("("));
                        }
                        if (!mappaLineeNome.containsKey(nome)) {
                            IDatiLinea linea = timetable.getInfrastructure().findLine(tipoCodiceDestinazione, nome);
                            // When no line matches, null is stored, and rows of that line are
                            // skipped below.
                            if (linea == null) {
                                System.out.println("asd");
                            }
                            mappaLineeNome.put(nome, linea);
                            // Largest Idx seen so far for this line, used to renumber the reverse
                            // direction.
                            mappaIdxMax.put(nome, 0);
                        }
                        IDatiLinea linea = mappaLineeNome.get(nome);
                        if (linea == null) {
                            continue;
                        }
                        RifLinea rifLinea = new RifLinea();
                        rifLinea.idLinea = linea.getID();
                        rifLinea.progressivo = idx;
                        riferimentiLinee.put(codiceTratta, rifLinea);
                        if (mappaIdxMax.get(nome) < idx) {
                            mappaIdxMax.put(nome, idx);
                        }
                    } else {
                        String[] split = nomeLinea.split(" - ");
                        // Maps the reverse section back to the forward line's name, so "B - A"
                        // becomes "A - B". A name without " - " throws and ends the import.
                        String nome = split[1] + " - " + split[0];
                        if (giurisdizione.contains("(")) {
                            nome += " " + giurisdizione.substring(giurisdizione.lastIndexOf("("));
                        }
                        if(mappaLineeNome.get(nome) != null) {
                            IDatiLinea linea = mappaLineeNome.get(nome);
                            RifLinea rifLinea = new RifLinea();
                            rifLinea.idLinea = linea.getID();
                            // Positions are counted from the other end: with a largest Idx of 5,
                            // Idx 2 becomes 5 - 2 + 1 = 4.
                            rifLinea.progressivo = mappaIdxMax.get(nome)-idx + 1;
                            riferimentiLineeInvertite.put(codiceTratta, rifLinea);
                        }
                    }
                }
                in.close();
            }

            //Passo 2: aggiungo gli archi
            System.out.println("Passo 2: importazione archi");
            // Second pass over the same file.
            b = new BufferedReader(new InputStreamReader(new FileInputStream(fileTNaz), WINDOWS_LATIN));
            s = b.readLine();
            // State carried over from the previous record. Each record closes the arc opened by
            // the one before it, running from the previous station to this one and using the
            // previous arc code and type.
            long posProgressivo = 0L;
            String idArcoAttuale = null;
            String stazioneCorrente = null;
            String tipo = null;
            Map<String, Integer> mappaArchi = timetable.getInfrastructure().getArcIdsByCode(tipoCodiceOrigine.getID());
            HashSet<String> archiVisitati = new HashSet<>();
            while (s != null) {
                // Unlike the first pass, short records are skipped silently here.
                if (s.length() < 90 || !s.substring(0, 2).contentEquals("05")) {
                    s = b.readLine();
                    continue;
                }
                String idArco = s.substring(76, 81);
                String stazioneSuccessiva = s.substring(9, 14);
                // The arc type is the single character at column 90, or empty when the record is
                // exactly 90 characters long.
                String tipoNuovo = s.substring(90, Math.min(91, s.length()));
                long progressivo = Long.parseLong(s.substring(38, 45));
                // Arc length is the difference between consecutive progressive positions, e.g.
                // 1200 then 3450 gives 2250. A drop means a new sequence starts, so the state is
                // cleared and no arc joins the two records.
                long lunghezza = progressivo - posProgressivo;
                if (lunghezza < 0L) {
                    idArcoAttuale = null;
                    stazioneCorrente = null;
                    tipo = null;
                }
                // Arcs already created or confirmed are skipped. The first record of a sequence
                // has no open arc, and the last record's arc is never closed, so it is not
                // imported.
                if (!archiVisitati.contains(idArcoAttuale)) {
                    if (idArcoAttuale != null) {
                        if (mappaArchi.get(idArcoAttuale) != null) {//devo fare i confronti
                            DatiArco arco = timetable.getInfrastructure().getArcs().get(mappaArchi.get(idArcoAttuale));
                            // An existing arc is compared on both endpoints and on length; a
                            // mismatch is only printed and the arc is left unchanged.
                            if (arco.idLocalitaProvenienza != mappaOrigine.get(stazioneCorrente)
                                    || arco.idLocalitaDestinazione != mappaOrigine.get(stazioneSuccessiva)
                                    || arco.lunghezza != (int) lunghezza) {
                                System.out.println("Arco " + idArcoAttuale + " con dati errati: nel file " + stazioneCorrente + "-" + stazioneSuccessiva);
                            } else {
                                archiVisitati.add(idArcoAttuale);
                            }
                        } else {
                            DatiArco arco = new DatiArco(true);
                            arco.setDescrizione(tipoCodiceOrigine, idArcoAttuale);
                            arco.setDescrizione(tipoCodiceDestinazione, idArcoAttuale);
                            arco.idGestore = di.getID();
                            arco.idLocalitaProvenienza = mappaOrigine.get(stazioneCorrente);
                            arco.idLocalitaDestinazione = mappaOrigine.get(stazioneSuccessiva);
                            arco.setTipo(timetable.getTables().getTipiDiArco().cercaPerDescrizione(tipoCodiceOrigine, tipo));
                            arco.lunghezza = (int) lunghezza;
                            // Leading zeros are dropped to match the CSV section codes, so "00123"
                            // becomes "123"; a non-numeric arc code throws and ends the import.
                            String idSearch = Integer.parseInt(idArcoAttuale) +"";
                            // A forward reference is checked first and wins over a reverse one;
                            // forward entries set usage DN, reverse entries IN.
                            if(riferimentiLinee.containsKey(idSearch)) {
                                RifLinea riferimentoLinea = riferimentiLinee.get(idSearch);
                                arco.idLinea = riferimentoLinea.idLinea;
                                arco.progressivo = riferimentoLinea.progressivo;
                                arco.usoArco = IDatiArco.UsoArco.DN;
                            } else if(riferimentiLineeInvertite.containsKey(idSearch)) {
                                RifLinea riferimentoLinea = riferimentiLineeInvertite.get(idSearch);
                                arco.idLinea = riferimentoLinea.idLinea;
                                arco.progressivo = riferimentoLinea.progressivo;
                                arco.usoArco = IDatiArco.UsoArco.IN;
                            }                            
                            timetable.getInfrastructure().addArc(arco);
                            mappaArchi = timetable.getInfrastructure().getArcIdsByCode(tipoCodiceOrigine.getID());
                            archiVisitati.add(idArcoAttuale);
                        }
                    }
                }
                idArcoAttuale = idArco;
                posProgressivo = progressivo;
                stazioneCorrente = stazioneSuccessiva;
                tipo = tipoNuovo;
                s = b.readLine();
            }

            b.close();

        } catch (Exception e) {
            // Any exception stops the import at that point. Nothing here undoes locations or arcs
            // already added, and done still runs.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void done() {
        // Runs on the event thread after doInBackground returns, whether it finished, returned
        // early or caught an exception.
        pParent.jLabelStato.setText("finito");
    }
    
    /**
     * Line reference for one section code: the line ID and the section's position along that line.
     */
    private class RifLinea {
        int idLinea;
        int progressivo;
    }
}
