/*
 * Runs the UK auto import as a background job with progress reporting: it downloads each listed
 * CIF file and then each TD output file to a temporary file, hands each one to its importer, and
 * records the name of the last imported file in the scenario data after every file. The dialog
 * passed in supplies the scenario, the URLs and the widgets. The completion callbacks write
 * progress, log lines and the final state back to that dialog. The scenario's editable flag is
 * read at construction, may be forced on while CIF import runs, and is put back by the done, error
 * and cancel callbacks.
 */
package com.cymelia.importazioni.NetworkRail;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.main.TrenoMain;
import com.cymelia.fondamentali.ConnectionOpener;
import com.cymelia.fondamentali.tasks.DelayedAction;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.importazioni.NetworkRail.CIF.ImportaCIFParametri;
import com.cymelia.importazioni.NetworkRail.CIF.ImportaCIFTask;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Task in background per l'import. Si occupa di tutto
 */
class AutoImportUKClosure10 extends ProgressWorker<Object> {

	/**
	 * Value of scenario.editabile taken when the worker is built; each completion callback writes
	 * it back.
	 */
	private boolean scenarioEditabile;

	AutoImportUKClosure10(AutoImportUK autoImportUK, int nPhases, int[] progTotal, long beginTimestamp,
			boolean autoDispose, List cifFullFilesToImport, IDatiTipoCodice tipoCodiceTiploc,
			IDatiTipoCodice tipoCodiceDesc, boolean verboseLog, IDatiTipoCodice tipoCodiceStanox,
			AreaSimulazione selectedArea, DescrizioneColorata selectedToc, URL serverUrl, List tdOutputToImport,
			boolean gbtt) {
		super(nPhases, progTotal);
		this.autoImportUK = autoImportUK;
		this.beginTimestamp = beginTimestamp;
		this.autoDispose = autoDispose;
		this.cifFullFilesToImport = cifFullFilesToImport;
		this.tipoCodiceTiploc = tipoCodiceTiploc;
		this.tipoCodiceDesc = tipoCodiceDesc;
		this.verboseLog = verboseLog;
		this.tipoCodiceStanox = tipoCodiceStanox;
		this.selectedArea = selectedArea;
		this.selectedToc = selectedToc;
		this.serverUrl = serverUrl;
		this.tdOutputToImport = tdOutputToImport;
		this.gbtt = gbtt;
		scenarioEditabile = autoImportUK.trenoBase.scenario.editabile;
	}

	@Override
	protected void onDone(Object t) {
		// Restores the editable flag that doInBackground may have set to true for the CIF import.
		autoImportUK.trenoBase.scenario.editabile = scenarioEditabile;
		autoImportUK.jButtonStartImport.setEnabled(autoImportUK.valid);
		
		autoImportUK.jProgressBarStage.setValue(100);
		autoImportUK.jProgressBarTotal.setValue(100);
		autoImportUK.jProgressBarStage.setString("Done");
		autoImportUK.jProgressBarTotal.setString("Done");
		// Elapsed time since beginTimestamp, in milliseconds, formatted as hours, minutes and
		// seconds.
		autoImportUK.jTextAreaOutput.append(String.format("Auto import completed. Took %s\n", DurationFormatUtils.formatDurationHMS(((System.currentTimeMillis() - beginTimestamp) * 1000) / 1000)));
		// Clearing the dialog's worker reference marks that no import is running; error and cancel
		// do the same.
		autoImportUK.worker = null;

		if (autoDispose) {
			// With autoDispose set, the dialog is closed through its window-closing handler five
			// seconds after completion.
			DelayedAction.runAfterDelay(5000, () -> autoImportUK.formWindowClosing(null));
		}
	}

	@Override
	protected void onError(RuntimeException e) {
		autoImportUK.trenoBase.scenario.editabile = scenarioEditabile;
		autoImportUK.jButtonStartImport.setEnabled(autoImportUK.valid);
		e.printStackTrace();
		autoImportUK.jTextAreaOutput.append("Error: " + e.getMessage() + "\n");
		autoImportUK.worker = null;
	}

	@Override
	protected void onCancelled() {
		autoImportUK.trenoBase.scenario.editabile = scenarioEditabile;
		autoImportUK.jButtonStartImport.setEnabled(autoImportUK.valid);
		autoImportUK.worker = null;
	}

	@Override
	protected void onProgress(int progressoTotale, int progressoFase, boolean valoreIndeterminato, int faseCorrente, String faseString, String valoreString) {
		autoImportUK.jProgressBarStage.setValue(progressoFase);
		autoImportUK.jProgressBarStage.setIndeterminate(valoreIndeterminato);
		autoImportUK.jProgressBarTotal.setValue(progressoTotale);

		// When indeterminate, faseString itself is the format and the extra arguments are ignored;
		// otherwise for example faseString "Download x", progressoFase 42 and a null valoreString
		// give "Download x (42%) ".
		autoImportUK.jProgressBarStage.setString(String.format(valoreIndeterminato ? faseString : "%s (%d%%) %s", faseString, progressoFase, valoreString == null ? "" : valoreString));
		autoImportUK.jProgressBarTotal.setString(String.format("%d%%", progressoTotale));
	}

	@Override
	protected Object doInBackground() throws IOException {
		if (!cifFullFilesToImport.isEmpty()) {
			// CIF import writes into the scenario, so it is made editable here until a completion
			// callback restores it.
			autoImportUK.trenoBase.scenario.editabile = true;

			//import dei cifFullFilesToImport
			ImportaCIFParametri params = new ImportaCIFParametri();
			params.setScriviStanox(true);
			params.setTipoCodiceCategoria(tipoCodiceTiploc);
			params.setTipoCodiceLocalita(tipoCodiceTiploc);
			params.setTipoCodiceLinea(tipoCodiceTiploc);
			params.setTipoCodicePlatform(tipoCodiceTiploc);
			params.setTipoCodiceDesc(tipoCodiceDesc);
			params.setImportaComposizioni(true);
			params.setImportaPiazzamenti(true);
			params.setRunsAsRequiredCollectionId(autoImportUK.getRunsAsRequiredCollectionId());
			params.setUnisciTreniSimili(true);
			params.setVerboseLog(verboseLog);
			params.setTipoCodiceStanox(tipoCodiceStanox);
			// A chosen area limits the import to the localities it contains; with none, no
			// locality filter is set.
			if (selectedArea != null) {
				params.setIdLocalitaInteressanti(selectedArea.localitaComprese);
			}
			if (selectedToc != null) {
				params.setTocSelezionato(selectedToc.getDescrizione(tipoCodiceTiploc));
			}

			// One task instance is reused for every CIF file, in list order.
			ImportaCIFTask task = new ImportaCIFTask(params, autoImportUK.trenoBase.scenario, autoImportUK.interfacciaOrario, getProgressUpdater(), this::publish);
			for (String f : (List<String>) cifFullFilesToImport) {
				publish("Downloading " + f + "...");

				File t = File.createTempFile("AutoImportUK", ".cif.gz");
				// deleteOnExit covers a failure before the explicit delete below is reached.
				t.deleteOnExit();

				download(autoImportUK.getCifURL(serverUrl, f), f, t);

				publish("Reading " + f + "...");

				task.doImport(t, f);

				t.delete();

				// Saving after each file keeps the record of finished files even if a later
				// download or import throws.
				autoImportUK.trenoBase.getScenarioData("AutoImportUK").put("lastImportedCifFull", f);
				TrenoMain.defaultData.save();
			}
		} else {
			publish("The planned timetable is updated to the latest available version");
		}

		if (!tdOutputToImport.isEmpty()) {

			// One parser instance is reused for all TD files; fixTransiti runs once, after the
			// last of them.
			NetworkRailCircolatoParser importer = new NetworkRailCircolatoParser(autoImportUK.trenoBase.trenoMain.connection, autoImportUK.interfacciaOrario, tipoCodiceTiploc.getID(), tipoCodiceStanox.getID(), gbtt, autoImportUK.trenoBase.scenario, getProgressUpdater(), this::publish, false);

			for (String f : (List<String>) tdOutputToImport) {
				publish("Downloading " + f + "...");

				File t = File.createTempFile("AutoImportUK", ".csv.gz");
				t.deleteOnExit();

				download(autoImportUK.getTDOutputURL(serverUrl, f), f, t);

				publish("Reading " + f + "...");

				importer.parse(t, f);

				t.delete();

				autoImportUK.trenoBase.getScenarioData("AutoImportUK").put("lastImportedTDOutput", f);
				TrenoMain.defaultData.save();
			}

			importer.fixTransiti();

			getProgressUpdater().finish();
		} else {
			publish("The actual timetable is updated to the latest available version");
		}

		return null;
	}

	/**
	 * Streams url into outputFile, reporting progress in KiB; for example 5242880 bytes give a
	 * phase total of 5120.
	 */
	private void download(URL url, String descrizione, File outputFile) throws IOException {
		URLConnection c = ConnectionOpener.openConnection(url);

		c.setConnectTimeout(3000); //request 3000ms timeout
		c.setReadTimeout(30000); //read 30000ms timeout
		c.connect();

		// An unknown length gives -1 here, which integer division by 1024 turns into a total of 0.
		getProgressUpdater().startPhase("Download " + descrizione, (int) (c.getContentLengthLong() / 1024));

		try (InputStream is = c.getInputStream()) {
			try (OutputStream os = new FileOutputStream(outputFile)) {

				// 16 KiB copy buffer.
				byte[] buffer = new byte[0x4000];
				int read;
				long totalRead = 0;

				while (-1 != (read = is.read(buffer))) {
					os.write(buffer, 0, read);

					totalRead += read;

					getProgressUpdater().setProgress((int) (totalRead / 1024));
				}
			}
		} catch (IOException e) {
			// Only failures while reading or writing the streams are wrapped; an error from
			// connect() above propagates unwrapped.
			throw new IOException("Download failed", e);
		}
	}

	/**
	 * Owning dialog, whose scenario, widgets, worker field and valid flag the callbacks read and
	 * write.
	 */
	final AutoImportUK autoImportUK;
	final long beginTimestamp;
	final boolean autoDispose;
	/**
	 * Raw list whose elements are cast to String file names in doInBackground; the same holds for
	 * tdOutputToImport.
	 */
	final List cifFullFilesToImport;
	final IDatiTipoCodice tipoCodiceTiploc;
	final IDatiTipoCodice tipoCodiceDesc;
	final boolean verboseLog;
	final IDatiTipoCodice tipoCodiceStanox;
	final AreaSimulazione selectedArea;
	final DescrizioneColorata selectedToc;
	final URL serverUrl;
	final List tdOutputToImport;
	final boolean gbtt;

	@OnEvent
	public void onEvent(String logLine) {
		autoImportUK.jTextAreaOutput.append(logLine + "\n");
	}
}
