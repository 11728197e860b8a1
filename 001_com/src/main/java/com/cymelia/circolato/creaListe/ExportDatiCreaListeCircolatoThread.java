/*
 * Exports per-pass train timing rows to a tab-separated file, from two sources: the computed
 * actual circulation over a day range, and circulation results loaded from simulation files. The
 * constructor rekeys the assignment map by train number, and doInBackground first writes the
 * actual rows, then reads each simulation file and writes its rows, publishing progress objects
 * along the way. Helpers work out default platforms, per-pass suffixes when a route enters the
 * simulation area more than once, and how each pass sits relative to that area. process passes the
 * progress to the parent dialog, and done reports the final row count, or -1 on failure.
 */
package com.cymelia.circolato.creaListe;

import com.google.common.base.Strings;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.ErrorCodeException;
import com.cymelia.fondamentali.circulation.Grid;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.Row2;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.interfacciaFile.DatiPercorsoLocalitaSimulato;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.OccorrenzaTrenoSimulato;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.fondamentali.interfacciaFile.TrenoSimulato;
import com.cymelia.fondamentali.interfacciaFile.TrenoTeorico;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

/**
 * Background worker whose result is the number of data rows written. Its intermediate chunks are
 * either progress objects or Integer error codes, which process sends to different parent
 * callbacks.
 */
public class ExportDatiCreaListeCircolatoThread extends SwingWorker<Integer,Object> {
    
    /**
     * Formats the calendar date of a day index in actual rows as day/month/four-digit year;
     * simulated rows write the raw day index instead.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Renders seconds-of-day values as hours, minutes and seconds for every time column.
     */
    private static final TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
    
    private final ExportDatiCreaListeCircolato parent;
    private final InterfacciaOrario io;
    private final TrenoBase tb;
    private final List<File> files;
    private final boolean exportActual;
    private final boolean exportSim;
    /**
     * Inclusive day-index range for the actual export, converted from the chosen dates through the
     * scenario in the constructor.
     */
    private final Integer circolatoDa;
    private final Integer circolatoA;
    /**
     * Indexed by Calendar day of week minus one, so it needs seven entries with Sunday at index 0
     * and Saturday at index 6.
     */
    private final List<Boolean> selectedDaysOfWeek;
    /**
     * Inclusive day-index bounds that simulated occurrences must fall within to be exported.
     */
    private final Integer simulatoDa;
    private final Integer simulatoA;
    private final File outputFile;
    private final IDatiTipoCodice tipoCodice;
    /**
     * The key set of the map passed to the constructor, handed to the headway calculator to choose
     * which trains get a circulation.
     */
    private final Set<TrenoRiferimento> idTreniCircolato;
    /**
     * Train number to its assigned lists; only the first list of each entry supplies the folder
     * and bundle columns, so every list needs at least one element.
     */
    private final Map<String, List<ListaTreni>> mapAssegnazioni;
    /**
     * When null, no station filter is applied, every pass gets an empty suffix and the area column
     * reads "none".
     */
    private final AreaSimulazione simArea;

    public ExportDatiCreaListeCircolatoThread(ExportDatiCreaListeCircolato parent, InterfacciaOrario io, TrenoBase tb, List<File> files, Map<TrenoRiferimento, List<ListaTreni>> mapAssegnazioni, boolean exportActual, boolean exportSim, Date circolatoDaData, Date circolatoAData, List<Boolean> selectedDaysOfWeek, Integer simulatoDa, Integer simulatoA, File outputFile, IDatiTipoCodice tipoCodice, AreaSimulazione simArea) {
        this.parent = parent;
        this.io = io;
        this.tb = tb;
        this.files = files;
        this.exportActual = exportActual;
        this.exportSim = exportSim;
        // Rekeyed by train number because simulation files name trains by number rather than by
        // reference; two references with the same number would collapse into one entry.
        this.mapAssegnazioni = new HashMap<>();
        this.idTreniCircolato = mapAssegnazioni.keySet();
        for (TrenoRiferimento tr : mapAssegnazioni.keySet()) {
            this.mapAssegnazioni.put(io.getTreni().getNumeroTreno(tr), mapAssegnazioni.get(tr));
        }
        // Dates become the scenario's integer day indices, which the circulation rows and the day
        // filters use.
        this.circolatoDa = tb.scenario.giornoDaData(circolatoDaData);
        this.circolatoA = tb.scenario.giornoDaData(circolatoAData);
        this.selectedDaysOfWeek = selectedDaysOfWeek;
        this.simulatoDa = simulatoDa;
        this.simulatoA = simulatoA;
        this.outputFile = outputFile;
        this.tipoCodice = tipoCodice;
        this.simArea = simArea;
    }
    
    /**
     * Maps a day index to 0 for Sunday up to 6 for Saturday, by taking the scenario date's
     * Calendar DAY_OF_WEEK (1 to 7) and subtracting one.
     */
    private int getDayOfWeekIndex(int giornata) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(tb.scenario.dataDaGiornata(giornata));
        return cal.get(Calendar.DAY_OF_WEEK)-1;
    }

    @Override
    protected Integer doInBackground() throws ErrorCodeException, IOException {
        // Counts data rows written in both sections; becomes the worker's result.
        int count = 0;
        // Running train counter reported in the actual-section progress.
        int treni = 1;
        Grid circolato = null;
        HeadwayCalculator hc = null;
        // The writer is closed by try-with-resources on every exit, including the early -1 return,
        // so the file keeps the header and any rows already written.
        try(BufferedWriter output = new BufferedWriter(new FileWriter(outputFile))) {
            // Both sections write exactly these twenty tab-separated columns in this order, so any
            // column change must be made in both row builders.
            output.write("Source\tDay\tTrain folder\tTrain bundle\tTrain number\tPass\tMovement\tStation\tOutgoing line\tPlanned track\tActual track\tPlanned arrival time\tPlanned departure time\tActual arrival time\tActual departure time\tArrival delay\tDeparture delay\tInterpolated\tSim area entry/exit\tService code\n");
            
            if (exportActual) {
                // The calculator is created and filled only when actual data is requested; hc
                // stays null otherwise and is only read inside exportActual branches.
                hc = new HeadwayCalculator(io, tb, new SeparationTimes(io, tb));
                Set<Integer> giornate = new HashSet<>();
                // Builds the inclusive day set; for days 10 to 12 it holds {10, 11, 12}.
                for (int i = circolatoDa; i <= circolatoA; i++)
                    giornate.add(i);
                // Computes the circulation of the selected trains for those days before
                // getTrainSchedule is queried per train.
                hc.updateCirculation(giornate, idTreniCircolato, null);
            }

            for (String numeroTreno : mapAssegnazioni.keySet()) {
                treni++;
                TrenoRiferimento tr = io.getTreni().getTreno(numeroTreno);
                // Computed even when exportActual is false, although only the actual section reads
                // the suffixes.
                Map<Integer, String> suffissi = getSuffissiNumeriTrenoPerAreaSimulazione(simArea, tr);
                List<DatiPercorsoLocalita> passaggi = io.getTreni().getPercorso(tr);

                // Keys are 1-based route positions, matching the cell keys used below.
                Map<Integer, DatiBinario> defaultPlatforms = getDefaultPlatformsMap(passaggi);
                ListaTreni treno = mapAssegnazioni.get(numeroTreno).get(0);

                if (exportActual) {
                    // A train with no computed circulation writes no actual rows but still counts
                    // towards progress.
                    circolato = hc.getTrainSchedule(tr);
                    if (circolato == null) {
                        continue;
                    }

                    for (int giornata : circolato.getRows().keySet()) {
                        // Skips days whose weekday is not selected, using the Sunday-first index.
                        if (!selectedDaysOfWeek.get(getDayOfWeekIndex(giornata)))
                            continue;
                        Row2 riga = circolato.getRows().get(giornata);
                        // Cell keys are 1-based pass positions on the route, hence the minus one
                        // when indexing the route list.
                        for (int i : riga.getCells().keySet()) {
                            DatiPercorsoLocalita dpl = passaggi.get(i-1);
                            // Passes at stations outside the simulation area are left out when an
                            // area is set.
                            if (simArea != null && !simArea.localitaComprese.contains(dpl.idLocalita))
                                continue;
                            String suffissoTreno = suffissi.get(i);
                            // A missing suffix means the pass is in no run of the area, so it is
                            // not written.
                            if (suffissoTreno == null) 
                                continue;
                            // The line comes from the arc leaving this pass; a pass without an arc
                            // has no outgoing line and gets an empty column.
                            Integer linea = dpl.datiPercorsoArco == null ?
                                                null :
                                                io.getInfrastruttura().getArchi().get(dpl.datiPercorsoArco.idArco).idLinea;
                            Cell2 att = riga.getCell(i);
                            
                            DatiBinario binario;
                            boolean assumedPlatform;
                            
                            // An explicit platform on the route wins; otherwise the looked-up
                            // default is used and prefixed with "#" in the output to mark it as
                            // assumed.
                            if (dpl.idBinarioPiazzamento != null) {
                                binario = io.getInfrastruttura().getBinari(dpl.idLocalita).get(dpl.idBinarioPiazzamento);
                                assumedPlatform = false;
                            } else {
                                binario = defaultPlatforms.get(i);
                                assumedPlatform = true;
                            }

                            try {
                                // The cell's offset, row, column, start and end values fill, in
                                // header order, the actual track, actual arrival, actual
                                // departure, arrival delay and departure delay columns.
                                output.write("Actual" +
                                    "\t" + sdf.format(tb.scenario.dataDaGiornata(giornata)) +
                                    "\t" + treno.getCartella() +
                                    "\t" + treno.getBundle() +
                                    "\t" + io.getTreni().getNumeroTreno(tr) + suffissoTreno +
                                    "\t" + i +
                                    "\t" + dpl.tipoPassaggio.toCSV() +
                                    "\t" + io.getInfrastruttura().getLocalita().get(dpl.idLocalita).getDescrizione(tipoCodice) +
                                    "\t" + (linea == null ? "" : io.getInfrastruttura().getLineaById(linea).getDescrizione(tipoCodice)) +
                                    "\t" + (binario == null ? "" : (assumedPlatform ? "#" : "") + binario.getDescrizione(tipoCodice)) +
                                    "\t" + (att.getOffset() == null ? "" : io.getInfrastruttura().getBinari(dpl.idLocalita).get(att.getOffset()).getDescrizione(tipoCodice)) +
                            
                                    "\t" + getOraFormattata(dpl.oraArrivo) +
                                    "\t" + getOraFormattata(dpl.oraPartenza) +
                            
                                    "\t" + getOraFormattata(att.getRow()) +
                                    "\t" + getOraFormattata(att.getColumn()) +
                            
                                    "\t" + (att.getStart() == null ? "" : att.getStart()) +
                                    "\t" + (att.getEnd() == null ? "" : att.getEnd()) +
                            
                                    "\t" + dpl.orarioInterpolato +
                                    "\t" + getSimAreaPassDescriptor(tr, i, riga.getCells().keySet()) +
                                    "\t" + ((dpl.datiPercorsoArco == null || dpl.datiPercorsoArco.getServiceCode() == null) ? "" : dpl.datiPercorsoArco.getServiceCode()) +
                                    "\n");
                            } catch (Exception ex) {
                                System.out.println("");
                            }
                            ++count;
                        }
                    }
                }
                // Reports progress once per assigned train, whether or not actual rows were
                // written for it.
                publish(new ExportDatiCreaListeCircolatoProgress(true, treni, mapAssegnazioni.size()));
            }
            
            // Counts simulated trains read across all files, reported in the progress after each
            // file.
            int treniSimulati = 0;
            if (exportSim) {
                int i=0;
                for (File file : files) {
                    i++;
                    // Announces the file being loaded, as index i out of the file count, before
                    // the possibly slow load.
                    publish(new ExportDatiCreaListeCircolatoProgress(false, 0, 1, i, files.size()));
                    // Each file is opened against the same timetable interface io and parsed by
                    // caricaFile before its circulation is read.
                    InterfacciaFile fs = InterfacciaFile.createNew(file,io,true);
                    try {
                        fs.caricaFile();
                    } catch (InterfacciaFileException | ScenarioMismatchException ex) {
                        // Publishes error code 1 to the parent and ends the whole export with -1,
                        // so later files are not read.
                        publish(1);
                        return -1;
                    }

                    Map<TrenoTeorico, TrenoSimulato> simulati = fs.leggiCircolatoInTrenoSimulato();
                    for (TrenoTeorico tt : simulati.keySet()) {
                        treniSimulati++;
                        String numeroTreno = tt.numero;
                        // A simulated number is tried as is first, then with a trailing
                        // "@yesterday" or "@day" plus digits removed; for example "1234@day2"
                        // falls back to "1234".
                        if (!mapAssegnazioni.containsKey(numeroTreno)) {
                            numeroTreno = tt.numero.replaceAll("@(yesterday|day[0-9]+)$", "");
                            if (!mapAssegnazioni.containsKey(numeroTreno))
                                continue;
                        }
                        
                        TrenoRiferimento tr = io.getTreni().getTreno(numeroTreno);
                        if (tr == null)
                            continue;

                        List<DatiPercorsoLocalita> passaggi = io.getTreni().getPercorso(tr);
                        Map<Integer, DatiBinario> defaultPlatforms = getDefaultPlatformsMap(passaggi);
                        // The folder and bundle come from the base number's assignment, while the
                        // train number column keeps the simulated number with its suffix.
                        ListaTreni treno = mapAssegnazioni.get(numeroTreno).get(0);

                        TrenoSimulato ts = simulati.get(tt);

                        for (int giornata : ts.getSimulazioniTreno().keySet()) {
                            // Bounds are inclusive; occurrences outside simulatoDa..simulatoA are
                            // skipped.
                            if (giornata < simulatoDa || giornata > simulatoA)
                                continue;
                            OccorrenzaTrenoSimulato occ = ts.getSimulazioniTreno().get(giornata);
                            // The set of simulated pass numbers lets the area descriptor check
                            // which neighbouring passes were generated.
                            Set<Integer> passaggiSimulati = occ.getListPercorso().stream()
                                    .map(t -> t.getPassaggio())
                                    .collect(Collectors.toSet());
                            
                            for (DatiPercorsoLocalitaSimulato dpls : occ.getListPercorso()) {
                                // Simulated pass numbers are turned into list positions by
                                // subtracting the route's first pass number; with a first pass of
                                // 1, pass 5 maps to index 4.
                                DatiPercorsoLocalita dpl = passaggi.get(dpls.getPassaggio()-passaggi.get(0).passaggio);
                                
                                if (simArea != null && !simArea.localitaComprese.contains(dpl.idLocalita))
                                    continue;
                                Integer linea = dpl.datiPercorsoArco == null ?
                                                    null :
                                                    io.getInfrastruttura().getArchi().get(dpl.datiPercorsoArco.idArco).idLinea;

                                DatiBinario binario;
                                boolean assumedPlatform;

                                if (dpl.idBinarioPiazzamento != null) {
                                    binario = io.getInfrastruttura().getBinari(dpl.idLocalita).get(dpl.idBinarioPiazzamento);
                                    assumedPlatform = false;
                                } else {
                                    // The default-platform map is keyed by 1-based position, here
                                    // looked up with the simulated pass number.
                                    binario = defaultPlatforms.get(dpls.getPassaggio());
                                    assumedPlatform = true;
                                }

                                // Simulated rows use the file name as source and the raw day index
                                // as day, write "-" for the actual track, and derive actual times
                                // by adding each delta to the planned time.
                                output.write(file.getName() +
                                    "\t" + giornata +
                                    "\t" + treno.getCartella() +
                                    "\t" + treno.getBundle() +
                                    "\t" + tt.numero +
                                    "\t" + dpls.getPassaggio() +
                                    "\t" + dpl.tipoPassaggio.toCSV() +
                                    "\t" + io.getInfrastruttura().getLocalita().get(dpl.idLocalita).getDescrizione(tipoCodice) +
                                    "\t" + (linea == null ? "" : io.getInfrastruttura().getLineaById(linea).getDescrizione(tipoCodice)) +
                                    "\t" + (binario == null ? "" : (assumedPlatform ? "#" : "") + binario.getDescrizione(tipoCodice)) +
                                    "\t-" +

                                    "\t" + getOraFormattata(dpl.oraArrivo) +
                                    "\t" + getOraFormattata(dpl.oraPartenza) +

                                    "\t" + getOraFormattata(dpl.oraArrivo, dpls.getDeltaArrivo()) +
                                    "\t" + getOraFormattata(dpl.oraPartenza, dpls.getDeltaPartenza()) +

                                    "\t" + (dpls.getDeltaArrivo() == null ? "" : dpls.getDeltaArrivo()) +
                                    "\t" + (dpls.getDeltaPartenza() == null ? "" : dpls.getDeltaPartenza()) +

                                    "\t" + dpl.orarioInterpolato +
                                    "\t" + getSimAreaPassDescriptor(tr, dpl.passaggio, passaggiSimulati) +
                                    "\t" + ((dpl.datiPercorsoArco == null || dpl.datiPercorsoArco.getServiceCode() == null) ? "" : dpl.datiPercorsoArco.getServiceCode()) +
                                    "\n");
                                // Counted once per row written, in the same total as the actual
                                // rows.
                                ++count;
                            }
                        }
                    }
                    // Reports the file's progress after all its trains are processed.
                    publish(new ExportDatiCreaListeCircolatoProgress(false, treniSimulati, simulati.size(), i, files.size()));
                }
            }
        }
        
        // Reached only when every file loaded; a load failure has already returned -1.
        return count;
    }

    // Classifies a pass relative to the simulation area: none, outside, entry, exit, inside or unique
    private String getSimAreaPassDescriptor(TrenoRiferimento tr, int pass, Collection<Integer> passaggiGenerati) {
        // A null area short-circuits before the route is read.
        if (simArea == null)
            return "none";
        // The pass argument is a 1-based position into this route list.
        List<DatiPercorsoLocalita> percorso = io.getTreni().getPercorso(tr);
        DatiPercorsoLocalita thisPassaggio = percorso.get(pass-1);
        boolean insideSimArea = simArea.localitaComprese.contains(thisPassaggio.idLocalita);
        if (!insideSimArea)
            return "outside";

        // Walks backwards through consecutive in-area passes and stops at the first station
        // outside the area; finding a generated pass there makes this one not the first in its
        // run. With passes 3 to 5 in the area and all generated, pass 3 finds none before it.
        boolean beforeGenerated = false;
        int passo = pass - 1;
        while (passo >= 1) {
            DatiPercorsoLocalita tempPass = percorso.get(passo-1);
            if (!simArea.localitaComprese.contains(tempPass.idLocalita))
                break;
            if (passaggiGenerati.contains(passo)) {
                beforeGenerated = true;
                break;
            }
            --passo;
        }

        boolean afterGenerated = false;
        // The same walk forwards, bounded by the route length; with passes 3 to 5 generated, pass
        // 5 finds none after it.
        passo = pass+1;
        while (passo <= io.getTreni().getPercorso(tr).size()) {
            DatiPercorsoLocalita tempPass = percorso.get(passo-1);
            if (!simArea.localitaComprese.contains(tempPass.idLocalita))
                break;
            if (passaggiGenerati.contains(passo)) {
                afterGenerated = true;
                break;
            }
            ++passo;
        }

        // Continuing that example, pass 4 gives "inside", pass 3 "entry" and pass 5 "exit"; an
        // in-area pass with no generated neighbour in its run gives "unique".
        if (beforeGenerated && afterGenerated)
            return "inside";
        else if (beforeGenerated)
            return "exit";
        else if (afterGenerated)
            return "entry";
        else
            return "unique";
    }

    /**
     * Groups the route's passes into runs of consecutive stations inside the area, each stored as
     * a first/last pass pair, and gives every pass in a run a suffix; passes outside all runs get
     * no entry.
     */
    private Map<Integer, String> getSuffissiNumeriTrenoPerAreaSimulazione(AreaSimulazione sa, TrenoRiferimento tr) {
        Map<Integer, String> suffissi = new HashMap<>();
        List<Pair<Integer, Integer>> in = new ArrayList<>();
        
        Pair<Integer, Integer> current = null;
        // With no area every pass gets an empty suffix and no runs are formed, so the section
        // below adds nothing.
        for (DatiPercorsoLocalita dpl : io.getTreni().getPercorso(tr)) {
            if (sa == null) {
                suffissi.put(dpl.passaggio,"");
                continue;
            }
            
            // Each in-area pass extends the open run or starts a new one at that pass.
            if (sa.localitaComprese.contains(dpl.idLocalita)) {
                if (current == null)
                    current = new Pair<>(dpl.passaggio, dpl.passaggio);
                else
                    current = new Pair<>(current.getFirst(), dpl.passaggio);
            } else if (current != null){
                in.add(current);
                current = null;
            }
        }
        // Closes a run that is still open when the route ends inside the area.
        if (current != null) {
            in.add(current);
            current = null;
        }
        
        if (!in.isEmpty()) {
            // One run needs no suffix. With several, each run is numbered from one in Roman
            // numerals: runs 2-3 and 5-6 give passes 2 and 3 "-I" and passes 5 and 6 "-II".
            if (in.size() == 1) {
                for (int i=in.get(0).getFirst(); i<=in.get(0).getSecond(); i++) {
                    suffissi.put(i,"");
                }
            } else {
                int num = 1;
                for (Pair<Integer, Integer> p : in) {
                    for (int i=p.getFirst(); i<=p.getSecond(); i++) {
                        suffissi.put(i,"-" + getRomanNumeral(num));
                    }
                    ++num;
                }
            }
        }
        
        return suffissi;
    }

    /**
     * Greedy conversion through the table from largest value to smallest; 14 takes one "X" leaving
     * 4, then one "IV", giving "XIV". Zero or negative input gives an empty string.
     */
    protected static String getRomanNumeral(int arabic) {
        StringBuilder roman = new StringBuilder();
        // The LinkedHashMap keeps insertion order, which is the descending order the greedy loop
        // relies on.
        for (String key : ROMAN_NUMERALS.keySet()) {
            int div = arabic / ROMAN_NUMERALS.get(key); 
            roman.append(Strings.repeat(key, div));
            arabic = arabic % ROMAN_NUMERALS.get(key);
        }
        return roman.toString();
    }
    
    /**
     * Includes the subtractive pairs such as "CM" and "IV", so the greedy loop never repeats a
     * symbol four times.
     */
    private static final LinkedHashMap<String, Integer> ROMAN_NUMERALS;
    static {
        ROMAN_NUMERALS = new LinkedHashMap<>();
        ROMAN_NUMERALS.put("M", 1000);
        ROMAN_NUMERALS.put("CM", 900);
        ROMAN_NUMERALS.put("D", 500);
        ROMAN_NUMERALS.put("CD", 400);
        ROMAN_NUMERALS.put("C", 100);
        ROMAN_NUMERALS.put("XC", 90);
        ROMAN_NUMERALS.put("L", 50);
        ROMAN_NUMERALS.put("XL", 40);
        ROMAN_NUMERALS.put("X", 10);
        ROMAN_NUMERALS.put("IX", 9);
        ROMAN_NUMERALS.put("V", 5);
        ROMAN_NUMERALS.put("IV", 4);
        ROMAN_NUMERALS.put("I", 1);
    }

    /**
     * Returns null for a null string and an empty string when times is zero or negative.
     */
    private static String repeatStringNTimes(String s, int times) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<times; i++)
            sb.append(s);
        return sb.toString();
    }

    /**
     * Asks each station's platform lookup for a default platform, using the arc of the previous
     * pass, the arc of this pass and the pass type, and keys the result by 1-based position;
     * positions with no lookup or no default are left out.
     */
    private Map<Integer, DatiBinario> getDefaultPlatformsMap(List<DatiPercorsoLocalita> passaggi) {
        Map<Integer,DatiBinario> terminalPlatforms = new HashMap<>();
        // Only updated when a pass has an arc, so a pass without one does not clear the arc
        // remembered for the next pass.
        Integer previousArc = null;
        for (int i=1; i<=passaggi.size(); i++) {
            DatiPercorsoLocalita dpl = passaggi.get(i-1);

            PlatformLookup pl = io.getInfrastruttura().getPlatformLookup(dpl.idLocalita);
            Integer terminalPlatformID = null;
            if (pl != null) {
                terminalPlatformID = pl.getDefaultPlatform(
                        previousArc, 
                        dpl.datiPercorsoArco == null ? null : dpl.datiPercorsoArco.idArco, 
                        dpl.tipoPassaggio, 
                        false);
            }

            if (terminalPlatformID != null) {
                terminalPlatforms.put(i, io.getInfrastruttura().getBinari(dpl.idLocalita).get(terminalPlatformID));
            }

            if (dpl.datiPercorsoArco != null)
                previousArc = dpl.datiPercorsoArco.idArco;
        }
        return terminalPlatforms;
    }
    
    /**
     * Null times, for example a missing arrival at the origin, become an empty column.
     */
    String getOraFormattata(Integer secondOfDay) {
        if (secondOfDay == null)
            return "";
        
        return timeFormatter.formatSecondOfDay(secondOfDay);
    }
    
    /**
     * Empty when either the planned time or the simulated delta is missing.
     */
    String getOraFormattata(Integer secondOfDay, Integer deltaS) {
        if (secondOfDay == null || deltaS == null)
            return "";
        
        // Widened to long so the sum cannot overflow int; planned 3600 plus delta 90 passes 3690.
        return timeFormatter.formatSecondOfDay((long)secondOfDay+deltaS);
    }
    
    @Override
    protected void process(List chunks) {
        try {
            for (Object obj : chunks) {
                if (obj instanceof ExportDatiCreaListeCircolatoProgress)
                    parent.updateProgress((ExportDatiCreaListeCircolatoProgress)obj);
                else
                    parent.updateProgressWithErrorCode((Integer)obj);
            }
        } catch (Exception ex) {
        }
    }
    
    @Override
    protected void done() {
        // On the event thread after the background work; get gives the row count or -1, and any
        // exception it throws also becomes -1.
        Integer count;
        try {
            count = get();
        } catch (Exception ex) {
            count = -1;
            ex.printStackTrace();
        }
        
        // The parent always gets exactly one completion call, with the count or -1.
        parent.exportCompleted(count);
    }
}
