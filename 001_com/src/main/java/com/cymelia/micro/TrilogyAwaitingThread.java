/*
 * Waits for an external calculator to write result files into the current input folder and
 * collects their contents. It writes a flag file with the current time, then blocks on the
 * WatchService until every expected name has been seen, reading each file into a WatcherResult.
 * Run with execute, it publishes readable progress labels to the dialog and hands it the results
 * or the failure in done(). doWithoutThread runs the same loop on the caller's thread without
 * publishing. The input folder's .flag and .train files are deleted at the end in both modes.
 */
package com.cymelia.micro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class TrilogyAwaitingThread extends SwingWorker<List,String> {

	private TrilogyCalculatorDialog dialog;
	private WatchService watcher;
	/**
	 * Names are removed as their files arrive, so the caller's collection is emptied by the run.
	 */
	private Collection<String> fileNamesToWatch;

	public TrilogyAwaitingThread(TrilogyCalculatorDialog dialog, WatchService watcher, Collection<String> fileNamesToWatch) {
		this.dialog = dialog;
		this.watcher = watcher;
		this.fileNamesToWatch = fileNamesToWatch;
	}

	public List<WatcherResult> doWithoutThread() throws TrilogyException, IOException {
		return startExecution(false);
	}
	
	private List<WatcherResult> startExecution(boolean publishingProgress) throws TrilogyException, IOException {
		writeFlagFile();
		List<WatcherResult> watcherResults = new ArrayList<>();
		// The loop ends only once every expected name has been removed; take() blocks until the
		// next watch key is ready.
		while (!fileNamesToWatch.isEmpty()) {
			WatchKey watchKey;
			try {
				watchKey = watcher.take();
			} catch (InterruptedException e) {
				throw new TrilogyException("Error launching running time calculator");
			}
			for (WatchEvent<?> event: watchKey.pollEvents()) {
				// After an overflow, events were lost, so the whole folder is rescanned; names
				// already handled are skipped because removing them again returns false.
				if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
					// eventi persi: si riesamina l'intera cartella
					for(File f : TrilogyManager.getCurrentInputFolder().listFiles())
						processFileName(f.getName(), publishingProgress, watcherResults);
				} else if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
					processFileName(((Path) event.context()).getFileName().toString(), publishingProgress, watcherResults);
				}
			}
			// Without reset the key is not queued again and no further events from the folder
			// would arrive.
			watchKey.reset();
		}
		try {
			watcher.close();
		} catch (IOException e) {
			//IGNORE
		}
		if (!publishingProgress) //Clean already done in done method
			cleanInputFolder();
		return watcherResults;
	}

	private void processFileName(String fileName, boolean publishingProgress, List<WatcherResult> watcherResults) {
		// remove returns false for unexpected or already-handled names, so each expected file is
		// read at most once.
		if (fileNamesToWatch.remove(fileName)) {
			if (publishingProgress)
				publish(getPublishValue(fileName));
			File file = new File(TrilogyManager.getCurrentInputFolder().getAbsolutePath(), fileName);
			// A file still empty after the wait is dropped with no result, and its name is not
			// watched again.
			if (!waitForFile(file))
				return;
			try (BufferedReader inFile = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				StringBuilder content = new StringBuilder();
				for(String line = inFile.readLine(); line != null; line = inFile.readLine()) {
					content.append(line).append("\n");
				}
				inFile.close();
				// The result key is the file name minus its last five characters.
				watcherResults.add(WatcherResult.getWatcherResult(fileName.substring(0, fileName.length() - 5) ,content.toString()));
			} catch (IOException e) {
			}
		}
	}
	
	private boolean waitForFile(File file) {
		// Polls up to 20 times, 25 ms apart, so waits about half a second for the file to get any
		// content.
		int i=20;
		while (file.length()==0 && i-- > 0) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				//IGNORE
			}
		}
		return file.length()>0;
	}
	
	private void cleanInputFolder() {
		for(File f : TrilogyManager.getCurrentInputFolder().listFiles())
			if (f.getName().endsWith(".flag") || f.getName().endsWith(".train"))
				f.delete();
	}

	@Override
	protected void process(List chunks) {
		// With no dialog, progress messages are discarded.
		if (dialog == null)
			return;
		for (Object val : chunks) {
			if (val instanceof String)
				dialog.publish((String) val);
		}
	}

	private void writeFlagFile() throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(TrilogyManager.getFlagFile()));
		out.write(Instant.now().toEpochMilli()+"");
		out.close();
	}

	/**
	 * Drops the last five characters, then reads an optional "max" suffix and the letter before
	 * it. For R100Umax plus five more characters: "max" is found, the letter is U, so the label is
	 * "R100 inverse (max)"; R100D plus five characters gives "R100 direct".
	 */
	public static String getPublishValue(String fileName) {
		String fileNameWithoutExtension = fileName.substring(0, fileName.length() - 5);
		boolean isMax = fileNameWithoutExtension.endsWith("max");
		boolean isInverse = fileNameWithoutExtension.substring(fileNameWithoutExtension.length() - 1 - (isMax?3:0), fileNameWithoutExtension.length() - (isMax?3:0)).equals("U");
		String trainName = fileNameWithoutExtension.substring(0, fileNameWithoutExtension.length() - 1 - (isMax?3:0));
		return  trainName + " " + (isInverse? "inverse" : "direct") + (isMax?" (max)" : "");
	}

	@Override
	protected List doInBackground() throws TrilogyException, IOException {
		return startExecution(true);
	}
	
	@Override
	protected void done() {
		// Cleaning runs before get(), so the input folder is cleared on success, failure and
		// cancellation alike. A cancellation is not printed but is still reported to the dialog as
		// a failure.
		cleanInputFolder();
		try {
			List<WatcherResult> ret = get();
			dialog.done(ret);
		} catch (CancellationException | ExecutionException | InterruptedException e) {
			if (!(e instanceof CancellationException))
				e.printStackTrace();
			dialog.failed(new TrilogyException(e));
		}
	}
}
