package com.cymelia.orarioGrafico;

import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Settings frame for the delay history charts, with one window per corridor in
 * finestreStoriciTracce keyed by corridor number. It listens for data, train and colour changes
 * and refreshes those windows.
 */
@SuppressWarnings("serial")
public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {
	
	ResourceBundle testi;
	
	//------------pannelli: inizio ------------

	private JButton jButtonCarica;
	private JButton jButtonCaricaFile;
	private JButton jButtonCorridorStatistics;
	private JButton jButtonHeadwayAnalysis;
	private JButton jButtonHistograms;
	private JButton jButtonRidimensionaFinestre;
	private JButton jButtonShiftAvanti;
	private JButton jButtonShiftIndietro;
	private JButton jButtonStampa;
	private JButton jButtonStationStatistics;
	private JCheckBox jCheckBoxCaricaFile;
	private JCheckBox jCheckBoxCircolato;
	private JCheckBox jCheckBoxDimensioniPersonalizzate;
	private JCheckBox jCheckBoxDisegnaRitardiSecondari;
	private JCheckBox jCheckBoxDom;
	private JCheckBox jCheckBoxEtichetteTreniSenzaPianificato;
	private JCheckBox jCheckBoxGio;
	private JCheckBox jCheckBoxKmPointsAssoluti;
	private JCheckBox jCheckBoxLun;
	private JCheckBox jCheckBoxMar;
	private JCheckBox jCheckBoxMedia;
	private JCheckBox jCheckBoxMediana;
	private JCheckBox jCheckBoxMer;
	private JCheckBox jCheckBoxMostraBinari;
	private JCheckBox jCheckBoxMostraData;
	private JCheckBox jCheckBoxMostraDirezioneInversa;
	private JCheckBox jCheckBoxMostraDirezioneNormale;
	private JCheckBox jCheckBoxMostraDistanze;
	private JCheckBox jCheckBoxMostraOreArriviPartenze;
	private JCheckBox jCheckBoxMostraTitolo;
	private JCheckBox jCheckBoxMostraTreniSenzaPianificato;
	private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari;
	private JCheckBox jCheckBoxOreInAlto;
	private JCheckBox jCheckBoxOreInBasso;
	private JCheckBox jCheckBoxPercentualeRitardo;
	private JCheckBox jCheckBoxPianificato;
	private JCheckBox jCheckBoxSab;
	private JCheckBox jCheckBoxVen;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabelAltezza;
	private JLabel jLabelAnalysisButtons;
	private JLabel jLabelColore;
	private JLabel jLabelColore2;
	private JLabel jLabelColoreTreniSenzaPianificato;
	private JLabel jLabelCorridoi;
	private JLabel jLabelData;
	private JLabel jLabelEdgeTypeColor;
	private JLabel jLabelFont;
	private JLabel jLabelIntervalloTaccheCorte;
	private JLabel jLabelIntervalloTaccheGrigie;
	private JLabel jLabelIntervalloTaccheLunghe;
	private JLabel jLabelLarghezza;
	private JLabel jLabelLayers;
	private JLabel jLabelLayers2;
	private JLabel jLabelOraInizioDurata;
	private JLabel jLabelPercentuale;
	private JLabel jLabelPosizioneNumeriTreni;
	private JLabel jLabelPrimoGiorno;
	private JLabel jLabelRitagliaRitardi;
	private JLabel jLabelSelezioneGiorni;
	private JLabel jLabelSimulationArea;
	private JLabel jLabelSpessoreLinea;
	private JLabel jLabelTipiDiLocalita;
	private JLabel jLabelTipoCodice;
	private JLabel jLabelTrasparenzaRitardiSecondariNonSelezionati;
	private JLabel jLabelUltimoGiorno;
	private JLabel jLabelVisualizzazioneNumeriTreni;
	private JLabel jLabelVisualizzazioneNumeriTreniCircolato;
	private JRadioButton jRadioButtonColoreCircolatoDaTreno;
	private JRadioButton jRadioButtonColoreCircolatoFisso;
	private JRadioButton jRadioButtonColoriCategorie;
	private JRadioButton jRadioButtonColoriTOC;
	private JRadioButton jRadioButtonColoriTreni;
	private JRadioButton jRadioButtonCorridorNameTitle;
	private JRadioButton jRadioButtonCustomEdgeTypeColors;
	private JRadioButton jRadioButtonDefaultEdgeTypeColors;
	private JRadioButton jRadioButtonFiltraPianificatoECircolato;
	private JRadioButton jRadioButtonFiltraSoloCircolato;
	private JRadioButton jRadioButtonMostraInterdistanze;
	private JRadioButton jRadioButtonMostraKmPoints;
	private JRadioButton jRadioButtonNumeriTreniCircolatoMai;
	private JRadioButton jRadioButtonNumeriTreniCircolatoOnOver;
	private JRadioButton jRadioButtonNumeriTreniCircolatoSempre;
	private JRadioButton jRadioButtonNumeriTreniInclinati;
	private JRadioButton jRadioButtonNumeriTreniMai;
	private JRadioButton jRadioButtonNumeriTreniOnOver;
	private PlaceholderTextField placeHolderDurata;
	
	// End of variables declaration

	private void caricaTesti() {
		// Titolo
		this.setTitle(testi.getString("ControlloStoricoTracce.titolo"));
	
		// Both pairs of date labels use the same start and end keys.
		jLabelData.setText(testi.getString("ControlloStoricoTracce.data"));
		jLabelPrimoGiorno.setText(testi.getString("ControlloStoricoTracce.dataInizio"));
		jLabelUltimoGiorno.setText(testi.getString("ControlloStoricoTracce.dataFine"));
		jLabel1.setText(testi.getString("ControlloStoricoTracce.dataInizio"));
		jLabel2.setText(testi.getString("ControlloStoricoTracce.dataFine"));
		
		placeHolderOraInizio.setPlaceholder(testi.getString("ControlloStoricoTracce.oraInizio"));
		placeHolderDurata.setPlaceholder(testi.getString("ControlloStoricoTracce.durata"));
		jLabelOraInizioDurata.setText(testi.getString("ControlloStoricoTracce.oraInizioDurata"));
		
		jLabelTipoCodice.setText(testi.getString("ControlloStoricoTracce.tipoCodice"));
		
		jButtonCarica.setText(testi.getString("ControlloStoricoTracce.carica"));
		jButtonStampa.setText(testi.getString("ControlloStoricoTracce.stampa"));
		
		jCheckBoxCaricaFile.setText(testi.getString("ControlloStoricoTracce.caricaDaFile"));
		jButtonCaricaFile.setText(testi.getString("ControlloStoricoTracce.apri"));
		placeHolderFile.setPlaceholder(testi.getString("ControlloStoricoTracce.fileCircolato"));
		
		// Titoli Tab
		jTabbedPane1.setTitleAt(0, testi.getString("ControlloStoricoTracce.generale"));
		jTabbedPane1.setTitleAt(1, testi.getString("ControlloStoricoTracce.aspetto"));
		
		searchFieldFiltroStazione.setPlaceholder(testi.getString("ControlloStoricoTracce.filtraPerStazione"));
		jCheckBoxMostraDirezioneNormale.setText(testi.getString("ControlloStoricoTracce.mostraDirezioneNormale"));
		jCheckBoxMostraDirezioneInversa.setText(testi.getString("ControlloStoricoTracce.mostraDirezioneInversa"));
		
		jCheckBoxDimensioniPersonalizzate.setText(testi.getString("ControlloStoricoTracce.dimensioniPersonalizzate"));
		jLabelAltezza.setText(testi.getString("ControlloStoricoTracce.altezza"));
		jLabelLarghezza.setText(testi.getString("ControlloStoricoTracce.larghezza"));
		jLabelFont.setText(testi.getString("ControlloStoricoTracce.font"));
		jLabelIntervalloTaccheCorte.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheCorte"));
		jLabelIntervalloTaccheLunghe.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheLunghe"));
		jLabelIntervalloTaccheGrigie.setText(testi.getString("ControlloStoricoTracce.intervalloTaccheGrigie"));	
			
		jCheckBoxMostraTitolo.setText(testi.getString("ControlloStoricoTracce.mostraTitolo"));
		jCheckBoxOreInAlto.setText(testi.getString("ControlloStoricoTracce.mostraOraSopra"));
		jCheckBoxOreInBasso.setText(testi.getString("ControlloStoricoTracce.mostraOraSotto"));
		jCheckBoxMostraData.setText(testi.getString("ControlloStoricoTracce.mostraData"));
		jCheckBoxMostraDistanze.setText(testi.getString("ControlloStoricoTracce.mostraDistanza"));
		jRadioButtonMostraKmPoints.setText(testi.getString("ControlloStoricoTracce.mostraKmPoint"));
		jCheckBoxKmPointsAssoluti.setText(testi.getString("ControlloStoricoTracce.mostraKmPointAssoluti"));
		jRadioButtonMostraInterdistanze.setText(testi.getString("ControlloStoricoTracce.mostraInterdistanza"));
		jCheckBoxMostraBinari.setText(testi.getString("ControlloStoricoTracce.mostraBinari"));	
		
		jLabelCorridoi.setText(testi.getString("ControlloStoricoTracce.corridoi"));
		
		jLabelTipiDiLocalita.setText(testi.getString("ControlloStoricoTracce.tipiDiLocalita"));
		jButtonRidimensionaFinestre.setText(testi.getString("ControlloStoricoTracce.ridimensionaFinestre"));
		// Selezione Giorni
		jLabelSelezioneGiorni.setText(testi.getString("ControlloStoricoTracce.selezioneGiorni"));
		jCheckBoxLun.setText(testi.getString("ControlloStoricoTracce.lunedi"));
		jCheckBoxMar.setText(testi.getString("ControlloStoricoTracce.martedi"));
		jCheckBoxMer.setText(testi.getString("ControlloStoricoTracce.mercoledi"));
		jCheckBoxGio.setText(testi.getString("ControlloStoricoTracce.giovedi"));
		jCheckBoxVen.setText(testi.getString("ControlloStoricoTracce.venerdi"));
		jCheckBoxSab.setText(testi.getString("ControlloStoricoTracce.sabato"));
		jCheckBoxDom.setText(testi.getString("ControlloStoricoTracce.domenica"));
		
		// Pulsanti di shift avanti e indietro
		jButtonShiftAvanti.setText(testi.getString("ControlloStoricoTracce.shiftAvanti"));
		jButtonShiftIndietro.setText(testi.getString("ControlloStoricoTracce.shiftIndietro"));

		// Ritardi
		jLabelLayers.setText(testi.getString("ControlloStoricoTracce.layers"));
		jLabelPercentuale.setText(testi.getString("ControlloStoricoTracce.percentuale"));
		jLabelColore.setText(testi.getString("ControlloStoricoTracce.colore"));
		jLabelColore2.setText(testi.getString("ControlloStoricoTracce.colori"));
		jLabelSpessoreLinea.setText(testi.getString("ControlloStoricoTracce.spessoreLinea"));
	
		jCheckBoxPercentualeRitardo.setText(testi.getString("ControlloStoricoTracce.percentualeRitardo"));

		// Ritardi Secondari
		jCheckBoxCircolato.setText(testi.getString("ControlloStoricoTracce.circolato"));
		jCheckBoxDisegnaRitardiSecondari.setText(testi.getString("ControlloStoricoTracce.ritardiSecondari"));
		jCheckBoxNascondiPartePrimariaRitardiSecondari.setText(testi.getString("ControlloStoricoTracce.nascondiPartePrimariaRitardiSecondari"));
		
		// Media/Mediana
		jCheckBoxMedia.setText(testi.getString("ControlloStoricoTracce.media"));
		jCheckBoxMediana.setText(testi.getString("ControlloStoricoTracce.mediana"));

		// Treni Pianificati
		jCheckBoxPianificato.setText(testi.getString("ControlloStoricoTracce.pianificato"));
		// jLabelLayers2 uses the same key as jLabelLayers.
		jLabelLayers2.setText(testi.getString("ControlloStoricoTracce.layers"));		
	
		jLabelRitagliaRitardi.setText(testi.getString("ControlloStoricoTracce.ritagliaRitardi"));
		jRadioButtonColoreCircolatoDaTreno.setText(testi.getString("ControlloStoricoTracce.coloreRitardiDaTreno"));
		jRadioButtonColoreCircolatoFisso.setText(testi.getString("ControlloStoricoTracce.coloreRitardiFisso"));
		jCheckBoxMostraOreArriviPartenze.setText(testi.getString("ControlloStoricoTracce.mostraOreArrivoPartenza"));
		jCheckBoxMostraTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.mostraTreniSenzaPianificato"));
		jCheckBoxEtichetteTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.mostraEtichetteTreniSenzaPianificato"));
		jLabelColoreTreniSenzaPianificato.setText(testi.getString("ControlloStoricoTracce.coloreTreniSenzaPianificato"));
		jLabelTrasparenzaRitardiSecondariNonSelezionati.setText(testi.getString("ControlloStoricoTracce.trasparenzaRitardiSecondariNonSelezionati"));
		
		// Numeri Treni
		jRadioButtonNumeriTreniInclinati.setText(testi.getString("ControlloStoricoTracce.numeriTreniInclinati"));
		jRadioButtonNumeriTreniOrizzontali.setText(testi.getString("ControlloStoricoTracce.numeriTreniIOrizzontali"));
		jRadioButtonNumeriTreniMai.setText(testi.getString("ControlloStoricoTracce.numeriTreniMai"));
		jRadioButtonNumeriTreniSempre.setText(testi.getString("ControlloStoricoTracce.numeriTreniSempre"));
		jRadioButtonNumeriTreniOnOver.setText(testi.getString("ControlloStoricoTracce.numeriTreniOnOver"));
		jLabelVisualizzazioneNumeriTreni.setText(testi.getString("ControlloStoricoTracce.visualizzazioneNumeriTreni"));
		jLabelPosizioneNumeriTreni.setText(testi.getString("ControlloStoricoTracce.posizioneNumeriTreni"));
		
		// Numeri Treni Circolato
		jLabelVisualizzazioneNumeriTreniCircolato.setText(testi.getString("ControlloStoricoTracce.visualizzazioneNumeriTreniCircolato"));
		jRadioButtonNumeriTreniCircolatoMai.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoMai"));
		jRadioButtonNumeriTreniCircolatoSempre.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoSempre"));
		jRadioButtonNumeriTreniCircolatoOnOver.setText(testi.getString("ControlloStoricoTracce.numeriTreniCircolatoOnOver"));
		
		// Colori Treni
		jRadioButtonColoriCategorie.setText(testi.getString("ControlloStoricoTracce.coloriCategorie"));
		jRadioButtonColoriTreni.setText(testi.getString("ControlloStoricoTracce.coloriTreni"));
		jRadioButtonColoriTOC.setText(testi.getString("ControlloStoricoTracce.coloriTOC"));
		
		jRadioButtonFiltraPianificatoECircolato.setText(testi.getString("ControlloStoricoTracce.filtraPianificatoECircolato"));
		jRadioButtonFiltraSoloCircolato.setText(testi.getString("ControlloStoricoTracce.filtraSoloCircolato"));
		
		// Colore Tipi di Arco
		jLabelEdgeTypeColor.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArco"));
		jRadioButtonDefaultEdgeTypeColors.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArcoDefault"));
		jRadioButtonCustomEdgeTypeColors.setText(testi.getString("ControlloOrarioGrafico.coloreTipoDiArcoCustom"));
		
		jRadioButtonODTitle.setText(testi.getString("ControlloStoricoTracce.titoloOD"));
		jRadioButtonCorridorNameTitle.setText(testi.getString("ControlloStoricoTracce.titoloNomeCorridoio"));
		
		// Bottoni Analysis
		jLabelAnalysisButtons.setText(testi.getString("ControlloStoricoTracce.bottoniAnalysis"));
		jButtonHistograms.setText(testi.getString("ControlloStoricoTracce.bottoneHistograms"));
		jButtonHeadwayAnalysis.setText(testi.getString("ControlloStoricoTracce.bottoneHeadwayAnalysis"));
		jButtonCorridorStatistics.setText(testi.getString("ControlloStoricoTracce.bottoneCorridorStatistics"));
		jButtonStationStatistics.setText(testi.getString("ControlloStoricoTracce.bottoneStationStatistics"));
		
		// Area di simulazione
		jLabelSimulationArea.setText(testi.getString("ControlloOrarioGrafico.areaSimulazione"));
	}
	
	/**
	 * Reagisce all'aggiornamento dei dati e aggiorna le finestre interessate
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni){
		// mostraTutti refreshes the network view. A non-empty selection, by id or by train object,
		// refreshes pt. Both conditions also decide whether the windows are reloaded further down.
		if(filtroTreni.mostraTutti) rete.aggiorna();
		if(filtroTreni.idSelezionati != null && !filtroTreni.idSelezionati.isEmpty() ||
				filtroTreni.treniSelezionati != null && !filtroTreni.treniSelezionati.isEmpty())
			pt.aggiorna();

		//ricarica il contenuto delle finestre solo se necessario
		boolean aggiorna=false;
		
		if(filtroTreni.mostraTutti) aggiorna = true;
		// numeriEsclusi holds corridor numbers, which are compared with the keys of
		// finestreStoriciTracce. Those windows are marked as being in error rather than closed,
		// and the corridor data is read again before the corridor list is rebuilt.
		if(filtroTreni.numeriEsclusi!=null && !filtroTreni.numeriEsclusi.isEmpty()){
			//marca come in errore le finestre dei corridoi modificati
			for(Map.Entry<Integer, FinestraStoricoTracce> entry : finestreStoriciTracce.entrySet()){
				if(filtroTreni.numeriEsclusi.contains(entry.getKey())){
					entry.getValue().getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.corridoioModificato"));	
					entry.getValue().getStoricoTracce().repaint();
				}
			}
			mapDatiCorridoi = interfacciaOrario.getDatiRete().getCorridoi();
			aggiornaCorridoi();
		}
		// A null list and an empty list are treated the same: neither triggers a reload.
		if((filtroTreni.idSelezionati != null && !filtroTreni.idSelezionati.isEmpty() ||
				filtroTreni.treniSelezionati != null && !filtroTreni.treniSelezionati.isEmpty()) ) aggiorna =true;

		// The windows are reloaded at most once per event, even when several conditions hold.
		if(aggiorna){
			aggiornaContenutoStoriciTracce();
		}
	}

	@Override
	public void aggiornaBottoneSalva() {}

	
	/**
	 * Waits for any running refresh thread to finish, then starts a new one, so at most one
	 * refresh thread is started from here at a time. The loop polls every 10 ms; once the
	 * accumulated wait exceeds 10000 ms (about 1000 polls), it stops waiting, marks every window
	 * for manual refresh, and starts no new thread.
	 */
	private void aggiornaContenutoStoriciTracce() {
		int sleepTime = 0;
		boolean istructionExecuted=false;
		//attende la fine dell'aggiornamento in corso
		while(threadAggiornamentoStoriciTracce!=null){
				sleepTime+=10;
				try {
					Thread.sleep(10L);
					// sleepTime counts only the requested sleep time, not the real elapsed time,
					// so the real wait can be longer than 10 s.
					if(sleepTime>10000){//10s
						
						//dopo 10 s rinuncia e marca tutti gli storici per l'aggiornamento manuale
						for(FinestraStoricoTracce storicoTracce:finestreStoriciTracce.values()){
							storicoTracce.getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.aggiornamentoManuale"));
						}
						istructionExecuted=true;
						break;
					}
				} catch (Exception e) {
					
					for(FinestraStoricoTracce storicoTracce:finestreStoriciTracce.values()){
						storicoTracce.getStoricoTracce().setInErrore(testi.getString("OrarioGraficoBase.aggiornamentoManuale"));
					}
				}
		}
		
		//avvia un nuovo thread di aggiornamento
		if(istructionExecuted==false){
			threadAggiornamentoStoriciTracce = new ThreadAggiornamentoStoriciTracce(this);
			threadAggiornamentoStoriciTracce.start();
		}
	}
	
	/**
	 * ricaricaDati=false keeps the cached corridor map and only rebuilds the combo models and
	 * lists from it. The code types are refreshed before the location type filter, because that
	 * filter reads its descriptions from the selected code type.
	 */
	private void aggiorna(boolean ricaricaDati) {
		//ricarica i corridoi dall'interfaccia orario
		if(ricaricaDati) mapDatiCorridoi = interfacciaOrario.getDatiRete().getCorridoi();
		
		this.aggiornaTipiCodice();
		
		this.aggiornaCorridoi();
	
		aggiornaFiltroTipoDiLocalita();

	}
	
	/**
	 * Takes the current selection before replacing the model, then selects it again in the new
	 * one, so a reload keeps the user's choice when that code type still exists.
	 */
	private void aggiornaTipiCodice(){
		IDatiTipoCodice selezionato = tipoCodiceModel.getSelectedItem();
		tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiTipi().getGestoreTipiCodice().getTipiCodice());
		jComboBoxTipoCodice.setModel(tipoCodiceModel);
		tipoCodiceModel.setSelectedItem(selezionato);
	}
	
	/**
	 * Location types with no description for the selected code type are left out. Types sharing a
	 * description, ignoring case, collapse into one entry, and the last one put wins. The
	 * case-insensitive order sorts "abc" and "Abd" next to each other.
	 */
	protected void aggiornaFiltroTipoDiLocalita() {
		//Ordino i tipi localita in ordine alfabetico
		TreeMap<String, IDatiTipoDiLocalita> tipiDiLocalitaOrdinati = new TreeMap<String, IDatiTipoDiLocalita>(String.CASE_INSENSITIVE_ORDER);
		for(IDatiTipoDiLocalita localita: interfacciaOrario.getDatiTipi().getGestoreTipiDiLocalita().getTipiDiLocalita())  {
			if(localita.getDescrizione(tipoCodiceModel.getSelectedItem())!=null)
				tipiDiLocalitaOrdinati.put(localita.getDescrizione(tipoCodiceModel.getSelectedItem()), localita);
		}

		// The same list is handed to each checkbox listener, so the listener sees every checkbox,
		// including ones added after it was created.
		LinkedList<JCheckBox> lista = new LinkedList<>();
		for(IDatiTipoDiLocalita localita: tipiDiLocalitaOrdinati.values()) {

			JCheckBox item = new JCheckBox();
			item.setText(localita.getDescrizione(tipoCodiceModel.getSelectedItem()));
			// Checkboxes start selected only for types already allowed, so rebuilding the list
			// keeps the current filter.
			if (tipiLocalitaPermessi.contains(localita)){
				item.setSelected(true);
			}
			item.addItemListener(new ControlloStoricoTracceClosure66(this, lista));
			lista.add(item);						
		}
		jListTipiDiLocalita.setListData(lista.toArray(new JCheckBox[lista.size()]));
		repaint();
	}

	/**
	 * The same tipiLocalitaPermessi instance is passed to every window.
	 */
	final void aggiornaTipiLocalitaPermessiStoriciTracce(){
		for(FinestraStoricoTracce ecd:finestreStoriciTracce.values()){
			ecd.getStoricoTracce().setTipiLocalitaPermessi(tipiLocalitaPermessi);
		}
	}
	
	/**
	 * Returns true when no area is set. Otherwise the corridor passes if at least one of its
	 * direct edges starts or ends at a location inside the area. A corridor with no direct edges
	 * never passes when an area is set.
	 */
	private boolean corridoioSoddisfaFiltroAreaSimulazione(Integer numeroCorridoio){
		//se area è senza filtro, allora il corridoio soddisfa
		if (areaSimulazioneModel.getArea() == null) return true;
		
		// Expects numeroCorridoio to be present in mapDatiCorridoi; an unknown number makes get
		// return null.
		LinkedList<Integer>          archiDiretti =   getArchiDirettiCorridoio(mapDatiCorridoi.get(numeroCorridoio).getDatiCorridoioArchi());
		
		//se corridoio non possiede archi diretti, esco
		if (archiDiretti.isEmpty()) return false;
		
		//archi di una rete
		Map<Integer,DatiArco> archiMap= interfacciaOrario.getDatiRete().getArchi();
		
		// Each edge id is expected to be in the network's edge map. The first matching edge ends
		// the search.
		for(Integer arcoId: archiDiretti) {
			//se località di partenza e/o arrivo di questo arco, sono contenute dell'area
			if(areaSimulazioneModel.getArea().localitaComprese.contains(archiMap.get(arcoId).idLocalitaProvenienza) ||
					areaSimulazioneModel.getArea().localitaComprese.contains(archiMap.get(arcoId).idLocalitaDestinazione))
				return true;
		}
		
		//questo corridoio non soddisfa il filtro
		return false;
	}
}
