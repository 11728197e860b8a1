/*
 * Renders a Swing TableModel into a POI sheet of either an .xls or an .xlsx workbook as a
 * timetable grid. The grid has an optional merged title row, nHeaders header rows and banded data
 * rows, followed by optional notes and landscape print settings. The constructor loads the
 * localized texts and shifts the corridor-end indexes once. writeExcelTableFile then walks every
 * model row and column, deriving borders, alignment, fill colour and rotation from the cell
 * position. Cell text may carry simple HTML, which getHtmlTags reads and getCellStyle turns into a
 * font, caching each style under a key of all its inputs; the cache is cleared at the start of
 * each write because styles belong to one workbook.
 */
package com.cymelia.workingTimeTable.gbtt;

import com.cymelia.main.TrenoMain;
import com.cymelia.poi.TableWriter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.DataFormat;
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
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class GBTTTableWriter extends TableWriter {
	
	/**
	 * When true, the first model row holds train numbers: it gets a wrap-text row style instead of
	 * a fixed height, and its cells from column 2 on are rotated 45 degrees and centred
	 * vertically.
	 */
	private boolean isFirstTrainNumber;
	
	/**
	 * Null means no title row; otherwise a merged title row is written at sheet row 0 and every
	 * model row moves down by one.
	 */
	private String headingTitle;
	
	/**
	 * Count of leading model rows treated as headers: they keep the first fill colour, the last
	 * one gets a thin bottom border, and the sheet rows up to it repeat on each printed page.
	 */
	private int nHeaders;
	
	/**
	 * Style cache keyed by the string built in getCellStyle; it only holds styles of the workbook
	 * currently being written.
	 */
	private Map<String, CellStyle> cellStyles;
	
	/**
	 * Model row indexes that get a thin bottom border, stored already shifted by nHeaders - 1.
	 */
	private List<Integer> righeFineCorridoi;
	
	/**
	 * Lines written one per row below the table under a heading row; an empty list writes no notes
	 * section.
	 */
	private List<String> note;
	
	private ResourceBundle testi;
	private String timeFormat;
	
	public GBTTTableWriter(String headingTitle, int nHeaders,
			boolean isFirstTrainNumber, List<Integer> righeFineCorridoi, List<String> note, String timeFormat) {
		this.headingTitle = headingTitle;
		this.isFirstTrainNumber = isFirstTrainNumber;
		this.nHeaders = nHeaders;
		cellStyles = new HashMap<String, CellStyle>();
		this.note = note;
		this.timeFormat = timeFormat;
		
		try
		{
			// System.exit(0) ends the whole JVM, both when the bundle is missing and when its
			// VersioneProgramma entry differs from TrenoMain.versioneProgramma.
			testi = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
			{
				System.exit(0);
			}
		}
		catch (MissingResourceException e)
		{
			System.exit(0);
		}
		
		// Each index is shifted by nHeaders - 1 into a new list so it compares directly with the
		// model row index ir - offset; e.g. nHeaders = 4 and an entry 3 gives 6, so the border
		// goes under model row 6.
		this.righeFineCorridoi = new LinkedList<Integer>();
		for (Integer fineCorridoio: righeFineCorridoi) {
			this.righeFineCorridoi.add(fineCorridoio + nHeaders - 1);
		}
		
		supportXLSX();
	}

	/**
	 * Writes the title row, then one sheet row per model row, then notes and print setup; sheet
	 * row ir shows model row ir - offset.
	 */
	@Override
	protected void writeExcelTableFile(Workbook workbook, Sheet sheet,
			TableModel dataModel) {
		
		// The inherited bold and italic style fields and the local cache are reset so nothing
		// built for an earlier workbook is reused in this one.
		xlsBoldStyle = null;
		xlsItalicStyle = null;
		xlsxBoldStyle = null;
		xlsxItalicStyle = null;
		cellStyles.clear();
		
		Color colore1;
		Color colore2;
		Color colore3;
		
		// colore1 fills the title and header rows, while colore2 and colore3 alternate on data
		// rows. xlsx takes the RGB values directly; xls looks the same RGB bytes up in the
		// workbook's custom palette.
		if (XSSFWorkbook.class.isInstance(workbook)) {
			colore1 = new XSSFColor(new java.awt.Color(236, 244, 250), null);
			colore2 = new XSSFColor(new java.awt.Color(234, 234, 234), null);
			colore3 = new XSSFColor(new java.awt.Color(255, 248, 229), null);
		} else {
			HSSFPalette palette = ((HSSFWorkbook)workbook).getCustomPalette();
			colore1 = palette.findColor((byte)236, (byte)244, (byte)250);
			colore2 = palette.findColor((byte)234, (byte)234, (byte)234);
			colore3 = palette.findColor((byte)255, (byte)248, (byte)229);
		}
		
		// With a title, sheet row 1 holds model row 0; without one, sheet and model rows coincide.
		int offset = headingTitle == null ? 0 : 1;
				
		for(int ir = 0; ir < dataModel.getRowCount() + offset; ir++) {
			Row row = sheet.createRow(ir);

			// Every column of the title row gets a cell so the medium outline reaches both edges
			// of the merged region; only column 0 carries the text.
			if(ir == 0 && offset == 1) {
				for(int ic = 0; ic < dataModel.getColumnCount(); ic++) {
					Cell cell = row.createCell(ic);
					cell.setCellStyle(getCellStyle(workbook, "", false, false, (short)10, true,
							HorizontalAlignment.LEFT, VerticalAlignment.TOP,
							ic == 0 ? BorderStyle.MEDIUM : BorderStyle.NONE, BorderStyle.MEDIUM, ic == dataModel.getColumnCount() - 1 ? BorderStyle.MEDIUM : BorderStyle.NONE, BorderStyle.MEDIUM,
							colore1, false));
					
					cell.setCellValue(ic == 0 ? headingTitle : "");
				}
				
				sheet.addMergedRegion(new CellRangeAddress(
			            0, 0, 0, dataModel.getColumnCount()-1
			    ));
			} else {
				// Row height is in twentieths of a point, so 205 is about 10.25 pt.
				int height = 205;
				// The train-number row gets no fixed height, so its wrapping row style applies and
				// the height stays at the default.
				if(ir == offset && isFirstTrainNumber) {
					CellStyle cellStyle = workbook.createCellStyle();
					cellStyle.setWrapText(true);
					cellStyle.setAlignment(HorizontalAlignment.LEFT);
					cellStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
					row.setRowStyle(cellStyle);
				} else {
					row.setHeight((short)height);
				}
				for(int ic = 0; ic < dataModel.getColumnCount(); ic++) {
					// Widths are set once, while writing the first model row, in units of 1/256 of
					// a character: 550 is about two characters for column 1 and 1800 about seven
					// for the others. Column 0 is auto-sized after the loop.
					if(ir == offset && ic != 0) {
						if(ic == 1) {
							sheet.setColumnWidth(ic, 550);
						} else {
							sheet.setColumnWidth(ic, 1800);
						}
					}
					
					BorderStyle noBorder = BorderStyle.NONE;
					BorderStyle thinBorder = BorderStyle.THIN;
					BorderStyle mediumBorder = BorderStyle.MEDIUM;
					BorderStyle dottedBorder = BorderStyle.DOTTED;
					// Inner cells default to dotted left and right borders and no top or bottom
					// border.
					BorderStyle leftBorder = dottedBorder;
					BorderStyle topBorder = noBorder;
					BorderStyle rightBorder = dottedBorder;
					BorderStyle bottomBorder = noBorder;
					// Thin bottom border under the last header row, the last data row and each
					// corridor-end row.
					if(ir == nHeaders - 1 + offset || ir == dataModel.getRowCount() - 1 + offset || righeFineCorridoi.contains(ir - offset)) {
						bottomBorder = thinBorder;
					}
					if(ir == offset || ir == nHeaders + offset) {
						topBorder = thinBorder;
					}
					
					// Columns 0 and 1 share one outline: column 0 draws only its left edge, column
					// 1 only its right edge, and column 2 opens the next block with a thin left
					// edge.
					if(ic == 0) {
						leftBorder = thinBorder;
						rightBorder = noBorder;
					}
					if(ic == 1) {
						leftBorder = noBorder;
						rightBorder = thinBorder;
					}
					if(ic == 2) {
						leftBorder = thinBorder;
					}
					if(ic == dataModel.getColumnCount() - 1) {
						rightBorder = thinBorder;
					}
					
					double fontSize = 8;
					boolean rotation = false;
					
					HorizontalAlignment hAlign = HorizontalAlignment.LEFT;
					if(ic >= 2) {
						hAlign = HorizontalAlignment.CENTER;
					}
					
					VerticalAlignment vAlign = VerticalAlignment.CENTER;
					// Model rows 2 and 3 are top-aligned; the first model row is bottom-aligned
					// from column 2 on, unless isFirstTrainNumber recentres it below.
					if(ir == 2 + offset || ir == 3 + offset) {
						vAlign = VerticalAlignment.TOP;
					} else if(ir == offset && ic >= 2) {
						vAlign = VerticalAlignment.BOTTOM;
					}
					
					Cell cell = row.createCell(ic);
					// Null model values become empty text, so the string handling below never sees
					// null.
					Object valueObject = dataModel.getValueAt(ir - offset, ic);
					if(valueObject == null) {
						valueObject = "";
					}
					
					String value = valueObject.toString();
					String htmlLessVal = removeHtmlTags(valueObject.toString());
					// An arrow-only cell ("----->" or "<-----") is replaced by a single character,
					// which getCellStyle pairs with the Wingdings font.
					String arrowValue = getArrowValue(value);
					if(arrowValue != null) {
						htmlLessVal = arrowValue;
					}
					
					// In column 0, text starting with four spaces has its leading run of spaces
					// cut to one and is prefixed with the character 0x2192. Example: "    Roma"
					// leaves l = 3, so the text becomes that character followed by " Roma".
					if(ic == 0 && htmlLessVal.startsWith("    ")) {
						int l = 0;
						while(l + 1 < htmlLessVal.length() && htmlLessVal.charAt(l + 1) == ' ') {
							l++;
						}
						htmlLessVal = ""+(char)Integer.parseInt("2192", 16)+htmlLessVal.substring(l, htmlLessVal.length());
					}
					
					Color color = colore1;
					// Header rows keep colore1 and data rows alternate starting with colore2; with
					// nHeaders = 4 and a title, sheet row 5 gives 0 and colore2, and row 6 gives
					// colore3.
					if(ir - offset >= nHeaders) {
						if((ir - nHeaders - offset) % 2 == 0) {
							color = colore2;
						} else {
							color = colore3;
						}
					}
					
					if(isFirstTrainNumber && ir == offset && ic >= 2) {
						vAlign = VerticalAlignment.CENTER;
					}
					
					if(htmlLessVal.length() != value.length()) {
						cell.setCellStyle(getCellStyle(workbook, value, ir == offset && ic >= 2 && isFirstTrainNumber, false, (short)fontSize, rotation,
								hAlign, vAlign, leftBorder, topBorder, rightBorder, bottomBorder, color, false));
					}
					
					// The style comes from the raw value so its HTML tags can set bold, italic and
					// colour. The local rotation flag lands in the bold parameter, so bold comes
					// only from <b> tags. Non-numeric values are written as the tag-free text.
					if(!Integer.class.isInstance(valueObject) && !Double.class.isInstance(valueObject) && !Float.class.isInstance(valueObject)) {
						cell.setCellStyle(getCellStyle(workbook, value, ir == offset && ic >= 2 && isFirstTrainNumber, false, (short)fontSize, rotation,
								hAlign, vAlign, leftBorder, topBorder, rightBorder, bottomBorder, color, false));
						cell.setCellValue(htmlLessVal);
					} else {
						cell.setCellStyle(getCellStyle(workbook, value, ir == offset && ic >= 2 && isFirstTrainNumber, false, (short)fontSize, rotation,
								hAlign, vAlign, leftBorder, topBorder, rightBorder, bottomBorder, color, false));
						// Numeric values are written as numbers parsed from the tag-free text;
						// text that does not parse is written as a string instead.
						try {
							cell.setCellValue(Double.parseDouble(htmlLessVal));
						} catch(Exception e) {
							cell.setCellValue(htmlLessVal);
						}
					}
				}
			}
		}
		
		// Column 0 is sized to its content and widened by 5%, e.g. 4000 becomes 4200.
		sheet.autoSizeColumn(0);
		sheet.setColumnWidth(0, (int)Math.ceil(sheet.getColumnWidth(0) * 1.05));
		
		// The notes heading goes at sheet row rowCount + 1: with a title that is directly under
		// the last data row, and without one it leaves one blank row. Notes follow from rowCount +
		// 2, one per row.
		if(!note.isEmpty()) {
			Row row = sheet.createRow(dataModel.getRowCount() + 1);
			int noteHeight = 205;
			row.setHeight((short)noteHeight);
			CellStyle cellStyle = getCellStyle(workbook, "", false, false, (short)8, true,
					HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
					BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE,
					null, false); // Questo è lo stile del titolo delle note
			cellStyle.setWrapText(true);
			cellStyle.setAlignment(HorizontalAlignment.LEFT);
			cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			Cell cell = row.createCell(0);
			// The heading text comes from the localized bundle.
			cell.setCellValue(testi.getString("GBTT.notesPanelTitle"));
			cell.setCellStyle(cellStyle);
			
			cellStyle = getCellStyle(workbook, "", false, false, (short)8, false,
					HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
					BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE, BorderStyle.NONE,
					null, false); // Questo è lo stile delle note vere e proprie
			
			for(int l = 0; l < note.size(); l++) {
				row = sheet.createRow(dataModel.getRowCount() + l + 2);
				row.setHeight((short)noteHeight);
				cell = row.createCell(0);
				cell.setCellValue(note.get(l));
				cell.setCellStyle(cellStyle);
			}
		}
		
		// The title plus header rows and columns A:B repeat on each printed page; e.g. nHeaders =
		// 4 with a title gives rows "1:5". &P and &N are Excel footer codes for the current page
		// and the page count.
		sheet.getPrintSetup().setLandscape(true);
		sheet.setRepeatingRows(CellRangeAddress.valueOf("1:"+(nHeaders+offset)));
		sheet.setRepeatingColumns(CellRangeAddress.valueOf("A:B"));
		
		sheet.getFooter().setCenter("Page &P of &N");
		// margini in pollici
		sheet.setMargin(Sheet.TopMargin, 0.75);
		sheet.setMargin(Sheet.BottomMargin, 0.75);
		// 0.236 inches is about 0.6 cm.
		sheet.setMargin(Sheet.RightMargin, 0.236);
		sheet.setMargin(Sheet.LeftMargin, 0.236);
	}
	
	private short getCellFormat(Workbook workbook, String value) {
		DataFormat format = workbook.createDataFormat();
		String suffix = "";
		if(value.isEmpty()) {
			value = "0";
		}
		if(!value.isEmpty() && Character.isDigit(value.charAt(0))) {
			for(int l = value.length() - 1; l >= 0 && !Character.isDigit(value.charAt(l)); l--) {
				suffix = value.charAt(l) + suffix;
			}
		}
		return format.getFormat(timeFormat + (suffix.isEmpty() ? "" : "\"" + suffix + "\""));
	}
	
	/**
	 * Bold is on when either the bold argument or a <b> tag asks for it. A font tag's color=
	 * parameter is kept with its quotes removed. The four border parameters are applied as left,
	 * top, right and bottom, in that order.
	 */
	private CellStyle getCellStyle(Workbook workbook, String value, boolean rotation, boolean date, short fontSize, boolean bold,
			HorizontalAlignment alignment, VerticalAlignment verticalAlignment,
			BorderStyle leftBottomBorder, BorderStyle leftTopBorder, BorderStyle rightBottomBorder, BorderStyle rightTopBorder,
			Color cellColor, boolean multiline) {
		
		List<HtmlTag> tags = getHtmlTags(value);
		
		String fontFamily = getArrowValue(value) != null ? "Wingdings" : "Segoe UI";
		
		Color fontColor = null;
		
		boolean isBold = false;
		boolean isItalic = false;
		String fontColorValue = "";
		for(HtmlTag tag : tags) {
			switch(tag.tagName) {
			case "b":
				isBold = true;
				break;
			case "i":
				isItalic = true;
				break;
			case "font":
				if(tag.tagParam.startsWith("color=")) {
					fontColorValue = tag.tagParam.substring(6).replaceAll("\"", "");
				}
				break;
			}
		}
		
		// The key joins every input that changes the result, workbook type included, so .xls and
		// .xlsx styles never mix and equal cells reuse one style instead of adding a font and
		// style each.
		String key = (XSSFWorkbook.class.isInstance(workbook) ? "xlsx" : "xls") + "," + 
				fontFamily + "," + 
				(rotation ? "diagonal" : "horizontal") + "," + 
				(date ? "date" : "norm") + ","
				+ (!isBold && !bold ? "" : "b") + "," + 
				(isItalic ? "i" : "") + "," + 
				(fontSize) + "," + 
				leftBottomBorder + leftTopBorder + rightBottomBorder + rightTopBorder + "," +
				alignment + "," + verticalAlignment + "," + cellColor + "," + fontColorValue +
				"," + (multiline ? "wrap" : "nowrap");
		if(cellStyles.containsKey(key)) {
			return cellStyles.get(key);
		}
				
		CellStyle cellStyle = getStyle(workbook, fontSize, rotation, bold || isBold, isItalic, fontFamily, fontColorValue);
		if(cellStyle == null) {
			return null;
		}
		if(date) {
			cellStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		}
		
		cellStyle.setBorderLeft(leftBottomBorder);
		cellStyle.setBorderTop(leftTopBorder);
		cellStyle.setBorderRight(rightBottomBorder);
		cellStyle.setBorderBottom(rightTopBorder);
		
		cellStyle.setAlignment(alignment);
		cellStyle.setVerticalAlignment(verticalAlignment);
		if(multiline) {
			cellStyle.setWrapText(true);
		}

		// Fill errors are swallowed, so a colour that is not of the workbook's own colour type
		// leaves the cell unfilled.
		if(cellColor != null) {
			if(HSSFWorkbook.class.isInstance(workbook)) {
				try {
					cellStyle.setFillForegroundColor(((HSSFColor)cellColor).getIndex());
					cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				} catch(Exception e) {}
			} else {
				try {
					XSSFColor xssfColor = (XSSFColor)cellColor;
					((XSSFCellStyle) cellStyle).setFillForegroundColor(xssfColor);
					cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				} catch(Exception e) {}
			}
		}
		
		cellStyles.put(key, cellStyle);
		return cellStyle;
	}
	
	/**
	 * Compares the tag-free text with the two text arrows; any other text returns null, which
	 * callers treat as "not an arrow".
	 */
	private String getArrowValue(String value) {
		String htmlLessVal = removeHtmlTags(value);
		if (htmlLessVal.equals("----->")) {
			return ""+(char)Integer.parseInt("f0", 16);
		} else if (htmlLessVal.equals("<-----")) {
			return ""+(char)Integer.parseInt("ef", 16);
		}
		return null;
	}
	
	/**
	 * Builds a new font and style on each call; reuse happens only through the cache in
	 * getCellStyle. A font colour is applied only when it has seven characters, as in "#FF0000",
	 * and is decoded by java.awt.Color.decode. For .xls the colour is then looked up in the custom
	 * palette.
	 */
	protected CellStyle getStyle(Workbook workbook, short fontSize, boolean rotation, boolean bold, boolean italic, String fontFamily, String fontColor) {
		Font font;
		CellStyle style;
		if(HSSFWorkbook.class.isInstance(workbook)) {
			font = workbook.createFont();
			font.setFontHeightInPoints(fontSize);
			font.setBold(bold);
			font.setItalic(italic);
			font.setFontName(fontFamily);
			if(fontColor.length() == 7) {
				java.awt.Color color = java.awt.Color.decode(fontColor);
				font.setColor(((HSSFWorkbook)workbook).getCustomPalette().findColor((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue()).getIndex());
			}
			
			
			style = workbook.createCellStyle();
			((HSSFCellStyle)style).setFont(font);
			if(rotation) {
				((HSSFCellStyle)style).setRotation((short)45);
			} else {
				((HSSFCellStyle)style).setRotation((short)0);
			}

			return style;
		}
		
		font = workbook.createFont();
		font.setBold(bold);
		font.setItalic(italic);
		font.setFontHeightInPoints(fontSize);
		font.setFontName(fontFamily);
		if(fontColor.length() == 7) {
			java.awt.Color color = java.awt.Color.decode(fontColor);
			XSSFColor xssfColor = new XSSFColor(color, null);
			((XSSFFont)font).setColor(xssfColor);
		}
		
		style = workbook.createCellStyle();
		((XSSFCellStyle)style).setFont(font);
		if(rotation) {
			((XSSFCellStyle)style).setRotation((short)45);
		} else {
			((XSSFCellStyle)style).setRotation((short)0);
		}
		return style;
	}
	
	/**
	 * Collects b, i and font tags from a string starting with "<html>"; other objects and plain
	 * strings give an empty list. Scanning stops at the first closing tag, so only the opening
	 * tags before the text are read.
	 */
	protected List<HtmlTag> getHtmlTags(Object object) {
		List<HtmlTag> tag = new LinkedList<HtmlTag>();
		if(!String.class.isInstance(object)) {
			return tag;
		}
		String value = (String)object;
		if(!value.startsWith("<html>")) {
			return tag;
		}
		String tagText = value.substring(6, value.length());
		while(tagText.contains("<") && tagText.contains("</") && tagText.contains(">") && !tagText.startsWith("</")) {
			// The tag name ends at the first '>' or space, whichever comes first. Example:
			// "<b><font color=\"#FF0000\">12</font></b>" gives "b" with no parameter, then "font"
			// with color="#FF0000", then stops at "</font>".
			String tagDefinitionName = tagText.substring(1, Math.min(tagText.indexOf(">"), tagText.contains(" ") ? tagText.indexOf(" ") : Integer.MAX_VALUE));
			String tagParameter = "";
			if(tagText.indexOf(" ") < tagText.indexOf(">")) {
				tagParameter = tagText.substring(tagText.indexOf(" ") + 1, tagText.indexOf(">"));
			}
			if(tagDefinitionName.equals("b") || tagDefinitionName.equals("i") || tagDefinitionName.equals("font")) {
				tag.add(new HtmlTag(tagDefinitionName, tagParameter));
			}
			// Drops the current '<' and jumps to the next one, so each pass moves on to the
			// following tag.
			tagText = tagText.substring(1);
			tagText = tagText.substring(tagText.indexOf("<"));
		}
		return tag;
	}
}
