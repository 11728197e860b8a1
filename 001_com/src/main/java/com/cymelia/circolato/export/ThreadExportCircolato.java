/*
 * Recomputes the circulation of a set of trains over a range of scenario days in the background,
 * then writes one CSV row per train, day and passage. doInBackground runs caricaDati before
 * esporta, because esporta reads the grids that caricaDati fills in the shared HeadwayCalculator.
 * Planned times and stop lists come from SeparationTimes, and the deviations come from the
 * computed grid cells. Any failure in either step ends in a warning dialog, and nothing is
 * returned to the caller.
 */
package com.cymelia.circolato.export;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.Cell2Exception;
import com.cymelia.fondamentali.circulation.Grid;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.Row2;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.circulation.TrainEventType;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ThreadExportCircolato extends SwingWorker {
	private final Integer	giornataInizioSelezionata;
	private final Integer	giornataFineSelezionata;
	private final String	saveFile;
	private final Collection<TrenoRiferimento>	collTreni;
	private final boolean	filtra;
	private final boolean	interpola;
	private final boolean	includiSenzaCircolato;

	private final MainWindowController tabella;
	private final Integer idTipoCodice;
	private RailGraph rete;
	private SeparationTimes percorsi;
	private HeadwayCalculator circolazioni;
	private BaseFrame parent;
	private InterfacciaOrario archivio;

	private ResourceBundle		testi;

	private final String separator = ";";
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	public ThreadExportCircolato(BaseFrame parent, MainWindowController tabella,
			InterfacciaOrario archivio, SeparationTimes percorsi,
			HeadwayCalculator circolazioni,	RailGraph rete,	Integer idTipoCodice,
			Integer giornataInizioSelezionata, Integer giornataFineSelezionata,
			String baseName, Collection<TrenoRiferimento> collTreni,
			boolean filtra, boolean interpola, boolean includiSenzaCircolato ) {

		this.parent = parent;
		this.tabella = tabella;
		this.percorsi = percorsi;
		this.circolazioni = circolazioni;
		this.rete = rete;
		this.idTipoCodice = idTipoCodice;

		this.giornataInizioSelezionata = giornataInizioSelezionata;
		this.giornataFineSelezionata = giornataFineSelezionata;
		// Adds the extension only when it is missing, so "out" becomes "out.csv" and "out.csv"
		// stays as it is; the check is case-sensitive, so "out.CSV" becomes "out.CSV.csv".
		this.saveFile = baseName + (baseName.endsWith(".csv") ? "" : ".csv");
		this.collTreni = collTreni;
		this.filtra = filtra;
		this.interpola = interpola;
		this.includiSenzaCircolato = includiSenzaCircolato;
		this.archivio = archivio;

		try {
			// The whole process stops if the bundle cannot be found or if its VersioneProgramma
			// entry differs from the running program version.
			testi = ResourceBundle.getBundle( "com.cymelia.circolato.export.testi", TrenoMain.lingua);
			if (!testi.getString( "VersioneProgramma").equals( TrenoMain.versioneProgramma))	System.exit(0);
		}
		catch (MissingResourceException e) {
			System.exit(0);
		}
	}

	private void caricaDati() throws Cell2Exception {
		// The day set reaches one day before the selected start, so the computation also covers
		// the day before the first exported day.
		circolazioni.updateCirculation( getInsiemeGiornate( giornataInizioSelezionata, giornataFineSelezionata),
				new HashSet<TrenoRiferimento>( collTreni), null);

		// Passage times are refreshed only when filtering is on, and interpolation runs only when
		// both filtra and interpola are set.
		if (filtra) {
			circolazioni.refreshPassageTimes();
			if (interpola)	circolazioni.interpolateAll();
		}
	}


	private void esporta( String path) throws IOException {
		// try-with-resources closes the printer and its FileWriter even when a write fails. Fields
		// use the first character of separator as the delimiter and follow RFC4180 quoting.
		try (CSVPrinter printer = new CSVPrinter( new FileWriter( path), CSVFormat.RFC4180.withDelimiter( separator.charAt(0)))) {
			// The eleven localized headers must keep the same order as the values in each data
			// record below.
			printer.printRecord( Arrays.asList(
					testi.getString( "exportCircolato.headerIdTreno"),
					testi.getString( "exportCircolato.headerNumeroTreno"),
					testi.getString( "exportCircolato.headerData"),
					testi.getString( "exportCircolato.headerPassaggio"),
					testi.getString( "exportCircolato.headerStazione"),
					testi.getString( "exportCircolato.headerDifferenzaArrivo"),
					testi.getString( "exportCircolato.headerDifferenzaPartenza"),
					testi.getString( "exportCircolato.headerPianificatoArrivo"),
					testi.getString( "exportCircolato.headerPianificatoPartenza"),
					testi.getString( "exportCircolato.headerOrarioArrivo"),
					testi.getString( "exportCircolato.headerOrarioPartenza")));

			for (TrenoRiferimento train: collTreni) {
				Grid griglia = circolazioni.getTrainSchedule( train);

				// A train with no computed grid is dropped unless trains without circulation are
				// wanted, in which case its rows carry only planned times.
				if (griglia==null && includiSenzaCircolato==false)	continue;

				// The days come from the train's planned availability within the range, not from
				// the days present in the grid.
				for (Integer idGiornata: percorsi.getAvailableDays( train, giornataInizioSelezionata, giornataFineSelezionata)) {
					Row2 riga = griglia==null ? null : griglia.getRow( idGiornata);

					List<Integer> passaggi = new LinkedList<>();
					// Without includiSenzaCircolato, passages come from the grid row, with
					// interpolated columns when interpola is set. With it, every planned stop is
					// listed, and a missing row or cell leaves the deviation fields blank.
					if (includiSenzaCircolato == false) {
						if (riga==null)	continue;
						passaggi = riga.listColumns( interpola);
					}
					else {
						for (DatiPercorsoLocalita p: percorsi.getStops( train))
							passaggi.add( p.passaggio);
					}

					for (Integer passaggio: passaggi) {
						Cell2 cella = riga!=null	?	riga.getCell( passaggio)	:	null;
						Integer tempoStdArr = percorsi.getTimeAtPassage( train, TrainEventType.ARRIVO, passaggio);
						Integer tempoStdPar = percorsi.getTimeAtPassage( train, TrainEventType.PARTENZA, passaggio);
						// The actual time is the planned time plus the cell deviation. For
						// example, a planned arrival of 600 with a start deviation of 45 gives
						// 645. If either value is null, the result is null and the field is
						// written as blank.
						Integer tempoArr = cella==null	?	null	:	tempoStdArr==null || cella.getStart()==null	?	null	:	tempoStdArr + cella.getStart();
						Integer tempoPar = cella==null	?	null	:	tempoStdPar==null || cella.getEnd()==null	?	null	:	tempoStdPar + cella.getEnd();

						String strCellStart = cella==null	?	""	:	cella.getStart()==null	?	""	:	cella.getStart().toString();
						String strCellEnd = cella==null		?	""	:	cella.getEnd()==null	?	""	:	cella.getEnd().toString();
						String strTempoStdArr = tempoStdArr==null	?	""	:	tempoStdArr.toString();
						String strTempoStdPar = tempoStdPar==null	?	""	:	tempoStdPar.toString();
						String strTempoArr = tempoArr==null		?	""	:	tempoArr.toString();
						String strTempoPar = tempoPar==null		?	""	:	tempoPar.toString();
						// A null platform name is written as an empty field rather than as null.
						String strCodice = percorsi.getPlatformName( train, passaggio, idTipoCodice);
						if (strCodice==null)	strCodice = "";

						// The date is the scenario start date moved forward by idGiornata days and
						// formatted as dd/MM/yyyy.
						printer.printRecord( Arrays.asList( new Serializable[] { train.getIDTreno(), percorsi.getTrainNumber( train), sdf.format( DateUtils2.addDays( tabella.scenario.dataInizio, idGiornata)),
								passaggio, strCodice, strCellStart, strCellEnd, strTempoStdArr, strTempoStdPar, strTempoArr, strTempoPar}));
					}
				}
			}
		}
	}


	/**
	 * Builds an inclusive day range widened one day back. For example, 3..5 gives {2,3,4,5} and
	 * 0..2 gives {0,1,2}. If the end is below the start minus one, the set is empty.
	 */
	private Set<Integer> getInsiemeGiornate( Integer giornataInizio, Integer giornataFine) {
		Set<Integer> gg = new HashSet<>();
		// include anche il giorno precedente all'inizio, senza scendere sotto zero
		for (int i=Math.max( 0, giornataInizio-1); i<=giornataFine; i++)	gg.add( i);
		return gg;
	}


	@Override
	protected Object doInBackground() {
		try {
			caricaDati();
			esporta( saveFile);
		}
		catch (Exception e) {
			// Any exception from loading or writing reaches this handler, and its message is
			// appended to the localized failure text.
			Dialogs.showMessageWithType( parent, testi.getString( "exportCircolato.exportFallito")+e.getMessage(), 
					testi.getString( "exportCircolato.erroreGenericoTitolo"), JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}
}
