/*
 * Runs ReportInputParser on a file as a background ProgressWorker whose result is the finished
 * ReportInputModel. Both constructors give the parser this worker's publish method as its error
 * sink, so a message for each rejected line is published while reading goes on. The class is
 * abstract, so subclasses supply the rest of the worker's behaviour.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeFormatter;

public abstract class ReportInputParserWorker extends ProgressWorker<ReportInputModel> {

    private final ReportInputParser reportInputParser;
    private final File inputFile;

    public ReportInputParserWorker(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            String dateFormatter,
            String durationFormatter,
            File inputFile
    ) {
        this.reportInputParser = new ReportInputParser(
                interfacciaOrario,
                tipoCodice,
                dateFormatter,
                durationFormatter,
                this::publish
        );
        this.inputFile = inputFile;
    }

    public ReportInputParserWorker(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            DateTimeFormatter dateFormatter,
            DateTimeFormatter durationFormatter,
            File inputFile
    ) {
        this.reportInputParser = new ReportInputParser(
                interfacciaOrario,
                tipoCodice,
                dateFormatter,
                durationFormatter,
                this::publish
        );
        this.inputFile = inputFile;
    }

    /**
     * Final, so every subclass reads the file the same way. The BOM-aware reader is closed by
     * try-with-resources even when parse throws, and IOException is thrown out of doInBackground.
     */
    @Override
    protected final ReportInputModel doInBackground() throws IOException {
        try (BomAwareReader reader = BomAwareReader.open(inputFile)) {
            return reportInputParser.parse(reader);
        }
    }

}
