/*
 * Builds a compliance report as a two-sheet Excel workbook, in the binary or the XML format.
 * writeXLSFile or writeXLSXFile creates the workbook, fills the "Summary" sheet, then the
 * "Details" sheet, and writes the result to a file. The Summary grid comes from the key station in
 * requisiti, the per-station service levels and the map of limit services to the movements found
 * for them. Details lists the ';'-separated entries of errorCodes, grouped by code. Each distinct
 * set of formatting attributes gets one style, kept in cellStyles so that cells share it.
 */
package com.cymelia.compliancycheck;

import com.cymelia.poi.TableWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.ExtendedColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds the report inputs given to the constructor and a per-instance style cache. Both write
 * methods read the same inputs, so one instance can produce either format.
 */
public class WBCCTableWriter extends TableWriter {

    private TimeTableServiceLevels                  serviceLevels;
    /**
     * Maps each limit service to the movement found for it. The Summary code checks for a null
     * movement and prints "NONE" in that case, so a value may be absent.
     */
    private Map<ServizioLimite, Movimento>          serviziLimite;
    private String                                  titolo;
    /**
     * Each entry is a ';'-separated string whose first token is an error code such as "NMS". The
     * remaining tokens become the cells of one Details row.
     */
    private List<String>                            errorCodes;
    private Requisiti                               requisiti;
    /**
     * Multiplier applied by getRowSize before the result is passed to Row.setHeight.
     */
    private final double                            PIXEL_ROW = 15.307;
    /**
     * Multiplier applied by getColSize before the result is passed to Sheet.setColumnWidth.
     */
    private final double                            PIXEL_COL = 36.567;
    /**
     * Cache keyed by the attribute string built in getCellStyle. It lets cells with identical
     * formatting share one CellStyle instead of creating a new style per cell.
     */
    private Map<String, CellStyle>                  cellStyles;

    /**
     * Stores the given references without copying them. Nothing is read until a write method runs,
     * so the caller's collections must stay unchanged until then.
     */
    public WBCCTableWriter(String titolo, Map<ServizioLimite, Movimento> srvls, TimeTableServiceLevels sls,
            List<String> errorCodes, Requisiti requisiti) {
        this.titolo = titolo;
        this.serviziLimite = srvls;
        this.serviceLevels = sls;
        this.errorCodes = errorCodes;
        this.requisiti = requisiti;
        this.cellStyles = new HashMap<String, CellStyle>();
        supportXLSX();
    }

    /**
     * Scales and floors the value to a row height. For example, 18 gives floor(275.526) = 275 and
     * 78 gives floor(1193.946) = 1193. Callers cast the result to short.
     */
    private int getRowSize(int pixel) {
        return (int) Math.floor(pixel * PIXEL_ROW);
    }

    /**
     * Scales and floors the value to a column width. For example, 64 gives floor(2340.288) = 2340
     * and 43 gives floor(1572.381) = 1572.
     */
    private int getColSize(int pixel) {
        return (int) Math.floor(pixel * PIXEL_COL);
    }

    /**
     * Builds the binary workbook. Summary is filled before Details, and the file is opened only
     * after both sheets succeed, so an exception from writeExcelTableFile leaves the target file
     * untouched.
     */
    public void writeXLSFile(File f) throws Exception {
        Workbook wb = new HSSFWorkbook();

        Sheet intestazione = wb.createSheet("Summary");
        this.writeExcelTableFile(wb, intestazione);

        Sheet tabella = wb.createSheet("Details");
        this.writeExcelDetailSheet(wb, tabella);

        this.writeToFile(wb, f);

    }

    /**
     * Same sequence as writeXLSFile but with an XSSFWorkbook. The workbook type then selects the
     * XSSF branches in getCellStyle and the style factories.
     */
    public void writeXLSXFile(File f) throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();

        Sheet intestazione = wb.createSheet("Summary");
        this.writeExcelTableFile(wb, intestazione);

        Sheet tabella = wb.createSheet("Details");
        this.writeExcelDetailSheet(wb, tabella);

        this.writeToFile(wb, f);
    }

    /**
     * try-with-resources closes the stream even if write throws. FileOutputStream truncates an
     * existing file, so a failed write can leave a partial file.
     */
    private void writeToFile(Workbook wb, File f) throws IOException {
        try (FileOutputStream fileOut = new FileOutputStream(f)) {
            wb.write(fileOut);
            fileOut.flush();
        }

    }

    /**
     * Fills the Summary grid using rows and columns from 1 upward, so row 0 and column 0 are never
     * created. The layout is: row 1 holds the title; row 3 holds the headers; rows 4 and 5 hold
     * the time band bounds; row 6 holds column letters; rows 8 to numeroRighe-4 hold one station
     * each; and the last row holds "End". Columns 5–8 hold the limit services and column 9 onward
     * holds one time band each.
     */
    protected void writeExcelTableFile(Workbook wb, Sheet intestazione) throws Exception {

        // Clears the inherited style fields before the getBoldStyle, getItalicStyle and
        // getNormalStyle factories assign them again for this workbook.
        this.xlsBoldStyle = null;
        this.xlsItalicStyle = null;
        this.xlsxBoldStyle = null;
        this.xlsxItalicStyle = null;

        // Colorazioni macro_colorRed (0xff, 0x00, 0x00)
        // macro_colorGreen (0xA9, 0xD0, 0x8E)
        // macro_colorYellow (0xff, 0xff, 0x00)
        ExtendedColor macro_gray = wb.getCreationHelper().createExtendedColor();
        ExtendedColor macro_colorRed = wb.getCreationHelper().createExtendedColor();
        ExtendedColor macro_colorGreen = wb.getCreationHelper().createExtendedColor();
        ExtendedColor macro_colorYellow = wb.getCreationHelper().createExtendedColor();

        macro_gray.setRGB(new byte[] { (byte) 0xff, 0, 0 });
        macro_colorRed.setRGB(new byte[] { (byte) 0xff, 0, 0 });
        macro_colorGreen.setRGB(new byte[] { (byte) 0xA9, (byte) 0xD0, (byte) 0x8E });
        macro_colorYellow.setRGB(new byte[] { (byte) 0xff, (byte) 0xff, 0 });

        Color macro_noColor = null;
        BorderStyle nob = BorderStyle.NONE;
        BorderStyle b = BorderStyle.THIN;
        BorderStyle b2 = BorderStyle.MEDIUM;

        int contentSize = 10;
        int contentLargeSize = 12;

        // The key station's code is taken from the first InfoStazione with a matching name. If
        // none matches, the station name itself is shown in the headers.
        String nomeStazione = requisiti.stazioneChiave.nomeStazione;
        String codiceStazione = nomeStazione;
        for (InfoStazione is : requisiti.infoStazioni)
            if (is.nomeStazione.equals(nomeStazione)) {
                codiceStazione = is.codiceStazione;
                break;
            }

        // The direction used in the header wording comes from the first limit service in
        // requisiti, or else from the first NumeroFermate.
        Boolean partenze = null;
        for (ServizioLimite sl : requisiti.serviziLimite) {
            partenze = sl.partenza;
            break;
        }
        if (partenze == null) {
            for (NumeroFermate nf : requisiti.numeriFermate) {
                partenze = nf.partenza;
                break;
            }
        }

        // With both lists empty the direction is unknown, so the method aborts with a plain
        // Exception before any cell is written.
        if (partenze == null)
            throw new Exception();

        List<TimeTableTimeSpan> timeSpans = serviceLevels.getTimeSpans();
        int numeroTimeSpan = timeSpans.size();
        Map<String, StationServiceLevels> srvlsRaw = serviceLevels.getServiceLevels();
        // For each station index, holds key 0 for the limit service whose iniziale flag is true
        // and key 1 for the other one. If two services share a station and flag, the later one in
        // iteration order replaces the earlier.
        Map<Integer, Map<Integer, ServizioLimite>> serviziLimiteFormattati = new HashMap<>();
        Map<Integer, String> stazioni = new HashMap<>();
        Map<String, String> codiciStazioni = new HashMap<>();

        int ranStazioni = 0;
        // Station indexes follow the iteration order of the service-level map's key set. Index n
        // is later drawn on row 8 + n.
        for (String stazione : srvlsRaw.keySet()) {
            stazioni.put(ranStazioni, stazione);
            serviziLimiteFormattati.put(ranStazioni, new HashMap<Integer, ServizioLimite>());
            for (ServizioLimite sl : serviziLimite.keySet())
                if (sl.nomeAltraStazione.equals(stazione))
                    serviziLimiteFormattati.get(ranStazioni).put(sl.iniziale ? 0 : 1, sl);
            ranStazioni++;
        }

        for (InfoStazione is : requisiti.infoStazioni)
            codiciStazioni.put(is.nomeStazione, is.codiceStazione);

        // Worked example: with 3 stations and 4 time bands, numeroRighe = 14 and numeroColonne =
        // 13. Rows 1–13 are drawn, stations occupy rows 8–10, "End" is on row 13, and the bands
        // occupy columns 9–12. The row count follows infoStazioni, while station names come from
        // the service-level map, so a row with no matching index stays blank.
        int numeroRighe = 11 + requisiti.infoStazioni.size();
        int numeroColonne = 9 + numeroTimeSpan;

        for (int riga = 1; riga < numeroRighe; riga++) {

            Row row = intestazione.createRow(riga);
            // Row 3 is taller because it carries the long wrapped header sentences.
            if (riga != 3)
                row.setHeight((short) getRowSize(18));
            else
                row.setHeight((short) getRowSize(78));

            for (int colonna = 1; colonna < numeroColonne; colonna++) {

                // The title row and the "End" row use the larger font size and the fill held in
                // macro_gray. All other cells start with no fill and no text.
                int tempSize = ((riga == 1 || riga == numeroRighe - 1) ? contentLargeSize : contentSize);
                Color macro_color = macro_noColor;
                String macro_content = "";

                if (riga == 1 || riga == numeroRighe - 1) {
                    macro_color = macro_gray;
                    if (riga == 1 && colonna == 1) // title
                        macro_content = titolo;
                    else if (riga == numeroRighe - 1 && colonna == 1) // end
                        macro_content = "End";
                } else {

                    // Row 3 headers: columns 5 and 6 state the required earliest and latest times,
                    // 7 and 8 state the first and last movements found, and 9 describes the
                    // service-level block. The wording switches between departure and arrival
                    // according to partenze.
                    if (riga == 3) {
                        switch (colonna) {
                            // Servizi Limite
                            case 5:
                                macro_content = "Early " + (partenze ? "departure from " : "arrival at ") + codiceStazione
                                        + (partenze ? " to" : " from") + " stn no later than"; break;
                            case 6:
                                macro_content = "Late " + (partenze ? "departure from " : "arrival at ") + codiceStazione
                                        + (partenze ? " to" : " from") + " stn no earlier than"; break;
                            case 7:
                                macro_content = "First " + (partenze ? "departure found from " : "arrival found at ")
                                        + codiceStazione + (partenze ? " to" : " from") + " stn"; break;
                            case 8:
                                macro_content = "Last " + (partenze ? "departure found from " : "arrival found at ")
                                        + codiceStazione + (partenze ? " to" : " from") + " stn"; break;
                            // Service Level
                            case 9:
                                macro_content =
                                        "Calls at station by W&B services "
                                                + (partenze ? "departing from " : "arriving at ")
                                                + codiceStazione + " during given timeband unless otherwise stated";break;
                            default: macro_content = ""; break;
                        }
                    } else if (riga == 4 && colonna >= 9)
                        macro_content = timeSpans.get(colonna - 9).isGiornataIntera() ? "Total"
                                : (timeSpans.get(colonna - 9).getStartTime() + " -");
                    else if (riga == 5 && colonna >= 9)
                        macro_content = timeSpans.get(colonna - 9).isGiornataIntera() ? "Day"
                                : (timeSpans.get(colonna - 9).getEndTime() + " -");
                    else if (riga == 6 && colonna >= 2)
                        macro_content = getIthLetter(colonna - 2);
                    else if (riga >= 8 && riga < numeroRighe - 3) {
                        // Converts the row back to the station index, so row 8 is index 0. The
                        // result is null when the service-level map has fewer stations than
                        // infoStazioni.
                        String stazione = stazioni.get(riga - 8);
                        if (colonna == 1 && stazione != null)
                            macro_content = WordUtils.capitalize(stazione.toLowerCase());
                        else if (colonna == 3 && stazione != null)
                            macro_content = codiciStazioni.containsKey(stazione) ? codiciStazioni.get(stazione) : "";

                        // Columns 5 and 7 read the initial limit (key 0), and columns 6 and 8 read
                        // the final one (key 1), because 7 and 8 are shifted back by 2 before
                        // subtracting 5. Columns 5 and 6 print the required time. Columns 7 and 8
                        // print the found movement's time, or "NONE" when there is no movement.
                        // The fill is green if the limit is met without tolerance, yellow if it is
                        // met only with tolerance, and red otherwise.
                        if (colonna >= 5 && colonna <= 8) {
                            if (serviziLimiteFormattati.get(riga - 8) != null) {
                                int tmpColonna = colonna;
                                if (colonna == 7 || colonna == 8)
                                    tmpColonna -= 2;
                                ServizioLimite macro_sl = serviziLimiteFormattati.get(riga - 8).get(tmpColonna - 5);
                                if (macro_sl != null) {
                                    Movimento macro_mvt = serviziLimite.get(macro_sl);
                                    if (colonna == 5 || colonna == 6)
                                        macro_content = getTime(macro_sl.orario);
                                    else if (macro_mvt != null)
                                        macro_content = getTime(macro_mvt.orario);
                                    else
                                        macro_content = "NONE";

                                    if (macro_sl.isRispettatoSenzaTolleranza(macro_mvt))
                                        macro_color = macro_colorGreen;
                                    else if (macro_sl.isRispettatoConTolleranza(macro_mvt))
                                        macro_color = macro_colorYellow;
                                    else
                                        macro_color = macro_colorRed;
                                }
                            }
                        } else if (colonna >= 9 && stazione != null) {

                            // The band column maps to the station's i-th service-level key, with i
                            // = colonna - 9. A null key leaves the cell empty and unfilled.
                            // Otherwise the cell shows the level's description, filled green,
                            // yellow or red by the same tolerance rule as the limit columns.
                            StationServiceLevels stationServiceLevels = srvlsRaw.get(stazione);
                            TimeTableTimeSpan chiave = stationServiceLevels.getChiaveIesimoServiceLevel(colonna - 9);
                            if (chiave != null) {
                                ServiceLevel sl = stationServiceLevels.getServiceLevels().get(chiave);
                                macro_color =
                                        (sl.isRispettatoSenzaTolleranza()) ? macro_colorGreen
                                                : (sl.isRispettatoConTolleranza()) ? macro_colorYellow : macro_colorRed;
                                macro_content = sl.getDescrizione(true);
                            }
                        }
                    }
                }

                // macro_wrap is passed as getCellStyle's boldStyle argument, so rows 1–6 and the
                // last row get a bold font. Text wrapping is driven by the final argument instead,
                // which is true only on row 3.
                boolean macro_wrap = false;
                if (riga <= 6 || riga == numeroRighe - 1) {
                    macro_wrap = true;
                }

                // Band headers in rows 4–6 sit at the bottom of their cells. Rows 1–3 and "End"
                // are vertically centred, and station data sits at the top.
                VerticalAlignment macro_valign = VerticalAlignment.TOP;
                if (riga >= 4 && riga <= 6)
                    macro_valign = VerticalAlignment.BOTTOM;
                else if (riga <= 3 || riga == numeroRighe - 1)
                    macro_valign = VerticalAlignment.CENTER;

                // The title, the end row, the station names in column 1 and the station codes in
                // column 3 are left-aligned. Everything else is centred.
                HorizontalAlignment macro_halign = HorizontalAlignment.CENTER;
                if (riga == 1 || riga == numeroRighe - 1 || colonna == 1 || (colonna == 3 && riga >= 8))
                    macro_halign = HorizontalAlignment.LEFT;

                BorderStyle macro_bl = nob;
                BorderStyle macro_bt = nob;
                BorderStyle macro_br = nob;
                BorderStyle macro_bb = nob;

                if (colonna >= 1 && colonna <= numeroColonne - 1) {

                    // Medium horizontal rules frame the header block (rows 2/3), close it (rows
                    // 5/6/7) and close the station table (rows numeroRighe-3/numeroRighe-2). Row 3
                    // over the band columns gets a thin bottom edge and row 4 a thin top edge,
                    // because those assignments come later and override the medium ones.
                    if (riga == 3 || riga == 6 || riga == 7 || riga == numeroRighe - 2)
                        macro_bt = b2;
                    if (riga == 2 || riga == 5 || riga == 6 || riga == numeroRighe - 3)
                        macro_bb = b2;
                    if (riga == 4 && colonna >= 9)
                        macro_bt = b;
                    if (riga == 3 && colonna >= 9)
                        macro_bb = b;

                    // Medium vertical rules start the blocks at columns 1, 5, 7 and 9 and close
                    // the table at the last column, from row 3 down to numeroRighe-3.
                    if ((colonna == 1 || colonna == 5 || colonna == 7 || colonna == 9) && (riga >= 3 && riga < numeroRighe - 2))
                        macro_bl = b2;
                    if ((colonna == 0 || colonna == 4 || colonna == 6 || colonna == 8 || colonna == numeroColonne - 1)
                            && (riga >= 3 && riga < numeroRighe - 2))
                        macro_br = b2;

                    // These assignments run last, so in rows 4 to numeroRighe-3 they override the
                    // medium rules with thin ones. For example, with 4 bands the last column (12)
                    // gets a thin left edge and column 11 a thin right edge.
                    if (riga >= 4 && riga <= numeroRighe - 3) {
                        if (colonna == numeroColonne - 1)
                            macro_bl = b;
                        if (colonna == numeroColonne - 2)
                            macro_br = b;
                    }
                }

                // The empty content means getCellStyle chooses bold or normal only from the
                // boldStyle argument. Row 3 is the only row that requests wrapping.
                CellStyle csTemp = this.getCellStyle(wb, "", false, (short) tempSize, macro_wrap, macro_halign, macro_valign,
                        macro_bl, macro_bt, macro_br, macro_bb, macro_color, riga == 3);

                Cell cell = row.createCell(colonna);
                cell.setCellStyle(csTemp);
                cell.setCellValue(macro_content);
            }
        }

        // Column 0 is an empty margin and columns 2 and 4 are narrow spacers. Columns 5–8 are wide
        // enough for the limit times, and each band column gets the same width.
        intestazione.setColumnWidth(0, getColSize(64));
        intestazione.autoSizeColumn(1);
        intestazione.setColumnWidth(2, getColSize(16));

        intestazione.setColumnWidth(3, getColSize(40));
        intestazione.setColumnWidth(4, getColSize(16));
        for (int i = 5; i <= 8; ++i)
            intestazione.setColumnWidth(i, getColSize(80));
        for (int i = 9; i < numeroColonne; ++i)
            intestazione.setColumnWidth(i, getColSize(43));

        // Merges rows 3–5 in each limit column so its header reads as one block. The band header
        // on row 3 is merged across columns 9 to the last only when there are at least two bands,
        // since numeroColonne - 1 > 9 requires numeroColonne ≥ 11.
        for (int i = 5; i < 9; ++i)
            intestazione.addMergedRegion(new CellRangeAddress(3, 5, i, i));
        if (numeroColonne - 1 > 9)
            intestazione.addMergedRegion(new CellRangeAddress(3, 3, 9, numeroColonne - 1));

        // Sizes the station-name column to its content and then adds 20% margin. For example, a
        // width of 5000 becomes ceil(6000.0) = 6000.
        intestazione.autoSizeColumn(1);
        intestazione.setColumnWidth(1, (int) Math.ceil(intestazione.getColumnWidth(1) * 1.2));

        // In POI's margin indexes, 2 and 3 are top and bottom (0.75 inch) and 0 and 1 are left and
        // right (0.236 inch). Together with landscape orientation and 80% zoom, these settle the
        // printed layout.
        intestazione.getPrintSetup().setLandscape(true);
        intestazione.setMargin((short) 2, 0.75);
        intestazione.setMargin((short) 3, 0.75);
        intestazione.setMargin((short) 1, 0.236);
        intestazione.setMargin((short) 0, 0.236);
        intestazione.setZoom(80);
    }

    /**
     * Returns a cached style, or builds and caches one. The key joins the workbook format, the
     * date flag, bold and italic flags, size, the four borders, both alignments, the colour's
     * string form and the wrap flag. Any attribute left out of the key would make different cells
     * share the wrong style.
     */
    private CellStyle getCellStyle(Workbook wb, String content, boolean isDate, short size, boolean boldStyle,
            HorizontalAlignment halign, VerticalAlignment valign, BorderStyle bl, BorderStyle bt, BorderStyle br, BorderStyle bb,
            Color color, boolean blackFont) {
        String html = this.getHtmlTag(content);

        String chiave = (XSSFWorkbook.class.isInstance(wb) ? "xlsx," : "xls") + (isDate ? "date," : "norm,")
                + ((html.equals("b") || boldStyle) ? "b," : ",") + (html.equals("i") ? "i," : ",") + size + ","
                + bl + "" + bt + "" + br + "" + bb + "," + halign + "," + valign + "," + color + ","
                + (blackFont ? "wrap" : "nowrap");

        if (cellStyles.containsKey(chiave))
            return cellStyles.get(chiave);
        else {
            CellStyle cs = null;

            // An HTML tag of "b" or "i" from the content takes precedence. Otherwise boldStyle
            // chooses between the bold and normal factories, each of which creates a new font and
            // style.
            switch (html) {
                case "b":
                    cs = getBoldStyle(wb, size); break;
                case "i":
                    cs = getItalicStyle(wb, size); break;
                default:
                    cs = boldStyle ? this.getBoldStyle(wb, size) : this.getNormalStyle(wb, size); break;
            }
            // The factories are protected and can be overridden. A null result is returned to the
            // caller and is not cached.
            if (cs == null)
                return null;
            // Date cells get the "dd/mm/yyyy" format. No caller in this class passes true.
            if (isDate) {
                CreationHelper createHelper = wb.getCreationHelper();
                cs.setDataFormat(createHelper.createDataFormat().getFormat("dd/mm/yyyy"));
            }
            cs.setBorderLeft(bl);
            cs.setBorderTop(bt);
            cs.setBorderRight(br);
            cs.setBorderBottom(bb);

            cs.setAlignment(halign);
            cs.setVerticalAlignment(valign);

            // The parameter named blackFont actually switches on text wrapping; it does not change
            // the font.
            if (blackFont)
                cs.setWrapText(true);

            // The fill colour is cast to the type the workbook format expects. If the cast or the
            // call throws, the exception is swallowed, so the style keeps borders and alignment
            // but no fill, and is still cached under its key.
            if (color != null) {
                if (HSSFWorkbook.class.isInstance(wb)) {
                    try
                    {
                        cs.setFillForegroundColor(((HSSFColor) color).getIndex());
                        cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    } catch (Exception e) {
                    }
                } else {
                    try
                    {
                        ((XSSFCellStyle) cs).setFillForegroundColor((XSSFColor) color);
                        cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    } catch (Exception e) {
                    }
                }
            }
            // The same instance is handed to every later cell with this key, so modifying a
            // returned style would change all of those cells.
            cellStyles.put(chiave, cs);
            return cs;
        }
    }

    /**
     * Creates a new bold font and style each time it is called and also stores the style in the
     * inherited field for the matching format. Repeated calls are limited by the cache in
     * getCellStyle, not by this method.
     */
    protected CellStyle getBoldStyle(Workbook wb, short size) {
        if (HSSFWorkbook.class.isInstance(wb)) {
            Font boldFont = wb.createFont();
            boldFont.setBold(true);
            boldFont.setFontHeightInPoints(size);
            boldFont.setFontName("Gill Sans MT");
            xlsBoldStyle = (HSSFCellStyle) wb.createCellStyle();
            xlsBoldStyle.setFont(boldFont);
            return xlsBoldStyle;
        } else {
            Font boldFont = wb.createFont();
            boldFont.setBold(true);
            boldFont.setFontHeightInPoints(size);
            boldFont.setFontName("Gill Sans MT");
            xlsxBoldStyle = (XSSFCellStyle) wb.createCellStyle();
            xlsxBoldStyle.setFont(boldFont);
            return xlsxBoldStyle;
        }
    }

    /**
     * Italic counterpart of getBoldStyle, with the same per-call creation and the same
     * inherited-field assignment.
     */
    protected CellStyle getItalicStyle(Workbook wb, short size) {
        if (HSSFWorkbook.class.isInstance(wb)) {
            Font italicFont = wb.createFont();
            italicFont.setItalic(true);
            italicFont.setFontHeightInPoints(size);
            italicFont.setFontName("Gill Sans MT");
            xlsItalicStyle = (HSSFCellStyle) wb.createCellStyle();
            xlsItalicStyle.setFont(italicFont);
            return xlsItalicStyle;
        } else {
            Font italicFont = wb.createFont();
            italicFont.setItalic(true);
            italicFont.setFontHeightInPoints(size);
            italicFont.setFontName("Gill Sans MT");
            xlsxItalicStyle = (XSSFCellStyle) wb.createCellStyle();
            xlsxItalicStyle.setFont(italicFont);
            return xlsxItalicStyle;
        }
    }

    /**
     * Creates a plain style with bold and italic explicitly off. Unlike the bold and italic
     * factories, it stores the style in no field.
     */
    protected CellStyle getNormalStyle(Workbook wb, short size) {
        if (HSSFWorkbook.class.isInstance(wb)) {

            Font normalFont = wb.createFont();
            normalFont.setFontHeightInPoints(size);
            normalFont.setBold(false);
            normalFont.setItalic(false);
            normalFont.setFontName("Gill Sans MT");
            HSSFCellStyle hsinore = (HSSFCellStyle) wb.createCellStyle();
            hsinore.setFont(normalFont);
            return hsinore;
        } else {
            Font normalFont = wb.createFont();
            normalFont.setBold(false);
            normalFont.setItalic(false);
            normalFont.setFontHeightInPoints(size);
            normalFont.setFontName("Gill Sans MT");
            XSSFCellStyle xsinore = (XSSFCellStyle) wb.createCellStyle();
            xsinore.setFont(normalFont);
            return xsinore;
        }
    }

    /**
     * Builds the letter from the remainder modulo 26, starting at code 65. Index 0 gives "A" and 2
     * gives "C". Index 26 or above appends further letters, the lowest digit first.
     */
    private String getIthLetter(int ithLetter) {
        String lettere = "";
        int aCode = 65;
        do {
            char currentLetter = (char) (aCode + (ithLetter % 26));
            lettere += currentLetter;
            ithLetter /= 26;
        } while (ithLetter > 0);
        return lettere;
    }

    /**
     * Converts seconds after midnight to "HH:MM" and drops the seconds. Hours past 23 are folded
     * back by whole days. For example, 93900 gives 26 hours and 5 minutes, and 26 - 24 = 2 gives
     * "02:05".
     */
    private String getTime(int secondsAfterMidnight) {
        int hours = Math.floorDiv(secondsAfterMidnight, 3600);
        int minutes = Math.floorDiv(secondsAfterMidnight - (hours * 3600), 60);
        int hoursScale = 0;
        while (hours > hoursScale + 23)
            hoursScale += 24;
        hours -= hoursScale;
        String time = "";
        if (hours < 10)
            time += "0";
        time += hours + "" + ":";
        if (minutes < 10)
            time += "0";
        time += minutes;
        return time;
    }

    /**
     * Groups the error entries by code, then writes each non-empty group as a header row, followed
     * by one row per valid entry with the code in column 0, followed by a blank row. Groups appear
     * in the order their codes are inserted into the linked maps.
     */
    private void writeExcelDetailSheet(Workbook wb, Sheet tabella) {
        Map<String, List<List<String>>> listeErrori = new LinkedHashMap<>();
        Map<String, List<String>> intestazioni = new LinkedHashMap<>();

        listeErrori.put("NMS", new LinkedList<List<String>>());
        intestazioni.put("NMS", new LinkedList<>(Arrays.asList("#No mandatory station", "Train number", "Missing station")));

        listeErrori.put("NRS", new LinkedList<List<String>>());
        intestazioni.put("NRS", new LinkedList<>(Arrays.asList("#No rolling stock",
                "Train number", "Name of rolling stock used")));

        listeErrori.put("NTL", new LinkedList<List<String>>());
        intestazioni.put("NTL", new LinkedList<>(Arrays.asList("#No time limit", "departing or arriving", "from/to",
                "directed at", "the first/last train", "was requested before/after", "time",
                "with a tolerance of minutes", "but the closest found train was train number",
                "which departed/arrived at")));
        // Maps an output position (1-based, after the code column) to the 1-based field index to
        // read. For example, output column 1 reads field 5 (list index 4), and output column 2
        // reads field 1.
        Map<Integer, Integer> orderNTL = new HashMap<>();
        orderNTL.put(0, 0);
        orderNTL.put(1, 5);
        orderNTL.put(2, 1);
        orderNTL.put(3, 2);
        orderNTL.put(4, 7);
        orderNTL.put(5, 6);
        orderNTL.put(6, 3);
        orderNTL.put(7, 4);
        orderNTL.put(8, 9);
        orderNTL.put(9, 8);

        listeErrori.put("WTL", new LinkedList<List<String>>());
        intestazioni.put("WTL", new LinkedList<>(Arrays.asList("#Warning on time limit", "departing or arriving", "from/to",
                "directed at", "the first/last train", "was requested before/after", "time",
                "with a tolerance of minutes", "but the closest found train was train number",
                "which departed/arrived at")));

        listeErrori.put("NCN", new LinkedList<List<String>>());
        intestazioni.put("NCN",
                new LinkedList<>(Arrays.asList("#No calls number",
                        "for trains departing/arriving", "from", "to",
                        "with time constraints verified at", "number of trains requested", "between",
                        "and", "with a tolerance of minutes", "number of trains found",
                        "and found with tolerance")));
        // Used for entries with 10 fields. For example, output column 1 reads field 4, and output
        // columns 5–8 read fields 7–10.
        Map<Integer, Integer> orderNCN = new HashMap<>();
        orderNCN.put(0, 0);
        orderNCN.put(1, 4);
        orderNCN.put(2, 1);
        orderNCN.put(3, 2);
        orderNCN.put(4, 3);
        orderNCN.put(5, 7);
        orderNCN.put(6, 8);
        orderNCN.put(7, 9);
        orderNCN.put(8, 10);
        orderNCN.put(9, 5);
        orderNCN.put(10, 6);

        // Used for 6-field entries. Positions mapped to null print "-", so output columns 6, 7, 8
        // and 10 are dashes, and column 9 reads field 5.
        Map<Integer, Integer> orderWCN = new HashMap<>();
        orderWCN.put(0, 0);
        orderWCN.put(1, 4);
        orderWCN.put(2, 1);
        orderWCN.put(3, 2);
        orderWCN.put(4, 3);
        orderWCN.put(5, 6);
        orderWCN.put(6, null);
        orderWCN.put(7, null);
        orderWCN.put(8, null);
        orderWCN.put(9, 5);
        orderWCN.put(10, null);

        listeErrori.put("WCN", new LinkedList<List<String>>());
        intestazioni.put("WCN",
                new LinkedList<>(Arrays.asList("#Warning on calls number",
                        "for trains departing/arriving", "from", "to",
                        "with time constraints verified at", "number of trains requested", "between",
                        "and", "with a tolerance of minutes", "number of trains found",
                        "and found with tolerance")));

        listeErrori.put("NFR", new LinkedList<List<String>>());
        intestazioni.put("NFR", new LinkedList<>(Arrays.asList("#No frequency of service", "for arrivals/departures", "at station",
                "for trains directed to", "between", "and", "requested spacing was", "with tolerance of",
                "but trains are too close/far", "as the first train with number", "is operated at",
                "and the next train with number", "is operated at")));
        // Output columns 1–3 read fields 3, 1 and 2. All later columns keep their own index.
        Map<Integer, Integer> orderNFR = new HashMap<>();
        orderNFR.put(0, 0);
        orderNFR.put(1, 3);
        orderNFR.put(2, 1);
        orderNFR.put(3, 2);
        orderNFR.put(4, 4);
        orderNFR.put(5, 5);
        orderNFR.put(6, 6);
        orderNFR.put(7, 7);
        orderNFR.put(8, 8);
        orderNFR.put(9, 9);
        orderNFR.put(10, 10);
        orderNFR.put(11, 11);
        orderNFR.put(12, 12);

        listeErrori.put("NSN", new LinkedList<List<String>>());
        intestazioni.put("NSN", new LinkedList<>(Arrays.asList("#No service number", "at station", "for trains directed towards",
                "this amount of departures was found", "while this amount of departures was requested",
                "within an interval starting at", "and ending at")));
        // Swaps output columns 3 and 4, so the found count and the requested count appear in the
        // order of the header labels.
        Map<Integer, Integer> orderNSN = new HashMap<>();
        orderNSN.put(0, 0);
        orderNSN.put(1, 1);
        orderNSN.put(2, 2);
        orderNSN.put(3, 4);
        orderNSN.put(4, 3);
        orderNSN.put(5, 5);
        orderNSN.put(6, 6);

        listeErrori.put("NSP", new LinkedList<List<String>>());
        intestazioni.put("NSP",
                new LinkedList<>(Arrays.asList("#No specific train", "requested from station",
                        "as mandatory or optional departure station", "to station",
                        "as mandatory or optional arrival station",
                        "with the train counted as additional on specified frequences or included in them",
                        "requested to arrive/depart", "between", "and")));

        listeErrori.put("NAT", new LinkedList<List<String>>());
        intestazioni.put("NAT", new LinkedList<>(Arrays.asList("#No additional train", "requested quantity", "calling at",
                "to/from", "other station", "checking departures or arrivals", "starting at", "until",
                "with minutes of tolerance", "reporting calls from/to", "as departures/arrivals",
                "trains via key station", "plus trains with tolerance", "trains via elsewhere",
                "trains via elsewhere with tolerance", "timeband start at key", "timeband end at key",
                "counted trains", "counted trains with tolerance")));

        listeErrori.put("NMD", new LinkedList<List<String>>());
        intestazioni.put("NMD",
                new LinkedList<>(Arrays.asList("#No maximum journey time", "for trains coming from", "and directed to",
                        "have a requested maximum journey time of", "for a total/percentage",
                        "of trains", "with a total of allowed exceptions of",
                        "that may exceed duration by at most", "but the calculated total/percentage of trains was",
                        "with a total of exceptions", "specifically, train number",
                        "has a non-compliant duration of")));
        // Reorders the 12 fields. For example, output column 6 reads field 11 and output column 8
        // reads field 5.
        Map<Integer, Integer> orderNMD = new HashMap<>();
        orderNMD.put(0, 0);
        orderNMD.put(1, 1);
        orderNMD.put(2, 2);
        orderNMD.put(3, 3);
        orderNMD.put(4, 4);
        orderNMD.put(5, 6);
        orderNMD.put(6, 11);
        orderNMD.put(7, 12);
        orderNMD.put(8, 5);
        orderNMD.put(9, 10);
        orderNMD.put(10, 7);
        orderNMD.put(11, 8);
        orderNMD.put(12, 9);

        // Splits each entry on ';'. For example, "NMS;1234;XYZ" becomes code "NMS" with fields
        // ["1234", "XYZ"]. Entries with only a code, or with a code that has no group, are
        // skipped. String.split drops trailing empty fields, which lowers the field count checked
        // below.
        for (String errore : errorCodes) {
            String[] arrErrore = errore.split(";");
            if (arrErrore.length < 2)
                continue;
            String codiceErrore = arrErrore[0];
            if (!listeErrori.containsKey(codiceErrore))
                continue;

            List<String> tempL = new LinkedList<>();
            for (int i = 1; i < arrErrore.length; ++i)
                tempL.add(arrErrore[i]);
            listeErrori.get(codiceErrore).add(tempL);
        }

        // rigaCorrente is the next free row on the sheet. colMax collects the largest column count
        // any written row needs, for the final auto-sizing.
        int rigaCorrente = 0;
        int rigaPos = 0;
        int colonnaPos = 0;
        int colMax = 0;

        for (String codError : listeErrori.keySet()) {
            List<List<String>> listaError = listeErrori.get(codError);
            if (listaError.isEmpty())
                continue;

            // intestazioni
            rigaPos = rigaCorrente;
            colonnaPos = 0;
            // The group's header labels start at column 0, so the first label sits above the code
            // column.
            Row row = tabella.createRow(rigaPos);
            for (int colTemp = 0; colTemp < intestazioni.get(codError).size(); ++colTemp)
                row.createCell(colonnaPos + colTemp).setCellValue(intestazioni.get(codError).get(colTemp));

            ++rigaCorrente;
            // Each case checks the field count first. Its continue skips to the next entry before
            // the code cell is written and before rigaCorrente advances, so a malformed entry
            // leaves no gap.
            for (List<String> erroreElencato : listaError) {
                boolean aggiornaRighe = true;
                switch (codError) {
                    case "NMS":
                    case "NRS":
                        if (erroreElencato.size() != 2)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(colTemp));

                        colMax = Math.max(colMax, 3);
                        break;
                    case "NTL":
                    case "WTL":
                        // An 8-field entry lacks field 4. The position that would read it prints
                        // "-", and every position reading a later field takes the one before it.
                        // For example, output column 7 maps to list index 3 and becomes "-", while
                        // output column 1 maps to index 4 and reads index 3.
                        if (erroreElencato.size() != 9 && erroreElencato.size() != 8)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < 9; ++colTemp) {
                            int ordTemp = orderNTL.get(colTemp + 1) - 1;
                            Cell cellaScelta = row.createCell(colonnaPos + colTemp);
                            if (ordTemp == 3 && erroreElencato.size() == 8)
                                ordTemp = -1;
                            if (ordTemp > 3 && erroreElencato.size() == 8)
                                --ordTemp;
                            if (ordTemp == -1)
                                cellaScelta.setCellValue("-");
                            else
                                cellaScelta.setCellValue(erroreElencato.get(ordTemp));
                        }
                        colMax = Math.max(colMax, 10);
                        break;
                    case "WCN":
                    case "NCN":
                        // The map is chosen by field count, not by code, so an NCN or WCN entry
                        // with 10 fields uses orderNCN and one with 6 fields uses orderWCN. Any
                        // other count is discarded.
                        Map<Integer, Integer> ordNC = null;
                        if (erroreElencato.size() == 10)
                            ordNC = orderNCN;
                        else if (erroreElencato.size() == 6)
                            ordNC = orderWCN;
                        else // Errore di formattazione - scarto
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < 10; ++colTemp) {
                            Cell cellaScelta = row.createCell(colonnaPos + colTemp);
                            if (ordNC.get(colTemp + 1) == null)
                                cellaScelta.setCellValue("-");
                            else
                                cellaScelta.setCellValue(erroreElencato.get(ordNC.get(colTemp + 1) - 1));
                        }
                        // Records 11 for a 10-field entry and 7 for a 6-field entry, although both
                        // kinds fill output columns 1–10.
                        colMax = Math.max(colMax, erroreElencato.size() + 1);
                        break;
                    case "NFR":
                        if (erroreElencato.size() != 12)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(orderNFR.get(colTemp + 1) - 1));
                        colMax = Math.max(colMax, erroreElencato.size());
                        break;
                    case "NSN":
                        if (erroreElencato.size() != 6)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(orderNSN.get(colTemp + 1) - 1));
                        colMax = Math.max(colMax, erroreElencato.size());
                        break;
                    case "NSP":
                        if (erroreElencato.size() != 8)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(colTemp));
                        colMax = Math.max(colMax, erroreElencato.size());
                        break;
                    // Takes entries with at least 13 fields and writes every field in order.
                    // Entries longer than the header produce cells without a label.
                    case "NAT":
                        if (erroreElencato.size() < 13)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(colTemp));
                        colMax = Math.max(colMax, erroreElencato.size());
                        break;
                    case "NMD":
                        if (erroreElencato.size() != 12)
                            continue;

                        rigaPos = rigaCorrente;
                        colonnaPos = 1;
                        row = tabella.createRow(rigaPos);
                        for (int colTemp = 0; colTemp < erroreElencato.size(); ++colTemp)
                            row.createCell(colonnaPos + colTemp).setCellValue(erroreElencato.get(orderNMD.get(colTemp + 1) - 1));
                        colMax = Math.max(colMax, erroreElencato.size());
                        break;
                    default:
                        aggiornaRighe = false;
                        break;
                }
                // Writes the code into column 0 of the row just built and moves to the next row.
                // This runs only when a case actually created a row.
                if (aggiornaRighe) {
                    Cell cella0 = row.createCell(0);
                    cella0.setCellValue(codError);
                    ++rigaCorrente;
                }
            }
            // Leaves one empty row between groups.
            ++rigaCorrente;
        }
        // Auto-sizes columns 0 to colMax-1, then widens each by 20%. For example, a width of 3000
        // becomes 3600.
        for (int iAuto = 0; iAuto < colMax; ++iAuto) {
            tabella.autoSizeColumn(iAuto);
            tabella.setColumnWidth(iAuto, (int) Math.ceil(tabella.getColumnWidth(iAuto) * 1.2));
        }
        tabella.setZoom(80);
    }
}
