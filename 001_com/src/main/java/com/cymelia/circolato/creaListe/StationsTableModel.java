/*
 * Table model listing each station touched by the selected train lists, together with the lists
 * that touch it. aggiornaDati rebuilds the rows and keeps stations in the order they are first
 * found. setTipoCodice chooses how station names are shown, and both methods refresh the table, so
 * both must run before the table is drawn. In simulation setup mode lists are shown by folder and
 * bundle, otherwise by their 1-based position among all the given lists. Cells are read-only and
 * always valid, and a station shared in the sense of the current mode is flagged as a warning.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.CellValidator;
import com.cymelia.fondamentali.Pair;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Il modello della tabella in cui vengono elencate le stazioni toccate dalle liste.
 */
public class StationsTableModel extends AbstractTableModel implements CellValidator {

   /**
    * Accesso al database.
    */
   private InterfacciaOrario trainData;
   private ResourceBundle testi;
   /**
    * Every list passed to aggiornaDati, selected or not; the positions shown in column 1 are
    * counted in it.
    */
   private List<ListaTreni> listaDatiOriginali;
   /**
    * Station ids in the order they were first found; this order defines the rows.
    */
   private List<Integer> listStazioni;
   /** Mappa delle stazioni toccate dalle liste.
    * Chiave: ID località della stazione.
    * Valore: liste a cui la stazione appartiene.
    */
   private Map<Integer,List<ListaTreni>> mapStazioni;
   /**
    * Must be set before column 0 is read, since getValueAt uses its id.
    */
   private IDatiTipoCodice tipoCodice;
   private boolean isSimSetup = false;

   /** Costruttore */
   public StationsTableModel(InterfacciaOrario theTrainData,ResourceBundle testi) {
      this.trainData = theTrainData;
      this.testi = testi;
      listStazioni = new ArrayList<>();
      mapStazioni = new HashMap<>();
   }

   @Override
   public int getRowCount() {
      return listStazioni.size();
   }

   @Override
   public int getColumnCount() {
      return 2;
   }

   @Override
   public Object getValueAt(int row,int column) {
      int idLocalita = listStazioni.get(row);
      switch (column) {
         case 0: {
            return trainData.getStations().getStationName(idLocalita, tipoCodice.getID());
         }
         // Example: a station in the lists at positions 1 and 3 shows "1, 3"; in setup mode, two
         // lists with folder F and bundle B plus one with bundle C show "(F, B), (F, C)", each
         // pair once.
         case 1: {
            String s = "";
            Set<Pair<String,String>> soCartelleFileLista = new HashSet<>();
            for (ListaTreni lt : mapStazioni.get(idLocalita)) {
               if (isSimSetup) {
                  Pair<String,String> cartellaFileLista = new Pair<>(lt.getCartella(),lt.getBundle());
                  if (!soCartelleFileLista.contains(cartellaFileLista)) {
                     if (!s.isEmpty()) {
                        s += ", ";
                     }
                     s += "(" + cartellaFileLista.getFirst() + ", " + cartellaFileLista.getSecond() + ")";
                     soCartelleFileLista.add(cartellaFileLista);
                  }
               } else {
                  if (!s.isEmpty()) {
                     s += ", ";
                  }
                  // indexOf matches by equals over the whole original list, so unselected lists
                  // still count toward the position.
                  s += listaDatiOriginali.indexOf(lt) + 1;
               }
            }
            return s;
         }
         default: {
            return null;
         }
      }
   }
   
   @Override
   public boolean isCellEditable(int row,int column) {
      return false;
   }

   @Override
   public String getColumnName(int column) {
      switch (column) {
         case 0: {
            return testi.getString("CreaListe.stazione");
         }
         case 1: {
            return testi.getString("CreaListe.righe");
         }
         default: {
            return "";
         }
      }
   }

   void setTipoCodice(IDatiTipoCodice newtipoCodice) {
      this.tipoCodice = newtipoCodice;
      this.fireTableDataChanged();
   }

   /** Ricalcola le stazioni a partire dalle liste selezionate. */
   void aggiornaDati(List<ListaTreni> listaDatiOriginali,boolean isSimSetup) {
      listStazioni.clear();
      mapStazioni.clear();
      this.isSimSetup = isSimSetup;
      // Salvo i dati originali.
      this.listaDatiOriginali = listaDatiOriginali;
      // Scorrendo le liste si estraggono le varie stazioni e si censiscono le liste
      // a cui essa appartiene.
      for (ListaTreni lt : listaDatiOriginali) {
         if (lt.isSelected()) {
            for (Integer idLocalita : lt.getStationsList()) {
               if (!mapStazioni.containsKey(idLocalita)) {
                  listStazioni.add(idLocalita);
                  mapStazioni.put(idLocalita, new ArrayList<ListaTreni>());
               }
               // Each list is recorded once per station even if its station list repeats the id.
               if (!mapStazioni.get(idLocalita).contains(lt)) {
                  mapStazioni.get(idLocalita).add(lt);
               }
            }
         }
      }
      fireTableDataChanged();
   }

   /**
    * Returns the live list rather than a copy, so its content changes on the next aggiornaDati.
    */
   public List<Integer> getListaStazioni() {
      return listStazioni;
   }

   @Override
   public boolean isCellaValida(int row,int column) {
      return true;
   }

   @Override
   public boolean isValoreObbligatorioMancante(int row,int column) {
      return false;
   }

   @Override
   public boolean isCellaWarning(int row,int column) {
      Integer idLocalita = listStazioni.get(row);
      if (idLocalita == null) {
         return false;
      } else {
         if (!isSimSetup) {
            // Se la stazione non è usata da una sola lista.
            return mapStazioni.get(idLocalita).size() != 1;
         } else {
            // In setup mode the warning means the station's lists span more than one folder and
            // bundle pair; the loop stops as soon as a second pair appears.
            Set<Pair<String,String>> soCartelleFileLista = new HashSet<>();
            for (ListaTreni lt : mapStazioni.get(idLocalita)) {
               soCartelleFileLista.add(new Pair<>(lt.getCartella(),lt.getBundle()));
               if (soCartelleFileLista.size() > 1) {
                  return true;
               }
            }
            return false;
         }
      }
   }
}
