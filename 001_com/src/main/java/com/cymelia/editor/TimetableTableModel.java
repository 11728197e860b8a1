package com.cymelia.editor;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.events.TrenoFareListener;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.format.TimeFormatter;
import com.cymelia.consist.CellColorProvider;
import com.cymelia.consist.LabeledIconItem;
import com.cymelia.fondamentali.NumberList;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Swing table model for the timetable that shows either trains or families, depending on
 * visualizzaTreni. It also listens to the main table's selection and turns it into train and edge
 * selection events. Row indexes are model indexes into listaTreniFiltrati or
 * listaFamiglieFiltrate, and those lists are rebuilt only by applyFilters.
 */
public class TimetableTableModel extends AbstractTableModel
    implements CellColorProvider,
               DataTableModel,
               ListSelectionListener
{
  /** Il massimo numero di treni che possono essere selezionati */
  private static final int TRAINS_SELECTION_LIMIT = 1000;

  /** Il massimo numero di archi che possono essere selezionati */
  private static final int EDGES_SELECTION_LIMIT = 1000;

  /**
   * L'insieme dei {@link TrenoRiferimento} selezionati nella tabella.
   */
  private Set<TrenoRiferimento> treniSelezionati;

  /**
   * Insieme degli identificativi dei treni dell'orario.
   */
  private Set<TrenoRiferimento> setIDTreni;
  
  /**
   * Lista dei treni da visualizzare nella tabella.
   */
  private List<TrenoRiferimento> listaTreniFiltrati;

  /**
   * Insieme degli identificativi delle famiglie dell'orario.
   */
  private Set<Integer> setIDFamiglie;
  
  /**
   * Lista delle famiglie da visualizzare nella tabella.
   */
  private List<Integer> listaFamiglieFiltrate;

  /**
   * L'icona disegnata per i treni/famiglie che sono nuovi rispetto al bordino remoto.
   */
  private final Icon iconaNuovo;

  /**
   * L'icona disegnata per i treni/famiglie che sono stati modificato rispetto al bordino remoto.
   */
  private final Icon iconaModificato;

  /**
   * L'icona disegnata per i treni/famiglie che sono in modifica su un altro client.
   */
  private final Icon iconaRemoto;

  /**
   * L'icona disegnata per le famiglie che hanno un commento.
   */
  private final Icon iconaCommento;

  /** Serve per formattare gli orari */
  private TimeFormatter timeFormatter;

  /**
   * Tipo codice selezionato dall'utente. Indica il tipo di descrizione che dovra`
   * essere usato per rappresentare treni e tratte.
   */
  private IDatiTipoCodice tipoCodice;

  /**
   * Mappa che associa gli oggetti {@link DatiLocalita} agli identificativi numerici.
   */
  private Map<Integer, DatiLocalita> mapLocalita;

  /**
   * Oggetto che contiene le descrizioni dei gestori associate ai relativi
   * identificativi numerici.
   */
  private ElencoDescrizioni datiGestori;

  /** Mappa tra ID e collezione */
  protected Map<Integer, DatiCollezione> mapCollezioni;

  /**
   * La tabella che verra` monitorata per conoscere lo stato di selezione
   * delle righe.
   */
  private JTable jTable;

  /**
   * IDs of the collections used as a filter. An empty set means no collection filter.
   * setSelectedCollections rejects null, so this is never null.
   */
  private Set<Integer> collectionSelezionate;
  
  /**
   * Il {@link TrenoBase} al quale e` agganciato questo modello.
   */
  private final TrenoBase trenoBase;
  
  /**
   * Il bundle con le stringhe tradotte nella lingua dell'utente.
   */
  private ResourceBundle testi;
  
  /**
   * Riferimento all'oggetto di accesso all'orario
   */
  private InterfacciaOrario interfacciaOrario;

  /**
   * ID of the corridor used as a filter. A value of zero or less disables the corridor filter.
   */
  private int idCorridoioSelezionato;


  public TimetableTableModel(
      final TrenoBase trenoBase,
      final ResourceBundle testi,
      final InterfacciaOrario interfacciaOrario,
      final IDatiTipoCodice tipoCodice,
      final ElencoDescrizioni datiGestori,
      final JTable jTableMain)
  {
    // The remote-edit sets are read here, before any row is drawn. Column 0 calls contains on them
    // and would fail if they were still null.
    super();

    this.trenoBase = trenoBase;
    this.treniSelezionati = new HashSet<>();
    this.testi = testi;
    this.interfacciaOrario = interfacciaOrario;
    this.tipoCodice = tipoCodice;
    this.mapLocalita = this.interfacciaOrario.getDatiRete().getMappaLocalita();
    this.timeFormatter = new TimeFormatter("HH:mm:ss");
    this.listaTreniFiltrati = new ArrayList<TrenoRiferimento>();
    this.listaFamiglieFiltrate = new LinkedList<Integer>();
    this.datiGestori        = datiGestori;
    this.mapCollezioni = new HashMap<Integer, DatiCollezione>();
    this.collectionSelezionate = new HashSet<Integer>();

    // Catturo il riferimento alla pagina main per vedere quali treni sono stati selezionati
    this.jTable = jTableMain;

    // These sets are replaced only by refreshRemoteTrains and refreshRemoteFamilies. Until one of
    // those is called, the table shows the state read at construction.
    this.treniInModificaRemota = this.interfacciaOrario.getTreniInModificaRemota();
    this.famiglieInModificaRemota = this.interfacciaOrario.getFamiglieInModificaRemota();

    // Inizializzo le icone
    iconaNuovo        = new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/nuovo.png"));
    iconaModificato   = new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/modificato.png"));
    iconaRemoto       = new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/remoto.png"));
    iconaCommento     = new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/commento.png"));

    // Selection events start enabled. valueChanged turns them off only while it fires its own
    // events.
    this.possoGenerareEventiDiSelezioneTreni = true;
  }

  /**
   * Usato per disabilitare l'aggiornamento di mappe della tabella alla modifica delle righe.
   */
  private boolean possoGenerareEventiDiSelezioneTreni;

  /**
   * Read by valueChanged to decide whether a selection change should be forwarded as train and
   * edge events.
   */
  public boolean getPossoGenerareEventiDiSelezioneTreni()
  {
    return possoGenerareEventiDiSelezioneTreni;
  }

  /**
   * Setting this to false stops valueChanged from firing events, which prevents re-entrant
   * notifications while listeners react.
   */
  public void setPossoGenerareEventiDiSelezioneTreni(boolean puoGenerare)
  {
    this.possoGenerareEventiDiSelezioneTreni = puoGenerare;
  }
  
  /**
   * Indica se la tabella mostra i treni (true) oppure le famiglie (false).
   */
  protected boolean visualizzaTreni;

  /**
   * Row count always follows the current filtered list. The filtered list is therefore the only
   * source of row indexes.
   */
  @Override
  public int getRowCount()
  {
    if (visualizzaTreni)
    {
      return listaTreniFiltrati.size();
    }
    else
    {
      return listaFamiglieFiltrate.size();
    }
  }

  /**
   * Trains have 19 columns (0..18) and families 20 (0..19). Families have the extra
   * serviceCodeInverso column at 18, which moves the RTC state to 19. getColumnName, getValueAt
   * and getCellColor must keep these indexes in step.
   */
  @Override
  public int getColumnCount()
  {
    if (visualizzaTreni)
    {
      return 19;
    }
    else
    {
      return 20;
    }
  }

  /**
   * The table is read-only, and every cell value is computed on demand.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  /**
   * Column headers come from the resource bundle. A missing key makes getString throw
   * MissingResourceException.
   */
  @Override
  public String getColumnName(int column)
  {
    if (visualizzaTreni)
    {
      switch (column)
      {
        case 0: return "#";
        case 1: return testi.getString("Orario.nome");
        case 2: return testi.getString("Orario.primoNumero");
        case 3: return testi.getString("Orario.attivo");
        case 4: return testi.getString("Orario.origine");
        case 5: return testi.getString("Orario.oraPartenza");
        case 6: return testi.getString("Orario.destinazione");
        case 7: return testi.getString("Orario.oraArrivo");
        case 8: return testi.getString("Orario.classifica");
        case 9: return testi.getString("Orario.nomeFamiglia");
        case 10: return testi.getString("Orario.gestore");
        case 11: return testi.getString("Orario.composizione");
        case 12: return testi.getString("Orario.periodicita");
        case 13: return testi.getString("Orario.collezione");
        case 14: return testi.getString("Orario.utente");
        case 15: return testi.getString("Orario.dataModifica");
        case 16: return testi.getString("Orario.colore");
        case 17: return testi.getString("Orario.serviceCode");
        case 18: return testi.getString("Orario.rtcAggiornato");
        default: return "";
      }
    }
    else
    {
      switch (column)
      {
        case 0: return "#";
        case 1: return testi.getString("Orario.nomeFamiglia");
        case 2: return testi.getString("Orario.classifica");
        case 3: return testi.getString("Orario.origine");
        case 4: return testi.getString("Orario.destinazione");
        case 5: return testi.getString("Orario.cadenzamento");
        case 6: return testi.getString("Orario.tdp");
        case 7: return testi.getString("Orario.numeroCorse");
        case 8: return testi.getString("Orario.partenzaPrimaCorsa");
        case 9: return testi.getString("Orario.partenzaUltimaCorsa");
        case 10: return testi.getString("Orario.gestore");
        case 11: return testi.getString("Orario.composizione");
        case 12: return testi.getString("Orario.periodicita");
        case 13: return testi.getString("Orario.collezione");
        case 14: return testi.getString("Orario.utente");
        case 15: return testi.getString("Orario.dataModifica");
        case 16: return testi.getString("Orario.colore");
        case 17: return testi.getString("Orario.serviceCode");
        case 18: return testi.getString("Orario.serviceCodeInverso");
        case 19: return testi.getString("Orario.rtcAggiornato");
        default: return "";
      }
    }
  }

  /**
   * Overridden only to make the method public.
   */
  public void fireTableDataChanged()
  {
    super.fireTableDataChanged();
  }

  /**
   * Overridden only to make the method public. Callers must fire this after changing
   * visualizzaTreni, because the column count changes.
   */
  public void fireTableStructureChanged()
  {
    super.fireTableStructureChanged();
  }
  
  @Override
  public String getColumnToolTip(int index)
  {
    return getColumnName(index);
  }

  /**
   * Delegates to the train or family variant according to visualizzaTreni.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (visualizzaTreni)
    {
      return getTrainValueAt(rowIndex, columnIndex);
    }
    else
    {
      return getFamilyValueAt(rowIndex, columnIndex);
    }
  }
  
  /**
   * Computes one train cell. An out-of-range row returns an empty string instead of throwing. Any
   * NullPointerException raised while computing the cell is turned into a literal text value, so
   * missing data shows up as text in the cell.
   */
  private Object getTrainValueAt(int rowIndex, int columnIndex)
  {
    if (rowIndex >= listaTreniFiltrati.size() || rowIndex < 0)
    {
      return "";
    }
    
    try
    {
      LinkedList<DatiPercorsoLocalita> percorso;
      TrenoRiferimento idTreno = listaTreniFiltrati.get(rowIndex);
      
      // Single trains and family trains read their route from different sources.
      if (idTreno.isTrenoSingolo())
      {
        percorso = interfacciaOrario.getDatiTreni().getPercorsoTrenoSingolo(idTreno);
      }
      else
      {
        percorso = interfacciaOrario.getDatiTreni().getPercorso(idTreno);
      }

      if (columnIndex == 0)
      {
        // Remote editing takes precedence over local modification, so a train being edited on
        // another client always shows the remote icon.
        if (treniInModificaRemota.contains(idTreno))
        {
          return new LabeledIconItem(Integer.toString(idTreno.getIDTreno()), iconaRemoto, null);
        }
        else if (interfacciaOrario.getDatiTreni().isModificato(idTreno))
        {
          if(idTreno.isNuovo())
          {
            return new LabeledIconItem(Integer.toString(idTreno.getIDTreno()), iconaNuovo, null);
          }
          else
          {
            return new LabeledIconItem(Integer.toString(idTreno.getIDTreno()), iconaModificato, null);
          }
        }
         else
        {
          // With no icon, the train ID is still returned so the column keeps its label.
          return new LabeledIconItem(
              Integer.toString(idTreno.getIDTreno()),
              Collections.<Icon>emptyList(),
              null);
        }
      }
      else if (columnIndex == 1)
      {
        String nome = interfacciaOrario.getDatiTreni().getNomeFamiglia(idTreno);
        if (nome == null)
        {
          return "";
        }
        else
        {
          return nome;
        }
      }
      else if (columnIndex == 2)
      {
        // All number changes of the train, wrapped so the renderer can display them as a list.
        return new NumberList(interfacciaOrario.getDatiTreni().getCambiNumero(idTreno));
      }
      else if (columnIndex == 3)
      {
        return interfacciaOrario.getDatiTreni().isAttivo(idTreno);
      }
      else if (columnIndex == 4)
      {
        if (!percorso.isEmpty())
        {
          int i = percorso.getFirst().idLocalita;
          // A locality ID missing from mapLocalita causes a NullPointerException, which the outer
          // catch turns into text.
          return mapLocalita.get(i).getDescrizione(tipoCodice);
        }
        else
        {
          return "-";
        }
      }
      else if (columnIndex == 5)
      {
        if (!percorso.isEmpty())
        {
          return timeFormatter.formatSecondOfDay(percorso.getFirst().oraPartenza);
        }
        else
        {
          return "-";
        }
      }
      else if (columnIndex == 6)
      {
        if (!percorso.isEmpty())
        {
          int i = percorso.getLast().idLocalita;
          return mapLocalita.get(i).getDescrizione(tipoCodice);
        }
        else
        {
          return "-";
        }
      }
      else if (columnIndex == 7)
      {
        if (!percorso.isEmpty())
        {
          // The arrival time at the last stop may be null. It is shown as a placeholder instead of
          // being formatted.
          Integer i  = percorso.getLast().oraArrivo;
          if (i == null)
          {
            return "--:--:--";
          }
          else
          {
            return timeFormatter.formatSecondOfDay(i);
          }
        }
        else
        {
          return "-";
        }
      }
      else if (columnIndex == 8)
      {
        // Vado a prendere la categoria (che devo andare a selezionare per ID)
        //
        IDatiCategoriaTreno iDCategoria = interfacciaOrario.getDatiBase().getCategorieTreno().getCategoria(interfacciaOrario.getDatiTreni().getCategoriaTreno(idTreno));
        if(iDCategoria == null)
        {
          // Salvo stringhe vuote al posto di null
          return "";
        }
        else
        {
          return iDCategoria.getDescrizione(tipoCodice);
        }
      }
      else if (columnIndex == 9)
      {
        return interfacciaOrario.getDatiTreni().getNomeFamiglia(idTreno);
      }
      else if (columnIndex == 10)
      {
        if(interfacciaOrario.getDatiTreni().getIdGestore(idTreno) != null)
        {
          // The description map is keyed by the ID of the selected code type. The lookup can
          // return null when that type has no description.
          return datiGestori.getDescriptions(interfacciaOrario.getDatiTreni().getIdGestore(idTreno)).get(tipoCodice.getID());
        }
        else
        {
          return "";
        }
      }
      else if (columnIndex == 11)
      {
        List<IDatiCambioComposizioneTreno> composizioni =
            interfacciaOrario.getDatiTreni().getCambiComposizione(idTreno, true);
        
        // A single composition is shown plain. Several compositions are joined inside angle
        // brackets, for example "<A (125 m trailer), B>".
        if (composizioni == null || composizioni.isEmpty())
        {
          return testi.getString("Orario.composizioneVuota");
        }
        if (composizioni.size() == 1)
        {
          return describeTrainComposition(composizioni.get(0));
        }
        else
        {
          StringJoiner sj = new StringJoiner(", ", "<", ">");
          for (IDatiCambioComposizioneTreno composizione : composizioni)
          {
            sj.add(describeTrainComposition(composizione));
          }
          return sj.toString();
        }
      }
      else if (columnIndex == 12)
      {
        // Periodicity entries with a null idServizio are bitmask-based; otherwise they refer to a
        // named service.
        List<DatiPeriodicitaTreno> datiPeriodicita =
            interfacciaOrario.getDatiTreni().getPeriodicita(idTreno);
        if (datiPeriodicita.isEmpty())
        {
          return testi.getString("Orario.periodicitaVuota");
        }
        else if (datiPeriodicita.size() == 1)
        {
          if (datiPeriodicita.get(0).idServizio == null)
          {
            return testi.getString("Orario.periodicitaBitmask");
          }
          else
          {
            return interfacciaOrario.getDatiServizi()
                .getServizio(datiPeriodicita.get(0).idServizio).getNomeBreve();
          }
        }
        else
        {
          // Several entries still count as a single periodicity when they all share one service or
          // one occurrence value. The distinct values of both kinds are added together: for
          // example, one service plus one bitmask gives 2, which is shown as multiple.
          Set<Integer> idServizi = new HashSet<>();
          Set<String> occorrenze = new HashSet<>();
          for (DatiPeriodicitaTreno dp : datiPeriodicita)
          {
            if (dp.idServizio == null)
            {
              occorrenze.add(java.util.Arrays.toString(dp.occorrenze));
            }
            else
            {
              idServizi.add(dp.idServizio);
            }
          }
          if (idServizi.size() + occorrenze.size() > 1)
          {
            return testi.getString("Orario.periodicitaMultipla");
          }
          else if (idServizi.size() == 1)
          {
            return interfacciaOrario.getDatiServizi()
                .getServizio(idServizi.iterator().next()).getNomeBreve();
          }
          else
          {
            return testi.getString("Orario.periodicitaBitmask");
          }
        }
      }
      else if (columnIndex == 13)
      {
        // If the collection is not in mapCollezioni, the resulting NullPointerException is caught
        // below.
        return mapCollezioni.get(
            interfacciaOrario.getDatiTreni().getCollezioneTreno(idTreno)).descrizione;
      }
      else if (columnIndex == 14)
      {
        int idUtente = interfacciaOrario.getDatiTreni().getIdModifica(idTreno);
        String nomeUtente = interfacciaOrario.getDatiModifiche().getNomeUtente(idUtente);
        if (nomeUtente == null)
        {
          return "-";
        }
        else
        {
          return nomeUtente;
        }
      }
      else if (columnIndex == 15)
      {
        int idUtente = interfacciaOrario.getDatiTreni().getIdModifica(idTreno);
        return interfacciaOrario.getDatiModifiche().getDataModifica(idUtente);
      }
      else if (columnIndex == 16)
      {
        return interfacciaOrario.getDatiTreni().getColore(idTreno, false);
      }
      else if (columnIndex == 17)
      {
        // Scans every arc of the route. The column shows the single non-empty service code shared
        // by all the arcs, a "multiple" label as soon as two codes differ, or null when no arc has
        // one.
        String serviceCode = null;
        for (DatiPercorsoLocalita datiPercorsoLocalita : interfacciaOrario.getDatiTreni().getPercorso(idTreno))
        {
          if (datiPercorsoLocalita.datiPercorsoArco != null && datiPercorsoLocalita.datiPercorsoArco.getServiceCode() != null && !datiPercorsoLocalita.datiPercorsoArco.getServiceCode().isEmpty())
          {
            if (serviceCode == null)
            {
              serviceCode = datiPercorsoLocalita.datiPercorsoArco.getServiceCode();
            }
            else if (!serviceCode.equals(datiPercorsoLocalita.datiPercorsoArco.getServiceCode()))
            {
              return testi.getString("Orario.serviceCodeMultipli");
            }
          }
        }
        return serviceCode;
      }
      else if (columnIndex == 18)
      {
        // For trains that belong to a family, the family's RTC state replaces the train's own.
        // Both states are still computed.
        RTCState rtcState = computeTrainRtcState(idTreno);
        
        if (!idTreno.isTrenoSingolo())
        {
          rtcState = computeFamilyRtcState(idTreno.getIDFamiglia());
        }
        
        // A null state, returned when there is no route, makes this switch throw a
        // NullPointerException, which the outer catch handles.
        switch (rtcState)
        {
          case UPDATED:
            return testi.getString("Orario.statoRTCAggiornato");
          case OUTDATED:
            return testi.getString("Orario.statoRTCVecchio");
          case UNCALCULATED:
            return testi.getString("Orario.statoRTCNonCalcolato");
          case UNCALCULABLE:
            return testi.getString("Orario.statoRTCNonCalcolabile");
          case UNKNOWN:
            return testi.getString("Orario.statoRTCSconosciuto");
          default:
            return "-";
        }
      }
      else
      {
        return "error";
      }
    }
    catch (java.lang.NullPointerException e)
    {
      return "nullPointerException";
    }
  }

  /**
   * Restituisce una descrizione dei parametri di una composizione.
   * <p>
   * Esempio:
   * <pre>
   * Luce excel (125 m trailer)
   * </pre>
   */
  private String describeTrainComposition(IDatiCambioComposizioneTreno composizione)
  {
    // Builds "code (param, param, ...)". setEmptyValue makes the result just the code when no
    // optional parameter is set, for example "Luce excel" instead of "Luce excel ()".
    String descrizioneCodiceComposizione = composizione.getComposizione().getDescrizione(tipoCodice);

    StringJoiner descrizioneComposizione =
        new StringJoiner(", ", descrizioneCodiceComposizione + " (", ")");
    descrizioneComposizione.setEmptyValue(descrizioneCodiceComposizione);
    
    if (composizione.getLunghezzaTrailer() != null)
    {
      descrizioneComposizione.add(composizione.getLunghezzaTrailer() + " m trailer");
    }
    if (composizione.getPesoTrailer() != null)
    {
      descrizioneComposizione.add(composizione.getPesoTrailer() + " t trailer");
    }
    if (composizione.getLunghezzaTotale() != null)
    {
      descrizioneComposizione.add(composizione.getLunghezzaTotale() + " m total");
    }
    if (composizione.getPesoTotale() != null)
    {
      descrizioneComposizione.add(composizione.getPesoTotale() + " t total");
    }
    if (composizione.getVelocitaMassima() != null)
    {
      descrizioneComposizione.add(composizione.getVelocitaMassima() + " km/h max speed");
    }
    if (composizione.getRango() != null)
    {
      descrizioneComposizione.add(composizione.getRango().getDescrizione(tipoCodice));
    }
    
    return descrizioneComposizione.toString();
  }
  
  /**
   * Restituisce una descrizione dei parametri di un cambio composizione di una famiglia.
   * <p>
   * Esempio:
   * <pre>
   * Luce excel (125 m trailer)
   * </pre>
   */
  private String describeFamilyComposition(IDatiCambioComposizioneFamiglia composizione)
  {
    // Same format as describeTrainComposition, but for a family composition change. The two
    // methods must stay aligned so that train and family rows read the same way.
    String descrizioneCodiceComposizione = composizione.getComposizione().getDescrizione(tipoCodice);

    StringJoiner descrizioneComposizione =
        new StringJoiner(", ", descrizioneCodiceComposizione + " (", ")");
    descrizioneComposizione.setEmptyValue(descrizioneCodiceComposizione);
    
    if (composizione.getLunghezzaTrailer() != null)
    {
      descrizioneComposizione.add(composizione.getLunghezzaTrailer() + " m trailer");
    }
    if (composizione.getPesoTrailer() != null)
    {
      descrizioneComposizione.add(composizione.getPesoTrailer() + " t trailer");
    }
    if (composizione.getLunghezzaTotale() != null)
    {
      descrizioneComposizione.add(composizione.getLunghezzaTotale() + " m total");
    }
    if (composizione.getPesoTotale() != null)
    {
      descrizioneComposizione.add(composizione.getPesoTotale() + " t total");
    }
    if (composizione.getVelocitaMassima() != null)
    {
      descrizioneComposizione.add(composizione.getVelocitaMassima() + " km/h max speed");
    }
    if (composizione.getRango() != null)
    {
      descrizioneComposizione.add(composizione.getRango().getDescrizione(tipoCodice));
    }
    
    return descrizioneComposizione.toString();
  }
  
  /**
   * Computes one family cell. Unlike the train variant, an invalid row returns "error", and any
   * exception, including an IOException from the HTML parsing, becomes "error".
   */
  private Object getFamilyValueAt(int rowIndex, int columnIndex)
  {
    if (rowIndex >= listaFamiglieFiltrate.size() || rowIndex < 0)
    {
      return "error";
    }
    try
    {
      Integer iDFamiglia = listaFamiglieFiltrate.get(rowIndex);
      LinkedList<DatiFamigliaPercorsoLocalita> percorso = interfacciaOrario.getDatiFamiglie().getPercorso(iDFamiglia);
  
      if (columnIndex == 0)
      {
        // A family can show several icons at once (remote, new or modified, comment), unlike a
        // train, which shows at most one.
        List<Icon> icone = new LinkedList<Icon>();
        String commento = null;

        if (famiglieInModificaRemota.contains(iDFamiglia))
        {
          icone.add(iconaRemoto);
        }
        if (interfacciaOrario.getDatiFamiglie().isModificata(iDFamiglia))
        {
          if(interfacciaOrario.getDatiFamiglie().isNuova(iDFamiglia))
          {
            icone.add(iconaNuovo);
          }
          else
          {
            icone.add(iconaModificato);
          }
        }
        // The comment is stored as HTML bytes. It is parsed with HTMLEditorKit and reduced to
        // plain text, which becomes the cell's tooltip text.
        byte[] commentoByteArray = interfacciaOrario.getDatiFamiglie().getCommento(iDFamiglia);
        if (commentoByteArray != null && commentoByteArray.length > 0)
        {
          icone.add(iconaCommento);

          ByteArrayInputStream bis = new ByteArrayInputStream(commentoByteArray);
          HTMLDocument htmlDocument = new HTMLDocument();
          HTMLEditorKit htmlKit = new HTMLEditorKit();
          // Parsing starts at offset 0 of an empty document.
          htmlKit.read(bis, htmlDocument, 0);
          Element rootElement = htmlDocument.getDefaultRootElement();
          
          StringBuilder stringTesto = new StringBuilder();          
          appendHtmlText(rootElement, stringTesto);

          commento = stringTesto.toString();

          bis.close();
        }

        return new LabeledIconItem(
            Integer.toString(iDFamiglia),
            icone,
            commento);
      }
      else if (columnIndex == 1)
      {
        return interfacciaOrario.getDatiFamiglie().getNome(iDFamiglia);
      }
      else if (columnIndex == 2)
      {
        IDatiCategoriaTreno iDCategoria = interfacciaOrario.getDatiBase().getCategorieTreno().getCategoria(interfacciaOrario.getDatiFamiglie().getCategoria(iDFamiglia));
        if(iDCategoria == null)
        {
          // Salvo stringhe vuote al posto di null
          return "";
        }
        else
        {
          return iDCategoria.getDescrizione(tipoCodice);
        }
      }
      else if (columnIndex == 3)
      {
        try
        {
          int i = percorso.getFirst().idLocalita;
          return mapLocalita.get(i).getDescrizione(tipoCodice);
        }
        catch (NullPointerException e)
        {
          return "";
        }
      }
      else if (columnIndex == 4)
      {
        try
        {
          int i = percorso.getLast().idLocalita;
          return mapLocalita.get(i).getDescrizione(tipoCodice);
        }
        catch (NullPointerException e)
        {
          return "";
        }
      }
      else if (columnIndex == 5)
      {
        if (interfacciaOrario.getDatiFamiglie().getCadenzamento(iDFamiglia) == null)
        {
          return "--:--:--";
        }
        else
        {
          // The cadence is formatted as a time of day, for example 1800 seconds gives 00:30:00.
          long d = interfacciaOrario.getDatiFamiglie().getCadenzamento(iDFamiglia);
          return timeFormatter.formatSecondOfDay(d);
        }
      }
      else if (columnIndex == 6)
      {
        try
        {
          // Tempo di percorrenza: ora di arrivo all'ultima stazione
          // meno l'ora di partenza della prima
          int t = (percorso.getLast().oraArrivo - percorso.getFirst().oraPartenza + 86400) % 86400;
          return timeFormatter.formatSecondOfDay(t);
        }
        catch (NullPointerException e)
        {
          return "";
        }
      }
      else if (columnIndex == 7)
      {
        return familyTrainCountText(iDFamiglia);
      }
      else if (columnIndex == 8)
      {
        Integer partenzaPrimaCorsa      = interfacciaOrario.getDatiFamiglie().getPartenzaPrimaCorsa(iDFamiglia);
        Integer numeroCorse             = interfacciaOrario.getDatiFamiglie().getNumeroCorse(iDFamiglia);
        //Se non ci sono corse e` inutile calcolare la partenza
        if ((partenzaPrimaCorsa == null || numeroCorse == null) || (numeroCorse.equals(0)))
        {
          return "--:--:--";
        }
        else
        {
          return timeFormatter.formatSecondOfDay(partenzaPrimaCorsa);
        }
      }
      else if (columnIndex == 9)
      {
        Integer partenzaPrimaCorsa  = interfacciaOrario.getDatiFamiglie().getPartenzaPrimaCorsa(iDFamiglia);
        Integer numeroCorse         = interfacciaOrario.getDatiFamiglie().getNumeroCorse(iDFamiglia);
        Integer cadenzamento        = interfacciaOrario.getDatiFamiglie().getCadenzamento(iDFamiglia);
        //Se non ci sono corse e` inutile calcolare l'ultima
        if (partenzaPrimaCorsa == null || numeroCorse == null || cadenzamento == null || numeroCorse.equals(0))
        {
          return "--:--:--";
        }
        else
        {
          // The last departure is the first departure plus (count-1) cadences. For example, 21600
          // + (4-1)*1800 = 27000, which is 07:30:00. The result is not wrapped, so it can go past
          // one day before being formatted.
          Integer ultimaPartenza      = partenzaPrimaCorsa + ((numeroCorse-1)*cadenzamento);
          return timeFormatter.formatSecondOfDay(ultimaPartenza);
        }
      }
      else if (columnIndex == 10)
      {
        if(interfacciaOrario.getDatiFamiglie().getIdGestore(iDFamiglia) != null)
        {
          return datiGestori.getDescriptions(interfacciaOrario.getDatiFamiglie().getIdGestore(iDFamiglia)).get(tipoCodice.getID());
        }
        else
        {
          return "";
        }
      }
      else if (columnIndex == 11)
      {
        List<IDatiCambioComposizioneFamiglia> composizioni =
            interfacciaOrario.getDatiFamiglie().getCambiComposizione(iDFamiglia);

        if (composizioni == null || composizioni.isEmpty())
        {
          return testi.getString("Orario.composizioneVuota");
        }
        
        // A family whose composition is not committed is shown inside an extra pair of angle
        // brackets. With several compositions this gives double brackets.
        boolean flagComposizioneImpegnata = interfacciaOrario.getDatiFamiglie().isComposizioneImpegnata(iDFamiglia);
        if (composizioni.size() == 1)
        {
          String cod = describeFamilyComposition(composizioni.get(0));
          if(flagComposizioneImpegnata)
          {
            return cod;
          }
          else
          {
            // Scrivo il codice tra parentesi acute per indicare che non e` una composizione impegnata
            return "<" + cod + ">";
          }
        }
        else
        {
          StringJoiner sj = new StringJoiner(", ", "<", ">");
          for (IDatiCambioComposizioneFamiglia composizione : composizioni)
          {
            sj.add(describeFamilyComposition(composizione));
          }
          String cod = sj.toString();

          if(flagComposizioneImpegnata)
          {
            return cod;
          }
          else
          {
            // Scrivo il codice tra parentesi acute per indicare che non e` una composizione impegnata
            return "<" + cod + ">";
          }
        }
      }
      else if (columnIndex == 12)
      {
        List<DatiPeriodicitaFamiglia> datiPeriodicitaFamiglia =
          interfacciaOrario.getDatiFamiglie().getPeriodicita(iDFamiglia);
        if (datiPeriodicitaFamiglia.isEmpty())
        {
          return testi.getString("Orario.periodicitaVuota");
        }
        else if (datiPeriodicitaFamiglia.size() > 1)
        {
          return testi.getString("Orario.periodicitaMultipla");
        }
        else
        {
          return interfacciaOrario.getDatiServizi()
              .getServizio(datiPeriodicitaFamiglia.get(0).idServizio).getNomeBreve();
        }
      }
      else if (columnIndex == 13)
      {
        return mapCollezioni.get(
            interfacciaOrario.getDatiFamiglie().getCollezione(iDFamiglia)).descrizione;
      }
      else if (columnIndex == 14)
      {
        int idUtente = interfacciaOrario.getDatiFamiglie().getIdModifica(iDFamiglia);
        String nomeUtente = interfacciaOrario.getDatiModifiche().getNomeUtente(idUtente);
        if (nomeUtente == null)
        {
          return "-";
        }
        else
        {
          return nomeUtente;
        }
      }
      else if (columnIndex == 15)
      {
        int idUtente = interfacciaOrario.getDatiFamiglie().getIdModifica(iDFamiglia);
        return interfacciaOrario.getDatiModifiche().getDataModifica(idUtente);
      }
      else if (columnIndex == 16)
      {
        return interfacciaOrario.getDatiFamiglie().getColore(iDFamiglia);
      }
        else if (columnIndex == 17)
      {
        String serviceCode = null;
        for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita: interfacciaOrario.getDatiFamiglie().getPercorso(iDFamiglia))
        {
          if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode() != null && !datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode().isEmpty())
          {
            if (serviceCode == null)
            {
              serviceCode = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode();
            }
            else if (!serviceCode.equals(datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode()))
            {
              return testi.getString("Orario.serviceCodeMultipli");
            }
          }
        }
        return serviceCode;
      }
      else if (columnIndex == 18)
      {
        // Same rule as column 17, applied to the reverse-direction service codes.
        String serviceCodeInverso = null;
        for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita: interfacciaOrario.getDatiFamiglie().getPercorso(iDFamiglia))
        {
          if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null && datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso() != null && !datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso().isEmpty())
          {
            if (serviceCodeInverso == null)
            {
              serviceCodeInverso = datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso();
            }
            else if (!serviceCodeInverso.equals(datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso()))
            {
              return testi.getString("Orario.serviceCodeMultipli");
            }
          }
        }
        return serviceCodeInverso;
      }
        else if (columnIndex == 19)
        {
          RTCState rtcState = computeFamilyRtcState(iDFamiglia);

          switch (rtcState)
          {
            case UPDATED:
              return testi.getString("Orario.statoRTCAggiornato");
            case OUTDATED:
              return testi.getString("Orario.statoRTCVecchio");
            case UNCALCULATED:
              return testi.getString("Orario.statoRTCNonCalcolato");
            case UNCALCULABLE:
              return testi.getString("Orario.statoRTCNonCalcolabile");
            case UNKNOWN:
              return testi.getString("Orario.statoRTCSconosciuto");
            default:
              return "-";
          }
        }
      else
      {
        return "";
      }
    }
    catch (Exception e)
    {
      return "error";
    }
  }
  
  /**
   * Collects the UUIDs of the localities on the route and asks TrilogyManager for the RTC state,
   * based on the last change and the last RTC calculation. Returns null when the route is null. A
   * locality missing from the network map throws NullPointerException.
   */
  private RTCState computeTrainRtcState(TrenoRiferimento idTreno)
  {
    if (interfacciaOrario.getDatiTreni().getPercorso(idTreno) != null)
    {
      Set<String> uuidLocalita = new HashSet<>();
      for (DatiPercorsoLocalita dpl : interfacciaOrario.getDatiTreni().getPercorso(idTreno))
      {
        uuidLocalita.add(interfacciaOrario.getDatiRete().getMappaLocalita().get(dpl.idLocalita).uuid);
      }
      
      return TrilogyManager.getRTCState(
          uuidLocalita, 
          interfacciaOrario.getDatiTreni().getCartellaCalcoloRTC(idTreno),
          interfacciaOrario.getDatiTreni().getTempoCalcoloRTC(idTreno));
    }
    return null;
  }
  
  /**
   * Family version of computeTrainRtcState. It likewise returns null when there is no route.
   */
  private RTCState computeFamilyRtcState(int idFamiglia)
  {
    if (interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia) != null)
    { 
      Set<String> uuidLocalita = new HashSet<>();
      for (DatiFamigliaPercorsoLocalita dpl : interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia))
      {
        uuidLocalita.add(interfacciaOrario.getDatiRete().getMappaLocalita().get(dpl.idLocalita).uuid);
      }
      
      return TrilogyManager.getRTCState(
          uuidLocalita, 
          interfacciaOrario.getDatiFamiglie().getFamilyRtcCalculationFolder(idFamiglia), 
          interfacciaOrario.getDatiFamiglie().getFamilyRtcCalculationTime(idFamiglia));
    }
    return null;
  }

  /**
   * Returns "active/total" for the family's trains, for example "3/5". A family with no trains
   * gives "0/0".
   */
  public String familyTrainCountText(int idFamiglia)
  {
    int totalTreni = 0;
    int treniAttivati = 0;
    for (TrenoRiferimento idTreno: interfacciaOrario.getDatiFamiglie().getTreni(idFamiglia))
    {
      totalTreni++;
      if (interfacciaOrario.getDatiTreni().isAttivo(idTreno))
      {
        treniAttivati++;
      }
    }
    return treniAttivati + "/" + totalTreni;
  }

  /**
   * Takes a model index. There is no bounds check, so an invalid index throws, unlike
   * getFamilyIdAt.
   */
  public TrenoRiferimento getTrainAt(int index)
  {
    return listaTreniFiltrati.get(index);
  }
  
  /**
   * Returns null instead of throwing when the index is out of range.
   */
  public Integer getFamilyIdAt(int index)
  {
    if (index < 0 || index >= listaFamiglieFiltrate.size())
    {
      return null;
    }
    return listaFamiglieFiltrate.get(index);
  }

  /**
   * Imposta gli identificativi dei treni e delle famiglie dell'orario e
   * riapplica i filtri ({@link #listaFamiglieFiltrate} e {@link #listaTreniFiltrati}).
   *
   * @param vettIDtreni       gli identificativi dei treni
   * @param vettIDfamiglie    gli identificativi delle famiglie
   */
  public void setTrainAndFamilyIds(
      final Set<TrenoRiferimento> vettIDtreni,
      final Set<Integer> vettIDfamiglie)
  {
    // The sets are kept by reference. Later changes to them are not seen until a filter is applied
    // again.
    this.setIDTreni = vettIDtreni;
    this.setIDFamiglie = vettIDfamiglie;
    
    /*
     * Riapplico il filtro utilizzando la nuova lista di
     * identificativi.
     */
    applyFilters();

    /*
     * Informo la lista grafica di quello che e` successo.
     */
    fireTableDataChanged();
  }

  /**
   * Only the labels change, so there is no need to apply the filters again.
   */
  public void setTipoCodice(final IDatiTipoCodice tipoCodice)
  {
    /* Salva il tipocodice selezionato */
    this.tipoCodice = tipoCodice;
    fireTableDataChanged();
  }

  /**
   * Applica il filtro sui treni in base al corridoio selezionato.
   * L'ID del corridoio selezionato viene salvato in {@link #idCorridoioSelezionato}.
   * Un valore non positivo implica l'assenza di filtro e produce la
   * visualizzazione di tutti i treni.
   */
  public void setSelectedCorridor(final int c)
  {
    this.idCorridoioSelezionato = c;

    /* Riapplico i filtri */
    applyFilters();

    /* Dico alla tabella di rifarsi la vista */
    fireTableDataChanged();
  }

  /**
   * ID of the locality used as a filter. A value of zero or less disables it.
   */
  private int idLocalitaSelezionata;
  public void setSelectedLocality(final int l)
  {
    this.idLocalitaSelezionata = l;

    /* Riapplico i filtri */
    applyFilters();

    /* Dico alla tabella di rifarsi la vista */
    fireTableDataChanged();
  }

  /**
   * The set is kept by reference. An empty set disables the collection filter.
   */
  public void setSelectedCollections(final Set<Integer> c)
  {
    Preconditions.checkNotNull(c);

    this.collectionSelezionate = c;
    
    /* Riapplico i filtri */
    applyFilters();

    /* Dico alla tabella di rifarsi la vista */
    fireTableDataChanged();
  }

  /**
   * Applica ai dati della tabella i vari filtri impostati.
   */
  private void applyFilters()
  {
    // Before setTrainAndFamilyIds is called, the lists keep their old content. The caller still
    // fires a table change.
    if (this.setIDTreni == null || this.setIDFamiglie == null)
    {
      // Esci se gli ID sono a null
      return;
    }

    Set<Integer> setIDArchiCorridoio = null;

    listaFamiglieFiltrate.clear();

    Set<Integer> pioggiaIDFamiglieFiltrate = new HashSet<>();

    // With no day filter, every family is considered. A negative day leaves the candidate set
    // empty, which results in an empty list.
    if (giornataSelezionata == null)
    {
      pioggiaIDFamiglieFiltrate.addAll(this.setIDFamiglie);
    }
    else if (giornataSelezionata >= 0)
    {
      // When only departures count, a family is kept if at least one of its trains satisfies
      // isInGiornata with argument 1.
      if (consideraPartenze)
      {
        Set<Integer> pioggia = interfacciaOrario.getDatiPioggia().getFamiglieGiornata(giornataSelezionata);
        for (int idFamiglia : pioggia)
        {
          for (TrenoRiferimento ID: interfacciaOrario.getDatiFamiglie().getTreni(idFamiglia))
          {
            if (interfacciaOrario.getDatiPioggia().isInGiornata(ID, giornataSelezionata, 1))
            {
              pioggiaIDFamiglieFiltrate.add(idFamiglia);
              break;
            }
          }
        }
      }
      else
      {
        pioggiaIDFamiglieFiltrate.addAll(interfacciaOrario.getDatiPioggia().getFamiglieGiornata(giornataSelezionata));
      }
    }

    // Prima controllo il corridoio selezionato
    if (idCorridoioSelezionato > 0)
    {
      // Prendo i dati del corridoio selezionato
      IDatiCorridoio s =
          interfacciaOrario.getDatiRete().getCorridoi().get(idCorridoioSelezionato);

      // Ora prendo i dati degli archi associati
      LinkedList<DatiCorridoioArco> l = s.getDatiCorridoioArchi();

      // Both directions of every arc in the corridor are collected, so a route matches whichever
      // way it runs.
      setIDArchiCorridoio = new HashSet<>();
      for (DatiCorridoioArco arco : l)
      {
        setIDArchiCorridoio.add(arco.idArco);
        setIDArchiCorridoio.add(arco.idArcoInverso);
      }

      // Devo generare il vettore dei percorsi famiglia

      Iterator<Integer> iterator = pioggiaIDFamiglieFiltrate.iterator();
      while (iterator.hasNext())
      {
        int iDFamiglia = iterator.next();
        // Percorso famiglia
        LinkedList<DatiFamigliaPercorsoLocalita> mm =
            interfacciaOrario.getDatiFamiglie().getPercorso(iDFamiglia);
        boolean appartenente = false;
        // A family stays if any arc of its route belongs to the corridor. A null route throws
        // NullPointerException here.
        for (DatiFamigliaPercorsoLocalita dfpl : mm)
        {
          if(dfpl.datiFamigliaPercorsoArco != null)
          {
            if (setIDArchiCorridoio.contains(dfpl.datiFamigliaPercorsoArco.idArco)
                || setIDArchiCorridoio.contains(dfpl.datiFamigliaPercorsoArco.idArcoInverso))
              appartenente = true;
          }
        }
        if (appartenente == false)
        {
          iterator.remove();
        }
      }
    }

    if (idLocalitaSelezionata > 0)
    {
      Iterator<Integer> i =
          pioggiaIDFamiglieFiltrate.iterator();
      while (i.hasNext())
      {
        int iDFamiglia = i.next();
        // Percorso famiglia
        LinkedList<DatiFamigliaPercorsoLocalita> pfd =
            interfacciaOrario.getDatiFamiglie().getPercorso(iDFamiglia);
        boolean appartenente = false;
        for (DatiFamigliaPercorsoLocalita d : pfd)
        {
          if (d.idLocalita == idLocalitaSelezionata)
          {
            appartenente = true;
          }
        }
        if (!appartenente)
        {
          i.remove();
        }
      }
    }

    // Ora applico il filtro per collezione.
    // Se la lista di IDcollezioni è vuota, non devo applicare nessun filtro e mostro tutti i treni/famiglie
    // Altrimenti elimino dalla lista già filtrata in base a giornata e corridoio, tutti quelli che appartengono
    // a una collezione non inclusa nella lista di collezioni selezionate.
    if (!collectionSelezionate.isEmpty())
    {
      // COn iterator riesco ad eliminare dalla lista in modo esplicito
      Iterator<Integer> ite =
          pioggiaIDFamiglieFiltrate.iterator();
      while (ite.hasNext())
      {
        int iDFamiglia = ite.next();
        // La sua collezione
        int iC = interfacciaOrario.getDatiFamiglie().getCollezione(iDFamiglia);
        if (!collectionSelezionate.contains(iC))
        {
          ite.remove();
        }
      }
    }

    if (idClassificaSelezionata > 0)
    {
      // COn iterator riesco ad eliminare dalla lista in modo esplicito
      Iterator<Integer> ite =
          pioggiaIDFamiglieFiltrate.iterator();
      while (ite.hasNext())
      {
        int iDFamiglia = ite.next();
        // La sua classifica
        Integer iC = interfacciaOrario.getDatiFamiglie().getCategoria(iDFamiglia);
        // Families with no category are always removed while a category filter is active.
        if (iC == null || !iC.equals(idClassificaSelezionata))
        {
          ite.remove();
        }
      }
    }

    if (idGestoreSelezionato > 0)
    {
      // COn iterator riesco ad eliminare dalla lista in modo esplicito
      Iterator<Integer> ite =
          pioggiaIDFamiglieFiltrate.iterator();
      while (ite.hasNext())
      {
        int iDFamiglia = ite.next();
        // Il suo gestore
        Integer iC = interfacciaOrario.getDatiFamiglie().getIdGestore(iDFamiglia);
        if (iC == null || !iC.equals(idGestoreSelezionato))
        {
          ite.remove();
        }
      }
    }

    // Ora applico i filtri sui treni

    listaTreniFiltrati.clear();

    // Trains follow the same filter chain as families. The results are independent, so a train can
    // appear even when its family was filtered out.
    Set<TrenoRiferimento> pioggiaIDTreniFiltrati = new HashSet<>();

    // Se la giornata e' null devo usare il vettore contenente anche i treni virtuali
    if (giornataSelezionata == null)
    {
      // Without a day filter, single trains are always kept, but family trains only when they are
      // active.
      for (TrenoRiferimento t : setIDTreni)
      {
        if (t.isTrenoSingolo() || interfacciaOrario.getDatiTreni().isAttivo(t))
        {
          pioggiaIDTreniFiltrati.add(t);
        }
      }
    }
    else if (giornataSelezionata >= 0)
    {
      if (consideraPartenze)
      {
        Set<TrenoRiferimento> pioggia = interfacciaOrario.getDatiPioggia().getTreniGiornata(giornataSelezionata);
        for (TrenoRiferimento ID: pioggia)
        {
          if (interfacciaOrario.getDatiPioggia().isInGiornata(ID, giornataSelezionata, 1))
          {
            pioggiaIDTreniFiltrati.add(ID);
          }
        }
      }
      else
      {
        pioggiaIDTreniFiltrati.addAll(interfacciaOrario.getDatiPioggia().getTreniGiornata(giornataSelezionata));
      }
    }

    // Prima controllo il corridoio selezionato
    if (idCorridoioSelezionato > 0)
    {
      Iterator<TrenoRiferimento> iterator =
          pioggiaIDTreniFiltrati.iterator();
      while (iterator.hasNext())
      {
        TrenoRiferimento iDTreno = iterator.next();
        // Percorso treno
        LinkedList<DatiPercorsoLocalita> mm =
            interfacciaOrario.getDatiTreni().getPercorso(iDTreno);
        boolean appartenente = false;
        // Trains with no route are never removed by the corridor filter. Only the direct idArco is
        // checked here, while families also check idArcoInverso.
        if (mm != null)
        {
          for (DatiPercorsoLocalita dfpl : mm)
          {
            if(dfpl.datiPercorsoArco != null)
            {
              if (setIDArchiCorridoio.contains(dfpl.datiPercorsoArco.idArco))
                appartenente = true;
            }
          }
          if (appartenente == false)
          {
            iterator.remove();
          }
        }
      }
    }

    if (idLocalitaSelezionata > 0)
    {
      Iterator<TrenoRiferimento> i =
          pioggiaIDTreniFiltrati.iterator();
      while (i.hasNext())
      {
        TrenoRiferimento iDTreno = i.next();
        // Percorso treno
        LinkedList<DatiPercorsoLocalita> pfd =
            interfacciaOrario.getDatiTreni().getPercorso(iDTreno);
        // Se e' un treno virtuale devo cercare le informazioni altrove
        if (pfd != null)
        {
          boolean appartenente = false;
          for (DatiPercorsoLocalita d : pfd)
          {
            if (d.idLocalita == idLocalitaSelezionata)
              appartenente = true;
          }
          if (appartenente == false)
          {
            i.remove();
          }
        }
      }
    }

    // Ora applico il filtro per collezione.
    // Se la lista di IDcollezioni è vuota, non devo applicare nessun filtro e mostro tutti i treni/famiglie
    // Altrimenti elimino dalla lista già filtrata in base a giornata e corridoio, tutti quelli che appartengono
    // a una collezione non inclusa nella lista di collezioni selezionate.
    if (!collectionSelezionate.isEmpty())
    {
      Iterator<TrenoRiferimento> ite =
          pioggiaIDTreniFiltrati.iterator();
      while (ite.hasNext())
      {
        TrenoRiferimento iDTreno = ite.next();
        // La sua collezione
        int iC = interfacciaOrario.getDatiTreni().getCollezioneTreno(iDTreno);
        if (!collectionSelezionate.contains(iC))
        {
          ite.remove();
        }
      }
    }

    if (idClassificaSelezionata > 0)
    {
      // COn iterator riesco ad eliminare dalla lista in modo esplicito
      Iterator<TrenoRiferimento> ite =
          pioggiaIDTreniFiltrati.iterator();
      while (ite.hasNext())
      {
        TrenoRiferimento iDTreno = ite.next();
        // La sua classifica
        Integer iC = interfacciaOrario.getDatiTreni().getCategoriaTreno(iDTreno);
        // Trains with no category are always removed while a category filter is active.
        if (iC == null || !iC.equals(idClassificaSelezionata))
        {
          ite.remove();
        }
      }
    }

    if (idGestoreSelezionato > 0)
    {
      // COn iterator riesco ad eliminare dalla lista in modo esplicito
      Iterator<TrenoRiferimento> ite =
          pioggiaIDTreniFiltrati.iterator();
      while (ite.hasNext())
      {
        TrenoRiferimento iDTreno = ite.next();
        // Il suo gestore
        Integer iC = interfacciaOrario.getDatiTreni().getIdGestore(iDTreno);
        if (iC == null || !iC.equals(idGestoreSelezionato))
        {
          ite.remove();
        }
      }
    }

    // Ora genero la lista
    pioggiaIDFamiglieFiltrate.remove(null);
    listaFamiglieFiltrate.addAll(pioggiaIDFamiglieFiltrate);
    pioggiaIDTreniFiltrati.remove(null);
    listaTreniFiltrati.addAll(pioggiaIDTreniFiltrati);

    Collections.sort(listaFamiglieFiltrate);
    
    Collections.sort(listaTreniFiltrati);
  }

  /**
   * Aggiorna l'insieme dei treni selezionati e notifica la selezione di
   * treni e archi.
   *
   * @param e
   *            L'evento
   */
  public void valueChanged(ListSelectionEvent e)
  {
    final Set<Integer> nuovaSelezioneArchi = new HashSet<>();
    final Set<TrenoRiferimento> selezionaTreni = new HashSet<>();

    {
      // La pagina principale
      int selectedRows[] = jTable.getSelectedRows();
      RowSorter<?> sort = jTable.getRowSorter();

      int n = selectedRows.length;
      for (int i = 0; i < n; i++)
      {
        int index;
        if (sort == null)
        {
          index = selectedRows[i];
        }
        else
        {
          // View indexes must be converted through the sorter, otherwise a sorted table would map
          // to the wrong rows.
          index = sort.convertRowIndexToModel(selectedRows[i]);
        }
        
        if (visualizzaTreni)
        {
          selezionaTreni.add(this.listaTreniFiltrati.get(index));
        }
        else
        {
          Integer iDFamiglia = this.listaFamiglieFiltrate.get(index);
          if (iDFamiglia != null)
          {
            selezionaTreni.addAll(
                interfacciaOrario.getDatiFamiglie().getTreni(iDFamiglia));
          }
        }
      }

      // With 1000 or more trains selected, no edges are collected and an empty edge set is fired.
      // The train set is still sent in full.
      if (selezionaTreni.size() < TRAINS_SELECTION_LIMIT)
      {
        boolean stopInvioFirma = false;
        Iterator<TrenoRiferimento> i = selezionaTreni.iterator();
        while (i.hasNext() && stopInvioFirma == false)
        {
          TrenoRiferimento iDTreno = i.next();
          LinkedList<DatiPercorsoLocalita> mm =
              interfacciaOrario.getDatiTreni().getPercorso(iDTreno);
          if (mm != null)
          {
            for (DatiPercorsoLocalita dfpl : mm)
            {
              if (dfpl.datiPercorsoArco != null)
              {
                nuovaSelezioneArchi.add(dfpl.datiPercorsoArco.idArco);
                // The edge limit is checked only once a train's route has been fully added. The
                // set can therefore exceed 1000 by the rest of one route before collection stops.
                if (nuovaSelezioneArchi.size() > EDGES_SELECTION_LIMIT)
                {
                  stopInvioFirma = true;
                }
              }
            }
          }
        }
      }
      // else we have too many trains selected, we don't display anything

      if (getPossoGenerareEventiDiSelezioneTreni())
      {
        // The flag is cleared while firing, so listeners that change the selection do not cause
        // nested events. It is not restored if fireEvent throws.
        setPossoGenerareEventiDiSelezioneTreni(false);
        trenoBase.trenoMain.fireEvent(
            TrenoFareListener.class,
            nuovaSelezioneArchi);
        trenoBase.trenoMain.fireEvent(
            TrenoScheduleListener.class,
            selezionaTreni);
        setPossoGenerareEventiDiSelezioneTreni(true);
      }
    }

    // The selected-trains set is updated even when events are suppressed.
    treniSelezionati = selezionaTreni;
  }

  /**
   * @return the treniSelezionati
   */
  protected Set<TrenoRiferimento> getSelectedTrains()
  {
    return treniSelezionati;
  }

  /**
   * @return l'indice della prima riga che corrisponde alla frase cercata,
   *         oppure -1 se nessuna riga corrisponde
   */
  protected int findRowIndex(String searchPhrase)
  {
    searchPhrase = searchPhrase.toLowerCase();

    int rows = this.getRowCount();

    /* cerca l'espressione sul nome */
    for (int i = 0; i < rows; i++)
    {
      if (visualizzaTreni)
      {
        // Ottengo l'id del treno
        TrenoRiferimento iDT = listaTreniFiltrati.get(i);
        // Scorro i numeri del treno e li confronto (ignorando maiuscole/minuscole)

        for(DatiCambioNumero dcn : interfacciaOrario.getDatiTreni().getCambiNumero(iDT))
        {
          String numeroTreno = dcn.numero;

          if(numeroTreno != null)
          {
            numeroTreno = dcn.numero.toLowerCase();

            if(numeroTreno.equals(searchPhrase))
            {
              return i;
            }
          }
        }
      }
      else
      {
        // Reuses column 1 of getFamilyValueAt. A null name makes toString throw.
        String familyName = getFamilyValueAt(i, 1).toString().toLowerCase();

        if (familyName.equals(searchPhrase))
          return i;
      }
    }

    /* cerca l'espressione sul nome */
    for (int i = 0; i < rows; i++)
    {
      if (visualizzaTreni)
      {
        // Ottengo l'id del treno
        TrenoRiferimento iDT = listaTreniFiltrati.get(i);
        // Scorro i numeri del treno e li confronto (ignorando maiuscole/minuscole)

        for(DatiCambioNumero dcn : interfacciaOrario.getDatiTreni().getCambiNumero(iDT))
        {
          String numeroTreno = dcn.numero;

          if(numeroTreno != null)
          {
            numeroTreno = dcn.numero.toLowerCase();

            if(numeroTreno.startsWith(searchPhrase))
            {
              return i;
            }
          }
        }
      }
      else
      {
        String familyName = getFamilyValueAt(i, 1).toString().toLowerCase();
        if (familyName.startsWith(searchPhrase))
          return i;
      }
    }
    
    /* cerca l'espressione sul nome */
    for (int i = 0; i < rows; i++)
    {
      if (visualizzaTreni)
      {
        // Ottengo l'id del treno
        TrenoRiferimento iDT = listaTreniFiltrati.get(i);
        // Scorro i numeri del treno e li confronto (ignorando maiuscole/minuscole)

        for(DatiCambioNumero dcn : interfacciaOrario.getDatiTreni().getCambiNumero(iDT))
        {
          String numeroTreno = dcn.numero;

          if(numeroTreno != null)
          {
            numeroTreno = dcn.numero.toLowerCase();

            if(numeroTreno.contains(searchPhrase))
            {
              return i;
            }
          }
        }
      }
      else
      {
        String familyName = getFamilyValueAt(i, 1).toString().toLowerCase();

        if (familyName.contains(searchPhrase))
          return i;
      }
    }
    
    

    return -1;
  }

  /** Contiene l'ID della giornata selezionata */
  private Integer giornataSelezionata = null;

  /** Indica se il filtro per giornata considera le partenze */
  private boolean consideraPartenze = false;

  /** Contiene il filtro per la classificazione */
  private int idClassificaSelezionata;

  /** Contiene il filtro per il gestore */
  private int idGestoreSelezionato;

  /**
   * @param idType l'ID della classificazione da filtrare
   */
  void setSelectedCategory(final int idType)
  {
    /*
     * Salvo il tipo di classificazione ricevuto e poi applico i filtri e infine
     * informo la lista grafica che il suo contenuto e` cambiato.
     */
    this.idClassificaSelezionata = idType;
    // A value of zero or less disables the category filter.
    applyFilters();
    fireTableDataChanged();
  }

  /**
   * @param idType l'ID del gestore da filtrare
   */
  void setSelectedOperator(final int idType)
  {
    /*
     * Salvo ID del gestore ricevuto e poi applico i filtri e infine
     * informo la lista grafica che il suo contenuto e` cambiato.
     */
    this.idGestoreSelezionato = idType;
    // A value of zero or less disables the operator filter.
    applyFilters();
    fireTableDataChanged();
  }

  /**
   * Imposta la giornata selezionata.
   *
   * @param dayPosition
   *            La posizione di pioggia della giornata secondo il riferimento
   *            dell'orario, oppure {@code null} per non applicare un filtro
   *            in base al giorno.
   */
  void setSelectedDay(Integer dayPosition, boolean soloPartenza)
  {
    // Salvo l'indice di pioggia del giorno
    this.giornataSelezionata = dayPosition;
    // If dayPosition is negative, both filtered lists become empty.
    this.consideraPartenze = soloPartenza;

    // Applico i filtri e chiedo alla tabella di aggiornarsi
    applyFilters();
    this.fireTableDataChanged();
  }

  /**
   * Restituisce la posizione in lista di un determinato treno.
   *
   * @param iDTreno
   *            L'ID del treno.
   * @return La posizione in lista del treno corrispondente all'ID
   *         treno specificato, oppure -1 se non &egrave; presente
   *         un treno con tale ID.
   */
  int indexOfTrain(TrenoRiferimento iDTreno)
  {
    // Returns a model index into the filtered list. Trains hidden by the filters give -1.
    return this.listaTreniFiltrati.indexOf(iDTreno);
  }

  /**
   * Restituisce la posizione in lista di una determinata famiglia.
   *
   * @param iDFamiglia
   *            L'ID delle famiglia.
   * @return La posizione in lista dell'ID specificato, oppure -1
   *         se non &egrave; presente una famiglia con tale ID.
   */
  int indexOfFamily(Integer iDFamiglia)
  {
    return this.listaFamiglieFiltrate.indexOf(iDFamiglia);
  }

  /**
   * L'insieme dei {@link TrenoRiferimento} in modifica utente su un altro client.
   */
  private Set<TrenoRiferimento> treniInModificaRemota;

  /**
   * L'insieme delle famiglie in modifica utente su un altro client.
   */
  private Set<Integer> famiglieInModificaRemota;

  /**
   * Aggiorna l'insieme dei treni in modifica remoto, quindi aggiorna tutta la tabella.
   */
  protected void refreshRemoteTrains()
  {
    treniInModificaRemota = interfacciaOrario.getTreniInModificaRemota();
    fireTableDataChanged();
  }

  /**
   * Aggiorna l'insieme delle famiglie in modifica remoto, quindi aggiorna tutta la tabella.
   */
  protected void refreshRemoteFamilies()
  {
    famiglieInModificaRemota = interfacciaOrario.getFamiglieInModificaRemota();
    fireTableDataChanged();
  }

  /**
   * Walks the HTML element tree and passes each paragraph to appendParagraphText. Exceptions are
   * printed, and the text collected so far is kept.
   */
  private void appendHtmlText(Element e, StringBuilder testo)
  {
      try
      {
          int count = e.getElementCount();
          for (int i = 0; i < count; i++)
          {
              Element child = e.getElement(i);
              if (child != null)
              {
                  if (child.getName().equalsIgnoreCase("p"))
                  {
                    appendParagraphText(child, testo);
                  }
                  else
                  {
                    appendHtmlText(child, testo);
                  }
              }
          }
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
  }
  
  /**
   * Keeps only the first content run, trimmed. Any later non-blank content adds a single " [...]"
   * marker. For example, runs "Hello", "world" and "again" give "Hello [...]".
   */
  private void appendParagraphText(Element e, StringBuilder testo) throws BadLocationException
  {
    int count = e.getElementCount();
    for (int i = 0; i < count; i++)
    {
      Element child = e.getElement(i);
      if (child != null)
      {
        if (child.getName().equalsIgnoreCase("content"))
        {
          String str = child.getDocument().getText(child.getStartOffset(), child.getEndOffset() - child.getStartOffset());
          if (testo.length() == 0)
          {
            testo.append(str.trim());
          }
          else if (!str.trim().isEmpty() && !testo.toString().endsWith("[...]"))
          {
            testo.append(" [...]");
          }
        }
        else
        {
          appendParagraphText(child, testo);
        }
      }
    }
  }
  
  @Override
  public Color getCellColor(int rowIndex, int columnIndex)
  {
    // The RTC column is 19 for families and 18 for trains. Orange marks an outdated state and dark
    // yellow an uncalculated one. Any other state, or another column, returns null for the default
    // color.
    if (!visualizzaTreni && columnIndex == 19)
    {
      int iDFamiglia = listaFamiglieFiltrate.get(rowIndex);
      
      RTCState rtcState = computeFamilyRtcState(iDFamiglia);
      
      if (rtcState == RTCState.OUTDATED)
      {
        return new Color(255, 102, 0); 
      }
      else if (rtcState == RTCState.UNCALCULATED)
      {
        return Color.YELLOW.darker(); 
      }
    }
    else if (visualizzaTreni && columnIndex == 18)
    {
      TrenoRiferimento iDTreno = listaTreniFiltrati.get(rowIndex);
      
      RTCState rtcState = computeTrainRtcState(iDTreno);
      
      // As in getTrainValueAt, the family state replaces the train state, so cell text and color
      // agree.
      if (!iDTreno.isTrenoSingolo())
      {
        rtcState = computeFamilyRtcState(iDTreno.getIDFamiglia());
      }
      
      if (rtcState == RTCState.OUTDATED)
      {
        return new Color(255, 102, 0); 
      }
      else if (rtcState == RTCState.UNCALCULATED)
      {
        return Color.YELLOW.darker(); 
      }
    }
    return null;
  }

  @Override
  public Color getRowColor(int rowIndex, int columnIndex)
  {
    return null;
  }
}
