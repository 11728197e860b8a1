/*
 * Swing table model that keeps one ListaRushHour entity per row and shows six fixed columns, each
 * mapped by position to a TipoDatoCreaRushHour kind. Cells are read and written as raw strings
 * through that kind, and the CellValidator methods report validity, blank values and warnings from
 * the same entity. Rows can be appended empty, inserted at an index, removed, parsed from
 * semicolon-separated lines, or turned back into one output string each. Each new row receives the
 * current interfacciaOrario, trenoBase and tipoCodice, so those values are fixed when the row is
 * created.
 */
package com.cymelia.ot.oreDiPunta;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CellValidator;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class ListeRushHourTableModel extends AbstractTableModel implements CellValidator,
      DataTableModel {
   private CreaRushHourPanel parent;
   /** interface orario */
   private InterfacciaOrario interfacciaOrario;
   private MainWindowController trenoBase;
   /** contenitore testi interfaccia */
   private ResourceBundle testi;
   /** lista oggetti entity, una per riga */
   private List<ListaRushHour> listeRushHour;

   /**
    * Passed to every row created later and pushed into existing rows by setTipoCodice.
    */
   private IDatiTipoCodice tipoCodice;

   /**
    * costruttore senza interface orario, trenoBase, contenitore testi e tipo codice.
    * @param parent
    */
   public ListeRushHourTableModel(CreaRushHourPanel parent) {
      this.parent = parent;
      interfacciaOrario = null;
      trenoBase = null;
      testi = null;
      listeRushHour = new ArrayList<ListaRushHour>();
      tipoCodice = null;
   }

   ListeRushHourTableModel(CreaRushHourPanel parent, InterfacciaOrario interfacciaOrario,
         MainWindowController trenoBase, IDatiTipoCodice tipoCodice, ResourceBundle testi) {
      this.parent = parent;
      this.interfacciaOrario = interfacciaOrario;
      this.trenoBase = trenoBase;
      this.testi = testi;
      listeRushHour = new ArrayList<ListaRushHour>();
      this.tipoCodice = tipoCodice;
   }

   /**
    * Updates rows already in the list as well as future ones, then refreshes the whole table
    * because any row's shown data may change.
    */
   void setTipoCodice(IDatiTipoCodice tipoCodice) {
      this.tipoCodice = tipoCodice;
      for (ListaRushHour listaRush : listeRushHour) {
         listaRush.setTipoCodice(tipoCodice);
      }
      fireTableDataChanged();
   }

   public List<ListaRushHour> getListaRushHour() {
      return listeRushHour;
   }

   @Override
   public int getRowCount() {
      return listeRushHour.size();
   }

   @Override
   public int getColumnCount() {
      // numero colonne interfaccia
      return 6;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      // Maps the column to its kind and asks the row entity for the raw string; rows are not
      // bounds-checked here.
      return listeRushHour.get(rowIndex).getDatoGrezzo(getTipoDatoGrezzoColonna(columnIndex));
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // A row past the end of the list is ignored instead of raising an error.
      if (rowIndex >= listeRushHour.size()) {
         return;
      }
      if (!isCellEditable(rowIndex, columnIndex)) {
         return;
      }
      ListaRushHour entity = null;
      // valore editato nella cella
      String cellaEditata = null;
      // A value that is not a String makes the cast throw; the exception is caught and the edit is
      // dropped without a change or event.
      try {
         cellaEditata = (String) aValue;
         entity = listeRushHour.get(rowIndex);
      } catch (Exception e) {
         return;
      }
      entity.setDatoGrezzo(getTipoDatoGrezzoColonna(columnIndex), cellaEditata);
      // The whole table is refreshed rather than one cell, because the warning state of columns 1
      // to 3 depends on all three of them.
      fireTableDataChanged();
   }

   @Override
   public String getColumnName(int columnIndex) {
      // Null testi, as with the single-argument constructor, gives a null header.
      if (testi == null)
         return null;
      switch (getTipoDatoGrezzoColonna(columnIndex)) {
         case CATEGORIE :
            return testi.getString("ListeRushHourTableModel.categorie");
         case LINEA :
            // linea
            return testi.getString("ListeRushHourTableModel.linea");
         case STAZIONE_DA :
            // stazione inizio
            return testi.getString("ListeRushHourTableModel.daStazione");
         case STAZIONE_A :
            // stazione fine
            return testi.getString("ListeRushHourTableModel.aStazione");
         case INIZIO :
            // ora inizio
            return testi.getString("ListeRushHourTableModel.inizio");
         case FINE :
            // ora fine
            return testi.getString("ListeRushHourTableModel.fine");
      }
      return null;
   }

   // tooltip del titolo della colonna
   @Override
   public String getColumnToolTip(int columnIndex) {
      if (testi == null)
         return null;
      switch (getTipoDatoGrezzoColonna(columnIndex)) {
         case CATEGORIE :
            return testi.getString("ListeRushHourTableModel.categorieTooltip");
         case LINEA :
            // linea
            return testi.getString("ListeRushHourTableModel.lineaTooltip");
         case STAZIONE_DA :
            // stazione inizio
            return testi.getString("ListeRushHourTableModel.daStazioneTooltip");
         case STAZIONE_A :
            // stazione fine
            return testi.getString("ListeRushHourTableModel.aStazioneTooltip");
         case INIZIO :
            // ora inizio
            return testi.getString("ListeRushHourTableModel.inizioTooltip");
         case FINE :
            // ora fine
            return testi.getString("ListeRushHourTableModel.fineTooltip");
      }
      return null;
   }

   @Override
   public boolean isCellaValida(int rowIndex, int columnIndex) {
      // entity selezionata
      ListaRushHour listaRush = listeRushHour.get(rowIndex);
      // Validity is decided by the entity, one check per column kind.
      switch (getTipoDatoGrezzoColonna(columnIndex)) {
         case CATEGORIE :
            return listaRush.isCategorieValido();
         case LINEA :
            // linea valida
            return listaRush.isLineaValido();
         case STAZIONE_DA :
            // stazione inizio valida
            return listaRush.isDaStazioneValido();
         case STAZIONE_A :
            // stazione fine valida
            return listaRush.isAStazioneValido();
         case INIZIO :
            // ora inizio valida
            return listaRush.isInizioValido();
         case FINE :
            // ora fine valida
            return listaRush.isFineValido();
      }
      return false;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
   }

   @Override
   public boolean isValoreObbligatorioMancante(int rowIndex, int columnIndex) {
      // entity selezionata
      ListaRushHour entity = listeRushHour.get(rowIndex);
      // dato grezzo nella cella
      String datoGrezzo = entity.getDatoGrezzo(getTipoDatoGrezzoColonna(columnIndex));
      // Null, empty and whitespace-only values all count as missing; for example "  " trims to ""
      // and returns true.
      if (datoGrezzo != null && !datoGrezzo.trim().equals(""))
         return false;

      else
         return true;
   }

   @Override
   public boolean isCellaWarning(int rowIndex, int columnIndex) {
      TipoDatoCreaRushHour tipoDato = getTipoDatoGrezzoColonna(columnIndex);
      // Only the line and the two station columns can be in warning; the hard-coded indices 1, 2
      // and 3 are those columns in getTipoDatoGrezzoColonna.
      if (tipoDato == TipoDatoCreaRushHour.LINEA ||
          tipoDato == TipoDatoCreaRushHour.STAZIONE_DA ||
          tipoDato == TipoDatoCreaRushHour.STAZIONE_A) {
         // Any invalid value among the three means no warning, because the cell is already shown
         // as invalid rather than merely suspicious.
         if (!isCellaValida(rowIndex, 1))
            return false;
         if (!isCellaValida(rowIndex, 2))
            return false;
         if (!isCellaValida(rowIndex, 3))
            return false;
         else {
         // linea e stazioni valide ma nessun arco trovato
         return listeRushHour.get(rowIndex).getListArchi().isEmpty();
      }
      }
      return false;
   }

   /**
    * Every cell counts as mandatory: one invalid or blank cell anywhere returns true, and an empty
    * table returns false.
    */
   boolean hasInvalidValues() {
      for (int i = 0; i < getRowCount(); i++)
         for (int j = 0; j < getColumnCount(); j++)
            if (!isCellaValida(i, j) || isValoreObbligatorioMancante(i, j))
               return true;
      return false;
   }

   /**
    * Single place mapping column position to data kind; indices outside 0..5 give null.
    */
   private TipoDatoCreaRushHour getTipoDatoGrezzoColonna(int columnIndex) {
      switch (columnIndex) {
         case 0 :
            return TipoDatoCreaRushHour.CATEGORIE;
         case 1 :
            return TipoDatoCreaRushHour.LINEA;
         case 2 :
            return TipoDatoCreaRushHour.STAZIONE_DA;
         case 3 :
            return TipoDatoCreaRushHour.STAZIONE_A;
         case 4 :
            return TipoDatoCreaRushHour.INIZIO;
         case 5 :
            return TipoDatoCreaRushHour.FINE;
         default :
            return null;
      }
   }

   /** aggiunge una nuova riga vuota in fondo alla lista */
   void addRow() {
      // A new row is empty and appended at the end.
      listeRushHour.add(new ListaRushHour(interfacciaOrario, trenoBase, tipoCodice));
      // tutti i record sono stati aggiornati
      fireTableDataChanged();
   }

   /**
    * elimina le righe selezionate
    * @param selectedRows indici delle righe da cancellare
    */
   void removeRows(int[] selectedRows) {
      // Removes from the last array entry backwards so earlier indices stay correct when the array
      // is ascending: for [1, 3], row 3 goes first, whereas removing row 1 first would shift row 3
      // to position 2.
      for (int i = selectedRows.length - 1; i >= 0; i--) {
         if (listeRushHour.size() > i) {
            listeRushHour.remove(selectedRows[i]);
         }
      }
      // tutti i record sono stati aggiornati
      fireTableDataChanged();
   }

   /**
    * aggiunge un numero di righe vuote alla tabella
    * @param index riga di inizio
    * @param offset righe da aggiungere
    */
   void addRows(int index, int offset) {
      for (int i = 0; i < offset; i++) {
         // Each insert uses the same index, so every new row pushes the previous one down; all
         // offset rows end up together starting at index.
         listeRushHour.add(index, new ListaRushHour(interfacciaOrario, trenoBase, tipoCodice));
      }
      // aggiorna tutta la tabella
      if (offset > 0)
         fireTableDataChanged();
   }

   /**
    * @return una stringa di output per ogni riga
    */
   List<String> getStringaOutput() {
      List<String> lista = new ArrayList<String>();
      // One string per row, in table order.
      for (ListaRushHour entity : listeRushHour) {
         lista.add(entity.getStringaOutput());
      }
      return lista;
   }

   /**
    * inserisce in fondo una riga per ogni stringa
    * @param allLines righe con i campi separati da ;
    */
   void addRows(List<String> allLines) {
      for (String stringa : allLines) {
         List<String> listDatiGrezzi = new ArrayList<String>();
         // String.split drops trailing empty fields, so "a; b;;" yields two fields, "a" and "b"
         // after trimming; the entity receives only the fields actually present.
         String[] splittedDatiGrezzi = stringa.split(";");
         for (String datiGrezzi : splittedDatiGrezzi)
            listDatiGrezzi.add(datiGrezzi.trim());
         listeRushHour.add(new ListaRushHour(interfacciaOrario, trenoBase,
               listDatiGrezzi, tipoCodice));
      }
      // notificare solo se sono state aggiunte righe
      if (allLines.size() >= 1)
         fireTableRowsInserted(listeRushHour.size() - allLines.size(), listeRushHour.size() - 1);
   }
}
