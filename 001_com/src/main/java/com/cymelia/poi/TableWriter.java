package com.cymelia.poi;

import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TableWriter
{
    /**
     * The bundle is read when the instance is created, using TrenoMain.lingua as it is at that
     * moment.
     */
    private ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
    
    protected HSSFCellStyle xlsBoldStyle = null;
    protected HSSFCellStyle xlsItalicStyle = null;
    protected XSSFCellStyle xlsxBoldStyle = null;
    protected XSSFCellStyle xlsxItalicStyle = null;
    
    protected Set<TableWriterExportType> supportedTypes = new HashSet<>();

    /**
     * Abilita il modello al supporto del formato CSV
     */    
    public final void supportCSV()
    {
        supportedTypes.add(TableWriterExportType.CSV);
    }
    
    /**
     * Abilita il modello al supporto del formato XLS
     */    
    public final void supportXLS()
    {
        supportedTypes.add(TableWriterExportType.XLS);
    }
    
    /**
     * Abilita il modello al supporto del formato XLSX
     */    
    public final void supportXLSX()
    {
        supportedTypes.add(TableWriterExportType.XLSX);
    }
    
    /**
     * Avvia l'esportazione permettendo la selezione folder e
     * formato.
     * In caso di scelta di XLS o XLSX, il parametro "tm" si
     * colloca sul foglio di calcolo di quei formati il cui nome
     * viene indicato dal parametro "nomeTm".
     * @param parent - il Component di riferimento per i dialoghi
     * @param m - associata alla dir di export voluta
     * @param tm - table model da cui estrarre i dati da esportare
     * @param nomeTM - nome del foglio di calcolo di quel Table Model
     */
    public final void launchWriter(Component parent, Map<String, Object> m, TableModel tm, String nomeTM)
    {
        List<TableModel> tmList = new ArrayList<>(1);
        tmList.add(tm);
        List<String> nomeTMList = new ArrayList<>(1);
        nomeTMList.add(nomeTM);
        launchWriter(parent, m, tmList, nomeTMList);
    }
    
    /**
     * Avvia l'esportazione permettendo la selezione folder e
     * formato.
     * In caso di scelta di XLS o XLSX, il parametro "tm" si
     * colloca sul foglio di calcolo di quei formati il cui nome
     * viene indicato dal parametro "nomeTm".
     * @param parent - il Component di riferimento per i dialoghi
     * @param m - associata alla dir di export voluta
     * @param tmList - table model da cui estrarre i dati da esportare, distribuiti per fogli di calcolo
     * @param nomeTMList - nomi dei fogli di calcolo cui corrispondono i Table Model
     */
    public final void launchWriter(Component parent, Map<String, Object> m, List<TableModel> tmList, List<String> nomeTMList)
    {        
        JFileChooser fc = new JFileChooser();
        try
        {
            if(m != null && m.get("DirectoryExport") != null)
                fc.setCurrentDirectory((File)m.get("DirectoryExport"));
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            
            // The array has one slot per enabled type, and the three checks fill it in a fixed
            // order: csv, xls, xlsx. If no type is enabled, the chooser has no filter at all.
            String[] displayArray = new String[supportedTypes.size()];
            int number = 0;

            if(supportedTypes.contains(TableWriterExportType.CSV))
            {
                displayArray[number] = ".csv";
                number ++;
            }
            if(supportedTypes.contains(TableWriterExportType.XLS))
            {
                displayArray[number] = ".xls";
                number ++;
            }
            if(supportedTypes.contains(TableWriterExportType.XLSX))
            {
                displayArray[number] = ".xlsx";
                number ++;
            }
            
            SimpleFileFilter.addFilters(fc, displayArray);
            if(fc.showDialog(parent, testi.getString("TableWriter.esportaApproveButton")) == JFileChooser.APPROVE_OPTION)
            {
                // The chosen folder is saved back into the map, so the next export opens in the
                // same place.
                if(m != null)
                    m.put("DirectoryExport", fc.getCurrentDirectory());
                String fileName = fc.getSelectedFile().getCanonicalPath();
                
                String requestedType = null;
                // ".xlsx" is checked before ".xls" because a description holding ".xlsx" also
                // contains ".xls".
                if(fc.getFileFilter().getDescription().contains(".csv"))
                    requestedType = "csv";
                else if(fc.getFileFilter().getDescription().contains(".xlsx"))
                    requestedType = "xlsx";
                else if(fc.getFileFilter().getDescription().contains(".xls"))
                    requestedType = "xls";
                
                // The extension is added only if it is missing, compared case-insensitively, so
                // "a.XLSX" is kept as it is.
                if(requestedType != null && !fileName.toLowerCase().endsWith("." + requestedType))
                    fileName += "." + requestedType;
                
                File file = new File(fileName);
                // An existing file is overwritten only when the dialog returns 11.
                if(!file.exists() || Dialogs.askChoiceWithOptions(
                        parent, 
                        testi.getString("TableWriter.sostituireFileEsistente"), 
                        testi.getString("TableWriter.sostituireFileEsistenteTitolo"), 
                        Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE) == Dialogs.OK_RESULT)
                {
                    // Salvataggio del CSV/XLS
                    switch(requestedType)
                    {
                        case "csv":
                            // CSV holds one table only, so every model after the first is ignored.
                            writeCsvFile(file, tmList.get(0));
                            break;
                        case "xls":
                            writeXLSFile(file, tmList, nomeTMList);
                            break;
                        case "xlsx":
                            writeXLSXFile(file, tmList, nomeTMList);
                            break;
                    }
                    Dialogs.showMessageWithType(parent, testi.getString("TableWriter.exportEseguito"), 
                            testi.getString("TableWriter.exportEseguitoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);                      
                }
            }
        }
        catch(Exception ex)
        {
            Dialogs.showMessageWithType(
                parent,
                testi.getString("TableWriter.exportFallito") + ex.getLocalizedMessage(), 
                testi.getString("TableWriter.exportFallitoTitolo"), 
                Dialogs.ERROR_MESSAGE_TYPE
            );
        }        
    }
    
    /**
     * Avvia l'esportazione in un file prefissato.
     * In caso di scelta di XLS o XLSX, il parametro "tm" si
     * colloca sul foglio di calcolo di quei formati il cui nome
     * viene indicato dal parametro "nomeTm".
     * @param parent - il Component di riferimento per i dialoghi
     * @param file - il file in cui si esporta
     * @param tm - table model da cui estrarre i dati da esportare
     * @param nomeTM - nome del foglio di calcolo di quel Table Model
     */
    public final void launchWriterToFile(Component parent, File file, TableModel tm, String nomeTM)
    {
        List<TableModel> tmList = new ArrayList<>(1);
        tmList.add(tm);
        List<String> nomeTMList = new ArrayList<>(1);
        nomeTMList.add(nomeTM);
        launchWriterToFile(parent, file, tmList, nomeTMList);
    }

    /**
     * Avvia l'esportazione in un file prefissato.
     * In caso di scelta di XLS o XLSX, il parametro "tm" si
     * colloca sul foglio di calcolo di quei formati il cui nome
     * viene indicato dal parametro "nomeTm".
     * @param parent - il Component di riferimento per i dialoghi
     * @param file - il file in cui si esporta
     * @param tmList - table model da cui estrarre i dati da esportare, distribuiti per fogli di calcolo
     * @param nomeTMList - nomi dei fogli di calcolo cui corrispondono i Table Model
     */
    public final void launchWriterToFile(Component parent, File file, List<TableModel> tmList, List<String> nomeTMList)
    {       
        try
        {
            // Salvataggio del CSV/XLS
            if(file.getName().endsWith(".csv"))
                writeCsvFile(file, tmList.get(0));
            else if(file.getName().endsWith(".xls"))
                writeXLSFile(file, tmList, nomeTMList);
            else if(file.getName().endsWith(".xlsx"))
                writeXLSXFile(file, tmList, nomeTMList);
            else
            {
                Dialogs.showMessageWithType(parent, testi.getString("TableWriter.exportFallito"), 
                testi.getString("TableWriter.exportFallitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            }                      
        }
        catch(Exception ex)
        {
            Dialogs.showMessageWithType(
                parent,
                testi.getString("TableWriter.exportFallito") + ex.getLocalizedMessage(), 
                testi.getString("TableWriter.exportFallitoTitolo"), 
                Dialogs.ERROR_MESSAGE_TYPE
            );
        }
    }
    
    public void writeXLSFile(File file, List<TableModel> tmList, List<String> nomeTMList) throws IOException
    {
        // Models and sheet names pair up by index. The names go straight to createSheet, so a
        // duplicate or invalid name makes POI throw.
        if(tmList.size() != nomeTMList.size())
            throw new IllegalArgumentException("Il numero di table model e titoli deve essere uguale");
        
        // This returns without a file when XLS is not enabled. The size check above runs first, so
        // a mismatch throws even then.
        if(!supportedTypes.contains(TableWriterExportType.XLS))
            return;
        
        HSSFWorkbook wb = new HSSFWorkbook();
        for(int i = 0; i < tmList.size(); i++)
        {
            Sheet sheet = wb.createSheet(nomeTMList.get(i));
            writeExcelTableFile(wb, sheet, tmList.get(i));
        }
        
        closeExcelTableFile(wb, file);
    }
    
    public void writeXLSXFile(File file, List<TableModel> tmList, List<String> nomeTMList) throws IOException
    {
        if(tmList.size() != nomeTMList.size())
            throw new IllegalArgumentException("Il numero di table model e titoli deve essere uguale");
        
        if(!supportedTypes.contains(TableWriterExportType.XLSX))
            return;
        
        XSSFWorkbook wb = new XSSFWorkbook();
        for(int i = 0; i < tmList.size(); i++)
        {
            Sheet sheet = wb.createSheet(nomeTMList.get(i));
            writeExcelTableFile(wb, sheet, tmList.get(i));
        }
        
        closeExcelTableFile(wb, file);
    }
    
    public void writeCsvFile(File filename, TableModel tm) throws IOException
    {
        // If CSV support is off, this returns without writing and without error, so callers still
        // show the success message.
        if(!supportedTypes.contains(TableWriterExportType.CSV))
            return;
        
        // FileWriter uses the platform default charset and overwrites any existing file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename)))
        {
            String riga          = "";
            boolean feedTitoli = false;
            for (int i = 0; i < tm.getColumnCount(); i ++)
            {
                if(tm.getColumnName(i) != null)
                {
                    if(!tm.getColumnName(i).equals(""))
                        feedTitoli = true;
                    riga += tm.getColumnName(i);
                }
                // Every field, including the last, ends with ";", so each line has a trailing
                // separator. A null name leaves its field empty.
                riga += ";";
            }
            // The header line is written only if at least one column name is not empty. A table
            // whose names are all null or empty produces a file with data rows only.
            if(feedTitoli)
            {
                writer.write(riga);
                writer.newLine();
            }
            for (int i = 0; i < tm.getRowCount(); i++)
            {
                for(int j = 0; j < tm.getColumnCount(); j++)
                    writer.write(removeHtmlTags(tm.getValueAt(i, j) == null ? "" : tm.getValueAt(i, j).toString()) + ";");
                writer.newLine();
            }
        }
    }
    
    protected void writeExcelTableFile(Workbook wb, Sheet sheet, TableModel tm)
    {
        // The cached styles belong to the previous workbook and are cleared here. A style from one
        // workbook cannot be used in another, so a style reused across sheets of the same file is
        // created again for each sheet.
        xlsBoldStyle    = null;
        xlsItalicStyle  = null;
        xlsxBoldStyle   = null;
        xlsxItalicStyle = null;
        
        boolean feedTitoli = false;
        for (int i = 0; i < tm.getColumnCount(); i ++)
        {
            if(tm.getColumnName(i) != null && !tm.getColumnName(i).equals(""))
            {
                feedTitoli = true;
                break;
            }
        }
        
        // Header
        if(feedTitoli)
        {
            // Crea la prima riga
            Row dataRow = sheet.createRow(0);
            for(int j = 0; j < tm.getColumnCount(); j++)
            {
                Cell dataCell = dataRow.createCell(j);
                
                // Estrarre il font, rimuovere il formato, impostare i risultati
                String columnNameHtml = tm.getColumnName(j);
                String cellStr = removeHtmlTags(tm.getColumnName(j));

                // A style is looked up only when removeHtmlTags shortened the text, meaning the
                // name began with "<html>" and had tags stripped. Plain names keep the default
                // style.
                if(cellStr.length() != columnNameHtml.length())
                {
                    CellStyle cs = getCellStyle(wb, columnNameHtml);
                    if(cs != null)
                        dataCell.setCellStyle(cs);
                }
                dataCell.setCellValue(cellStr);
            }
        }
        
        // Dati
        CellStyle dateStyle = null;
        for(int i = 0; i < tm.getRowCount(); i ++)
        {
            // Crea la riga
            Row dataRow = sheet.createRow(i + (feedTitoli ? 1 : 0));
            for(int j = 0; j < tm.getColumnCount(); j++)
            {
                // Crea la cella
                Cell dataCell = dataRow.createCell(j);
                Object tmValue = tm.getValueAt(i, j);
                // Estrarre il font, rimuovere il formato, impostare i risultati
                String tmValueHtml = tmValue == null ? "" : tmValue.toString();
                String cellStr = removeHtmlTags(tmValueHtml);
                
                // This works the same as the header: only values that lost HTML tags get a bold or
                // italic style. A date cell replaces this style below, so dates never keep bold or
                // italic.
                if(cellStr.length() != tmValueHtml.length())
                {
                    CellStyle cs = getCellStyle(wb, tmValueHtml);
                    if(cs != null)
                        dataCell.setCellStyle(cs);                     
                }
                
                // Riempimento
                Date d = null;
                // Only Integer, Double and Float become numeric cells. Long, BigDecimal and other
                // Number types fall through and are written as text.
                if(Integer.class.isInstance(tmValue) || 
                   Double.class.isInstance(tmValue) || 
                   Float.class.isInstance(tmValue))
                {
                    // The number is parsed from the text without tags, not from tmValue. If the
                    // text does not parse, for example when tags are left over, the cell stores
                    // the text instead of failing.
                    try { dataCell.setCellValue(Double.parseDouble(cellStr)); }
                    catch(Exception e)
                    {
                        dataCell.setCellValue(cellStr);
                    }
                }
                else if(Date.class.isInstance(tmValue))
                {
                    try 
                    { 
                        d = new Date();
                        // The time of day is cut off, so the cell holds local midnight of the same
                        // day and fits the date-only format.
                        d.setTime(dateToMidnightMilliseconds((Date)tmValue));
                        dataCell.setCellValue(d);
                        // The date style is made once per sheet and shared by every date cell
                        // of that sheet.
                        if(dateStyle == null)
                            dateStyle = getDateCellStyle(wb);
                        dataCell.setCellStyle(dateStyle);
                    }
                    catch(Exception e)
                    {
                        dataCell.setCellValue(cellStr);
                    }
                }
                else
                    dataCell.setCellValue(cellStr);
            }
        }
    }

    private void closeExcelTableFile(Workbook wb, File filename) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(filename))
        {
            wb.write(out);
            out.flush();
        }
    }
    
    protected long dateToMidnightMilliseconds(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        // Only the fields down to seconds are set, so milliseconds remain from the original time.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        return cal.getTimeInMillis();
    }
    
    protected CellStyle getCellStyle(Workbook wb, String htmlString)
    {
        // The switch gets "" for text without HTML, and "" never matches a case, so no style is
        // returned.
        switch(getHtmlTag(htmlString))
        {
            case "i":
                return getItalicStyle(wb);
            case "b":
                return getBoldStyle(wb);
        }        
        return null;
    }

    protected CellStyle getDateCellStyle(Workbook wb)
    {
        CreationHelper createHelper = wb.getCreationHelper();
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setDataFormat(createHelper.createDataFormat().getFormat("dd/mm/yyyy"));
        return cellStyle;
    }
    
    protected String removeHtmlTags(String htmlString)
    {
        if(!htmlString.startsWith("<html>"))
            return htmlString;
        
        int tagStart, tagEnd;
        while(htmlString.contains("<") && htmlString.contains("</") && htmlString.contains(">"))
        {
            // Each pass drops the first tag, from its "<" to the next ">", and keeps the text on
            // both sides. Example: "<html><b>Ciao</b></html>" loses "<html>", "<b>", "</b>" and
            // "</html>" in turn, giving "Ciao". The loop stops once no "</" is left, or when the
            // first "<" has no ">" after it.
            tagStart  = htmlString.indexOf("<");
            tagEnd    = htmlString.indexOf(">", tagStart) + 1;
            if(tagEnd == 0)
                break;
            htmlString = htmlString.substring(0, tagStart) + htmlString.substring(tagEnd);
        }
        return htmlString;
    }
    
    protected String getHtmlTag(Object htmlStringObj)
    {
        if(!String.class.isInstance(htmlStringObj))
            return "";
        String htmlString = (String)htmlStringObj;
        if(!htmlString.startsWith("<html>"))
            return "";
        
        int tagEnd, tagEndAlt;
        while(htmlString.contains("<") && htmlString.contains("</") && htmlString.contains(">"))
        {
            htmlString = htmlString.substring(htmlString.indexOf("<"));
            tagEnd    = htmlString.indexOf(">") + 1;
            tagEndAlt = (
                        Math.min(
                            htmlString.indexOf(">"), 
                            htmlString.contains(" ") ? htmlString.indexOf(" ") : Integer.MAX_VALUE
                        ) 
                    )
                    + 1;
            // The name is read between "<" and the first ">" or space. Example:
            // "<html><b>x</b></html>" gives "html" on the first pass, which is skipped, and "b" on
            // the second.
            String tag = htmlString.substring(1, tagEndAlt - 1);
            if(tag.equals("b") || tag.equals("i"))
                return tag;
            else if(tag.equals("font"))
                return htmlString.substring(6, tagEnd - 1);
            htmlString = htmlString.substring(tagEnd);
        }
        return "";
    }
    
    protected CellStyle getBoldStyle(Workbook wb)
    {
        // Styles are cached separately for HSSF and XSSF because each workbook type needs its own
        // style class. Any workbook that is not HSSF is cast to XSSF.
        if(HSSFWorkbook.class.isInstance(wb))
        {
            if(xlsBoldStyle != null)
                return xlsBoldStyle;
            Font font = wb.createFont();
            font.setBold(true);
            xlsBoldStyle = (HSSFCellStyle)wb.createCellStyle();
            xlsBoldStyle.setFont(font);
            return xlsBoldStyle;
        }
        else
        {
            if(xlsxBoldStyle != null)
                return xlsxBoldStyle;
            Font font = wb.createFont();
            font.setBold(true);
            xlsxBoldStyle = (XSSFCellStyle)wb.createCellStyle();
            xlsxBoldStyle.setFont(font);
            return xlsxBoldStyle;
        }
    }

    protected CellStyle getItalicStyle(Workbook wb)
    {
        if(HSSFWorkbook.class.isInstance(wb))
        {
            if(xlsItalicStyle != null)
                return xlsItalicStyle;
            Font font = wb.createFont();
            font.setItalic(true);
            xlsItalicStyle = (HSSFCellStyle)wb.createCellStyle();
            xlsItalicStyle.setFont(font);
            return xlsItalicStyle;
        }
        else
        {
            if(xlsxItalicStyle != null)
                return xlsxItalicStyle;
            Font font = wb.createFont();
            font.setItalic(true);
            xlsxItalicStyle = (XSSFCellStyle)wb.createCellStyle();
            xlsxItalicStyle.setFont(font);
            return xlsxItalicStyle;
        }
    }
    
}
