/*
 * Table model that shows and edits special periodicity entries, each a day range counted from the
 * scenario start and marked as included or excluded. setSpeciali wraps the given entries and
 * getSpeciali returns them in a new list. The table shows one row per entry plus a blank last row
 * for adding. Day offsets are shown and parsed as dd/MM/yyyy dates relative to dataInizioScenario,
 * and only offsets from 0 to durataScenario minus one are accepted. Each edit refreshes the table
 * and calls the editor's onApplyClicked, but no edit is taken while
 * editor.trenoBase.scenario.editabile is false.
 */
package com.cymelia.periodicita;

import com.cymelia.database.DateUtils2;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.fondamentali.DrawingLayer;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class SpecialiTableModel extends AbstractTableModel implements DrawingLayer {
  private ResourceBundle testi;
  private List<DatiPeriodicitaSpeciale> speciali;
  private Date dataInizioScenario;
  private int durataScenario;
  /**
   * Shared by the From and To columns; SimpleDateFormat is lenient by default, so an out-of-range
   * day or month rolls over into another date instead of failing to parse.
   */
  private SimpleDateFormat sdf;
  private PeriodicitaEditor editor;

  /**
   * Receives the choice list for column 0 on each getValueAt call, so setChangeListener must be
   * called before rows are read.
   */
  private AutoComboCellEditor cellEditor;

  public SpecialiTableModel(ResourceBundle testi, Date dataInizioScenario, int durataScenario, PeriodicitaEditor editor) {
    this.testi = testi;
    this.dataInizioScenario = dataInizioScenario;
    this.durataScenario = durataScenario;
    this.editor = editor;
    sdf = new SimpleDateFormat("dd/MM/yyyy");
    speciali = new LinkedList<DatiPeriodicitaSpeciale>();
  }
  
  /**
   * Replaces the whole list, wrapping each entry with a null first argument, then tells listeners
   * that every row may have changed.
   */
  public void setSpeciali(List<SpecialPeriodicity> list) {
    speciali = new LinkedList<DatiPeriodicitaSpeciale>();
    for(SpecialPeriodicity v : list) {
      speciali.add(new DatiPeriodicitaSpeciale(null,v));
    }
    fireTableDataChanged();
  }
  
  /**
   * Adding to or removing from the returned list leaves the table untouched, but the entries in it
   * are the same objects the table edits.
   */
  public LinkedList<SpecialPeriodicity> getSpeciali() {
    return new LinkedList<SpecialPeriodicity>(speciali);
  }
  
  // one extra empty row at the end is used to add a new entry
  public int getRowCount() {
    if (speciali != null) {
      return speciali.size() + 1;
    } else {
      return 0;
    }
  }
  
  public int getColumnCount() {
    return 3;
  }
  
  /**
   * Rows 0 to size-1 show entries and row size is the blank row, whose cells are all empty
   * strings; any other row, or a column past 2, gives the text error.
   */
  public Object getValueAt(int row, int column) {
    if (speciali == null) {
      return "error";
    }
    if (row < 0 || row > speciali.size()) {
      return "error";
    }
    
    if ((row == speciali.size())) {
      if (column == 0) {
        List<String> list = Arrays.asList(
            new String[]{
                testi.getString("EditorPeriodicita.specialiIncluso"),
                testi.getString("EditorPeriodicita.specialiEscluso"),
                testi.getString("EditorPeriodicita.specialiRimuovi")
            }
        );
        // The include, exclude and remove choices are pushed to the combo editor even for the
        // blank row, so a new entry can be started from column 0.
        cellEditor.setItems(row, column, list);
        return "";
      } else {
        return "";
      }
    }
    DatiPeriodicitaSpeciale speciale = speciali.get(row);
    
    if (column == 0) {
      List<String> list = Arrays.asList(
          new String[]{
              testi.getString("EditorPeriodicita.specialiIncluso"),
              testi.getString("EditorPeriodicita.specialiEscluso"),
              testi.getString("EditorPeriodicita.specialiRimuovi")
          }
      );
      cellEditor.setItems(row, column, list);
      return speciale.includi ? testi.getString("EditorPeriodicita.specialiIncluso") : testi.getString("EditorPeriodicita.specialiEscluso");
    }
    
    switch (column) {
    case 1:
      // Shows the scenario start plus daGiorno days, so daGiorno 3 displays the date three days
      // after the start.
      return sdf.format(DateUtils2.addDays(dataInizioScenario, speciale.daGiorno));
    case 2:
      return sdf.format(DateUtils2.addDays(dataInizioScenario, speciale.aGiorno));
    }
    
    return "error";
  }
  
  public void setValueAt(Object aValue, int row, int column) {
    if(!editor.trenoBase.scenario.editabile) {
      return;
    }
    String value = aValue.toString();
    if (speciali == null) {
      return;
    }
    if (row < 0 || row > speciali.size()) {
      return;
    }
    DatiPeriodicitaSpeciale speciale = null;
    // On the blank row, any non-empty value first appends a new entry, so typing there creates
    // one; an empty value changes nothing.
    if (row == speciali.size()) {
      if(!value.isEmpty()) {
      speciale = new DatiPeriodicitaSpeciale(null);
      speciali.add(speciale);
      } else {
        return;
      }
    } else {
      speciale = speciali.get(row);
    }
    
    if (column == 0) {
      if (value.equals(testi.getString("EditorPeriodicita.specialiIncluso"))) {
        speciale.includi = true;
      }
      if (value.equals(testi.getString("EditorPeriodicita.specialiEscluso"))) {
        speciale.includi = false;
      }
      if (value.equals(testi.getString("EditorPeriodicita.specialiRimuovi"))) {
        // Choosing remove on the blank row deletes the entry appended just above, so the list ends
        // as it began.
        speciali.remove(row);
      }
    }
    if (column == 1) {
      try {
        Date d = sdf.parse(value);
        int giorno = DateUtils2.daysBetween(dataInizioScenario,d);
        // Out-of-scenario dates are dropped, so with durataScenario 30 only offsets 0 to 29 pass.
        // If From moves past To, To follows it: daGiorno set to 10 with aGiorno 8 gives the range
        // 10 to 10.
        if (giorno >= 0 && giorno < durataScenario) {
          speciale.daGiorno = giorno;
          if (speciale.aGiorno < speciale.daGiorno) {
            speciale.aGiorno = speciale.daGiorno;
          }
        }
      } catch (ParseException e) {
        // invalid date: the value is ignored
      }
    }
    if (column == 2) {
      try {
        Date d = sdf.parse(value);
        int giorno = DateUtils2.daysBetween(dataInizioScenario,d);
        if (giorno >= 0 && giorno < durataScenario) {
          speciale.aGiorno = giorno;
          // Mirror rule: a To earlier than From pulls From down to it, which keeps daGiorno never
          // greater than aGiorno.
          if (speciale.daGiorno > speciale.aGiorno) {
            speciale.daGiorno = speciale.aGiorno;
          }
        }
      } catch (ParseException e) {
        // invalid date: the value is ignored
      }
    }
    
    // Runs even when the date was unparsable or out of range, so the editor applies the list again
    // even if it did not change.
    fireTableDataChanged();
    editor.onApplyClicked(null);

  }
  
  /**
   * Every cell, the blank row included, is editable exactly while the scenario is editable.
   */
  public boolean isCellEditable(int row, int column) {
    if(!editor.trenoBase.scenario.editabile) {
      return false;
    }

    return true;
  }

  public void setChangeListener(AutoComboCellEditor cellEditor) {
    this.cellEditor = cellEditor;
  }
  
  @Override
  public void setCellValue(Object value, int row, int column) {
    // Edits that arrive through DrawingLayer take the same path as table edits, including the
    // editable check and the apply call.
    setValueAt(value, row, column);
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return testi.getString("EditorPeriodicita.inclusoEscluso");
    case 1:
      return testi.getString("EditorPeriodicita.daGiorno");
    case 2:
      return testi.getString("EditorPeriodicita.aGiorno");
    }
    
    return "error";
  }
}
