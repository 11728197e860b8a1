/*
 * Lets the user pick a code type, a CSV file and whether dates are planned or actual, then turns
 * each file row into arrival and departure deviations for the current scenario. Form choices and
 * the last folder are read from and written back to the application's per-dialog default data, so
 * they carry over between sessions. The Import button checks that the file exists and hands off to
 * a SwingWorker, whose background step runs startImport and whose completion calls done.
 * startImport checks each row against the timetable and keeps a three-row window (previous,
 * current, next). It passes each accepted row to the connector only once its successor is known,
 * and flushes the last row after the file ends.
 */
package com.cymelia.importazioni.california;

import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;

/**
 * Importa dati effettivi di circolazione della California
 */
public class ImportaCircolatoCalifornia extends BaseFrame implements AscoltatoreDati{
    /**
     * Combo model of code types. It is built in the constructor before initComponents, because
     * initComponents installs it on jComboBoxTypeName, and its selected description is saved on
     * close.
     */
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    /**
     * Timetable access obtained from TimetableFactory for this frame and released in
     * formWindowClosing; it supplies the code types, station ids, trains and their routes.
     */
    private InterfacciaOrario interfacciaOrario;
    private MainWindowController appContext;
    /**
     * Log window created anew by each startImport run; every report call writes to it.
     */
    private ParserLogFrame2 log;

    /**
     * Parses the date field joined with a time field: month/day/year, then 24-hour time with
     * seconds. Single-digit months and days are accepted.
     */
    private final static DateTimeFormatter formatter =
        DateTimeFormatter.ofPattern("M/d/yyyy HH:mm:ss");

    /**
     * Creates new form ImportaCircolatoCalifornia
     */
    public ImportaCircolatoCalifornia() {
        initComponents();
    }

    /**
     * Creates new form ImportaCircolatoCalifornia
     */
    public ImportaCircolatoCalifornia(MainWindowController appContext) {
        this.appContext = appContext;

        // Must come before the combo model, which is built from this instance's code types.
        interfacciaOrario = TimetableFactory.getInstance(appContext, this);
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getCodifiche().getTipiCodice());

        formatter.withLocale(Locale.US);

        initComponents();

        setTitle("Load California train traffic data");

        //Recupero i dati dell'ultima sessione
        Map map = appContext.getDefaultData("ImportCircolatoCalifornia");
        // Restores the date mode only when an earlier session stored it; otherwise the Planned
        // default set in initComponents stands.
        if(map.containsKey("isPlannedDates")) {
            if((Boolean)map.get("isPlannedDates"))
                jRadioButtonPlannedDates.setSelected(true);
            else
                jRadioButtonActualDates.setSelected(true);
        }

        // The code type is matched by description, the same value formWindowClosing saves.
        String nomeTipoCodice = (String) map.get("nomeTipoCodice");
        if(nomeTipoCodice != null)
            tipoCodiceComboBoxModel.selectByDescrizione(nomeTipoCodice);

        WindowPlacement.restoreWindow(this, map);
    }

    private void initComponents() {
        buttonGroupDatesType = new javax.swing.ButtonGroup();
        jTextFieldInputFile = new javax.swing.JTextField();
        jButtonSelectFile = new javax.swing.JButton();
        jComboBoxTypeName = new javax.swing.JComboBox<>();
        jLabelTypeName = new javax.swing.JLabel();
        jButtonImport = new javax.swing.JButton();
        jLabelFileToImport = new javax.swing.JLabel();
        jRadioButtonPlannedDates = new javax.swing.JRadioButton();
        jRadioButtonActualDates = new javax.swing.JRadioButton();

        // Closing is handled entirely by formWindowClosing, which saves state, releases the
        // timetable instance and disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonSelectFile.setText("Select"); // NOI18N
        jButtonSelectFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectFileActionPerformed(evt);
            }
        });

        jComboBoxTypeName.setModel(tipoCodiceComboBoxModel);

        jLabelTypeName.setText("Type name:"); // NOI18N

        jButtonImport.setText("Import"); // NOI18N
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });

        jLabelFileToImport.setText("File to import:"); // NOI18N

        buttonGroupDatesType.add(jRadioButtonPlannedDates);
        jRadioButtonPlannedDates.setSelected(true);
        jRadioButtonPlannedDates.setText("Planned dates"); // NOI18N

        buttonGroupDatesType.add(jRadioButtonActualDates);
        jRadioButtonActualDates.setText("Actual dates"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTypeName)
                            .addComponent(jLabelFileToImport))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTextFieldInputFile, javax.swing.GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jButtonSelectFile))
                            .addComponent(jComboBoxTypeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jRadioButtonPlannedDates)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonActualDates)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonImport)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTypeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTypeName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldInputFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFile)
                    .addComponent(jLabelFileToImport))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonPlannedDates)
                    .addComponent(jRadioButtonActualDates))
                .addGap(18, 18, 18)
                .addComponent(jButtonImport)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        //Memorizzo il panel di selezione
        Map map = appContext.getDefaultData("ImportCircolatoCalifornia");
        // Saved under the same key and names that the constructor reads back.
        map.put("isPlannedDates", jRadioButtonPlannedDates.isSelected());
        map.put("nomeTipoCodice", tipoCodiceComboBoxModel.getSelectedItem().getDescrizione());

        WindowPlacement.saveWindowState(this, map);
        // Pairs with TimetableFactory.getInstance(appContext, this) in the constructor.
        TimetableFactory.releaseInstance(this);
        dispose();
    }

    final void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {
        File in = new File(jTextFieldInputFile.getText());

        // Only existence is checked here; format problems surface row by row in the log.
        if (!in.exists()) {
            Dialogs.showMessageWithType(this, "Invalid input file", "Error", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        //Run the import in a SwingWorker
        ImportaCircolatoCaliforniaThread t = new ImportaCircolatoCaliforniaThread(this);
        // startImport then runs off the event thread, and done is invoked when it returns.
        t.execute();

        // Set after execute, so the frame shows the loading state while the worker runs.
        setInCaricamento("Loading...");
    }

    /**
     * Called from the worker's done, which SwingWorker runs on the event thread after startImport
     * returns. The message appears even when rows were rejected or the import stopped early.
     */
    void done() {
        sblocca();

        Dialogs.showMessageWithType(this, "Import completed", "Done", Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    final void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt) {
        //Recupero i dati dell'ultima sessione
        Map map = appContext.getDefaultData("ImportCircolatoCalifornia");
        File defaultFolder = (File)map.get("DefaultFolder");

        JFileChooser fc = new JFileChooser();
        // A remembered folder that no longer exists is ignored, and the chooser opens at its
        // default location.
        if(defaultFolder != null && defaultFolder.exists())
            fc.setCurrentDirectory(defaultFolder);
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new SimpleFileFilter(".csv"));

        // Only cancel returns early; any other result goes on to use the selected file.
        if (fc.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
            return;
        }

        //Memorizzo la cartella
        map.put("DefaultFolder", fc.getSelectedFile().getParentFile());

        jTextFieldInputFile.setText(fc.getSelectedFile().getAbsolutePath());
    }

    //Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroupDatesType;
    private javax.swing.JButton jButtonImport;
    private javax.swing.JButton jButtonSelectFile;
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private javax.swing.JLabel jLabelFileToImport;
    private javax.swing.JLabel jLabelTypeName;
    private javax.swing.JRadioButton jRadioButtonActualDates;
    private javax.swing.JRadioButton jRadioButtonPlannedDates;
    private javax.swing.JTextField jTextFieldInputFile;
    // End of variables declaration

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    /**
     * Reads the form, then processes the file line by line. The fields are train number, station
     * code, date, arrival time and departure time. A rejected row is logged and skipped without
     * moving the row window, while an unexpected exception is logged and stops the loop.
     */
    void startImport() {
        IDatiTipoCodice tipoCodice = (IDatiTipoCodice) jComboBoxTypeName.getSelectedItem();
        File in = new File(jTextFieldInputFile.getText());
        boolean isPlanned = jRadioButtonPlannedDates.isSelected();

        // Writes go through the main connection, scoped to the open scenario's id.
        DBConnector connector = new DBConnector(appContext.trenoMain.connection, appContext.scenario.idScenario);

        // Maps the station codes of the chosen code type to station ids; list[1] is looked up
        // here.
        Map<String, Integer> stazioni = interfacciaOrario.getLocalita().getIdLocalitaPerCodice(tipoCodice.getID());

        // Sets keep each bad value once, however many rows repeat it, for the summary at the end.
        Set<String> invalidNTs = new HashSet<>(); //Numeri treni non validi
        Set<String> invalidStations = new HashSet<>(); //Stazioni non valide
        Set<String> invalidDates = new HashSet<>(); //Date non valide

        // previous and current are the last two accepted rows; next is the row just built.
        CaliforniaRow previous = null;
        CaliforniaRow current = null;
        CaliforniaRow next;

        log = new ParserLogFrame2();
        log.setVisible(true);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                try{
                    // Either a semicolon or a comma separates fields, so a value containing either
                    // is split.
                    String[] list = line.split(";|,");

                    // Fields beyond the fifth are ignored.
                    if(list.length < 5) {
                        report("Not enough fields: " + line);
                        continue;
                    }

                    //Controllo il treno
                    TrenoRiferimento treno = interfacciaOrario.getTreni().cercaTreno(list[0]);
                    if(treno == null) {
                        report("Invalid train number found: " + line);
                        invalidNTs.add(list[0]);
                        continue;
                    }

                    //Controllo la stazione
                    Integer idLoc = stazioni.get(list[1]);
                    if(idLoc == null) {
                        invalidStations.add(list[1]);
                        report("Invalid station found: " + line);
                        continue;
                    }

                    //Controllo che il treno passi nella stazione
                    List<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreni().getPercorso(treno);
                    DatiPercorsoLocalita dpl = null;

                    // Takes the first route stop at this station, so a route that visits it twice
                    // matches only the first visit.
                    for(DatiPercorsoLocalita d : percorso) {
                        if(d.idLocalita == idLoc.intValue()) {
                            dpl = d;
                            break;
                        }
                    }

                    if(dpl ==  null) {
                        report("Train does not pass at station: " + line);
                        continue;
                    }

                    // Any parse failure leaves the value null, so a missing or malformed time is
                    // reported rather than thrown.
                    LocalDateTime arrivalDate = null;
                    try {
                        arrivalDate = LocalDateTime.parse(list[2] + " " + list[3], formatter);
                    } catch (Exception e) {
                    }

                    if (arrivalDate == null) {
                        report("Invalid arrival time found: " + line);
                        continue;
                    }

                    LocalDateTime departureDate = null;
                    try {
                        // Arrival and departure share the single date in list[2]; which real day
                        // each falls on is worked out below.
                        departureDate = LocalDateTime.parse(list[2] + " " + list[4], formatter);
                    } catch (Exception e) {
                    }

                    if (departureDate == null) {
                        report("Invalid departure time found: " + line);
                        continue;
                    }

                    //Controllo le date: mi assicuro che siano compatibili con lo scenario
                    Date departureDayDate = Date.from(departureDate.minusHours(departureDate.getHour()).atZone(ZoneId.systemDefault()).toInstant());
                    // Index of the scenario day. giornoDaData rejects a date with
                    // IllegalArgumentException, and its message goes to the log.
                    int giornoInMarcia = 0;
                    try {
                        giornoInMarcia = appContext.scenario.giornoDaData(departureDayDate);
                    } catch(IllegalArgumentException ex) {
                        invalidDates.add(list[2]);
                        report(ex.getMessage() + ": " + line);
                        continue;
                    }

                    // Observed times as seconds since midnight, 0 to 86399. Timetable times in dpl
                    // may lie outside that range, hence the adjustments below.
                    int actualArrivalTime = arrivalDate.getHour() * 3600 + arrivalDate.getMinute() * 60 + arrivalDate.getSecond();
                    int actualDepartureTime = departureDate.getHour() * 3600 + departureDate.getMinute() * 60 + departureDate.getSecond();

                    //Tempo teorico dei passaggi: può valere null
                    Integer arrivoTeoricoDati = null;
                    Integer partenzaTeoricaDati = null;

                    // Both stay null when the stop has no timetabled arrival, and a null
                    // dayDifference tells the departure branch to find its own day shift.
                    Integer diffArrivi = null;
                    Integer dayDifference = null;
                    /*
                    Il tempo di arrivo / partenza effettivi possono riferirsi ad un giorno diverso dal giorno di
                    partenza: controllo qual è il giorno esatto:
                    - recupero l'orario di arrivo teorico (partenza teorica nel caso il treno non passi per la stazione di arrivo
                    - assumo come effettivo il giorno di partenza
                    - controllo che la differenza fra i tempi sia massimo di 12 ore:
                        - se no, decremento il giorno (e i tempi corrispondenti) di un giorno
                        - ripeto finché la previsione di tempo per l'arrivo non è compatibile con il tempo effettivo
                    */

                    if(dpl.oraArrivo != null) {
                        arrivoTeoricoDati = dpl.oraArrivo;
                        dayDifference = 0;

                        // Rolls the timetable arrival back a day while it is more than 12 hours
                        // after the observed time. For example, timetabled 23:00 (82800) and
                        // observed 00:10 (600) give 82200 > 43200, so the value becomes -3600 and
                        // dayDifference is 1. With actual dates giornoInMarcia also drops one day;
                        // with planned dates it stays.
                        while (arrivoTeoricoDati - actualArrivalTime > 43200) {
                            arrivoTeoricoDati -= 3600*24;
                            if(!isPlanned) {
                                giornoInMarcia--;
                            }
                            dayDifference++;
                        }
                        // The deviation is taken against the unshifted timetable time and then
                        // folded into ±12 hours. In the example above, 600 - 82800 = -82200, plus
                        // 86400 gives 4200, or 70 minutes late.
                        diffArrivi = actualArrivalTime - dpl.oraArrivo;

                        /*
                        La muovo fin che non compatibile ad una differenza di al massimo +- 12 ore
                        */
                        while(Math.abs(diffArrivi) > 3600 * 12) {
                            // A negative value means early; each pass moves it a whole day toward
                            // zero until it lies within 12 hours.
                            if(diffArrivi < 0) { //NB: gli indici possono essere negativi
                                diffArrivi += 24*3600;
                            } else {
                                diffArrivi -= 24*3600;
                            }
                        }
                    }

                    Integer diffPartenze = null;
                    if(dpl.oraPartenza != null) {
                        partenzaTeoricaDati = dpl.oraPartenza;

                        // Reuses the day shift found for the arrival, so both times use the same
                        // day. Without an arrival, the departure does its own rollback and may
                        // lower giornoInMarcia in the same way.
                        if(dayDifference != null) {
                            partenzaTeoricaDati -= dayDifference * 3600 * 24;
                        } else {
                            while(partenzaTeoricaDati - actualDepartureTime > 43200) {
                                partenzaTeoricaDati -= 3600*24;
                                if(!isPlanned) {
                                    giornoInMarcia--;
                                }
                            }
                        }
                        // Folded into ±12 hours like the arrival deviation.
                        diffPartenze = actualDepartureTime - dpl.oraPartenza;

                        /*
                        La muovo fin che non compatibile ad una differenza di al massimo +- 12 ore
                        */
                        while(Math.abs(diffPartenze) > 3600 * 12) {
                            if (diffPartenze < 0) { //NB: gli indici possono essere negativi
                                diffPartenze += 24 * 3600;
                            } else {
                                diffPartenze -= 24 * 3600;
                            }
                        }
                    }

                    // Built from the train id, the route stop's passage, the running day and the
                    // two deviations, either of which may be null.
                    next = new CaliforniaRow(treno.getIDTreno(), dpl.passaggio, giornoInMarcia, diffArrivi, diffPartenze);

                    //Controllo che i dati siano coerenti
                    if(!next.canFollow(current)) {
                        // A row that cannot follow current is skipped without advancing the
                        // window, so the next row is checked against the same current.
                        report("This row can't follow the previous: " + line);
                        continue;
                    }

                    //Inserisco i dati effettivi della riga corrente
                    connector.insertActualData(current, next, previous);

                    // Slides the window only after the connector call. On the first accepted row,
                    // current and previous were still null when insertActualData was called.
                    previous = current;
                    current = next;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike a validation failure, an unexpected error ends the loop; rows already
                    // accepted are still flushed below.
                    report("Unexpected error, import stopped: " + e + ": " + line);
                    break;
                }
            }
        } catch (IOException e) {
            // A read failure is only printed; processing continues with the final flush and the
            // summary.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //Inserisco l'ultima riga: non ci sono più dati da inserire
        connector.insertActualData(current, null, previous);

        // Summary of the distinct rejected values, logged after the per-row messages.
        for(String nt : invalidNTs) {
            report("Invalid train number: " + nt);
        }

        for(String s : invalidStations) {
            report("Invalid station: " + s);
        }

        for(String d : invalidDates) {
            report("Invalid date: " + d);
        }

        // Logged even if the loop stopped on an error.
        report("Done!");
    }

    private void report(String msg) {
        log.logMessage(msg);
    }
}
