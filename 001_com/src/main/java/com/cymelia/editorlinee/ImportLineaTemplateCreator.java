/*
 * Writes the header row of an import template and saves it as a one-sheet xlsx file. creaTemplate
 * builds the column list from the fixed names, two columns for each speed type read by
 * readSpeedTypes, and the signal and info names. It then writes that list into row 0 of the Points
 * sheet and adds no other rows. The allowed signal names are kept separately and only handed out
 * by getNomiSegnaliConsentiti.
 */
package com.cymelia.editorlinee;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes an empty workbook in the form ImportLineaDaExcel reads: a "Points" sheet whose header
 * holds the fixed columns, a down and an up column for each speed type of the optional
 * default.speedtypes file, then the signal and info columns.
 */
public class ImportLineaTemplateCreator {

    /**
     * Twelve columns, always first and in this order; the speed type columns follow right after
     * them.
     */
    private static final String[] FIXED_COLUMNS = {"Station", "Station group", "Km point", "Km point change",
        "Edge type", "Exists", "Infrastructure manager", "Latitude", "Longitude", "Gradient down",
        "Curve radius", "Tunnel resistance"};
    /**
     * Six columns that always close the header, after every speed type column.
     */
    private static final String[] SIGNAL_COLUMNS = {"Signal down", "Signal up", "Signal down name",
        "Signal up name", "Info down", "Info up"};

    /** The signal element names the simulator's micro model reads. */
    private static final List<String> NOMI_SEGNALI_CONSENTITI = List.of("signal", "movementAuthoritySignal",
        "stopSignal", "stopMarker", "combinedSignal", "4aspects", "distantSignal", "distant3AspectSignal", "mainSignal",
        "endOfRouteBoard", "platformStart", "main2aspect", "main3aspect", "main4aspect", "distant2aspect",
        "distant3Aspect", "limitOfShunt", "bufferStop", "starter", "repeater", "repeater2state", "repeater3state",
        "balise", "speedRestrictionWarning", "speedRestriction", "speedRestrictionStart", "speedCancellation",
        "speedRestrictionEnd", "runningBrakeTest", "etcsGradientChangeSignal", "routeFetcherStopSignal",
        "conditionalTrainProtectionBalise", "unconditionalTrainProtectionBalise", "performacesOverride",
        "performacesOverrideSignal", "performacesResetSignal", "lowerPantographSignal", "raisePantographSignal",
        "coasting", "customAspectSequence");

    private final File output;
    private final File speedTypesFile;

    /**
     * A null speed types file gives a template without speed type columns.
     */
    public ImportLineaTemplateCreator(InterfacciaOrario interfacciaOrario, TrenoBase trenoBase, File output, File speedTypesFile) {
        this.output = output;
        this.speedTypesFile = speedTypesFile;
    }

    public void creaTemplate() throws Exception {
        // Example: speed types A and B give the 12 fixed columns, then "A down", "B down", "A up",
        // "B up", then the 6 signal columns, 22 in all; with no speed types the header has 18.
        List<String> header = new ArrayList<>(List.of(FIXED_COLUMNS));
        List<String> speedTypes = readSpeedTypes();
        for (String s : speedTypes)
            header.add(s + " down");
        for (String s : speedTypes)
            header.add(s + " up");
        header.addAll(List.of(SIGNAL_COLUMNS));
        // Both resources are closed by try-with-resources; an existing file at output is
        // overwritten.
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(output)) {
            XSSFSheet sheet = wb.createSheet("Points");
            XSSFRow row = sheet.createRow(0);
            for (int i = 0; i < header.size(); i++)
                row.createCell(i).setCellValue(header.get(i));
            wb.write(out);
        }
    }

    static List<String> getNomiSegnaliConsentiti() {
        // List.of built an immutable list, so callers can read the names but not change them.
        return NOMI_SEGNALI_CONSENTITI;
    }

    /**
     * The names of the speedType elements, nested ones included, in file order.
     */
    private List<String> readSpeedTypes() throws Exception {
        List<String> names = new ArrayList<>();
        if (speedTypesFile == null)
            return names;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE makes parsing fail, so no DTD or external entity is read. A parse or read
        // error leaves creaTemplate before the output file is opened.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList nodes = factory.newDocumentBuilder().parse(speedTypesFile).getElementsByTagName("speedType");
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = ((Element) nodes.item(i)).getAttribute("name");
            // getAttribute returns an empty string when the attribute is absent, so unnamed
            // elements are skipped; duplicate names are kept and give repeated columns.
            if (!name.isEmpty())
                names.add(name);
        }
        return names;
    }
}
