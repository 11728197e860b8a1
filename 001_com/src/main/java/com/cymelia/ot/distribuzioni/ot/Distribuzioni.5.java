package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.ot.distribuzioni.DistribuzioniUtils;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class Distribuzioni extends BaseFrame implements TrainsListener, AscoltatoreDati,DocumentHandle 
{	
	private MainWindowController trenoBase;
	private TimetableInterface interfacciaOrario;	
	private ResourceBundle testi;
	private boolean inizializzato;
	private int arrotondamento = ARROTONDAMENTO_DEFAULT;
	
	private TreeMap<String, Integer> corrispondenzeSetSim;
	
	private Map<Integer, AreaSimulazione> listaSetSim;
	
	private DefaultTreeModel defaultTreeModel;
	private DistribuzioniTreeMutableTreeNode root;
	
	private GruppiTreniTableModel gruppiTreniTM;
	private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni;
	private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;
	
	private IDatiTipoCodice tipoCodice;
	
	private DistributionsManagerTableModel managerTM;
	private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;
	
	private Date dateFrom = null;
	private Date dateTo = null;
	private Integer tailCut = null;
	private List<Boolean> weekdays = null;
	private Integer delayThrTop = null;
	private Integer delayThrBottom = null;
	private Boolean cutStopsMinTime = null;
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();
	
	private int completeOperation;
	
	private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;

	private int oraInizio;
	private int durata;

	private DatePicker datePickerDataGruppiTreni;
	private JComboBox<String> jComboBoxTipiCodice;
	private JLabel jLabelOffPeakTitle;
	private JLabel jLabelOnPeakTitle;
	private JList<String> jListSetSimulazione;
	private JPopupMenu jPopupMenu;
	private JTabbedPane jTabbedPaneDistributions;
	private JTable jTableAssignDistributionsOffPeak;
	private JTable jTableAssignDistributionsOnPeak;
	private JTable jTableDistributionsManager;
	private JTable jTableGruppiTreni;
	private JTextArea jTextAreaTreni;
	private JTextField jTextDurata;
	private JTextField jTextFieldArrotondamento;
	private JTextField jTextOraInizio;
	private JTree jTreeIniziale;

	final void jButtonGruppiAutomaticiActionPerformed(
			java.awt.event.ActionEvent evt) 
	{
		/* raggruppamento ritardi automatico */
		// Classificazione dei treni per raggruppamento "standard"
		Map<String, Map<String, Set<DistribuzioniTreeMutableTreeNode>>> gruppiTreni = new HashMap<String, Map<String, Set<DistribuzioniTreeMutableTreeNode>>>();
				
		for(DistribuzioniTreeMutableTreeNode nodoCategoriaTreno : DistribuzioniTreeMutableTreeNode.properCast(root.children()))
		{
			// A node with no user object is keyed by the empty string, so such nodes share one
			// bucket instead of failing on toString.
			String nomeCategoria = nodoCategoriaTreno.getUserObject()==null? "" : nodoCategoriaTreno.getUserObject().toString();
			
			for(DistribuzioniTreeMutableTreeNode nodoTratte : DistribuzioniTreeMutableTreeNode.properCast(nodoCategoriaTreno.children()))
			{
				String nomeTratte = nodoTratte.getUserObject()==null?"": nodoTratte.getUserObject().toString();
				
				Set<DistribuzioniTreeMutableTreeNode> treni = null;
				
				if(!gruppiTreni.containsKey(nomeCategoria))
				{
					gruppiTreni.put(nomeCategoria, new HashMap<String, Set<DistribuzioniTreeMutableTreeNode>>());
				}
				
				if(!gruppiTreni.get(nomeCategoria).containsKey(nomeTratte))
				{
					treni = new HashSet<DistribuzioniTreeMutableTreeNode>();
					gruppiTreni.get(nomeCategoria).put(nomeTratte,treni);
				}
				else
				{
					treni = gruppiTreni.get(nomeCategoria).get(nomeTratte);
				}
				
				for(DistribuzioniTreeMutableTreeNode nodoTreno : DistribuzioniTreeMutableTreeNode.properCast(nodoTratte.children()))
				{
					// Only trains with no delay group yet are collected, so running this again
					// leaves existing assignments alone and only groups what is left over.
					if(nodoTreno.getDelayGroupID()==null)
					{
						treni.add(nodoTreno);
					}
				}
				
			}
		}
		
		// New ids start one past the highest id already in the table, so automatic groups never
		// reuse an id held by a manual group; with ids 3 and 7 present, the first new group gets
		// 8.
		int maxIDGruppoAssegnato = 0;
		
		for(DatiGruppoTreni x:gruppiTreniTM.listaDatiGruppo)
		{
			maxIDGruppoAssegnato = Math.max(x.idGruppo, maxIDGruppoAssegnato);
		}
		
		int currentIDGruppo = maxIDGruppoAssegnato+1;
		
		for (String categoria : gruppiTreni.keySet()) 
		{
			for(String tratta : gruppiTreni.get(categoria).keySet())
			{
				Set<DistribuzioniTreeMutableTreeNode> nodi = gruppiTreni.get(categoria).get(tratta);
				
				// A category/route pair whose trains are all grouped already gives an empty set
				// and creates no group, so no empty rows are added.
				if(!nodi.isEmpty())
				{
					DatiGruppoTreni gruppo = new DatiGruppoTreni();
					gruppo.idGruppo = currentIDGruppo;
					gruppo.nome = tratta;
					gruppo.folder = categoria;
					gruppo.colore = getRandomColor();
					
					for(DistribuzioniTreeMutableTreeNode tn : nodi)
					{
						tn.setDelayGroupId(currentIDGruppo);
					}
					
					gruppiTreniTM.listaDatiGruppo.add(gruppo);
					
					currentIDGruppo++;
				}
			}

		}
		
		gruppiTreniTM.aggiorna();
		defaultTreeModel.reload();
	}

	final void jTableGruppiTreniMouseClicked(java.awt.event.MouseEvent evt) 
	{
		// nessun comportamento al singolo click
	}
	
	/**
	 *	Metodo che serve a rimuovere i gruppi treni che attualmente non hanno nessun treno assegnato
	 */
	final void jButtonRimuoviGruppiVuotiActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// Removal goes through the iterator so the group list can shrink while it is walked; a
		// for-each with list.remove would throw ConcurrentModificationException.
		Iterator<DatiGruppoTreni>iteratoreGruppi = gruppiTreniTM.listaDatiGruppo.iterator();
		
		while(iteratoreGruppi.hasNext())
		{	
			DatiGruppoTreni gt = iteratoreGruppi.next();
			
			// vedo se il gruppo ha almeno un treno
			boolean conteneTreni = false;
			
			// Each group scans every train node, so the cost is groups times trains; a group is
			// kept as soon as any node in the tree carries its id.
			for(DistribuzioniTreeMutableTreeNode tn : mapTreniInversa.keySet())
			{
				Integer delayGroup = tn.getDelayGroupID();
				
				if (delayGroup!=null)
				{
					if (delayGroup==gt.idGruppo)
					{
						conteneTreni = true;
					}
				}
			}
			
			if(!conteneTreni)
			{
				iteratoreGruppi.remove();	// rimuovo l'elemento
			}
		}
		
		gruppiTreniTM.fireTableDataChanged();
	}

	final void jButtonGruppoActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// The selected view row is mapped to the model row because the table may be sorted; with
		// no selection, getSelectedRow gives -1, and the range check below turns that into a
		// no-op.
		int rigaDaRimuovere = jTableGruppiTreni.convertRowIndexToModel(jTableGruppiTreni.getSelectedRow());
		
		if(rigaDaRimuovere>=0 && rigaDaRimuovere<gruppiTreniTM.listaDatiGruppo.size())
		{
			DatiGruppoTreni gruppo = gruppiTreniTM.listaDatiGruppo.get(rigaDaRimuovere);
			
			// aggiungo i treni selezionati al gruppo
			TreePath[] pathSelezionati = jTreeIniziale.getSelectionPaths();

			// getSelectionPaths returns null, not an empty array, when nothing is selected in the
			// tree.
			if (pathSelezionati == null)
			{
				return;
			}

			for(int i=0; i<pathSelezionati.length; i++)
			{
				DistribuzioniTreeMutableTreeNode dtn = (DistribuzioniTreeMutableTreeNode)pathSelezionati[i].getLastPathComponent();
				
				// Only train leaves take a group id; category and route nodes in the selection are
				// skipped.
				if(dtn.isTreno())
				{
					dtn.setDelayGroupId(gruppo.idGruppo);
				}
			}
			
			// ridisegno l'albero
			jTreeIniziale.repaint();
		}
	}

	final void jTreeInizialeMouseClicked(java.awt.event.MouseEvent evt) 
	{		
		if(evt.getButton()==MouseEvent.BUTTON3)
		{
			jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	final void jButtonIndividualeActionPerformed(java.awt.event.ActionEvent evt) 
	{
		TreePath[] pathSelezionati = jTreeIniziale.getSelectionPaths();

		// Nothing is selected in the tree, so there is nothing to ungroup.
		if (pathSelezionati == null)
		{
			return;
		}

		for(int i=0; i<pathSelezionati.length; i++)
		{
			DistribuzioniTreeMutableTreeNode dtn= (DistribuzioniTreeMutableTreeNode)pathSelezionati[i].getLastPathComponent();
			
			if(dtn.isTreno())
			{
				// A null group id marks the train as individual, which the automatic grouping then
				// treats as ungrouped.
				dtn.setDelayGroupId(null);
			}
		}

		// ridisegno l'albero
		jTreeIniziale.repaint();
	}

	final void jButtonCaricaActionPerformed(java.awt.event.ActionEvent evt) 
	{
		loadData();
	}

	final void jButtonSalvaActionPerformed(java.awt.event.ActionEvent evt) 
	{
		saveData();
	}

	final void jButtonConfermaListaActionPerformed(java.awt.event.ActionEvent evt) 
	{	
		try
		{
			// A step that is not an integer stops the rebuild before any control is disabled or
			// the tree is cleared.
			arrotondamento = Integer.parseInt(jTextFieldArrotondamento.getText());
		}
		catch(Exception ex)
		{
			Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.stepNonValido"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
				
		//disabilito i comandi
		jTextFieldArrotondamento.setEnabled(false);
		
		//abilito i comandi dalla scheda 2
		jTabbedPaneDistributions.setEnabled(true);
		jTableGruppiTreni.setEnabled(true);
		
		jListSetSimulazione.setEnabled(false);
		
		// The tree and both train maps are rebuilt from scratch, so every earlier group assignment
		// on the nodes is dropped.
		root.removeAllChildren();
		
		Map<Integer, DistribuzioniTreeMutableTreeNode> nodiCategorie 	= new HashMap<Integer, DistribuzioniTreeMutableTreeNode>();
		Map<Integer, DistribuzioniTreeMutableTreeNode> nodiFamigliaTreno = new HashMap<Integer, DistribuzioniTreeMutableTreeNode>();
		
		Map<Integer, Map<String, DistribuzioniTreeMutableTreeNode>> nodiTratteSingole = new HashMap<Integer, Map<String, DistribuzioniTreeMutableTreeNode>>();
		
		mapTreni.clear();
		mapTreniInversa.clear();
		
		Set<TrenoRiferimento> idTreni = interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTreni.getText());
		
		for(TrenoRiferimento idTreno:idTreni)
		{
			if(idTreno==null)
			{
				continue;
			}
			
			Integer idCategoriaTreno = interfacciaOrario.getTreni().getCategoriaTreno(idTreno);
			
			// cerco se per questa categoria treni ho già un nodo, se non c'è lo creo
			DistribuzioniTreeMutableTreeNode nodoCategoria = null;
			
			if(!nodiCategorie.containsKey(idCategoriaTreno))
			{
				 nodoCategoria = new DistribuzioniTreeMutableTreeNode();
				 nodoCategoria.setUserObject(interfacciaOrario.getDatiGenerali().getCategorieTreno().getCategoria(idCategoriaTreno).getDescrizione(tipoCodice));
				
				root.add(nodoCategoria);
				nodiCategorie.put(idCategoriaTreno, nodoCategoria);
			}
			else
			{
				nodoCategoria = nodiCategorie.get(idCategoriaTreno);
			}
			
			// cerco il nodo che deve accogliere il treno se ho un treno singolo raggruppo per tratta (stazione di partenza -> stazione di arrivo)
			DistribuzioniTreeMutableTreeNode nodoFamiglia = null;
			
			// Single trains are grouped by their first and last station under their category; a
			// train that belongs to a family is grouped by family instead.
			if(idTreno.isTrenoSingolo())
			{
				try
				{
					LinkedList<DatiPercorsoLocalita> percorsoCompleto = interfacciaOrario.getTreni().getPercorsoCompleto(idTreno);
					
					String stazioneIniziale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getFirst().idLocalita, tipoCodice.getID());
					String stazioneFinale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getLast().idLocalita, tipoCodice.getID());
					
					String localitaIniziale = "("+stazioneIniziale+"-"+stazioneFinale+")";
					
					// Route nodes are kept per category, so the same route in two categories gives
					// two separate nodes.
					Map<String, DistribuzioniTreeMutableTreeNode> trattaMap = nodiTratteSingole.get(idCategoriaTreno);
					
					if(trattaMap==null)
					{
						 trattaMap = new HashMap<String, DistribuzioniTreeMutableTreeNode>();
						 nodiTratteSingole.put(idCategoriaTreno, trattaMap);
					}
					
					if(!trattaMap.containsKey(localitaIniziale))
					{
						 nodoFamiglia = new DistribuzioniTreeMutableTreeNode();
						 nodoFamiglia.setUserObject(localitaIniziale);
						
						 trattaMap.put(localitaIniziale, nodoFamiglia);
					}
					else
					{
						 nodoFamiglia = trattaMap.get(localitaIniziale);
					}
					
					// inserisco la famiglia di treni in questo nodo
					nodoCategoria.add(nodoFamiglia);
				}
				catch(Exception ex) {}
			}
			else
			{
				Integer idFamigliaSelezionata = idTreno.getIDFamiglia();
				
				if(nodiFamigliaTreno.containsKey(idFamigliaSelezionata))
				{
					nodoFamiglia  = nodiFamigliaTreno.get(idFamigliaSelezionata);
				}
				else
				{
					nodoFamiglia = new DistribuzioniTreeMutableTreeNode();
					
					String descrizioneFamiglia = interfacciaOrario.getFamiglie().getDescrizioneFamiglia(idFamigliaSelezionata);
					
					try
					{
						LinkedList<DatiPercorsoLocalita> percorsoCompleto = interfacciaOrario.getTreni().getPercorsoCompleto(idTreno);
						
						String stazioneIniziale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getFirst().idLocalita, tipoCodice.getID());
						String stazioneFinale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getLast().idLocalita, tipoCodice.getID());
						
						descrizioneFamiglia = "("+stazioneIniziale+"-"+stazioneFinale+") "+descrizioneFamiglia;
					}
					catch(Exception e) {}
					
					nodoFamiglia.setUserObject(descrizioneFamiglia);
					
					// inserisco la famiglia di treni in questo nodo
					nodoCategoria.add(nodoFamiglia);
					nodiFamigliaTreno.put(idFamigliaSelezionata, nodoFamiglia);
				}
			}
			
			// aggiungo il treno alla famiglia
			if(!mapTreni.containsKey(idTreno))
			{
				DistribuzioniTreeMutableTreeNode nodoTreno = new DistribuzioniTreeMutableTreeNode();
				nodoTreno.setUserObject(interfacciaOrario.getTreni().getNumeroTreno(idTreno));
				nodoTreno.setTreno(null, new TrainRef(idTreno));
				
				nodoFamiglia.add(nodoTreno);
				
				mapTreni.put(new TrainRef(idTreno), nodoTreno);
				mapTreniInversa.put(nodoTreno, new TrainRef(idTreno));
			}
		}
		
		// Branches are sorted once after all insertions so that the order of the train set does
		// not decide the display order.
		DistribuzioniUtils.orderBranch(root);
		
		DistribuzioniUtils.refreshJTree(jTreeIniziale);
	}

	final void jButtonPopolaListaTreniActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// An area must be picked because its stations define which trains cross the interval.
		if(jListSetSimulazione.getSelectedIndex()==-1)
		{
			Dialogs.showMessage(this,testi.getString("Distribuzioni.selezionareAreaSimulazione"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		try
		{
			// These parse calls throw on non-numeric input, and that lands in the catch below with
			// the number error message.
			oraInizio = Integer.parseInt(jTextOraInizio.getText());
			durata = Integer.parseInt(jTextDurata.getText());
			
			TimeInterval intervallo = trenoBase.calendario.timeIntervalForDateAndHours(datePickerDataGruppiTreni.getDate(), jTextOraInizio.getText(), jTextDurata.getText());
					
			String setNome = jListSetSimulazione.getSelectedValue();
			
			/* trovo i treni inclusi nell'intervallo */
			HashSet<Integer> localitaSet = new HashSet<Integer>();
			localitaSet.addAll(listaSetSim.get(corrispondenzeSetSim.get(setNome)).localitaComprese);
			
			Set<TrenoRiferimento> treni = interfacciaOrario.getRicercaTreni().getTreniAttraversanti(intervallo, localitaSet);
			
			/* costruisco la lista testuale con la separazione in virgola */
			
			List<String> numeriTreni = new ArrayList<String>();
			for(TrenoRiferimento idTreno : treni)
			{
				// Only valid trains whose collection is visible are listed, so hidden collections
				// never reach the text area.
				if(interfacciaOrario.getTreni().isTrenoValido(idTreno))
				{
					Integer idCollezione = interfacciaOrario.getTreni().getCollezioneTreno(idTreno);
					
					if(interfacciaOrario.getCollezioni().isVisibile(idCollezione))
					{
						numeriTreni.add(interfacciaOrario.getTreni().getNumeroTreno(idTreno));
					}
				}
			}
			
			// Numbers are sorted with the train comparator, not as plain strings, and then joined
			// as "a, b, c" with no trailing separator.
			Collections.sort(numeriTreni, new TrainNumberComparator());
			
			String blocchi = "";
			
			for(Iterator<String> iteratoreTreni = numeriTreni.iterator(); iteratoreTreni.hasNext();)
			{
				String numero = iteratoreTreni.next();
				
				blocchi += numero;
				
				if(iteratoreTreni.hasNext())
				{
					blocchi += ", ";
				}
			}
			
			jTextAreaTreni.setText(blocchi);
		}
		catch(Exception ex)
		{
			Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNumeri"), "", JOptionPane.WARNING_MESSAGE);
		}
	}

	final void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) 
	{
		// Selection events fired while the combo box is being filled are ignored until setup is
		// complete.
		if(!inizializzato)
		{
			return;
		}
		
		String tipoStr = jComboBoxTipiCodice.getSelectedItem().toString();
		
		for(IDatiTipoCodice tipo : interfacciaOrario.getDatiGenerali().getTipiCodice().getElenco())
		{
			// If no code type matches the text, tipoCodice keeps its previous value.
			if(tipo.getDescrizione().equals(tipoStr))
			{
				tipoCodice = tipo;
				break;
			}
		}
		
		// aggiorno i gruppi di stazione
		gruppiStazioneDisponibili = DatiTipoDiLocalitaDistr.getAll(interfacciaOrario, tipoCodice);
		
		updateAssignTM();
		
		aggiornaListaGruppiStazioni();
	}	

	final void jTableAssignDistributionsOnPeakMouseClicked(java.awt.event.MouseEvent evt) 
	{
		onPeakTableNavigated();
			
	}
	
	private void onPeakTableNavigated()
	{
		int row = jTableAssignDistributionsOnPeak.getSelectedRow();
		int col = jTableAssignDistributionsOnPeak.getSelectedColumn();
		
		// Model 0 holds the on-peak assignments and model 1 the off-peak ones; the same index is
		// used in the remove and cut handlers.
		String groupName = assignmentTMMap.get(0).getTrainGroupAtRow(row);
		
		// The title is updated before the -1 check, so with no selection it shows the no-group
		// text.
		jLabelOnPeakTitle.setText(testi.getString("Distribuzioni.onPeakSelected")+" "+(groupName==null ? testi.getString("Distribuzioni.nessunGruppoTreni"): groupName));
		
		if ((row == -1) || (col == -1)) {
			return;
		}

		Object value = assignmentTMMap.get(0).getValueAt(row, col);

		if(value==null)
		{
			return;
		}
		
		// Only string cells name a distribution; for those, the matching row is selected and
		// scrolled into view in the manager table.
		if(value.getClass().equals(String.class))
		{
			
			String value_ = value.toString();

			// The model position is converted to a view row because the manager table may be
			// sorted or filtered.
			Integer r = managerTM.getDistributionPositionByName(value_);

			if (r == null)
			{
				return;
			}

			Integer r_ = jTableDistributionsManager.convertRowIndexToView(r);

			jTableDistributionsManager.setRowSelectionInterval(r_, r_);

			// Scroll jtable until selected row is visible
			Rectangle selection = jTableDistributionsManager.getCellRect(r_, 0,true);

			jTableDistributionsManager.scrollRectToVisible(selection);
		}

		// restore selection
		jTableAssignDistributionsOnPeak.addRowSelectionInterval(row, row);
		jTableAssignDistributionsOnPeak.addColumnSelectionInterval(col, col);
			
	}

	final void jTableAssignDistributionsOffPeakMouseClicked(java.awt.event.MouseEvent evt) 
	{
		offPeakTableNavigated();
	}
	
	private void offPeakTableNavigated()
	{
		int row = jTableAssignDistributionsOffPeak.getSelectedRow();
		int col = jTableAssignDistributionsOffPeak.getSelectedColumn();
		
		String groupName = assignmentTMMap.get(1).getTrainGroupAtRow(row);
		
		jLabelOffPeakTitle.setText(testi.getString("Distribuzioni.offPeakSelected")+" "+(groupName==null ? testi.getString("Distribuzioni.nessunGruppoTreni") : groupName));
		
		if ((row == -1) || (col == -1)) {
			return;
		}

		Object value = assignmentTMMap.get(1).getValueAt(row, col);

		if(value==null)
		{
			return;
		}

		if (value.getClass().equals(String.class))
		{
			String value_ = value.toString();

			Integer r = managerTM.getDistributionPositionByName(value_);

			if (r == null)
			{
				return;
			}

			Integer r_ = jTableDistributionsManager.convertRowIndexToView(r);

			jTableDistributionsManager.setRowSelectionInterval(r_, r_);

			// Scroll jtable until selected row is visible
			Rectangle selection = jTableDistributionsManager.getCellRect(r_, 0,true);

			jTableDistributionsManager.scrollRectToVisible(selection);
		}

		// restore selection
		jTableAssignDistributionsOffPeak.addRowSelectionInterval(row, row);
		jTableAssignDistributionsOffPeak.addColumnSelectionInterval(col, col);
	}

	final void jButtonCutAllSelectedCustomActionPerformed(ActionEvent evt) 
	{
		Integer min = null;
		Integer max = null;
		
		Set<Distribution> distributions = new HashSet<Distribution>();
		
		// Here train is used as the index of the two assignment models, on-peak and off-peak.
		for(int train = 0; train < 2; train++)
		{
			AssignDistributionsTableModel assignment = assignmentTMMap.get(train);
			
			for(Distribution d : assignment.getSelectedDistributions())
			{
				// Only custom distributions with both bounds are cut; the range passed on covers
				// the smallest min and the largest max among them, for example [2,10] and [-1,6]
				// give -1..10.
				if(d.type != DistributionType.CUSTOM)
				{
					continue;
				}
				
				Integer dMin = d.getMin();
				Integer dMax = d.getMax();
				
				if((dMin==null) || (dMax==null))
				{
					continue;
				}

				if(min==null)
				{
					min = dMin;
				}
				else
				{
					if(min > dMin)
					{
						min = dMin;
					}
				}
				
				if(max==null)
				{
					max = dMax;
				}
				else
				{
					if(max < dMax)
					{
						max = dMax;
					}
				}
				
				distributions.add(d);
			}
		}
		
		if(distributions.isEmpty())
		{
			Dialogs.showMessageWithType(this, testi.getString("TaglioDistribuzioni.nessunaDistribuzioneCustomSelezionata"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The chosen set is stored in a field for the cut frame to read; this frame stays disabled
		// while that frame is open.
		cuttingDistributions.clear();
		cuttingDistributions.addAll(distributions);
		new CutFrame(this, min, max, arrotondamento).setVisible(true);
		setEnabled(false);
	}

	final void jButtonGenerateFromRealActionPerformed(ActionEvent evt) 
	{
		// The value 2 tags which operation is pending when the settings frame returns.
		completeOperation = 2;
		RealDistributionsSettingsFrame frame = new RealDistributionsSettingsFrame(this, trenoBase);
		// The last used settings are passed back in; all of them are null before the first run.
		frame.setParameters(dateFrom, dateTo, tailCut, weekdays, delayThrTop, delayThrBottom, cutStopsMinTime);
		setEnabled(false);
		frame.setVisible(true);
	}

	final void jButtonRemoveAssignmentsActionPerformed(ActionEvent evt) 
	{
		assignmentTMMap.get(0).removeSelectedAssignments();
		assignmentTMMap.get(1).removeSelectedAssignments();

		redefineDistributionsComboBox();
	}

	final void jTableAssignDistributionsOnPeakKeyReleased(KeyEvent evt) 
	{
		onPeakTableNavigated();
	}

	final void jTableAssignDistributionsOffPeakKeyReleased(KeyEvent evt) 
	{
		offPeakTableNavigated();
	}

	final void jButtonDeleteUnusedDistributionsActionPerformed(ActionEvent evt) 
	{
		int scelta = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneDistribuzioniInutilizzate"), testi.getString("ManagerDistribuzioni.Conferma"), 7, 5);
		// Only the answer value 11 from this dialog deletes; any other answer leaves the
		// distributions as they are, but the combo box is refreshed in every case.
		if(scelta==11)
		{
			managerTM.keepDistributions(getUsedDistributions());
		}
				
		redefineDistributionsComboBox();
	}

	final void jButtonExportSelectedDistributionsActionPerformed(ActionEvent evt) 
	{
		new ExportDistribuzioniDialog(trenoBase,this, true, jTableDistributionsManager.getSelectedRows()).setVisible(true);
	}
	
}
