package com.cymelia.importazioni.csv;

import com.cymelia.orario.InterfacciaOrario;
import com.cymelia.orario.importazione.Importatore;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.fondamentali.Componente;
import com.cymelia.fondamentali.LogMessaggi;
import com.cymelia.fondamentali.grafica.PannelloBase;
import com.cymelia.fondamentali.tabelle.ModelloTabella;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JComboBox;

/**
 * This import panel maps the columns of a CSV timetable file to train fields through one combo box
 * per field, shows a titled preview, and reads each row's values using the column indexes held in
 * the parameters.
 */
public class ImportaPianificatoCSV extends PannelloBase implements Importatore, Componente {

  /**
   * Interfaccia verso l'orario.
   */
  private InterfacciaOrario interfacciaOrario;

  /**
   * Testi.
   */
  private ResourceBundle testi;

  /**
   * Parametri.
   */
  private ParametriPianificatoCSV parametri;

  /**
   * Tabella di anteprima (modello).
   */
  private ModelloTabella tm;

  /**
   * Mappe con la descrizione degli oggetti.
   */
  private Map<String, Integer> mapDescrizioneAree;
  /**
   * Maps from the displayed description to the object's id, used to fill the fixed-value combo
   * boxes and to resolve the chosen description back to its object.
   */
  private Map<String, Integer> mapDescrizioneCategorie;

  private Map<String, Integer> mapDescrizioneCollezioni;

  private Map<String, IDatiComposizione> mapDescrizioneComposizioni;
  private Map<String, Integer> mapDescrizioneLinee;
  /**
   * Declared as a TreeMap, so the periodicity combo lists its descriptions in sorted key order.
   */
  private TreeMap<String, Integer> mapDescrizioneServizi;

  /**
   * Flag che indica che &egrave; in corso il riempimento delle componenti grafiche.
   * Serve per capire se evitare l'aggiornamento dei titoli delle colonne.
   */
  private boolean colonneInRiempimento = false;

  /**
   * Riferimento al file di log, se richiesto.
   */
  private File logFile = null;

  /**
   * Il writer del file di log, se richiesto.
   */
  private BufferedWriter logWriter = null;

  /**
   * Messaggi di log/errore.
   */
  private LogMessaggi log;

  /**
   * Modello per le combo box per la scelta dell'area di piazzamento.
   */
  private JComboBox<String> jComboBoxArea;

  /**
   * Modello per le combo box per la scelta della categoria.
   */
  private JComboBox<String> jComboBoxCategoriaPredefinita;

  /**
   * Modello per la combo box per la scelta della collezione fissa.
   */
  private JComboBox<String> jComboBoxCollezioneFissa;

  /**
   * Modello per la combo box per la scelta della colonna per il tempo di percorrenza aggiuntivo.
   */
  private JComboBox<String> jComboBoxColonnaAddRunningTime;

  /**
   * Modelli delle combo box per la scelta delle colonne.
   */
  private JComboBox<String> jComboBoxColonnaArco;

  private JComboBox<String> jComboBoxColonnaArrivo;
  private JComboBox<String> jComboBoxColonnaArrivoPub;
  private JComboBox<String> jComboBoxColonnaCambioNumeroTreno;
  private JComboBox<String> jComboBoxColonnaCategoria;
  private JComboBox<String> jComboBoxColonnaCollezione;
  private JComboBox<String> jComboBoxColonnaColoreTreno;
  private JComboBox<String> jComboBoxColonnaCommento;
  private JComboBox<String> jComboBoxColonnaComposizione;
  private JComboBox<String> jComboBoxColonnaInterpolazione;

  private JComboBox<String> jComboBoxColonnaLinea;
  private JComboBox<String> jComboBoxColonnaLocalita;
  private JComboBox<String> jComboBoxColonnaMinRunningTime;
  private JComboBox<String> jComboBoxColonnaMinStopTime;

  private JComboBox<String> jComboBoxColonnaNumeroTreno;
  private JComboBox<String> jComboBoxColonnaPartenza;
  private JComboBox<String> jComboBoxColonnaPartenzaPub;
  private JComboBox<String> jComboBoxColonnaPerfRunningTime;
  private JComboBox<String> jComboBoxColonnaPeriodicita;
  private JComboBox<String> jComboBoxColonnaPiazzamento;

  private JComboBox<String> jComboBoxColonnaRecStopTime;
  private JComboBox<String> jComboBoxColonnaServiceCode;

  private JComboBox<String> jComboBoxColonnaSosta;
  private JComboBox<String> jComboBoxColonnaStopType;
  private JComboBox<String> jComboBoxColonnaSuppRunningTime;
  private JComboBox<String> jComboBoxColonnaSuppStopTime;
  private JComboBox<String> jComboBoxColonnaTOC;
  private JComboBox<String> jComboBoxColonnaTransito;
  private JComboBox<String> jComboBoxColonnaVelocitaImpostazione;
  private JComboBox<String> jComboBoxColonnaVelocitaMassima;

  /**
   * Modello per la combo box per la scelta della composizione fissa.
   */
  private JComboBox<String> jComboBoxComposizioneFissa;

  /**
   * Modello per la combo box per la scelta della linea fissa.
   */
  private JComboBox<String> jComboBoxLineaFissa;

  /**
   * Modello per la combo box per la scelta della periodicit&agrave; fissa.
   */
  private JComboBox<String> jComboBoxPeriodicitaFissa;

  /**
   * Modello per la combo box per la scelta del tipo di pesi.
   */
  private JComboBox<TipoPesiModel> jComboBoxTipoPesi;

  /**
   * Estrae dalla riga letta dal file la velocit&agrave; massima a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return la velocit&agrave; massima, oppure {@code null} se non disponibile.
   */
  private Integer ricavaVelocitaMassima(String[] valoriColonne) {
    Integer velocitaMassimaColonna = null;

    // A null column index means the field is not mapped. An index beyond the row length, as in a
    // short row, is treated as absent rather than raising an error.
    if (this.parametri.colonnaVelocitaMassima != null && this.parametri.colonnaVelocitaMassima < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaVelocitaMassima];

      if (tmp != null && !tmp.isEmpty()) {
        // Integer.parseInt throws NumberFormatException on non-numeric or padded text; this method
        // does not catch it, so the caller sees the failure.
        velocitaMassimaColonna = Integer.parseInt(tmp);
      }
    }
    return velocitaMassimaColonna;
  }

  /**
   * Estrae dalla riga letta dal file l'ora partenza a partire dalla definizione della colonna.
   * In caso vi siano problemi di formato scrive un messaggio nell'area di log.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return l'ora partenza, oppure {@code null} se non disponibile.
   */
  private Integer ricavaOraPartenza(String[] valoriColonne) {
    // With oraArrivoOraPartenza set, a non-blank transit column takes priority over the departure
    // column: the departure column is read only when the transit column is unset, out of range or
    // blank after trimming.
    if (this.parametri.oraArrivoOraPartenza) {
      if (this.parametri.colonnaTransito != null && this.parametri.colonnaTransito < valoriColonne.length && !valoriColonne[this.parametri.colonnaTransito].trim().isEmpty()) {
        Integer oraPartenzaColonna = ricavaOra(valoriColonne[this.parametri.colonnaTransito].trim());

        // A null here with non-blank text means ricavaOra rejected the format, so the cell is
        // reported and null is still returned. Blank cells never reach this point.
        if (oraPartenzaColonna == null && !valoriColonne[this.parametri.colonnaTransito].trim().isEmpty()) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoOraTransitoErrato"), valoriColonne[this.parametri.colonnaTransito].trim()));
        }
        return oraPartenzaColonna;

      } else if (this.parametri.colonnaOraPartenza != null && this.parametri.colonnaOraPartenza < valoriColonne.length) {
        Integer oraPartenzaColonna = ricavaOra(valoriColonne[this.parametri.colonnaOraPartenza].trim());

        // A blank departure cell returns null without a message; only non-blank text that
        // ricavaOra cannot parse is reported.
        if (oraPartenzaColonna == null && !valoriColonne[this.parametri.colonnaOraPartenza].trim().isEmpty()) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoOraPartenzaErrato"), valoriColonne[this.parametri.colonnaOraPartenza].trim()));
        }
        return oraPartenzaColonna;
      }
    } else if (this.parametri.colonnaSosta != null && this.parametri.colonnaSosta < valoriColonne.length) {
      Integer arrivoColonna = ricavaOraPartenza(valoriColonne);

      if (arrivoColonna == null) {
        return null;

      } else if (!valoriColonne[this.parametri.colonnaSosta].trim().isEmpty()) {
        // The stop value is read in one of two exclusive formats: formatted as a time through
        // ricavaOra, or a plain integer count of seconds. If neither flag is set, or the cell is
        // blank, the method falls through and returns null.
        if (this.parametri.sostaFormattata) {
          Integer sostaColonna = ricavaOra(valoriColonne[this.parametri.colonnaSosta]);

          if (sostaColonna == null) {
            addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoTempoSostaErrato"), valoriColonne[this.parametri.colonnaSosta]));
            return null;
          }
          // The stop time is added to the base time in the same unit ricavaOra returns. If that
          // unit is seconds, a base of 3600 with a stop of 120 gives 3720.
          return arrivoColonna + sostaColonna;

        } else if (this.parametri.sostaInSecondi) {
          // Any parse failure, including a cell with surrounding spaces (this value is not
          // trimmed), is reported as a wrong stop-time format and yields null rather than
          // propagating.
          try {
            int sostaInSecondi = Integer.parseInt(valoriColonne[this.parametri.colonnaSosta]);

            return arrivoColonna + sostaInSecondi;

          } catch (Exception eccezione) {
            addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.formatoTempoSostaErrato"), valoriColonne[this.parametri.colonnaSosta]));
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * Estrae dalla riga letta dal file l'id dell'arco a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @param idLocalita    l'id della localit&agrave; di partenza.
   * @return l'id dell'arco, oppure {@code null} se non disponibile.
   */
  private Integer ricavaIdArco(String[] valoriColonne, int idLocalita) {
    Integer idArcoColonna = null;

    // The arc is looked up by its description under the code type idTipoCodice, not by id. Arcs
    // without a description of that type are skipped.
    if (this.parametri.colonnaArco != null && this.parametri.colonnaArco < valoriColonne.length) {
      String descrizioneArco = valoriColonne[this.parametri.colonnaArco].trim();

      if (!descrizioneArco.isEmpty()) {
        boolean arcoTrovato = false;

        for (DatiArco arco : this.interfacciaOrario.getRete().getArchi().values()) {
          if (arco.mappaDescrizioni.containsKey(this.parametri.idTipoCodice)) {
            // Both sides are trimmed before comparing, so padding in the file or in the network
            // data does not stop a match.
            if (descrizioneArco.trim().equals(arco.mappaDescrizioni.get(this.parametri.idTipoCodice).trim())) {
              // The arc must leave from the given locality. A match by description that starts
              // elsewhere is reported and yields null, but still counts as found, so the
              // unknown-arc message is not added as well.
              if (arco.idLocalitaProvenienza == idLocalita) {
                idArcoColonna = arco.idArco;
              } else {
                addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.arcoNonUscenteDaLocalita"), descrizioneArco, valoriColonne[this.parametri.colonnaLocalita].trim()));
              }
              arcoTrovato = true;
              // The search stops at the first arc whose description matches. If several arcs share
              // a description, later ones are never checked, even when the first starts from a
              // different locality.
              break;
            }
          }
        }
        // Only a description that matches no arc at all reaches here. The message names the
        // description and the locality cell of the row.
        if (!arcoTrovato) {
          addEvent(MessageFormat.format(this.testi.getString("ImportaPianificatoCSV2.arcoSconosciuto"), descrizioneArco, valoriColonne[this.parametri.colonnaLocalita].trim()));
        }
      }
    }
    return idArcoColonna;
  }

  /**
   * Estrae dalla riga letta dal file il codice di servizio a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return il codice di servizio, oppure {@code null} se non disponibile.
   */
  private String ricavaServiceCode(String[] valoriColonne) {
    // The service code is returned as read, without trimming. An empty cell or an unmapped or
    // out-of-range column gives null.
    if (this.parametri.colonnaServiceCode != null && this.parametri.colonnaServiceCode < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaServiceCode];

      if (tmp != null && !tmp.isEmpty()) {
        return tmp;
      }
    }
    return null;
  }

  /**
   * Estrae dalla riga letta dal file il colore del treno a partire dalla definizione della colonna.
   *
   * @param valoriColonne i valori delle colonne di cui &egrave; costituita la riga.
   * @return il colore del treno, oppure {@code null} se non disponibile.
   */
  private Color ricavaColoreTreno(String[] valoriColonne) {
    // The colour cell is handed as is to DatiCategoriaTreno.daStringaHexAColore; an empty cell or
    // an unmapped or out-of-range column gives null without calling it.
    if (this.parametri.colonnaColore != null && this.parametri.colonnaColore < valoriColonne.length) {
      String tmp = valoriColonne[this.parametri.colonnaColore];

      if (tmp != null && !tmp.isEmpty()) {
        return DatiCategoriaTreno.daStringaHexAColore(tmp);
      }
    }
    return null;
  }

  /**
   * Aggiunge un messaggio al file di log, se richiesto.
   * Altrimenti aggiunge un messaggio nel log dell'applicazione.
   *
   * @param messaggio il messaggio da aggiungere.
   */
  private void addEvent(String messaggio) {
    // The choice of destination depends on logFile, but writing uses logWriter, so both must be
    // set together for file logging. A write failure is printed and the message is lost, with no
    // fallback to the application log.
    if (this.logFile != null) {
      try {
        this.logWriter.write(messaggio);
        this.logWriter.newLine();
      } catch (IOException eccezione) {
        eccezione.printStackTrace();
      }

    } else {
      this.log.logMessage(messaggio);
    }
  }

  /**
   * Riempie le combo box con le descrizioni dei vari oggetti da associare al treno.
   */
  private void riempiComboBox() {
    // Each combo is rebuilt only when its map exists. A null map leaves the previous items in
    // place instead of clearing them. Items follow the key order of each map; for the TreeMap of
    // services that order is sorted.
    if (this.mapDescrizioneCategorie != null) {
      this.jComboBoxCategoriaPredefinita.removeAllItems();
      for (String descrizione : this.mapDescrizioneCategorie.keySet()) {
        this.jComboBoxCategoriaPredefinita.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneComposizioni != null) {
      this.jComboBoxComposizioneFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneComposizioni.keySet()) {
        this.jComboBoxComposizioneFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneLinee != null) {
      this.jComboBoxLineaFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneLinee.keySet()) {
        this.jComboBoxLineaFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneServizi != null) {
      this.jComboBoxPeriodicitaFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneServizi.keySet()) {
        this.jComboBoxPeriodicitaFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneCollezioni != null) {
      this.jComboBoxCollezioneFissa.removeAllItems();
      for (String descrizione : this.mapDescrizioneCollezioni.keySet()) {
        this.jComboBoxCollezioneFissa.addItem(descrizione);
      }
    }

    if (this.mapDescrizioneAree != null) {
      this.jComboBoxArea.removeAllItems();
      for (String descrizione : this.mapDescrizioneAree.keySet()) {
        this.jComboBoxArea.addItem(descrizione);
      }
    }

    // The weight-type combo is always cleared and refilled with the same two path metrics, so
    // repeated calls do not add duplicates.
    this.jComboBoxTipoPesi.removeAllItems();

    this.jComboBoxTipoPesi.addItem(new TipoPesiModel(PathMetric.NUMERO_ARCHI_ATTRAVERSATI, "Edges count"));
    this.jComboBoxTipoPesi.addItem(new TipoPesiModel(PathMetric.DISTANZA_PERCORSA, "Path length"));
  }

  /**
   * Aggiorna i titoli delle colonne della tabella di anteprima.
   */
  private void aggiornaTitoliColonneAnteprima() {
    // While the combo boxes are being filled, selection events would trigger this method
    // repeatedly on partial data, so it returns at once until filling is finished.
    if (this.colonneInRiempimento) {
      return;
    }

    // Titles are rebuilt from scratch every time, so a column unmapped since the last call loses
    // its title.
    this.tm.clearColumnNames();

    // A non-numeric selection or a failure inside the model ends the whole update here. Columns
    // handled before the failure keep their new titles and the rest stay untitled.
    try {
      // The combos list column numbers starting at 1, while the table model indexes from 0, hence
      // the subtraction: choosing "3" titles model column 2. Disabled combos and combos with no
      // selection are skipped.
      if (this.jComboBoxColonnaArco.isEnabled() && this.jComboBoxColonnaArco.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArco.getSelectedItem()) - 1, this.testi.getString("ImportaPianificatoCSV2.colonnaArco"));
      }

      if (this.jComboBoxColonnaArrivo.isEnabled() && this.jComboBoxColonnaArrivo.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArrivo.getSelectedItem()) - 1, this.testi.getString("ImportaPianificatoCSV2.colonnaArrivo"));
      }
      // The same pattern repeats for every mappable column. If two combos point at the same
      // column, the title added last is the one kept, provided the model overwrites by index.
      if (this.jComboBoxColonnaCambioNumeroTreno.isEnabled() && this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCambioNumeroTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCambioNumeroTreno"));
      }

      if (this.jComboBoxColonnaCollezione.isEnabled() && this.jComboBoxColonnaCollezione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCollezione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCollezione"));
      }

      if (this.jComboBoxColonnaMinRunningTime.isEnabled() && this.jComboBoxColonnaMinRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaMinRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaMinRunningTime"));
      }
      if (this.jComboBoxColonnaAddRunningTime.isEnabled() && this.jComboBoxColonnaAddRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaAddRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaAddRunningTime"));
      }
      if (this.jComboBoxColonnaPerfRunningTime.isEnabled() && this.jComboBoxColonnaPerfRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPerfRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPerfRunningTime"));
      }
      if (this.jComboBoxColonnaSuppRunningTime.isEnabled() && this.jComboBoxColonnaSuppRunningTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSuppRunningTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSuppRunningTime"));
      }

      if (this.jComboBoxColonnaVelocitaImpostazione.isEnabled() && this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaVelocitaImpostazione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaVelocitaImpostazione"));
      }
      if (this.jComboBoxColonnaVelocitaMassima.isEnabled() && this.jComboBoxColonnaVelocitaMassima.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaVelocitaMassima.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaVelocitaMassima"));
      }

      if (this.jComboBoxColonnaCategoria.isEnabled() && this.jComboBoxColonnaCategoria.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCategoria.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCategoria"));
      }

      if (this.jComboBoxColonnaCommento.isEnabled() && this.jComboBoxColonnaCommento.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaCommento.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaCommento"));
      }
      if (this.jComboBoxColonnaComposizione.isEnabled() && this.jComboBoxColonnaComposizione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaComposizione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaComposizione"));
      }

      if (this.jComboBoxColonnaLinea.isEnabled() && this.jComboBoxColonnaLinea.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaLinea.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaLinea"));
      }
      if (this.jComboBoxColonnaLocalita.isEnabled() && this.jComboBoxColonnaLocalita.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaLocalita.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaLocalita"));
      }

      if (this.jComboBoxColonnaNumeroTreno.isEnabled() && this.jComboBoxColonnaNumeroTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaNumeroTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaNumeroTreno"));
      }
      if (this.jComboBoxColonnaPartenza.isEnabled() && this.jComboBoxColonnaPartenza.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPartenza.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPartenza"));
      }
      if (this.jComboBoxColonnaPeriodicita.isEnabled() && this.jComboBoxColonnaPeriodicita.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPeriodicita.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPeriodicita"));
      }
      if (this.jComboBoxColonnaPiazzamento.isEnabled() && this.jComboBoxColonnaPiazzamento.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPiazzamento.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPiazzamento"));
      }

      if (this.jComboBoxColonnaSosta.isEnabled() && this.jComboBoxColonnaSosta.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSosta.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSosta"));
      }
      if (this.jComboBoxColonnaTransito.isEnabled() && this.jComboBoxColonnaTransito.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaTransito.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaTransito"));
      }

      if (this.jComboBoxColonnaArrivoPub.isEnabled() && this.jComboBoxColonnaArrivoPub.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaArrivoPub.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaArrivoPub"));
      }
      if (this.jComboBoxColonnaPartenzaPub.isEnabled() && this.jComboBoxColonnaPartenzaPub.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaPartenzaPub.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaPartenzaPub"));
      }

      if (this.jComboBoxColonnaInterpolazione.isEnabled() && this.jComboBoxColonnaInterpolazione.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaInterpolazione.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaInterpolazione"));
      }
      if (this.jComboBoxColonnaStopType.isEnabled() && this.jComboBoxColonnaStopType.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaStopType.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaStopType"));
      }
      if (this.jComboBoxColonnaMinStopTime.isEnabled() && this.jComboBoxColonnaMinStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaMinStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaMinStopTime"));
      }
      if (this.jComboBoxColonnaRecStopTime.isEnabled() && this.jComboBoxColonnaRecStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaRecStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaRecStopTime"));
      }
      if (this.jComboBoxColonnaSuppStopTime.isEnabled() && this.jComboBoxColonnaSuppStopTime.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaSuppStopTime.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaSuppStopTime"));
      }

      if (this.jComboBoxColonnaServiceCode.isEnabled() && this.jComboBoxColonnaServiceCode.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaServiceCode.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaServiceCode"));
      }
      if (this.jComboBoxColonnaColoreTreno.isEnabled() && this.jComboBoxColonnaColoreTreno.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaColoreTreno.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaColoreTreno"));
      }
      if (this.jComboBoxColonnaTOC.isEnabled() && this.jComboBoxColonnaTOC.getSelectedItem() != null) {
        this.tm.addColumnName(Integer.parseInt((String) this.jComboBoxColonnaTOC.getSelectedItem()) - 1,
            this.testi.getString("ImportaPianificatoCSV2.colonnaTOC"));
      }
    } catch (Exception eccezione) {
      eccezione.printStackTrace();
    }
  }

  /**
   * Scrive un record nel file, scrivendo prima la chiave e quindi il valore, separati da un TAB.
   *
   * @param writer il writer su cui scrivere.
   * @param chiave la chiave.
   * @param valore il valore.
   * @throws IOException in casi di errore di IO.
   */
  private void scriviKeyValue(BufferedWriter writer, String chiave, Object valore) throws IOException {
    // Each record is one line made of the key, a TAB and the value's toString. A null value writes
    // an empty field, so the line still has its TAB and a reader can tell an empty value from a
    // missing key.
    writer.append(chiave + "\t");
    writer.append(valore != null ? valore.toString() : "");
    writer.newLine();
  }
}
