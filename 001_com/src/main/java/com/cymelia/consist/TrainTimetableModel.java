/*
 * Backs a Swing timetable table for one train, with one row per passage along its route and 23
 * columns covering times, stops, running-time components, platforms, speeds and service codes. The
 * constructor loads the network maps once with loadData, then reload fetches the route and number
 * changes and recomputes the summary fields on the editor through updateTotali. Rendering through
 * getValueAt also pushes each cell's allowed choices into the combo editor, so option lists stay
 * in step with the row shown. Edits pass through isCellEditable into setValueAt, which writes only
 * through the train service and leaves re-reading the route to reload.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.DataTableModel;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * Table model that also supplies cell colours and a per-row check to the table. Every column index
 * used here must agree across getValueAt, isCellEditable, setValueAt, getColumnName and
 * getColumnToolTip.
 */
public class TrainTimetableModel extends AbstractTableModel implements CellColorProvider, RowPermissionCheck, DataTableModel
{
	/**
	 * Localised labels taken from the editor. The passage-type labels in it double as the values
	 * parsed back in setValueAt.
	 */
	private ResourceBundle testi;

	/**
	 * Train being edited. The constructor creates a new train when none is passed in.
	 */
	protected TrenoRiferimento idTreno;
	protected InterfacciaOrario interfacciaOrario;

	protected Map<Integer,DatiLocalita> mapLocalita;
	/**
	 * Locality description to locality id, for the current code type; the locality column uses it
	 * to turn a chosen name back into an id.
	 */
	protected Map<String,Integer> mappaNomiLocalita;
	protected Map<Integer,DatiArco> mapArchi;
	/**
	 * Arcs grouped by the id of the locality they leave, built in loadData so that arc and line
	 * choices only scan the arcs leaving one locality.
	 */
	protected HashMap<Integer, LinkedList<DatiArco>> mappaArchiUscenti;
	
	private Map<Integer,DatiLinea> mapLinee;

	/**
	 * Route rows in passage order; the row index in the table is the index into this list.
	 */
	protected LinkedList<DatiPercorsoLocalita> percorso;
	/**
	 * Train-number changes. The number column expects them ordered by the passage they start from.
	 */
	protected LinkedList<DatiCambioNumero> cambiNumero;
	/**
	 * Default platform id per route row, at the same index as the row, built lazily by
	 * computePiazzamentiDefault and dropped on every edit.
	 */
	private LinkedList<Integer> listaPiazzamentiDefault;

	/**
	 * Combo editor that receives the option list for each rendered cell; it stays null until
	 * setListener is called, and several paths check for that.
	 */
	private AutoComboCellEditor comboEditor;

	private TimeFormat oraParser = new HourMinuteSecondFormat();

	/**
	 * Passed to the duration setters; it picks which way a changed duration is absorbed along the
	 * route.
	 */
	protected boolean direzioneModificaGiu;
	/**
	 * When true, time columns 12 to 18 ignore edits, and the value is forwarded to the type and
	 * arrival/departure setters.
	 */
	protected boolean editaOre = false;
	protected IDatiTipoCodice tipoCodice;
	private TrainTimetableEditor editorOrario;
	/**
	 * Master switch: when false no cell is editable and setValueAt returns at once.
	 */
	protected boolean editabile;

	/**
	 * Chooses whether column 3 lists individual arcs or the lines they belong to; the column title
	 * and tooltip follow the same flag.
	 */
	protected boolean mostraArchi;

	/**
	 * When true, running-time columns 13 to 16 show, on each normal row, the sum up to the next
	 * normal row instead of the single arc value.
	 */
	protected boolean visualizzaTotali = true;

	/**
	 * Two-decimal format for the average-speed column.
	 */
	private final NumberFormat doubleFormatter = new DecimalFormat("#0.00");

	/**
	 * Stores the collaborators before loadData, because loadData reads the code type and the
	 * network. If no train id is given, a new train is created, and a creation failure is shown in
	 * an error dialog. reload runs last because updateTotali needs the arc map filled by loadData.
	 */
	public TrainTimetableModel(final TrainTimetableEditor editorOrario, final InterfacciaOrario interfacciaOrario, final TrenoRiferimento idTreno, IDatiTipoCodice tipoCodice)
	{
		this.interfacciaOrario = interfacciaOrario;
		this.testi = editorOrario.testi;
		this.editorOrario = editorOrario;
		this.tipoCodice = tipoCodice;
		loadData();
		if(idTreno == null)
		{
			try
			{
				this.idTreno = interfacciaOrario.getTreni().creaTreno();
			}
			catch(ErroreOperazione ex)
			{
				Dialogs.showMessageWithType(null, ex.getMessage(),"", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		else
		{
			this.idTreno =idTreno;
		}

		UIManager.getDefaults().getColor("Table.foreground");
		reload();
	}

	/**
	 * Caches the network's localities, name lookup, arcs and lines. It also builds the
	 * outgoing-arc index: each arc is appended to the list of its origin locality, so an origin
	 * with three arcs ends up with one list of three.
	 */
	void loadData()
	{
		mapLocalita = interfacciaOrario.getRete().getMappaLocalita();
		mappaNomiLocalita = interfacciaOrario.getRete().getMappaNomiLocalita(tipoCodice.getID());

		mappaArchiUscenti = new HashMap();
		this.mapArchi = interfacciaOrario.getRete().getMappaArchi();
		for(DatiArco arco : mapArchi.values())
		{
			LinkedList<DatiArco> archi = mappaArchiUscenti.get(arco.idLocalitaProvenienza);
			if(archi==null)
			{
				archi = new LinkedList();
				mappaArchiUscenti.put(arco.idLocalitaProvenienza, archi);
			}
			archi.add(arco);
		}
		this.mapLinee = interfacciaOrario.getRete().getMappaLinee();
	}

	Map<Integer, DatiLinea> getLinee()
	{
		return mapLinee;
	}

	/**
	 * Refetches the route and number changes for the current train and recomputes the editor's
	 * totals. It is final so that the constructor's call cannot be redirected by a subclass.
	 */
	protected final void reload()
	{
		percorso = interfacciaOrario.getTreni().getPercorso(idTreno);
		cambiNumero = interfacciaOrario.getTreni().getCambiNumero(idTreno);
		updateTotali();
	}


	public int getRowCount()
	{
		return percorso.size();
	}

	public int getColumnCount()
	{
		// Must match the highest column case handled below (22) plus one.
		return 23;
	}

	/**
	 * Builds each cell's text from the route row. For combo-backed columns it also sends that
	 * cell's option list to comboEditor as a side effect. Any NullPointerException on the way is
	 * printed and shown as "CRITICAL ERROR" instead of breaking table painting.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			DatiPercorsoLocalita p = percorso.get(rowIndex);
			if(columnIndex==0)
			{
				// The two options differ only in the trailing " *", which marks an interpolated
				// time; setValueAt reads that star back to set or clear interpolation.
				LinkedList<String> lista = new LinkedList();
				lista.add(p.passaggio +" *");
				lista.add(Integer.toString(p.passaggio));
				if(comboEditor!=null)
				{
					comboEditor.setItems(rowIndex, columnIndex, lista);
				}
				if(p.orarioInterpolato)
				{
					return p.passaggio +" *";
				}
				else
					return p.passaggio;
			}
			if(columnIndex==1)
			{
				String numero = "";
				// Walks the number changes in order and keeps the last one that starts at or
				// before this passage. With changes at passages 1 ("100") and 5 ("102"), passage 3
				// returns "100" on meeting the change at 5, and passage 7 runs off the end with
				// "102". Before the first change the result is empty.
				for(DatiCambioNumero c : cambiNumero)
				{
					if(c.daPassaggio> p.passaggio)
						return numero;
					numero = c.numero;
				}
				return getTestoVisualizzato(numero, p.orarioInterpolato);
			}
			if(columnIndex == 2)
				return getTestoVisualizzato(getLocalitaName(rowIndex, columnIndex,p), p.orarioInterpolato);
			if(columnIndex == 3)
				return getTestoVisualizzato(getLineaName(rowIndex, columnIndex,p), p.orarioInterpolato);
			if(columnIndex ==4)
				return getTestoVisualizzato(getTipoPassaggioName(rowIndex, columnIndex,p), p.orarioInterpolato);
			if(columnIndex ==5)
				if(p.oraArrivo==null)
					return oraParser.formatEmpty();
				else
					return getTestoVisualizzato(oraParser.format(p.oraArrivo), p.orarioInterpolato);
			if(columnIndex ==6)
				if(p.oraPartenza==null)
					return oraParser.formatEmpty();
				else
					return getTestoVisualizzato(oraParser.format(p.oraPartenza), p.orarioInterpolato);
			if(columnIndex==7)
				return getTestoVisualizzato(getPiazzamentoName(rowIndex, columnIndex, p), p.orarioInterpolato);

			if(columnIndex==8)
				return getTestoVisualizzato(getDurataSosta(rowIndex), p.orarioInterpolato);
			if(columnIndex==9)
			{
				// Dwell components apply only to stops; other passage types show "#".
				if(p.tipoPassaggio.isFermata())
				{
					if(percorso.get(rowIndex).tempoDiSostaMinimo!=null)
					{
						return percorso.get(rowIndex).tempoDiSostaMinimo;
					}
					else
						return getTestoVisualizzato("", p.orarioInterpolato);
				}
				else
					return getTestoVisualizzato("#", p.orarioInterpolato);
			}
			if(columnIndex==10)
			{
				if(p.tipoPassaggio.isFermata())
				{
					if(percorso.get(rowIndex).tempoDiSostaAddizionale!=null)
					{
						return percorso.get(rowIndex).tempoDiSostaAddizionale;
					}
					else
						return getTestoVisualizzato("", p.orarioInterpolato);
				}
				else
					return getTestoVisualizzato("#", p.orarioInterpolato);
			}
			if(columnIndex==11)
			{
				if(p.tipoPassaggio.isFermata())
				{
					if(percorso.get(rowIndex).tempoDiSostaSupplementare!=null)
					{
						return percorso.get(rowIndex).tempoDiSostaSupplementare;
					}
					else
						return getTestoVisualizzato("", p.orarioInterpolato);
				}
				else
					return getTestoVisualizzato("#", p.orarioInterpolato);
			}
			if(columnIndex ==12) //TDP
			{
				// The last row has no following section, so it has no section time.
				if(rowIndex >= percorso.size()-1)
					return oraParser.formatEmpty();
				else
				{
					return getTestoVisualizzato(getTempoTrattaSuccessiva(rowIndex), p.orarioInterpolato);
				}
			}
			if(columnIndex==13)
			{
				// The last row has no outgoing arc; "#" marks that. A non-last row without arc
				// data shows "error".
				if(rowIndex >= percorso.size()-1)
					return getTestoVisualizzato("#", p.orarioInterpolato);
				else
				{
					if(p.datiPercorsoArco != null)
					{
						if(p.datiPercorsoArco.tempoPercorrenzaMinimo==null)
						{
							return getTestoVisualizzato("", p.orarioInterpolato);
						}
						else
						{
							// Totals mode: interpolated rows show "#". A normal row adds its own
							// minimum time to those of the interpolated rows that follow, stopping
							// at the next normal row. Rows 2 (60), 3 (30, interpolated), 4 (null,
							// interpolated) and 5 (normal) give 90 on row 2.
							if(visualizzaTotali)
							{
								//Visualizza il totale da qui alla successiva normale
								if(p.orarioInterpolato)
									return getTestoVisualizzato("#", p.orarioInterpolato);
								else
								{
									int t = p.datiPercorsoArco.tempoPercorrenzaMinimo;
									int r = rowIndex+1;
									DatiPercorsoLocalita cur = percorso.get(r);
									while(cur.orarioInterpolato)
									{
										if(cur.datiPercorsoArco.tempoPercorrenzaMinimo !=null)
											t+= cur.datiPercorsoArco.tempoPercorrenzaMinimo;
										cur = percorso.get(++r);
									}
									return getTestoVisualizzato(Integer.toString(t), cur.orarioInterpolato);
								}
							}
							else
								return getTestoVisualizzato(Integer.toString(p.datiPercorsoArco.tempoPercorrenzaMinimo), p.orarioInterpolato);
						}
					}
					else
						return "error";
				}
			}
			if(columnIndex==14)
			{
				// Same layout as the minimum running time, applied to the additional component.
				if(rowIndex >= percorso.size()-1)
					return getTestoVisualizzato("#", p.orarioInterpolato);
				else
				{
					if(p.datiPercorsoArco != null)
					{
						if(p.datiPercorsoArco.tempoPercorrenzaAddizionale==null)
						{
							return getTestoVisualizzato("", p.orarioInterpolato);
						}
						else
						{
							if(visualizzaTotali)
							{
								//Visualizza il totale da qui alla successiva normale
								if(p.orarioInterpolato)
									return getTestoVisualizzato("#", p.orarioInterpolato);
								else
								{
									int t = p.datiPercorsoArco.tempoPercorrenzaAddizionale;
									int r = rowIndex+1;
									DatiPercorsoLocalita cur = percorso.get(r);
									while(cur.orarioInterpolato)
									{
										if(cur.datiPercorsoArco.tempoPercorrenzaAddizionale !=null)
											t+= cur.datiPercorsoArco.tempoPercorrenzaAddizionale;
										cur = percorso.get(++r);
									}
									return getTestoVisualizzato(Integer.toString(t), cur.orarioInterpolato);
								}
							}
							else
								return getTestoVisualizzato(Integer.toString(p.datiPercorsoArco.tempoPercorrenzaAddizionale), p.orarioInterpolato);
						}
					}
					else
						return "error";
				}
			}
			if(columnIndex==15)
			{
				// Same layout as the minimum running time, applied to the supplementary component.
				if(rowIndex >= percorso.size()-1)
					return getTestoVisualizzato("#", p.orarioInterpolato);
				else
				{
					if(p.datiPercorsoArco != null)
					{
						if(p.datiPercorsoArco.tempoPercorrenzaSupplementare==null)
						{
							return getTestoVisualizzato("", p.orarioInterpolato);
						}
						else
						{
							if(visualizzaTotali)
							{
								//Visualizza il totale da qui alla successiva normale
								if(p.orarioInterpolato)
									return getTestoVisualizzato("#", p.orarioInterpolato);
								else
								{
									int t = p.datiPercorsoArco.tempoPercorrenzaSupplementare;
									int r = rowIndex+1;
									DatiPercorsoLocalita cur = percorso.get(r);
									while(cur.orarioInterpolato)
									{
										if(cur.datiPercorsoArco.tempoPercorrenzaSupplementare !=null)
											t+= cur.datiPercorsoArco.tempoPercorrenzaSupplementare;
										cur = percorso.get(++r);
									}
									return getTestoVisualizzato(Integer.toString(t), cur.orarioInterpolato);
								}
							}
							else
								return getTestoVisualizzato(Integer.toString(p.datiPercorsoArco.tempoPercorrenzaSupplementare), p.orarioInterpolato);
						}
					}
					else
						return "error";
				}
			}
			if(columnIndex==16)
			{
				// Same layout as the minimum running time, applied to the further component.
				if(rowIndex >= percorso.size()-1)
					return getTestoVisualizzato("#", p.orarioInterpolato);
				else
				{
					if(p.datiPercorsoArco != null)
					{
						if(p.datiPercorsoArco.tempoPercorrenzaUlteriore==null)
						{
							return getTestoVisualizzato("", p.orarioInterpolato);
						}
						else
						{
							if(visualizzaTotali)
							{
								//Visualizza il totale da qui alla successiva normale
								if(p.orarioInterpolato)
									return getTestoVisualizzato("#", p.orarioInterpolato);
								else
								{
									int t = p.datiPercorsoArco.tempoPercorrenzaUlteriore;
									int r = rowIndex+1;
									DatiPercorsoLocalita cur = percorso.get(r);
									while(cur.orarioInterpolato)
									{
										if(cur.datiPercorsoArco.tempoPercorrenzaUlteriore !=null)
											t+= cur.datiPercorsoArco.tempoPercorrenzaUlteriore;
										cur = percorso.get(++r);
									}
									return getTestoVisualizzato(Integer.toString(t), cur.orarioInterpolato);
								}
							}
							else
								return getTestoVisualizzato(Integer.toString(p.datiPercorsoArco.tempoPercorrenzaUlteriore), p.orarioInterpolato);
						}
					}
					else
						return "error";
				}
			}
			if(columnIndex==17)
			{
				// Published times are shown whenever set, whether or not the row is interpolated.
				if(p.arrivoPubblicato!=null)
				{
					return oraParser.format(p.arrivoPubblicato);
				}
				else return getTestoVisualizzato(oraParser.formatEmpty(), p.orarioInterpolato);
			}
			if(columnIndex==18)
			{
				if(p.partenzaPubblicata!=null)
				{
					return oraParser.format(p.partenzaPubblicata);
				}
				else return getTestoVisualizzato(oraParser.formatEmpty(), p.orarioInterpolato);
			}
			if(columnIndex==19)
			{
				// Speed values come from the row's arc data; "-" marks a row with no arc data, and
				// an empty text marks an unset speed.
				if(p.datiPercorsoArco!=null)
				{

					if(p.datiPercorsoArco.getVelocitaImpostazione() == null)
						return "";
					else return p.datiPercorsoArco.getVelocitaImpostazione();
				}
				else return "-";
			}
			if(columnIndex==20)
			{
				if(p.datiPercorsoArco!=null)
				{

					if(p.datiPercorsoArco.getVelocitaMassima() == null)
						return "";
					else return p.datiPercorsoArco.getVelocitaMassima();
				}
				else return "-";
			}
			if(columnIndex==21)
			{
				// The last row has no outgoing section, so no service code.
				if(rowIndex>= percorso.size()-1)
				{
					return "-";
				}
				if(p.datiPercorsoArco!=null)
				{

					if(p.datiPercorsoArco.getServiceCode() == null)
						return "";
					else return p.datiPercorsoArco.getServiceCode();
				}
			}
                        // Average speed over the outgoing section: arc length times 3.6 divided by
                        // the seconds from this departure to the arrival at the row indexed by
                        // this passage number, which turns metres per second into km/h.
                        if(columnIndex == 22) {
                            if(rowIndex>= percorso.size()-1)
				return "-";
                            double spazio = 3.6*interfacciaOrario.getRete().getMappaArchi().get(p.datiPercorsoArco.idArco).lunghezza;
                            double tempo = percorso.get(p.passaggio).oraArrivo - p.oraPartenza;
                            return doubleFormatter.format(spazio/tempo);
                        }
			return "";
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
			return "CRITICAL ERROR";
		}
	}


	/**
	 * Editing rules per column. A column with a conditional rule that does not return falls
	 * through the later checks and ends at false.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(!editabile)
			return false;
		DatiPercorsoLocalita p = percorso.get(rowIndex);
		if(columnIndex==0)
		{
			// Position can be toggled only on interior rows; the first and last rows keep exact
			// times.
			if(rowIndex == 0 || rowIndex>= percorso.size()-1)
			{
				return false;
			}
			else
				return true;
		}
		if(columnIndex==1)
		{
			if(p.orarioInterpolato)
				return false;
			else
				return true;
		}
		if(columnIndex==2)
		{
			// Only the endpoints can change locality; interior localities follow from the arcs
			// chosen.
			if(rowIndex == percorso.size()-1 || rowIndex==0)
				return true;
			else
				return false;
		}
		// Every row but the last has an outgoing arc or line to pick.
		if(columnIndex==3)
		{
			if(rowIndex < percorso.size()-1)
				return true;
			else
				return false;
		}
		// Passage type and arrival/departure times are editable only on non-interpolated rows.
		if(columnIndex>=4 && columnIndex<=6)
		{
			if(!p.orarioInterpolato)
				return true;
			else
				return false;
		}
		// Platform editing needs a locality type that is neither a stop nor "other", and at least
		// one platform defined there.
		if(columnIndex==7)
		{
			//Controlla se ci sono binari definiti per la localita
			DatiLocalita dati = this.mapLocalita.get(p.idLocalita);
			if(dati.getTipo().isFermata() || dati.getTipo().isOther())
				return false;
			Map<Integer,DatiBinario> mapBinari = interfacciaOrario.getRete().getBinari(p.idLocalita);
			if(mapBinari!=null && !mapBinari.isEmpty())
				return true;
		}
		if(columnIndex<=11 && columnIndex>=8)
		{
                    if(p.tipoPassaggio.isFermata())
			return true;
		}
                // Handled before the 12-16 range, so here the last row is not excluded; setValueAt
                // checks for it instead.
                if(columnIndex == 13)
                {
                    return !p.orarioInterpolato;
                }
		// Section times need a following row, and only non-interpolated rows take them.
		if(columnIndex<=16 && columnIndex>=12)
		{
			if(this.percorso.size()>rowIndex+1)
				return !p.orarioInterpolato;
		}
		if(columnIndex<=18 && columnIndex>=17)
		{
			return !p.orarioInterpolato;
		}
		if(columnIndex==19)
		{
			if(this.percorso.size()>rowIndex+1)
				return !p.orarioInterpolato;
		}
		// Speeds and service codes belong to the outgoing section, so the last row cannot edit
		// them.
		if(columnIndex==20)
		{
			if(rowIndex < percorso.size()-1)
				return true;
			return false;
		}
		if(columnIndex==21)
		{
			if(rowIndex < percorso.size()-1)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Returns the row's locality description and, for editable endpoints, loads the combo with
	 * reachable choices. A lone row offers every known name, sorted case-insensitively. The last
	 * row offers destinations of arcs leaving the previous locality, and the first row offers
	 * origins of arcs entering the second. Duplicate names are added once. If the row's locality
	 * id is unknown, the last candidate seen is returned, or an empty text when there was none.
	 */
	private String getLocalitaName(int rowIndex, int columnIndex, DatiPercorsoLocalita p) {
            String n = null;
            if (rowIndex == percorso.size() - 1) {
                LinkedList<String> lista = new LinkedList();
                if (rowIndex == 0) {
                    ArrayList<String> toSort = new ArrayList();
                    for (String nome : mappaNomiLocalita.keySet()) {
                        if (nome == null) {
                            continue;
                        }
                        toSort.add(nome);
                    }
                    Collections.sort(toSort, String.CASE_INSENSITIVE_ORDER);
                    for (String nome : toSort) {
                        n = nome;
                        if(!lista.contains(n)) 
                            lista.add(n);
                }
                } else {
                                Iterator<DatiArco> it = mapArchi.values().iterator();
                                int loc = percorso.get(rowIndex-1).idLocalita;
                                while(it.hasNext()) {
                            DatiArco arco = it.next();
                            if(arco.idLocalitaProvenienza!=loc)
                                continue;
                            n = mapLocalita.get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice);
                            if(!lista.contains(n))
                                lista.add(n);
                    }
                                    
                }
                if(comboEditor!=null)
                    comboEditor.setItems(rowIndex, columnIndex, lista);
            } else if(rowIndex == 0) {
                LinkedList<String> lista = new LinkedList();
                int cur = percorso.get(1).idLocalita;
                Iterator<DatiArco> it = mapArchi.values().iterator();
                                while(it.hasNext()) {
                        DatiArco arco = it.next();
                        if(arco.idLocalitaDestinazione!=cur)
                            continue;
                        n = mapLocalita.get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice);
                        if(!lista.contains(n))
                            lista.add(n);
                }
                        if(comboEditor!=null)
                            comboEditor.setItems(rowIndex, columnIndex, lista);

            }
		
		if(mapLocalita.get(p.idLocalita)==null)
		{
			if(n!=null)
			{
				return n;
			}
		}
		else if(mapLocalita.get(p.idLocalita)!=null)
		{
				return mapLocalita.get(p.idLocalita).getDescrizione(tipoCodice);
		}
		return "";
	}

	/**
	 * Fills column 3 for the section from this row to the next. It lists either the descriptions
	 * of every arc joining the two localities, or the distinct lines those arcs belong to, and
	 * returns the entry matching the row's current arc (empty if none). The last row has no
	 * section and shows "#". Line options come from a HashSet, so their order is not sorted.
	 */
	private String getLineaName(int rowIndex, int columnIndex, DatiPercorsoLocalita p) {
		if(percorso.size()<=rowIndex+1)
			return "#";
		DatiPercorsoLocalita p2 = percorso.get(rowIndex+1);
		if(mostraArchi)
		{
			String nomeAtt = "";
			LinkedList<String> lista = new LinkedList();
			int np = p.idLocalita;
			int ns = p2.idLocalita;
			for(DatiArco al : mappaArchiUscenti.get(np))
			{
				if(al.idLocalitaProvenienza!=np)
					continue;
				if(al.idLocalitaDestinazione!=ns)
					continue;
				String n = al.mappaDescrizioni.get(tipoCodice.getID());
				if(n!=null)
				{
					lista.add(n);
					if(al.idArco==p.datiPercorsoArco.idArco)
					{
						nomeAtt = n;
					}
				}
			}
			comboEditor.setItems(rowIndex, columnIndex, lista);
			return nomeAtt;
		}
		else
		{
			String nomeAtt = "";
			LinkedList<String> lista = new LinkedList();
			int np = p.idLocalita;
			int ns = p2.idLocalita;
			HashSet<Integer> lineeUscenti = new HashSet();
			LinkedList<DatiArco> archi = mappaArchiUscenti.get(np);
			if(archi!=null)
			{
				for(DatiArco al : archi)
				{
					if(al.idLocalitaProvenienza!=np)
						continue;
					if(al.idLocalitaDestinazione!=ns)
						continue;
					if(al.idLinea!=null)
						lineeUscenti.add (al.idLinea);
				}
			}
			Integer idlinea = mapArchi.get(p.datiPercorsoArco.idArco).idLinea;
			for(Integer num : lineeUscenti)
			{
				DatiLinea linea = mapLinee.get(num);
				if(linea == null)
					continue;
				String n = linea.getDescrizione(tipoCodice);
				if(n!=null)
				{
					lista.add(n);
					if(idlinea!=null && linea.getID()==idlinea)
					{
						nomeAtt = n;
					}
				}
			}
			comboEditor.setItems(rowIndex, columnIndex, lista);
			return nomeAtt;
		}
	}

	/**
	 * Platform column. The default for the row comes from listaPiazzamentiDefault, rebuilt first
	 * if it is missing or shorter than the row index. An automatic choice is written as "#name#",
	 * or "-" when no default is known; setValueAt treats both forms as "compute automatically".
	 */
	private String getPiazzamentoName(int rowIndex, int columnIndex,
			DatiPercorsoLocalita p) {
		if(listaPiazzamentiDefault==null || listaPiazzamentiDefault.size()<=rowIndex)
		{
			computePiazzamentiDefault();
		}
		Map<Integer,DatiBinario> mapBinari = interfacciaOrario.getRete().getBinari(p.idLocalita);
		if(mapBinari!=null && !mapBinari.isEmpty())
		{
			Integer idBin = listaPiazzamentiDefault.get(rowIndex);
			String n = null;
			for(DatiBinario binario : mapBinari.values())
			{
				String nome = binario.getDescrizione(tipoCodice);
				if(nome==null)
					continue;
				if(idBin!=null && binario.idBinario==idBin)
					n = nome;
			}
			// For selectable localities the combo lists the automatic marker first, then platform
			// names ordered by position. Platforms sharing a position keep only the last name put
			// in the TreeMap. An explicitly stored platform name takes priority over the marker.
			if(!mapLocalita.get(p.idLocalita).getTipo().isFermata() && !mapLocalita.get(p.idLocalita).getTipo().isOther()) //Piazzamento da calcolare
			{

				LinkedList<String> lista = new LinkedList();
				TreeMap<Integer,String> alb = new TreeMap();
				if(n == null)
				{
					lista.add("-");
				}
				else
				{
					lista.add("#"+n+"#");
				}
				for(DatiBinario binario : mapBinari.values())
				{
					String nome = binario.getDescrizione(tipoCodice);
					if(nome==null)
						continue;
					alb.put(binario.posizione,nome);
				}
				lista.addAll(alb.values());
				if(comboEditor!=null)
					comboEditor.setItems(rowIndex, columnIndex, lista);
				DatiBinario array = mapBinari.get(p.idBinarioPiazzamento);
				if(array != null)
				{
					String selezione= array.getDescrizione(tipoCodice);
					if(selezione!=null)
						return selezione;
				}
				if(n==null)
				{
					return getTestoVisualizzato("-", p.orarioInterpolato);
				}
				else
				{
					return getTestoVisualizzato("#"+n+"#", p.orarioInterpolato);
				}
			}
			else
			{
				// Other locality types show only the automatic marker and do not load the combo.
				if(n==null)
				{
					return "#";
				}
				return "#"+n+"#";
			}
		}
		else
			return "#";

	}

	/**
	 * Builds one default platform entry per route row, in route order. Each row pairs its arrival
	 * arc (the previous row's outgoing arc) with its own outgoing arc and asks the locality's
	 * platform lookup. With no answer, 0 is recorded when either arc is missing, or when a
	 * straight/branch itinerary matches both arcs. Otherwise the entry stays null.
	 */
	void computePiazzamentiDefault()
	{
		listaPiazzamentiDefault = new LinkedList();
		Integer idarcoArrivo = null;
		for(DatiPercorsoLocalita p : percorso)
		{
			Integer idarcoPartenza = null;
			if(p.datiPercorsoArco!=null)
			{
				idarcoPartenza = p.datiPercorsoArco.idArco;
			}
			PlatformLookup sl = interfacciaOrario.getRete().getPlatformLookup(p.idLocalita);
			Integer defaultPlatform = null;
			if(sl!=null)
				defaultPlatform = sl.getBinarioDefault(idarcoArrivo, idarcoPartenza, p.tipoPassaggio, false);
			if(defaultPlatform==null)
			{
				//Viene cercato il default del singolo deviatoio
				if(idarcoArrivo!=null && idarcoPartenza!=null)
				{
					Collection<DatiItinerarioDrittaBivio> deviatoi = interfacciaOrario.getRete().getItinerariDrittaBivio(p.idLocalita);
					Iterator<DatiItinerarioDrittaBivio> iterator = deviatoi.iterator();
					while(iterator.hasNext())
					{
						DatiItinerarioDrittaBivio deviatoio = iterator.next();
						if(deviatoio.idArcoIngresso==idarcoArrivo)
						{
							if(deviatoio.idArcoUscita==idarcoPartenza)
							{
								defaultPlatform = 0;
							}
						}
					}
				}
				else
					defaultPlatform = 0;
			}
			this.listaPiazzamentiDefault.addLast(defaultPlatform);
			// The outgoing arc of this row becomes the arrival arc of the next one.
			idarcoArrivo = idarcoPartenza;
		}
	}

	/**
	 * True when the passage has a connection, or a composition change starting at it other than at
	 * passage 1; such a passage is not offered as a pass-through in the type column.
	 */
	private boolean hasCorrispondenza(DatiPercorsoLocalita p) {
            if(interfacciaOrario.getConnectionService().getCorrispondenzaDi(p.idTreno,p.passaggio)!=null)
                    return true;
            else
            {
                    List<IDatiCambioComposizioneTreno> l =interfacciaOrario.getTreni().getCambiComposizione(idTreno, false);
                    for(IDatiCambioComposizioneTreno c : l){
                            if(c.getDaPassaggio() == p.passaggio && c.getDaPassaggio() != 1){
                                    return true;
                            }
                    }
            }
            return false;
    }

	/**
	 * Passage numbers count from 1, so the first and last rows are passages 1 and percorso.size();
	 * border stations are excluded.
	 */
	private boolean isTerminalNotBorder(DatiPercorsoLocalita p) {
		if(((p.passaggio==1 || p.passaggio==percorso.size()) && !interfacciaOrario.getRete().getMappaLocalita().get(p.idLocalita).stazioneDiConfine))
			return true;
		else
			return false;
	}

	/**
	 * Loads the combo with the passage types allowed for the row and returns the localised label
	 * of the current type. Terminal non-border rows get only departure or arrival. Other rows get
	 * the stop variants, plus pass-through when there is no connection or composition change. A
	 * null type returns "error".
	 */
	private String getTipoPassaggioName(int rowIndex, int columnIndex,
			DatiPercorsoLocalita p) {
		LinkedList<String> lista = new LinkedList();
		if(!isTerminalNotBorder(p))
		{
			if(!this.hasCorrispondenza(p))
				lista.add(testi.getString("OrarioTrenoTableModel.transito"));
			lista.add(testi.getString("OrarioTrenoTableModel.fermata"));
			lista.add(testi.getString("OrarioTrenoTableModel.fermataServizio"));
			lista.add(testi.getString("OrarioTrenoTableModel.fermataSalita"));
			lista.add(testi.getString("OrarioTrenoTableModel.fermataDiscesa"));
			lista.add(testi.getString("OrarioTrenoTableModel.fermataSenzaOrario"));
		}
		if(p.passaggio==1)
			lista.add(testi.getString("OrarioTrenoTableModel.partenza"));
		if(p.passaggio==percorso.size())
			lista.add(testi.getString("OrarioTrenoTableModel.arrivo"));
		if(comboEditor!=null)
		{
			comboEditor.setItems(rowIndex, columnIndex, lista);
		}
		if(p.tipoPassaggio!=null)
		{
			switch(p.tipoPassaggio)
			{
			case PARTENZA :
				return testi.getString("OrarioTrenoTableModel.partenza");
			case TRANSITO :
				return testi.getString("OrarioTrenoTableModel.transito");
			case ARRIVO : 
				return testi.getString("OrarioTrenoTableModel.arrivo");
			case FERMATA:
				return testi.getString("OrarioTrenoTableModel.fermata");
			case FERMATA_SERVIZIO:
				return testi.getString("OrarioTrenoTableModel.fermataServizio");
			case FERMATA_SALITA: 
				return testi.getString("OrarioTrenoTableModel.fermataSalita");
			case FERMATA_DISCESA : 
				return testi.getString("OrarioTrenoTableModel.fermataDiscesa");
			case FERMATA_SENZA_ORARIO : 
				return testi.getString("OrarioTrenoTableModel.fermataSenzaOrario");
			}
		}
		return "error";
	}
	/**
	 * Localised column titles; column 3 switches title with mostraArchi to match what getLineaName
	 * lists.
	 */
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case (0): 
			return testi.getString("EditorOrario.posizioneC");
		case (1):
			return testi.getString("EditorOrario.numeroTrenoC");
		case (2): 
			return testi.getString("EditorOrario.localitaC");
		case (3):
			if(mostraArchi)
			{
				return testi.getString("EditorOrario.arcoC");
			}
			else
			{
				return testi.getString("EditorOrario.lineaC");
			}
		case (4):
			return testi.getString("EditorOrario.tipoPassaggioC");
		case (5):
			return testi.getString("EditorOrario.oraArrivoC");
		case (6):
			return testi.getString("EditorOrario.oraPartenzaC");
		case (7):
			return testi.getString("EditorOrario.piazzamentoC");
		case (8):
			return testi.getString("EditorOrario.TDSC");
		case (9):
			return testi.getString("EditorOrario.TFminC");
		case (10):
			return testi.getString("EditorOrario.TFaddC");
		case (11):
			return testi.getString("EditorOrario.TFsuppC");
		case (12):
			return testi.getString("EditorOrario.TDPC");
		case (13):
			return testi.getString("EditorOrario.TPtecC");
		case (14):
			return testi.getString("EditorOrario.TPaddC");
		case (15):
			return testi.getString("EditorOrario.TPsuppC");
		case (16):
			return testi.getString("EditorOrario.TPultC");
		case (17):
			return testi.getString("EditorOrario.arrivoPubblicatoC");
		case (18):
			return testi.getString("EditorOrario.partenzaPubblicataC");
		case (19):
			return testi.getString("EditorOrario.velocitaImpostazioneC");
		case (20):
			return testi.getString("EditorOrario.velocitaMassimaC");
		case (21):
			return testi.getString("EditorOrario.serviceCodeC");
                case (22):
                        return testi.getString("EditorOrario.velocitaMedia");
		}
		return "";
	}
	/**
	 * Tooltips follow the same column order and the same mostraArchi switch as getColumnName.
	 */
	@Override
	public String getColumnToolTip(int column)
	{
		switch (column)
		{
		case (0): 
			return testi.getString("EditorOrario.posizioneL");
		case (1):
			return testi.getString("EditorOrario.numeroTrenoL");
		case (2): 
			return testi.getString("EditorOrario.localitaL");
		case (3):
			if(mostraArchi)
			{
				return testi.getString("EditorOrario.arcoL");
			}
			else
			{
				return testi.getString("EditorOrario.lineaL");
			}
		case (4):
			return testi.getString("EditorOrario.tipoPassaggioL");
		case (5):
			return testi.getString("EditorOrario.oraArrivoL");
		case (6):
			return testi.getString("EditorOrario.oraPartenzaL");
		case (7):
			return testi.getString("EditorOrario.piazzamentoL");
		case (8):
			return testi.getString("EditorOrario.TDSL");
		case (9):
			return testi.getString("EditorOrario.TFminL");
		case (10):
			return testi.getString("EditorOrario.TFaddL");
		case (11):
			return testi.getString("EditorOrario.TFsuppL");
		case (12):
			return testi.getString("EditorOrario.TDPL");
		case (13):
			return testi.getString("EditorOrario.TPtecL");
		case (14):
			return testi.getString("EditorOrario.TPaddL");
		case (15):
			return testi.getString("EditorOrario.TPsuppL");
		case (16):
			return testi.getString("EditorOrario.TPultL");
		case (17):
			return testi.getString("EditorOrario.arrivoPubblicatoL");
		case (18):
			return testi.getString("EditorOrario.partenzaPubblicataL");
		case (19):
			return testi.getString("EditorOrario.velocitaImpostazioneL");
		case (20):
			return testi.getString("EditorOrario.velocitaMassimaL");
		case (21):
			return testi.getString("EditorOrario.serviceCodeL");
                case (22):
                        return testi.getString("EditorOrario.velocitaMediaL");
		}
		return "";
	}

	/**
	 * Applies an edited cell through the train service. Input that cannot be parsed, or is out of
	 * range, is dropped without feedback unless noted. This method itself reloads only when a
	 * family or parameter error occurs.
	 */
	@Override
	public void setValueAt(Object obj, int rowIndex, int columnIndex)
	{
		if(!editabile)
			return;
		if(rowIndex>= this.percorso.size())
			return;
		if(!this.isCellEditable(rowIndex, columnIndex))
			return;
		if(obj==null)
			return;
		// Any edit may change arcs or passage types, so cached default platforms are dropped and
		// rebuilt on the next render.
		this.listaPiazzamentiDefault = null;
		try
		{
			if(columnIndex==0)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				// Matches the " *" option built in getValueAt for column 0.
				if(obj.toString().trim().endsWith("*"))
					interfacciaOrario.getTreni().setOrarioInterpolato(idTreno, p.passaggio, true);
				else
					interfacciaOrario.getTreni().setOrarioInterpolato(idTreno, p.passaggio, false);
			}
			if(columnIndex==1)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String nuovoNumero = obj.toString().trim();
				try
				{
					// An empty number removes the change at this passage. Otherwise the number is
					// checked for format, uniqueness against this train, and fit at this passage;
					// any failure is shown in a dialog and the edit stops.
					if(nuovoNumero.isEmpty())
						interfacciaOrario.getTreni().rimuoviCambioNumero(idTreno,p.passaggio);
					else
					{
						try
						{
							interfacciaOrario.getNameValidator().validateTrainNumber(nuovoNumero);
							this.interfacciaOrario.getNameValidator().checkUnique(idTreno, nuovoNumero);
							interfacciaOrario.getTreni().verificaNumero(idTreno,p.passaggio,nuovoNumero);
						} catch (ErroreGenerico | ErroreTrenoNonValido ex)
						{
							Dialogs.showMessage(editorOrario, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
							return;
						}
					}
				} catch (IllegalArgumentException ex)
				{
					Dialogs.showMessage(editorOrario, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}
			if(columnIndex==2)
			{
				String n = obj.toString();
				// Only names known for the current code type are applied; unknown text is ignored.
				Integer idL = mappaNomiLocalita.get(n);
				if(idL != null){
					DatiPercorsoLocalita p = percorso.get(rowIndex);
					interfacciaOrario.getTreni().setLocalita(idTreno,p.passaggio,idL);
					return;
				}
			}
			if(columnIndex==3)
			{
				String nomeSelezionato = obj.toString();
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				DatiPercorsoLocalita p2 = percorso.get(rowIndex+1);
				// The first arc (or arc on the chosen line) leaving this locality that reaches the
				// next row's locality with a matching label is applied.
				if(mostraArchi)
				{
					for(DatiArco al : mappaArchiUscenti.get(p.idLocalita))
					{
						String n = al.getDescrizione(tipoCodice);
						if(n!=null && n.equals(nomeSelezionato))
						{
							if(al.idLocalitaProvenienza==p.idLocalita && al.idLocalitaDestinazione==p2.idLocalita)
							{
								interfacciaOrario.getTreni().setArco(idTreno, p.passaggio, al.idArco);
								return;
							}
						}
					}
				}
				else
				{
					for(DatiArco al : mappaArchiUscenti.get(p.idLocalita))
					{
						if(al.idLinea==null)
							continue;
						DatiLinea linea = mapLinee.get(al.idLinea);
						if(linea==null)
							continue;
						String n = linea.getDescrizione(tipoCodice);
						if(n==null || !n.equals(nomeSelezionato))
							continue;
						if(al.idLocalitaProvenienza!=p.idLocalita || al.idLocalitaDestinazione!=p2.idLocalita)
							continue;
						interfacciaOrario.getTreni().setArco(idTreno, p.passaggio, al.idArco);
						return;
					}
				}
			}

			if(columnIndex == 4)
			{
				// The label is mapped back to a passage type by comparing it with every localised
				// label; text matching none changes nothing.
				String tipoPassaggio = obj.toString();
				TipoPassaggio newTipo = null;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.partenza")))
					newTipo = TipoPassaggio.PARTENZA;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.transito")))
					newTipo = TipoPassaggio.TRANSITO;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.fermata")))
					newTipo = TipoPassaggio.FERMATA;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.fermataServizio")))
					newTipo = TipoPassaggio.FERMATA_SERVIZIO;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.fermataSalita")))
					newTipo = TipoPassaggio.FERMATA_SALITA;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.fermataDiscesa")))
					newTipo = TipoPassaggio.FERMATA_DISCESA;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.fermataSenzaOrario")))
					newTipo = TipoPassaggio.FERMATA_SENZA_ORARIO;
				if(tipoPassaggio.equals(testi.getString("OrarioTrenoTableModel.arrivo")))
					newTipo = TipoPassaggio.ARRIVO;

				DatiPercorsoLocalita p = percorso.get(rowIndex);
				if(newTipo!=null)
				{
					interfacciaOrario.getTreni().setTipoPassaggio(idTreno,p.passaggio, newTipo, editaOre);
				}
				return;
			}
			if(columnIndex==5){
				String oraArrivo = obj.toString();
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				// A departure row has no arrival time, and an arrival row (below) has no departure
				// time.
				if(p.tipoPassaggio.isPartenza())
					return;
				Integer time = oraParser.parse(oraArrivo);
				if(time != null && time >= 0){
					interfacciaOrario.getTreni().setOraArrivo(idTreno, p.passaggio, editaOre,time);
				}
			}
			if(columnIndex==6){
				String oraPartenza = obj.toString();
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				if(p.tipoPassaggio.isArrivo())
					return;
				Integer time = oraParser.parse(oraPartenza);
				if(time != null && time >= 0)
					interfacciaOrario.getTreni().setOraPartenza(idTreno, p.passaggio, editaOre,time);
			}
			if(columnIndex==7)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				Map<Integer,DatiBinario> mapBinari = interfacciaOrario.getRete().getBinari(p.idLocalita);
				if(mapBinari!=null && !mapBinari.isEmpty())
				{
					String nomeSelezione = obj.toString();
					// "-" or a "#...#" marker means the platform should be computed automatically,
					// so the stored platform is cleared.
					if(nomeSelezione.equals("-") || (nomeSelezione.startsWith("#") && nomeSelezione.endsWith("#"))) //Piazzamento da calcolare automaticamente
					{
						// If the passage is part of a connection, the user must confirm. On yes,
						// the connected passages are read before the connection is removed, then
						// each one's platform is cleared, all within one inizia/termina change
						// block. On no nothing changes.
						if(interfacciaOrario.getConnectionService().getCorrispondenzaDi(idTreno, p.passaggio)!=null)
						{
							int opzione = Dialogs.askYesNo(editorOrario, testi.getString("EditorOrario.piazzamentoNonDefinitoPerTrenoConConnection"),"",Dialogs.YES_NO_OPTION_TYPE);
							if(opzione==Dialogs.YES_RESULT)
							{
								interfacciaOrario.getGestoreModifiche().inizia();
								DatiTrenoCorrispondente dt = interfacciaOrario.getConnectionService().getCorrispondenzaDi(idTreno, p.passaggio);
								Set<TrenoPassaggio> treni = dt.getTreniPassaggi();
								interfacciaOrario.getConnectionService().rimuoviCorrispondenza(dt.getIDCorrispondenza());
								for(TrenoPassaggio tp : treni)
								{
									try
									{
										interfacciaOrario.getTreni().setPiazzamento(tp.getIDTreno(), tp.getPassaggio(), null);
									} catch (ErroreComposizione ex)
									{
									}
								}
								interfacciaOrario.getGestoreModifiche().termina();
							}
							return;
						}
						else
							try
							{
								interfacciaOrario.getTreni().setPiazzamento(idTreno,p.passaggio, null);
							} catch (ErroreComposizione ex)
							{
							}
							return;
					}
					// Otherwise the platform whose description equals the chosen text is stored;
					// composition errors from the setter are ignored.
					for(DatiBinario binario : mapBinari.values())
					{
						String nome = binario.getDescrizione(tipoCodice);
						if(nome==null)
							continue;
						if(!nome.equals(nomeSelezione))
							continue;
						//Questo e' il binario specificato
						try
						{
							interfacciaOrario.getTreni().setPiazzamento(idTreno,p.passaggio,binario.idBinario);
						} catch (ErroreComposizione ex)
						{
						}
						return;
					}
				}
			}
			if(columnIndex==8)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				// Dwell time can be set only on non-interpolated stops, and must parse to a
				// non-negative time.
				if(!p.tipoPassaggio.isFermata())
					return;
				if(p.orarioInterpolato)
					return;
				Integer durataSosta = oraParser.parse(obj.toString());
				if(durataSosta==null)
					return;
				if(durataSosta<0)
					return;
				interfacciaOrario.getTreni().setDurataSosta(idTreno, p.passaggio, durataSosta, this.direzioneModificaGiu);
			}
			if(columnIndex==9)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String t = obj.toString();
				if(p.tipoPassaggio.isFermata())
				{
					// Dwell components take plain integers; an empty cell clears the value.
					if(t.isEmpty())
					{
						interfacciaOrario.getTreni().setTempoSostaMinimo(idTreno, p.passaggio, null, direzioneModificaGiu);
					}
					else
					{
						try
						{
							int fasetta = Integer.parseInt(t);
							interfacciaOrario.getTreni().setTempoSostaMinimo(idTreno, p.passaggio, fasetta, this.direzioneModificaGiu);
						}
						catch(NumberFormatException ex)
						{
							return;
						}
					}
				}
			}
			if(columnIndex==10)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String t = obj.toString();
				if(p.tipoPassaggio.isFermata())
				{
					if(t.isEmpty())
					{
						interfacciaOrario.getTreni().setTempoSostaAddizionale(idTreno, p.passaggio, null, direzioneModificaGiu);
					}
					else
					{
						try
						{
							Integer fasetta = Integer.parseInt(t);
							interfacciaOrario.getTreni().setTempoSostaAddizionale(idTreno, p.passaggio, fasetta, this.direzioneModificaGiu);
						}
						catch(NumberFormatException ex)
						{
							return;
						}
					}
				}
			}
			if(columnIndex==11)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String t = obj.toString();
				if(p.tipoPassaggio.isFermata())
				{
					if(t.isEmpty())
					{
						interfacciaOrario.getTreni().setTempoSostaSupplementare(idTreno, p.passaggio, null, direzioneModificaGiu);
					}
					else
					{
						try
						{
							int fasetta = Integer.parseInt(t);
							interfacciaOrario.getTreni().setTempoSostaSupplementare(idTreno, p.passaggio, fasetta, this.direzioneModificaGiu);
						}
						catch(NumberFormatException ex)
						{
							return;
						}
					}
				}
			}
			// Section time must be strictly positive and is ignored while editaOre is set.
			if(columnIndex==12 && !this.editaOre)
			{
				Integer TDP = oraParser.parse(obj.toString());
				if(TDP==null || TDP<=0)
					return;
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				interfacciaOrario.getTreni().setTempoTrattaSuccessiva(idTreno, p.passaggio, TDP, direzioneModificaGiu);
			}
			if(columnIndex==13 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				// Running times need an outgoing section; the last row is ignored here because
				// isCellEditable does not exclude it for column 13.
				if(percorso.size()<=rowIndex+1)
					return;
				try
				{
					if(newString.isEmpty())
						interfacciaOrario.getTreni().setTempoPercorrenzaMinimo(idTreno, p.passaggio, null, direzioneModificaGiu);
					else
					{
						int nuovoTempo = Integer.parseInt(newString);
						interfacciaOrario.getTreni().setTempoPercorrenzaMinimo(idTreno, p.passaggio, nuovoTempo, direzioneModificaGiu);
					}
				}
				catch(NumberFormatException ex)
				{
					return;
				}
			}
			if(columnIndex==14 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(percorso.size()<=rowIndex+1)
					return;
				try
				{
					if(newString.isEmpty())
						interfacciaOrario.getTreni().setTempoPercorrenzaAddizionale(idTreno, p.passaggio, (Integer) null, direzioneModificaGiu);
					else
					{
						int nuovoTempo = Integer.parseInt(newString);
						interfacciaOrario.getTreni().setTempoPercorrenzaAddizionale(idTreno, p.passaggio, nuovoTempo, direzioneModificaGiu);
					}
				}
				catch(NumberFormatException ex)
				{
					return;
				}
			}
			if(columnIndex==15 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(percorso.size()<=rowIndex+1)
					return;
				try
				{
					if(newString.isEmpty())
						interfacciaOrario.getTreni().setTempoPercorrenzaSupplementare(idTreno, p.passaggio, null, direzioneModificaGiu);
					else
					{
						int nuovoTempo = Integer.parseInt(newString);
						interfacciaOrario.getTreni().setTempoPercorrenzaSupplementare(idTreno, p.passaggio, nuovoTempo, direzioneModificaGiu);
					}
				}
				catch(NumberFormatException ex)
				{
					return;
				}
			}
			if(columnIndex==16 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(percorso.size()<=rowIndex+1)
					return;
				try
				{
					if(newString.isEmpty())
						interfacciaOrario.getTreni().setTempoPercorrenzaUlteriore(idTreno, p.passaggio, null, direzioneModificaGiu);
					else
					{
						int nuovoTempo = Integer.parseInt(newString);
						interfacciaOrario.getTreni().setTempoPercorrenzaUlteriore(idTreno, p.passaggio, nuovoTempo, direzioneModificaGiu);
					}
				}
				catch(NumberFormatException ex)
				{
					return;
				}
			}
			if(columnIndex==17 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				// An empty cell clears the published time; text the time parser rejects is
				// ignored.
				if(newString.equals(""))
					interfacciaOrario.getTreni().setArrivoPubblicato(idTreno, p.passaggio, (Integer)null);
				else
				{
					Integer arrivoPubblicato = oraParser.parse(newString);
					if(arrivoPubblicato!=null)
						interfacciaOrario.getTreni().setArrivoPubblicato(idTreno, p.passaggio, arrivoPubblicato);
				}
			}
			if(columnIndex==18 && !this.editaOre)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(newString.equals(""))
					interfacciaOrario.getTreni().setPartenzaPubblicata(idTreno, p.passaggio, (Integer)null);
				else
				{
					Integer partenzaPubblicata = oraParser.parse(newString);
					if(partenzaPubblicata!=null)
						interfacciaOrario.getTreni().setPartenzaPubblicata(idTreno, p.passaggio, partenzaPubblicata);
				}
			}
			// Speeds take plain integers; an empty cell clears them and bad numbers are ignored.
			if(columnIndex==19)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(newString.equals(""))
					interfacciaOrario.getTreni().setVelocitaImpostazione(idTreno, p.passaggio, (Integer)null);
				else
				{
					try
					{
						Integer velocitaImpostazione= Integer.parseInt(newString);
						interfacciaOrario.getTreni().setVelocitaImpostazione(idTreno, p.passaggio, velocitaImpostazione);
					}
					catch(NumberFormatException ex)
					{
					}
				}
			}
			if(columnIndex==20)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				if(newString.equals(""))
					interfacciaOrario.getTreni().setMaximumSpeed(idTreno, p.passaggio, (Integer)null);
				else
				{
					try
					{
						Integer velocitaMassima= Integer.parseInt(newString);
						interfacciaOrario.getTreni().setMaximumSpeed(idTreno, p.passaggio, velocitaMassima);
					}
					catch(NumberFormatException ex)
					{
					}
				}
			}
			if(columnIndex==21)
			{
				DatiPercorsoLocalita p = percorso.get(rowIndex);
				String newString = obj.toString().trim();
				// An empty service code is stored as null.
				interfacciaOrario.getTreni().setServiceCode(idTreno, p.passaggio, newString.equals("") ? null : newString);
			}
		}
		catch(ErroreFamigliaNonValida | ErroreParametro ex)
		{
			Dialogs.showMessageWithType(editorOrario, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			// Reloads after showing the error so the table again reflects what the service holds.
			reload();
			return;
		}
	}

	/**
	 * Registers the combo editor that getValueAt feeds with per-cell options.
	 */
	public void setListener(AutoComboCellEditor comboEditor) {
		this.comboEditor = comboEditor;
	}

	/**
	 * Dwell at a stop is departure minus arrival. A non-stop shows the not-applicable text, and an
	 * interpolated row or a missing time shows the empty text.
	 */
	private String getDurataSosta(int rowIndex) {
		DatiPercorsoLocalita p = percorso.get(rowIndex);
		if(!p.tipoPassaggio.isFermata())
			return editorOrario.oraParser.formatNotApplicable();
		if(p.orarioInterpolato)
			return editorOrario.oraParser.formatEmpty();
		if(p.oraPartenza!=null && p.oraArrivo!=null)
		{
			return oraParser.format(p.oraPartenza - p.oraArrivo);
		}
		else return editorOrario.oraParser.formatEmpty();
	}

	/**
	 * Time from this row's departure to the arrival at the next non-interpolated row, skipping
	 * interpolated rows in between. Departing 36000 and arriving 36900 formats 900 seconds. The
	 * caller excludes the last row, and "NP" marks a missing time.
	 */
	private String getTempoTrattaSuccessiva(int rowIndex) {
		DatiPercorsoLocalita p = percorso.get(rowIndex);
		if(p.orarioInterpolato)
			return "#";
		else
		{
			int r = rowIndex+1;
			DatiPercorsoLocalita next = percorso.get(r);
			while(next.orarioInterpolato)
			{
				next = percorso.get(++r);
			}
			if(next.oraArrivo!=null && p.oraPartenza!=null)
				return oraParser.format(next.oraArrivo - p.oraPartenza);
			else
				return "NP";
		}
	}

	@SuppressWarnings("unused")
	private String getTestoVisualizzato(String oraPartenza,
			boolean orarioInterpolato) {
		// Returns the text unchanged; the interpolation flag has no effect here.
		return oraPartenza;
	}

	/**
	 * Recomputes the editor's summary fields from the route. Times count in seconds, and each
	 * difference is wrapped modulo 86400 so a section across midnight stays positive: departing
	 * 86100 and arriving 300 adds (300-86100+86400)%86400 = 600. Any exception, including unboxing
	 * a missing arrival or departure, blanks every summary field.
	 */
	protected void updateTotali()
	{
		try
		{
			if(percorso==null)
				return;
			int lunghezza = 0;
			int mrt = 0; //SOMMA minimo
			int mst = 0;
			int tempoPercorso = 0; //TDP
			int tempoSosta = 0;
			int allungamentiS = 0;
			int allungamentiP = 0;
			DatiPercorsoLocalita p1 = null;
			// Running time comes from consecutive rows, dwell from each row's own times; extension
			// components of stops and sections are summed separately.
			for(DatiPercorsoLocalita p : percorso)
			{
				if(p.datiPercorsoArco!=null)
				{
					DatiArco arco = this.mapArchi.get(p.datiPercorsoArco.idArco);
					if(arco==null)
						System.out.println("Arco "+p.datiPercorsoArco.idArco+" inesistente?");
					else
						lunghezza +=arco.lunghezza;
				}
				if(p1!=null)
					tempoPercorso +=(p.oraArrivo-p1.oraPartenza+86400)%86400;
				if(p.oraPartenza!=null && p.oraArrivo!=null)
				{
					tempoSosta +=(p.oraPartenza-p.oraArrivo+86400)%86400;
				}
				if(p.tempoDiSostaMinimo!=null)
					mst +=p.tempoDiSostaMinimo;
				if(p.tempoDiSostaAddizionale!=null)
					allungamentiS +=p.tempoDiSostaAddizionale;
				if(p.tempoDiSostaSupplementare!=null)
					allungamentiS += p.tempoDiSostaSupplementare;
				if(p.datiPercorsoArco!=null)
				{
					if(p.datiPercorsoArco.tempoPercorrenzaAddizionale!=null)
						allungamentiP += p.datiPercorsoArco.tempoPercorrenzaAddizionale;
					if(p.datiPercorsoArco.tempoPercorrenzaSupplementare!=null)
						allungamentiP += p.datiPercorsoArco.tempoPercorrenzaSupplementare;
					if(p.datiPercorsoArco.tempoPercorrenzaUlteriore!=null)
						allungamentiP += p.datiPercorsoArco.tempoPercorrenzaUlteriore;
					if(p.datiPercorsoArco.tempoPercorrenzaMinimo!=null)
						mrt += p.datiPercorsoArco.tempoPercorrenzaMinimo;
				}
				p1 = p;
			}
			editorOrario.jTextTDPTotale.setText(oraParser.format(tempoPercorso+tempoSosta));
			editorOrario.jTextFieldMRT.setText(oraParser.format(mrt));
			editorOrario.jTextFieldMST.setText(oraParser.format(mst));
			editorOrario.jTextTotaleAllungamenti.setText(oraParser.format(allungamentiS+allungamentiP));
			editorOrario.jTextTotaleAllungamentiP.setText(oraParser.format(allungamentiP));
			editorOrario.jTextTotaleAllungamentiS.setText(oraParser.format(allungamentiS));
			DecimalFormat formato = new DecimalFormat("#.##");
			// Commercial speed is total arc length over running plus dwell time, times 3.6.
			editorOrario.jTextVCommerciale.setText(formato.format(((double)lunghezza/(tempoPercorso+tempoSosta)*3.6)));
			// The radio button picks the base for the percentages: total scheduled time, or the
			// sum of minimum running and dwell times.
			if(editorOrario.jRadioButtonAllungamentoSuTotale.isSelected())
			{
				editorOrario.jTextAllungamentoPercentuale.setText(formato.format((allungamentiS+allungamentiP)*100.0/(tempoPercorso+tempoSosta)));
				if(tempoSosta!=0)
					editorOrario.jTextAllungamentoPercentualeS.setText(formato.format(allungamentiS*100.0/tempoSosta));
				else
					editorOrario.jTextAllungamentoPercentualeS.setText("0");
				editorOrario.jTextAllungamentoPercentualeP.setText(formato.format(allungamentiP*100.0/tempoPercorso));
			}
			else
			{
				editorOrario.jTextAllungamentoPercentuale.setText(formato.format((allungamentiS+allungamentiP)*100.0/(mrt+mst)));
				if(tempoSosta!=0)
					editorOrario.jTextAllungamentoPercentualeS.setText(formato.format(allungamentiS*100.0/mst));
				else
					editorOrario.jTextAllungamentoPercentualeS.setText("0");
				editorOrario.jTextAllungamentoPercentualeP.setText(formato.format(allungamentiP*100.0/mrt));
			}
		}
		catch(Exception ex)
		{
			editorOrario.jTextVCommerciale.setText("");
			editorOrario.jTextFieldMRT.setText("");
			editorOrario.jTextFieldMST.setText("");
			editorOrario.jTextTDPTotale.setText("");
			editorOrario.jTextTotaleAllungamenti.setText("");
			editorOrario.jTextTotaleAllungamentiP.setText("");
			editorOrario.jTextTotaleAllungamentiS.setText("");
			editorOrario.jTextAllungamentoPercentuale.setText("");
			editorOrario.jTextAllungamentoPercentualeP.setText("");
			editorOrario.jTextAllungamentoPercentualeS.setText("");
		}
	}

	/**
	 * Out-of-range rows or an unloaded route are not allowed; otherwise the result is the row's
	 * interpolation flag.
	 */
	@Override
	public boolean isRowAllowed(int row) {
		if(row<0 || this.percorso==null || row >= percorso.size())
		{
			return false;
		}
		else
			return percorso.get(row).orarioInterpolato;
	}

	/**
	 * Only the additional and supplementary running-time columns are checked. Their displayed text
	 * is parsed, and text that is not a number counts as non-negative.
	 */
	private boolean isNegativeTime(int rowIndex, int colIndex)
	{
		if(colIndex != 14 && colIndex != 15)
			return false;

		String str = (String)this.getValueAt(rowIndex, colIndex);
		Integer intero = null;
		try
		{
			intero = Integer.parseInt(str);
		} catch(Exception ex)
		{
			//impossibile effettuare parsing del numero...
		}
		if(intero==null)
			return false;
		if(intero<0) 
			return true;
		else return false;
	}

	/**
	 * Colora di rosso l'ora nel caso in cui sia un tempo di percorrenza negativo.
	 */
	@Override
	public Color getCellColor(int rowIndex, int colIndex)
	{
            // For the minimum running-time column, the UUIDs of the previous, current and next
            // localities are collected into a set, so a repeated locality counts once. The RTC
            // state is then read for the train's calculation folder and time: outdated shows
            // orange and uncalculated shows dark yellow. Any other state falls through to the
            // negative-time check.
            if(colIndex == 13 && rowIndex < percorso.size()-1) { // Tempo di percorrenza.
                Set locUUID = new HashSet();
                // Reads the route fresh from the service instead of the cached list.
                List<DatiPercorsoLocalita> trainPath = interfacciaOrario.getTreni().getPercorso(idTreno);
                if(rowIndex > 0) locUUID.add(interfacciaOrario.getRete().getMappaLocalita().get(
                        trainPath.get(rowIndex - 1).idLocalita).uuid);
                locUUID.add(interfacciaOrario.getRete().getMappaLocalita().get(
                        trainPath.get(rowIndex).idLocalita).uuid);
                locUUID.add(interfacciaOrario.getRete().getMappaLocalita().get(
                        trainPath.get(rowIndex + 1).idLocalita).uuid);
                
                RTCState s = TrilogyManager.getRTCState(locUUID, interfacciaOrario.getTreni().getCartellaCalcoloRTC(
                        idTreno), interfacciaOrario.getTreni().getTempoCalcoloRTC(idTreno));
                if(s == RTCState.OUTDATED)
                    return new Color(255,102,0);
                else if(s == RTCState.UNCALCULATED)
                    return Color.YELLOW.darker();
            }
	    return (isNegativeTime(rowIndex, colIndex)) ? java.awt.Color.RED : null;
	}
	@Override
	public Color getRowColor(int rowIndex, int colIndex)
	{
	    // White row text goes with the red cell colour that getCellColor gives negative times.
	    return (isNegativeTime(rowIndex, colIndex)) ? java.awt.Color.WHITE : null;
	}
}
