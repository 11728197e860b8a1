/*
 * Graphic timetable view for historical train runs, built on a LayerStoricoTracce and its content
 * layer. Nearly every setter casts that content layer to LayerContenutoStoricoTracce and forwards
 * either data (actual runs, delay bands, means, medians, secondary delays, trains without a plan)
 * or display options, and most then repaint. The train context menu stores the clicked train in
 * idTreno, and its actions read that field to open the editor, histogram, headway, corridor or
 * station windows. The statistics windows are kept in fields, so updateTrainsList and
 * aggiornaSottoGrafici can push train and date changes to them. Time interval queries go to an
 * optional TimeIntervalSource, with defaults when none is set.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.editor.TrainsListener;
import com.cymelia.circolato.CircolatoMain;
import com.cymelia.circolato.CircolatoSenzaPianificato;
import com.cymelia.circolato.StatisticheCorridoio;
import com.cymelia.circolato.StatisticheStazione;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.circolato.analisiHeadway.AnalisiHeadway;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.IDTrenoFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.ritardisecondari.RitardoSecondario;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class StoricoTracce extends OrarioGraficoBase implements TrainsListener, TimeIntervalSource
{

	
	/**
	 * Stored by setListaGiorni and returned unchanged by getListaGiorni; nothing else in this
	 * class reads it.
	 */
	private Set<Integer> setGiorni;
	/**
	 * Non-null when the data comes from a file. This switches train lookups in setInterfacciaFile
	 * and getNumeroTreno, hides headway analysis in the menu, and is passed on to the statistics
	 * windows.
	 */
	private InterfacciaFile interfacciaFile;

	
	/**
	 * Train of the most recently built context menu; every menu action returns early while it is
	 * null.
	 */
	private TrenoRiferimento idTreno=null;
	/**
	 * These four fields keep the last window opened from the menu. Each new open replaces the
	 * reference, and updateTrainsList and aggiornaSottoGrafici notify only those that are
	 * non-null.
	 */
	private StatisticheCorridoio statisticheCorridoio = null;
	private StatisticheStazione statisticheStazione = null;
	private CircolatoMain circolatoMain = null;
	private AnalisiHeadway analisiHeadway = null;
	
	
	/**
	 * Day flags handed as they are to AnalisiHeadway.
	 */
	private boolean[] giornate;
	/**
	 * The day range set by the two setters is returned through
	 * getGiornoInizioCircolato/getGiornoFineCircolato and passed to the statistics windows.
	 * Changing it does not refresh open windows until aggiornaSottoGrafici runs.
	 */
	private int giornoIniziale;
	private int giornoFinale;
	
	//giornata su cui si basa il pianificato
	private int giornataPianificato;
	
	
	/**
	 * Unlike the other constructor, this one does not call inizializzaLayers.
	 */
	public StoricoTracce()
	{
	}
	
	@Override
	public int getGiornoInizioCircolato()
	{
		return giornoIniziale;
	}
	@Override
	public int getGiornoFineCircolato(){
		return giornoFinale;
	}
	
	
	
	public StoricoTracce(TrenoBase finestraPrincipale, InterfacciaOrario interfacciaOrario, int fascia, boolean[] giornate, int giornataPianificato)
	{
		super(finestraPrincipale, interfacciaOrario, false);
		this.giornate = giornate;
		this.giornataPianificato = giornataPianificato;
		// Runs after giornate and giornataPianificato are set.
		inizializzaLayers();
	}
	

	
	void setGiornataPianificato(int giornataPianificato)
	{
		this.giornataPianificato = giornataPianificato;
	}
	public int getGiornataPianificato()
	{
		return giornataPianificato;
	}



	
	@Override
	void inizializzaLayers()
	{
		// Registers the outer layer at 1 and its content layer at 2. The casts in the setters
		// below rely on this content layer being a LayerContenutoStoricoTracce.
		layerOrarioGrafico = new LayerStoricoTracce(this);
		aggiungiLayer(layerOrarioGrafico, 1);
		aggiungiLayer(layerOrarioGrafico.layerContenuto, 2);
		}
	
	
	Set<Integer> getListaGiorni() {
		return setGiorni;
	}
	
	
	void setListaGiorni(Set<Integer> setGiorni) {
		this.setGiorni = setGiorni;
		
	}



	
	
	void setGiornoIniziale(int giornoIniziale) {
		this.giornoIniziale = giornoIniziale;
	}



	
	void setGiornoFinale(int giornoFinale) {
		this.giornoFinale = giornoFinale;
	}




	/**
	 * Hands the map to the content layer without repainting.
	 */
	void setFasce(Map<TrenoRiferimento, Map<Integer, Set<FasciaRitardo>>> map){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setFasceDaDisegnare(map);
	}

	
	/**
	 * Writes the reference straight into the layer field with no repaint, so the change shows at
	 * the next redraw; setMediane works the same way.
	 */
	void setMedie(Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> medieDaDisegnare){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).medieDaDisegnare = medieDaDisegnare;
	}

	
	void setMediane(Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> medianeDaDisegnare){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).medianeDaDisegnare = medianeDaDisegnare;
	}

	
	/**
	 * Groups the flat list by train and then by passage number. For example, three elements of
	 * train A with passaggio 1, 1 and 2 give A -> {1: two elements, 2: one element}. Elements that
	 * are equal under their equals collapse into one inside the HashSet.
	 */
	void setCircolati(List<ElementoPercorsoArcoRelativo> list){
		LayerContenutoStoricoTracce layer = (LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto;
		Map<TrenoRiferimento, Map<Integer, Set<ElementoPercorsoArcoRelativo>>> circolatoDaDisegnare = new HashMap<>();

		// Hover objects are cleared before the new map replaces the old one on the layer.
		layer.clearOggettiHover();
		for (ElementoPercorsoArcoRelativo e : list) {
			if(!circolatoDaDisegnare.containsKey(e.idTreno))
				circolatoDaDisegnare.put(e.idTreno, new HashMap<>());
			if(!circolatoDaDisegnare.get(e.idTreno).containsKey(e.passaggio))
				circolatoDaDisegnare.get(e.idTreno).put(e.passaggio, new HashSet<>());
			circolatoDaDisegnare.get(e.idTreno).get(e.passaggio).add(e);
		}
		layer.setCircolatoDaDisegnare(circolatoDaDisegnare);
	}
	
	/**
	 * Each display toggle writes its flag on the content layer and then repaints, so the change
	 * shows at once.
	 */
	void setDisegnaRitardi(boolean disegnaFasceRitardi) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).disegnaFasceRitardi = disegnaFasceRitardi;
		repaint();
		
	}
	
	void setDisegnaCircolato(boolean disegnaCircolato) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDisegnaCircolato(disegnaCircolato);
		repaint();
	}
	
	void setDisegnaRitardiSecondari(boolean disegnaRitardiSecondari) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDisegnaRitardiSecondari(disegnaRitardiSecondari);
		repaint();
	}
	
	void setDisegnaPartePrimariaRitardiSecondari(boolean disegnaPartePrimaria) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDisegnaPartePrimariaRitardiSecondari(disegnaPartePrimaria);
		repaint();
	}
	
	void setDisegnaMedia(boolean disegnaMedie) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).disegnaMedie = disegnaMedie;
		repaint();
	}
	
	
	void setDisegnaMediana(boolean disegnaMediane) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).disegnaMediane = disegnaMediane;
		repaint();
	}
	
	void setDisegnaPianificato(boolean disegnaPianificato) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDisegnaPianificato(disegnaPianificato);
		repaint();
	}

	
	void setColoreMedie(Color coloreMedia) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).coloreMedia=coloreMedia;
		repaint();
	}

	void setColoreMediane(Color coloreMediana) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).coloreMediana=coloreMediana;
		repaint();
	}

	/**
	 * Sets both percentile colours, the Da end and the A end, before a single repaint.
	 */
	void setColorePercentili(Color colorePercentiliDa, Color colorePercentiliA) {
		LayerContenutoStoricoTracce l = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		l.colorePercentiliDa=colorePercentiliDa;
		l.colorePercentiliA = colorePercentiliA;
		repaint();
	}
	
	
	
	void setInterfacciaFile(InterfacciaFile interfacciaFile)
	{
		this.interfacciaFile = interfacciaFile;
		// With a null argument, train lookups on the content layer fall back to the trains of the
		// database interface; otherwise they use the file interface.
		layerOrarioGrafico.layerContenuto.interfacciaTreni = interfacciaFile==null ? layerOrarioGrafico.layerContenuto.interfacciaOrario.getTreni() : interfacciaFile;
		
	}

	
	boolean isCaricatoDaFile()
	{
		return interfacciaFile!=null;
	}



	public InterfacciaFile getInterfacciaFile() {
		return interfacciaFile;
	}



	void aggiornaMappaNumeriTreno(List<ElementoPercorsoArcoAssoluto> list) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).aggiornaMappaNumeriTreno(list);
	}
	
	/**
	 * Menu for a train known only by number: a disabled title item, then one histogram entry. The
	 * lambda captures the number, so idTreno is left untouched.
	 */
	public JPopupMenu getMenuTrenoSenzaPianificato(String numeroTreno){
		JPopupMenu menu = new JPopupMenu();
		JMenuItem treno = new JMenuItem(testi.getString("OrarioGraficoBase.treno") + " " + numeroTreno);
		treno.setEnabled(false);
		menu.add(treno);
		JMenuItem vocenuova = new JMenuItem(testi.getString("StoricoTracce.apriIstogramma"));
		vocenuova.addActionListener(event -> voceIstogrammaSenzaPianificatoActionPerformed(numeroTreno, event));
		menu.add(vocenuova);
		return menu;
	}
	
	void voceIstogrammaSenzaPianificatoActionPerformed(String numeroTreno, ActionEvent evt) {
		LayerContenutoStoricoTracce layer = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		// Creates a new window on each click and keeps no reference, so updateTrainsList never
		// reaches it.
		new CircolatoSenzaPianificato(trenoBase, layer.getTipoCodice().getID(), getListaDatiCorridoio(), numeroTreno, interfacciaFile, this, interfacciaOrario).setVisible(true);
	}
	
	
	@Override
	public JPopupMenu getMenuTreno(TrenoRiferimento idTreno){
		// Stored before the menu is built; the actions read this field when clicked, so they act
		// on the train of the latest menu.
		this.idTreno = idTreno;
		
		JPopupMenu menu = new JPopupMenu();
		JMenuItem vocenuova = new JMenuItem(testi.getString("StoricoTracce.apriSchedaTreno"));
		JMenuItem istogramma = new JMenuItem(testi.getString("StoricoTracce.apriIstogramma"));
		JMenuItem analisiheadway = new JMenuItem(testi.getString("StoricoTracce.apriAnalisiHeadway"));
		JMenuItem statisticheCorridoio = new JMenuItem(testi.getString("StoricoTracce.apriStatisticheCorridoio"));
		JMenuItem statisticheStazione = new JMenuItem(testi.getString("StoricoTracce.apriStatisticheStazione"));
		JMenuItem mostraSolo = new JMenuItem(testi.getString("StoricoTracce.mostraSoloQuesto"));
		JMenuItem mostraAnche = new JMenuItem(testi.getString("StoricoTracce.mostraAncheQuesto"));
		JMenuItem nonMostrare = new JMenuItem(testi.getString("StoricoTracce.nonMostrareQuesto"));
		vocenuova.addActionListener(event -> voceSchedaTrenoActionPerformed(event));
		istogramma.addActionListener(event -> voceIstogrammaActionPerformed(event));
		analisiheadway.addActionListener(event -> voceAnalisiHeadwayActionPerformed(event));
		statisticheCorridoio.addActionListener(event -> voceStatisticheCorridoioActionPerformed(event));
		statisticheStazione.addActionListener(event -> voceStatisticheStazioneActionPerformed(event));
		mostraSolo.addActionListener(event -> voceMostraSoloQuestoActionPerformed(event));
		mostraAnche.addActionListener(event -> voceMostraAncheQuestoActionPerformed(event));
		nonMostrare.addActionListener(event -> voceNonMostrareQuestoActionPerformed(event));

		menu.add(vocenuova);
		menu.add(istogramma);
		// Headway analysis is offered only when the data is not loaded from a file.
		if(interfacciaFile==null)menu.add(analisiheadway);
		menu.add(statisticheCorridoio);
		menu.add(statisticheStazione);
		menu.add(new JSeparator());
		menu.add(mostraSolo);
		menu.add(mostraAnche);
		menu.add(nonMostrare);
		return menu;
	}
	

	private void voceSchedaTrenoActionPerformed(ActionEvent evt) {

		if (idTreno==null) return;
		TrenoRiferimento idTrenoDB = idTreno;
		// File ids are mapped to a database id. If no match exists, an error dialog is shown and
		// no editor opens.
		if (idTreno instanceof IDTrenoFile){
			idTrenoDB=interfacciaFile.getIDTrenoDB((IDTrenoFile)idTreno);
			if(idTrenoDB==null){
				Dialogs.showMessageWithType(this, testi.getString("LayerContenutoOrarioGrafico.matchNonEsistente"), testi.getString("LayerContenutoOrarioGrafico.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		

		// A single train reuses or creates a TrainTimetableEditor registered in trenoBase under
		// its id. Otherwise the family editor for the family id is reused or created, and the
		// train is selected in it. Either window is then brought to front and restored if
		// minimised.
		if (idTrenoDB.isTrenoSingolo()) {
			TrainTimetableEditor tc = trenoBase.getTrainPanel(idTrenoDB);
			if (tc==null) {
				tc = new TrainTimetableEditor(idTrenoDB, trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
				trenoBase.putTrainPanel(idTrenoDB, tc);
			}
			

			tc.setVisible(true);
			tc.toFront();
			tc.setState(Frame.NORMAL);
		}else{
			
			idTrenoDB.getIDFamiglia();
			EditorOrarioFamiglia cf = trenoBase.getSecondaryPanel(idTrenoDB.getIDFamiglia());
			if (cf==null){
				cf = new EditorOrarioFamiglia(idTrenoDB.getIDFamiglia(), null, trenoBase, layerOrarioGrafico.layerContenuto.getTipoCodice());
				trenoBase.putSecondaryPanel(idTrenoDB.getIDFamiglia(), cf);
			}
			
			
			
			cf.selezionaTreno(idTrenoDB);
			cf.setVisible(true);
			cf.toFront();
			cf.setState(Frame.NORMAL);
	
		}
		// Reached only after an editor was shown, not on the early error return.
		sblocca();
	}


	/**
	 * The three visibility filters delegate to the content layer and then repaint.
	 */
	private void voceMostraSoloQuestoActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).mostraSoloQuestoTreno(idTreno);
		repaint();
	}

	private void voceMostraAncheQuestoActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).mostraAncheQuestoTreno(idTreno);
		repaint();
	}

	private void voceNonMostrareQuestoActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).nonMostrareQuestoTreno(idTreno);
		repaint();
	}


	private void voceIstogrammaActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		LayerContenutoStoricoTracce layer = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		// Each click creates a new window and replaces the previous reference, so only the latest
		// one receives updateTrainsList calls.
		circolatoMain = new CircolatoMain(trenoBase, layer.getTipoCodice(), getListaDatiCorridoio(), getNumeroTreno(), interfacciaFile, this, interfacciaOrario);
		circolatoMain.updateTrainsList(getNumeroTreno());
		circolatoMain.setVisible(true);
	}
	
	private void voceAnalisiHeadwayActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		LayerContenutoStoricoTracce layer = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		// Headway analysis gets the corridor id and the giornate flags rather than the day range.
		analisiHeadway = new AnalisiHeadway(trenoBase, layer.getTipoCodice().getID(), getIDCorridoio(), giornate, getListaDatiCorridoio(), getNumeroTreno(), this, interfacciaOrario);
		analisiHeadway.setVisible(true);
	}
	
	private String getNumeroTreno()
	{
		// IDTrenoFile ids resolve through the file interface; all other ids resolve through the
		// database train list.
		return idTreno instanceof IDTrenoFile? interfacciaFile.getNumeroTreno(idTreno) : interfacciaOrario.getTreni().getNumeroTreno(idTreno);
	}
	
	private void voceStatisticheCorridoioActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		LayerContenutoStoricoTracce layer = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		// Receives the current day range; later changes reach it through aggiornaSottoGrafici.
		statisticheCorridoio =  new StatisticheCorridoio(trenoBase, layer.getTipoCodice(), getListaDatiCorridoio(), getNumeroTreno(), interfacciaFile, giornoIniziale, giornoFinale);
		statisticheCorridoio.setVisible(true);
	}
	
	private void voceStatisticheStazioneActionPerformed(ActionEvent evt) {
		if (idTreno ==null)return;
		LayerContenutoStoricoTracce layer = ((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto);
		// The station window also gets the planned day and the interval from getTimeInterval, and
		// its train list is seeded with this train's number.
		statisticheStazione =  new StatisticheStazione(trenoBase, layer.getTipoCodice(), getListaDatiCorridoio(), getNumeroTreno(), interfacciaFile, giornoIniziale, giornoFinale, giornataPianificato, getTimeInterval());
		statisticheStazione.setListaTreni(getNumeroTreno());
		statisticheStazione.setVisible(true);
	}

	
	/**
	 * Only stores the flag and, unlike setColoreCircolatiFisso, does not repaint.
	 */
	void setColoreCircolatoFisso(boolean isColoreCircolatoFisso){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).isColoreCircolatoFisso = isColoreCircolatoFisso;
	}
	
	
	void setColoreCircolatiFisso(Color coloreCircolatoFisso){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).coloreCircolatoFisso = coloreCircolatoFisso;
		repaint();
	}



	/**
	 * This setter and the ones down to setSpessoreCircolatoSenzaPianificato forward to the content
	 * layer without repainting here.
	 */
	public void setTreniSenzaPianificato(Map<Integer, TreeSet<DatiPercorsoTrenoSenzaPianificato>> treni) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setTreniSenzaPianificato(treni);
	}


	void setDisegnaTreniSenzaPianificato(boolean disegnaTreniSenzaPianificato) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDisegnaTreniSenzaPianificato( disegnaTreniSenzaPianificato);
		
	}

	

	void setColoreCircolatoSenzaPianificato(Color coloreCircolatoSenzaPianificato) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setColoreCircolatoSenzaPianificato( coloreCircolatoSenzaPianificato);
		
	}
	
	
	
	void setMostraEtichetteTreniSenzaPianificato(boolean selected) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setMostraEtichetteTreniSenzaPianificato(selected);
	}

	void setSpessoreMedia(Float spessore) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setSpessoreMedia(spessore);
	}

	
	void setSpessoreMediana(Float spessore) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setSpessoreMediana(spessore);
	}

	
	void setSpessorePianificato(Float spessore) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setSpessorePianificato(spessore);
	}

	void setSpessoreCircolatoSenzaPianificato(Float spessore) {
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setSpessoreCircolatoSenzaPianificato(spessore);
	}



	/**
	 * Goes to the outer layer rather than to the content layer.
	 */
	public void setVisualizzazioneEtichettaTrenoCircolato( VisualizzazioneEtichettaTreno t){
		((LayerStoricoTracce)layerOrarioGrafico).setVisualizzazioneEtichettaTrenoCircolato(t);
	}
	
	@Override
	public void updateTrainsList(String numeroTreno)
	{
		// Forwards the number to each tracked window; windows never opened are skipped.
		if (analisiHeadway!=null)analisiHeadway.updateTrainsList(numeroTreno);
		if (statisticheCorridoio!=null)statisticheCorridoio.updateTrainsList(numeroTreno);
		if (statisticheStazione!=null)statisticheStazione.updateTrainsList(numeroTreno);
		if (circolatoMain!=null)circolatoMain.updateTrainsList(numeroTreno);
		
	}



	void aggiornaSottoGrafici() {
		// The station window also receives the planned day, while the corridor window gets only
		// the day range. Call this after changing the days so open windows stay in step.
		if (statisticheStazione!=null)statisticheStazione.updateDatesTimes(giornataPianificato, giornoIniziale, giornoFinale);
		if (statisticheCorridoio!=null)statisticheCorridoio.updateDatesTimes(giornoIniziale, giornoFinale);
	}


	/**
	 * metodo per l'impostazione dei dati che permettono di disegnare i ritardi secondari.
	 * @param ritardiSecondari
	 */
	void setDatiRitardiSecondari( Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> ritardiSecondari){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setDatiRitardiSecondari( ritardiSecondari);
		repaint();
	}

	
	void setTrasparenzaRitardiSecondariNonSelezionati(int trasparenza){
		((LayerContenutoStoricoTracce)layerOrarioGrafico.layerContenuto).setTrasparenzaRitardiSecondariNonSelezionati( trasparenza);
		repaint();
	}

	
	/**
	 * Optional source used by every TimeIntervalSource method below. When it is null, they return
	 * the current date for dates, an empty string for start time and duration, and seven false
	 * flags for days.
	 */
	private TimeIntervalSource timeIntervalSource;

	public void setTimeIntervalSource(TimeIntervalSource tis){
		timeIntervalSource = tis;
		
	}
	
	@Override
	public Date getData() {
		if(timeIntervalSource!=null)return timeIntervalSource.getData();
		return new Date();
	}


	@Override
	public String getOraInizio() {
		if(timeIntervalSource!=null)return timeIntervalSource.getOraInizio();
		return "";
	}


	@Override
	public String getDurata() {
		if(timeIntervalSource!=null)return timeIntervalSource.getDurata();
		return "";
	}


	@Override
	public Date getDataInizio() {
		if(timeIntervalSource!=null)return timeIntervalSource.getDataInizio();
		return new Date();
	}


	@Override
	public Date getDataFine() {
		if(timeIntervalSource!=null)return timeIntervalSource.getDataFine();
		return new Date();
	}


	@Override
	public boolean[] getEnabledDays() {
		if(timeIntervalSource!=null)return timeIntervalSource.getEnabledDays();
		// One flag per day of the week, all false, so no day is enabled without a source.
		return new boolean[]{false, false, false, false, false, false, false};
	}


	
}
