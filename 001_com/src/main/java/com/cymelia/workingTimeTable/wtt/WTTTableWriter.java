/*
 * Writes a working-timetable table model into an Excel sheet by overriding TableWriter's
 * writeExcelTableFile. An optional merged title row goes above the model rows. Each cell's
 * borders, font size, boldness and alignment are chosen from its model row and column, and the
 * corridor end rows worked out in the constructor get a bottom border. getCellStyle caches one
 * style per combination of settings so identical cells share it, and the bold, italic and normal
 * helpers create the fonts and styles. Column widths, landscape printing, repeated rows and
 * columns, header, footer and margins are set last.
 */
package com.cymelia.workingTimeTable.wtt;

import com.cymelia.poi.TableWriter;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

public class WTTTableWriter extends TableWriter {

    /**
     * Text of the merged title row; null leaves out both the title row and the row offset.
     */
    private String headingTitle;
    /**
     * The first and last station names are joined in the printed page header.
     */
    private String firstStation;
    private String lastStation;
    /**
     * Styles already made for the current workbook, keyed by the settings string built in
     * getCellStyle.
     */
    private Map<String,CellStyle>cellStyles;
    /**
     * Model row indices of the last row of each corridor; each of these rows gets a bottom border.
     */
    private List<Integer> righeFineCorridoi;

    public WTTTableWriter(String headingTitle, String firstStation, String lastStation, int totalRows, List<Integer> rowsCountCorridoi) {
        super();
        this.headingTitle = headingTitle;
        this.firstStation = firstStation;
        this.lastStation = lastStation;
        this.cellStyles = new HashMap<>();
        this.righeFineCorridoi = new LinkedList<>();

        // Starts at the last row before the corridors and adds each corridor's row count
        // cumulatively, so totalRows 5 with counts [3,4] gives ends 7 and 11.
        int tmp = totalRows-1;
        for(Integer tm : rowsCountCorridoi){
            tmp+=tm;
            righeFineCorridoi.add(tmp);
        }
        supportXLSX();
    }

    @Override
    protected void writeExcelTableFile(Workbook wb, Sheet s, TableModel model) {
        // reset
        xlsBoldStyle = null;
        xlsItalicStyle = null;
        xlsxBoldStyle = null;
        xlsxItalicStyle = null;
        // The cache is cleared because a CellStyle belongs to the workbook that created it and
        // cannot be reused in another workbook.
        cellStyles.clear();
        short fontSize;
        boolean bigRow, bold;
        HorizontalAlignment hor;
        VerticalAlignment ver;
        boolean left, right, top, bottom;

        // if we have the heading title reserve one row for the title
        final int offset = (headingTitle == null ? 0 : 1);

        // write to file
        Row row;
        Cell cell;
        Object value;
        String valueTmp;
        String valueWithoutTags;

        // Sheet row r maps to model row r - offset; every row test below adds offset, so it means
        // the same model rows with or without a title.
        for (int r = 0; r < model.getRowCount() + offset; r++) {
            row = s.createRow(r);
            if (r == 0 && offset == 1) {
                // add heading title and create a merged region for it
                for (int c = 0; c < model.getColumnCount(); c++) {
                    cell = row.createCell(c);
                    // Title cells are bold at size 10 with top and bottom borders; only the first
                    // column has a left border and only the last has a right one, so the merged
                    // block is outlined.
                    cell.setCellStyle(getCellStyle(wb,"",false,(short)10,true, HorizontalAlignment.LEFT,VerticalAlignment.TOP,
                            c==0,true, c==model.getColumnCount()-1,true));
                    cell.setCellValue(c == 0 ? headingTitle : "");
                }
                s.addMergedRegion(new CellRangeAddress(0, 0, 0, model.getColumnCount() - 1));
            } else {
                // Model rows 2 and 3 are the tall rows; heights are in twentieths of a point, so
                // 353 is about 17.6 pt and 168 is 8.4 pt.
                if (r == 2 + offset || r == 3 + offset)
                    bigRow = true;
                else
                    bigRow = false;
                if (bigRow)
                    row.setHeight((short) 353);
                else
                    row.setHeight((short) 168);

                for (int c = 0; c < model.getColumnCount(); c++) {
                    // Widths are set once, on the first model row, in units of 1/256 of a
                    // character width; column 0 is sized after the loop.
                    if (r == offset && c != 0){
                        if(c == 1)
                            s.setColumnWidth(c, 1353);
                        else
                            s.setColumnWidth(c,2121);
                    }
                    // Borders: left on every column except 1, top only on model row 0, right on
                    // columns from 1 and on all columns from model row 5, and bottom under model
                    // rows 0, 1, 3 and 4, the last row and each corridor end.
                    left = top = right = bottom = false;
                    if (c != 1)
                        left = true;

                    if (r == offset || r == 1 + offset || r == 3 + offset || r == 4 + offset
                            || r == model.getRowCount() - 1 + offset
                            || righeFineCorridoi.contains(r-offset))
                        bottom = true;
                    if (r == offset)
                        top = true;
                    if (r >= 5 + offset || c >= 1)
                        right = true;

                    // The font is 6 pt except 5 pt on the tall rows past column 0. Bold applies to
                    // model rows 0 and 4 past column 0, columns 0 and 1 are left-aligned with the
                    // rest centered, and the tall rows are top-aligned.
                    if (!bigRow)
                        fontSize = 6;
                    else if ((r == 2 + offset || r == 3 + offset) && c > 0)
                        fontSize = 5;
                    else
                        fontSize = 6;

                    if ((r == offset || r == 4 + offset) && c > 0)
                        bold = true;
                    else
                        bold = false;
                    if (c < 2)
                        hor = HorizontalAlignment.LEFT;
                    else
                        hor = HorizontalAlignment.CENTER;

                    if (r == 2 + offset || r == 3 + offset)
                        ver = VerticalAlignment.TOP;
                    else
                        ver = VerticalAlignment.CENTER;

                    cell = row.createCell(c);
                    value = model.getValueAt(r - offset, c);
                    valueTmp = value.toString();
                    valueWithoutTags = removeHtmlTags(value.toString());
                    // A length change after stripping tags means the text carried markup, so the
                    // style follows its tag. Each branch below also sets a style, so this one
                    // stays only when writing a date fails.
                    if(valueWithoutTags.length() != valueTmp.length()) {
                        CellStyle tagStyle = getCellStyle(wb, valueTmp,
                                false, fontSize, bold,hor,ver,left,top,right,bottom);
                        if (tagStyle != null)
                            cell.setCellStyle(tagStyle);
                    }

                    // Numbers are written as values parsed from the tag-free text, falling back to
                    // that text if parsing fails.
                    if (Integer.class.isInstance(value) || Double.class.isInstance(value) || Float.class.isInstance(value)) {
                        cell.setCellStyle(getCellStyle(wb, valueTmp, false, fontSize, bold,hor,ver,left,top,right,bottom));
                        try{
                            cell.setCellValue(Double.parseDouble(valueWithoutTags));
                        }catch(Exception e){
                            cell.setCellValue(valueWithoutTags);
                        }
                    } else if (Date.class.isInstance(value)) {
                        try {
                            // Dates are written at midnight with the dd/mm/yyyy style; any failure
                            // writes the plain text instead.
                            cell.setCellValue(new Date(dateToMidnightMilliseconds((Date)value)));
                            cell.setCellStyle(getCellStyle(wb, "", true, fontSize, bold,hor,ver,left,top,right,bottom));
                        } catch (Exception ex) {
                            cell.setCellValue(valueWithoutTags);
                        }
                    } else {
                        cell.setCellStyle(getCellStyle(wb, valueTmp, false, fontSize, bold,hor,ver,left,top,right,bottom));
                        cell.setCellValue(valueWithoutTags);
                    }

                }
            }
        }

        // Column 0 is fitted to its content and then widened by a fifth, so 4000 units become
        // 4800.
        s.autoSizeColumn(0);
        s.setColumnWidth(0,(int)Math.ceil(s.getColumnWidth(0)*1.2));

        s.getPrintSetup().setLandscape(true);
        s.getHeader().setCenter(firstStation + " - " + lastStation);
        // Sheet rows 1 to offset+1 repeat on each printed page: the title and the first model row,
        // or only the first model row when there is no title. Columns A and B repeat too, and &P
        // and &N are the page number and page count codes.
        s.setRepeatingRows(CellRangeAddress.valueOf("1:" + (offset + 1)));
        s.setRepeatingColumns(CellRangeAddress.valueOf("A:B"));
        s.getFooter().setCenter("Page &P of &N");
        // Margins are given in inches.
        s.setMargin(Sheet.TopMargin, 0.75);
        s.setMargin(Sheet.BottomMargin, 0.75);
        s.setMargin(Sheet.RightMargin, 0.236);
        s.setMargin(Sheet.LeftMargin, 0.236);
    }

    /**
     * Returns a cached style for the given settings or builds one. The tag from getHtmlTag picks
     * bold or italic; otherwise bo picks bold or normal. Then the date format, thin borders,
     * alignments and wrapping are applied. The key joins every setting, so cells that differ in
     * any of them get separate styles; for example, left and bottom borders alone give the flag
     * digits 1001.
     */
    private CellStyle getCellStyle(Workbook wb,String value, boolean date, short fontSize, boolean bo,
                                   HorizontalAlignment hor, VerticalAlignment ver,
                                   boolean left,boolean top,boolean right,boolean bottom) {

        // get the html tag
        String html = getHtmlTag(value);

        // see if style is in the map
        String map_string = (XSSFCellStyle.class.isInstance(wb) ? "xlsx," : "xls")
                + (date ? "date," : "norm,")
                + ((html.equals("b") || bo) ? "b," : ",")
                + (html.equals("i") ? "i," : ",")
                + (fontSize + ",")
                + (left ? "1" : "0")
                + (top ? "1" : "0")
                + (right ? "1" : "0")
                + (bottom ? "1" : "0")
                +","+hor+","+ver;
        if(cellStyles.containsKey(map_string))
            return cellStyles.get(map_string);

        CellStyle cellStyle = null;

        // choose style based on html tag
        switch (html) {
            case "b":
                cellStyle = getBoldStyle(wb,fontSize);
                break;
            case "i":
                cellStyle = getItalicStyle(wb,fontSize);
                break;
            default:
                cellStyle = bo ? getBoldStyle(wb,fontSize) : getNormalStyle(wb,fontSize);
                break;
        }
        if (cellStyle == null)
            return null;

        if (date) {
            // set String format of date
            cellStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
        }

        if(left)
            cellStyle.setBorderLeft(BorderStyle.THIN);
        if(top)
            cellStyle.setBorderTop(BorderStyle.THIN);
        if(right)
            cellStyle.setBorderRight(BorderStyle.THIN);
        if(bottom)
            cellStyle.setBorderBottom(BorderStyle.THIN);

        cellStyle.setAlignment(hor);
        cellStyle.setVerticalAlignment(ver);
        cellStyle.setWrapText(true);
        // put in map
        cellStyles.put(map_string, cellStyle);
        return cellStyle;
    }

    /**
     * Builds a new bold font and style of the given size on each call and also stores it in the
     * inherited field for the workbook's format: HSSF workbooks get the .xls classes and any other
     * workbook the .xlsx ones.
     */
    protected CellStyle getBoldStyle(Workbook wb,short fontSize) {
        if (HSSFWorkbook.class.isInstance(wb)) {
            Font font = wb.createFont();
            font.setBold(true);
            font.setFontHeightInPoints(fontSize);
            xlsBoldStyle = (HSSFCellStyle) wb.createCellStyle();
            xlsBoldStyle.setFont(font);
            return xlsBoldStyle;
        } else {
            Font font = wb.createFont();
            font.setBold(true);
            font.setFontHeightInPoints(fontSize);
            xlsxBoldStyle = (XSSFCellStyle) wb.createCellStyle();
            xlsxBoldStyle.setFont(font);
            return xlsxBoldStyle;
        }
    }

    /**
     * Italic counterpart of getBoldStyle, storing the result in the inherited italic fields.
     */
    protected CellStyle getItalicStyle(Workbook wb,short fontSize) {
        if (HSSFWorkbook.class.isInstance(wb)) {
            Font font = wb.createFont();
            font.setItalic(true);
            font.setFontHeightInPoints(fontSize);
            xlsItalicStyle = (HSSFCellStyle) wb.createCellStyle();
            xlsItalicStyle.setFont(font);
            return xlsItalicStyle;
        } else {
            Font font = wb.createFont();
            font.setItalic(true);
            font.setFontHeightInPoints(fontSize);
            xlsxItalicStyle = (XSSFCellStyle) wb.createCellStyle();
            xlsxItalicStyle.setFont(font);
            return xlsxItalicStyle;
        }
    }

    /**
     * Plain style of the given size; unlike the bold and italic helpers, it is not stored in an
     * inherited field.
     */
    protected CellStyle getNormalStyle(Workbook wb, short fontSize) {
        if (HSSFWorkbook.class.isInstance(wb)) {
            Font normalFont = wb.createFont();
            normalFont.setFontHeightInPoints(fontSize);
            normalFont.setBold(false);
            normalFont.setItalic(false);
            CellStyle normalStyle = (HSSFCellStyle) wb.createCellStyle();
            normalStyle.setFont(normalFont);
            return normalStyle;
        } else {
            Font normalFont = wb.createFont();
            normalFont.setBold(false);
            normalFont.setItalic(false);
            normalFont.setFontHeightInPoints(fontSize);
            CellStyle normalStyle = (XSSFCellStyle) wb.createCellStyle();
            normalStyle.setFont(normalFont);
            return normalStyle;
        }
    }
}
