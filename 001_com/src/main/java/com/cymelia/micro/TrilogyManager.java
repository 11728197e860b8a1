package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.RtcStateListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Starts and watches Trilogy, the simulator, as a separate process for the running time
 * calculations: {@code java -jar <trilogy jar> -headless -f <micro folder>/build.xml rtcServer}.
 * The micro project's build file gets the folders as Ant properties: it loads the micro and the
 * rolling stock, then takes each "X.train" file written in the input folder once the flag file
 * appears, and answers with "X.flag" ("OK" or the error). Its micro.timestamp (see the
 * exportMicroTimestamp task: uuid;timestamp;code;name) tells the stations and when each changed.
 */
public class TrilogyManager {

    /** target of the micro project's build.xml that serves the calculations */
    public static final String TARGET = "rtcServer"; //$NON-NLS-1$
    /**
     * Read from the micro folder by updateTimestamps; the build file writes it once the micro is
     * loaded.
     */
    public static final String TIMESTAMP_FILE = "micro.timestamp"; //$NON-NLS-1$
    /**
     * Created in the input folder once all train files of a calculation are written.
     */
    public static final String FLAG_FILE = "trilogy.flag"; //$NON-NLS-1$

    /**
     * These settings can change only while no process runs (checkNotRunning), so a running process
     * always matches them.
     */
    private static File microFolder;
    private static File rollingStockFolder;
    private static Boolean restartOnInfraChange;
    private static boolean trilogyDebuggerEnabled;
    private static int trilogyDebuggerPort = 8000;

    private static Process process;
    private static File loadedMicroFolder;
    private static File loadedRollingStockFolder;
    private static File currentInputFolder;
    private static LocalDateTime processLaunchDateTime;
    private static String trilogyVersion;
    private static TimestampWatcherThread timestampWatcher;

    /**
     * Replaced, never changed in place, so a copy taken by getMicroStationsUUIDs stays consistent.
     */
    private static Map<String, Long> stationTimestamps = new HashMap<>();
    private static long lastBuildTimestamp;
    private static LocalDateTime lastBuildDateTime;

    private TrilogyManager() {
    }

    /**
     * The jar of Trilogy: system property "trilogy.jar", else trilogy.jar in the program's folder.
     */
    static File getTrilogyJar() {
        // TrenoMain.baseDir is joined by plain concatenation, so it must end with a separator.
        return new File(System.getProperty("trilogy.jar", TrenoMain.baseDir + "trilogy.jar")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static synchronized boolean isRunning() {
        return process != null && process.isAlive();
    }

    public static void run(MainWindowController trenoBase) throws TrilogyException {
        run(trenoBase, null);
    }

    /**
     * Starts Trilogy on the chosen folders if it is not running yet; the listener, if any, is told
     * when the micro's timestamps change.
     */
    public static synchronized void run(MainWindowController trenoBase, RtcStateListener listener) throws TrilogyException {
        // A call while the process is alive does nothing, not even telling the listener.
        if (isRunning())
            return;
        if (microFolder == null)
            throw new TrilogyException("Micro folder not set");
        if (rollingStockFolder == null)
            throw new TrilogyException("Rolling stock folder not set");
        File jar = getTrilogyJar();
        if (!jar.isFile())
            throw new TrilogyException("Trilogy not found: " + jar.getAbsolutePath());
        try {
            // A new temp folder for each launch, so files from an earlier process are never read
            // as answers.
            currentInputFolder = Files.createTempDirectory("trilogy").toFile(); //$NON-NLS-1$
        } catch (IOException e) {
            throw new TrilogyException(e);
        }
        // Null if the version could not be read.
        trilogyVersion = readVersion(jar);

        List<String> command = new ArrayList<>();
        // Trilogy runs on the same Java installation as this program.
        command.add(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (trilogyDebuggerEnabled)
            command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=" + trilogyDebuggerPort); //$NON-NLS-1$
        command.add("-jar"); //$NON-NLS-1$
        command.add(jar.getAbsolutePath());
        command.add("-headless"); //$NON-NLS-1$
        command.add("-f"); //$NON-NLS-1$
        command.add(new File(microFolder, "build.xml").getAbsolutePath()); //$NON-NLS-1$
        command.add("-DinputFolder=" + currentInputFolder.getAbsolutePath()); //$NON-NLS-1$
        command.add("-DflagFile=" + FLAG_FILE); //$NON-NLS-1$
        command.add("-DrollingStockFolder=" + rollingStockFolder.getAbsolutePath()); //$NON-NLS-1$
        command.add("-DmicroTimestampFile=" + new File(microFolder, TIMESTAMP_FILE).getAbsolutePath()); //$NON-NLS-1$
        // An unset option (null) is passed as false.
        command.add("-DrestartOnInfraChange=" + Boolean.TRUE.equals(restartOnInfraChange)); //$NON-NLS-1$
        command.add(TARGET);
        try {
            // Output and errors go to trilogy.log beside the input folder; redirecting to a file
            // truncates it, so each launch overwrites the previous log.
            process = new ProcessBuilder(command).directory(microFolder)
                    .redirectErrorStream(true)
                    .redirectOutput(new File(currentInputFolder.getParentFile(), "trilogy.log")) //$NON-NLS-1$
                    .start();
        } catch (IOException e) {
            // No half-started process is kept, so isRunning stays false.
            process = null;
            throw new TrilogyException(e);
        }
        processLaunchDateTime = LocalDateTime.now();
        // Records what this process loaded; updateTimestamps and getRTCState read these.
        loadedMicroFolder = microFolder;
        loadedRollingStockFolder = rollingStockFolder;
        // Timestamps of a previous micro are dropped before the new one is read.
        stationTimestamps = new HashMap<>();
        lastBuildTimestamp = 0;
        lastBuildDateTime = null;
        // The timestamp watcher is started only for a TrenoBase controller.
        if (trenoBase instanceof TrenoBase) {
            timestampWatcher = new TimestampWatcherThread((TrenoBase) trenoBase, microFolder);
            timestampWatcher.execute();
        }
        try {
            updateTimestamps();
        } catch (TrilogyException e) {
            // the build file writes micro.timestamp once the micro is loaded
        }
        if (listener != null)
            listener.refreshRTCState();
    }

    /**
     * First output line of "java -jar <jar> -version", trimmed; null when there is no output, on
     * I/O error or on interruption. readLine blocks until a line or end of output; the 10 s wait
     * comes only after it.
     */
    private static String readVersion(File jar) {
        try {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "-jar", jar.getAbsolutePath(), "-version").redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line = in.readLine();
                p.waitFor(10, TimeUnit.SECONDS);
                return line == null ? null : line.trim();
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    public static synchronized void stop() throws TrilogyException {
        // The watcher is stopped even when no process exists.
        if (timestampWatcher != null) {
            timestampWatcher.cancel(true);
            timestampWatcher = null;
        }
        if (process == null)
            return;
        // The process is asked to end first, and killed only if it is still alive after 10 s.
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            // If interrupted here, process and processLaunchDateTime stay set.
            throw new TrilogyException(e);
        }
        // The loaded folders and timestamps are kept, so getRTCState still answers after a stop.
        process = null;
        processLaunchDateTime = null;
    }

    /**
     * Stops Trilogy and forgets the folders and options, e.g. when another scenario is opened.
     */
    public static synchronized void reset() {
        // A failed stop is only printed; the settings are cleared anyway.
        try {
            stop();
        } catch (TrilogyException e) {
            e.printStackTrace();
        }
        microFolder = null;
        rollingStockFolder = null;
        loadedMicroFolder = null;
        loadedRollingStockFolder = null;
        restartOnInfraChange = null;
        stationTimestamps = new HashMap<>();
        lastBuildTimestamp = 0;
        lastBuildDateTime = null;
    }

    private static void checkNotRunning() throws TrilogyException {
        if (isRunning())
            throw new TrilogyException("Trilogy is running: stop it first");
    }

    private static void checkProject(File folder) throws TrilogyException {
        // Null passes, so a folder can be cleared; otherwise it must hold build.xml.
        if (folder != null && !new File(folder, "build.xml").isFile()) //$NON-NLS-1$
            throw new TrilogyException("No build.xml in " + folder.getAbsolutePath());
    }

    public static synchronized void setMicroFolder(File folder) throws TrilogyException {
        checkNotRunning();
        checkProject(folder);
        microFolder = folder;
        // The loaded folder follows the choice at once, so timestamps can be read before Trilogy
        // starts.
        loadedMicroFolder = folder;
    }

    public static synchronized void setRollingStockFolder(File folder) throws TrilogyException {
        checkNotRunning();
        checkProject(folder);
        rollingStockFolder = folder;
        loadedRollingStockFolder = folder;
    }

    public static File getLoadedMicroFolder() {
        return loadedMicroFolder;
    }

    public static File getLoadedRollingStockFolder() {
        return loadedRollingStockFolder;
    }

    public static Boolean isRestartOnInfraChange() {
        return restartOnInfraChange;
    }

    public static synchronized void setRestartOnInfraChange(boolean value) throws TrilogyException {
        checkNotRunning();
        restartOnInfraChange = value;
    }

    public static boolean isTrilogyDebuggerEnabled() {
        return trilogyDebuggerEnabled;
    }

    public static synchronized void setTrilogyDebuggerEnabled(boolean value) throws TrilogyException {
        checkNotRunning();
        trilogyDebuggerEnabled = value;
    }

    public static int getTrilogyDebuggerPort() {
        return trilogyDebuggerPort;
    }

    public static String getTrilogyVersion() {
        return trilogyVersion;
    }

    public static LocalDateTime getProcessLaunchDateTime() {
        return processLaunchDateTime;
    }

    public static File getCurrentInputFolder() {
        return currentInputFolder;
    }

    /**
     * The flag file that tells Trilogy that the train files of a calculation are all written.
     */
    public static File getFlagFile() {
        // Before any launch currentInputFolder is null and this is just the bare file name.
        return new File(currentInputFolder, FLAG_FILE);
    }

    public static long getLastBuildTimestamp() {
        return lastBuildTimestamp;
    }

    public static LocalDateTime getLastBuildDateTime() {
        return lastBuildDateTime;
    }

    public static synchronized Collection<String> getMicroStationsUUIDs() {
        // A copy, so callers can iterate while updateTimestamps replaces the map.
        return new HashSet<>(stationTimestamps.keySet());
    }

    /**
     * Reads micro.timestamp of the loaded micro folder again.
     *
     * @return true if the timestamps changed
     */
    public static synchronized boolean updateTimestamps() throws TrilogyException {
        // No micro loaded: nothing to read, reported as unchanged.
        if (loadedMicroFolder == null)
            return false;
        File file = new File(loadedMicroFolder, TIMESTAMP_FILE);
        if (!file.isFile())
            throw new TrilogyException("Missing " + file.getAbsolutePath());
        Map<String, Long> timestamps = new HashMap<>();
        long last = 0;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // The first line is never read as a station.
            for (int i = 1; i < lines.size(); i++) {
                String[] fields = lines.get(i).split(";"); //$NON-NLS-1$
                // Lines with fewer than two fields, blank ones included, are skipped. A
                // non-numeric timestamp fails the whole read and keeps the old values, since
                // nothing is stored before the loop ends.
                if (fields.length < 2)
                    continue;
                long timestamp = Long.parseLong(fields[1].trim());
                timestamps.put(fields[0].trim(), timestamp);
                // The newest timestamp of any station; it stays 0 when there are no stations.
                last = Math.max(last, timestamp);
            }
        } catch (IOException | NumberFormatException e) {
            throw new TrilogyException(e);
        }
        // Compared before replacing: a rewritten file with the same uuids and timestamps counts as
        // unchanged.
        boolean changed = !timestamps.equals(stationTimestamps);
        stationTimestamps = timestamps;
        lastBuildTimestamp = last;
        // Shown in the local time zone; 0 gives null.
        lastBuildDateTime = last == 0 ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(last), ZoneId.systemDefault());
        return changed;
    }

    /**
     * A watch service on the input folder, to be created before the train files are written so
     * that no answer is missed.
     */
    public static WatchService createWatchKey() throws TrilogyException {
        // Must be called before the train files are written: creations before registration are not
        // reported.
        if (!isRunning() || currentInputFolder == null)
            throw new TrilogyException("Trilogy is not running");
        try {
            WatchService watchService = FileSystems.getDefault().newWatchService();
            // Only creations are watched, not changes to existing files.
            currentInputFolder.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
            return watchService;
        } catch (IOException e) {
            throw new TrilogyException(e);
        }
    }

    /**
     * Waits for the answers to the given file names and returns them.
     */
    public static List<WatcherResult> waitForFiles(WatchService watchService, Collection<String> fileNames) throws TrilogyException {
        try {
            // Waits on the calling thread with no dialog; the names are copied, so the caller's
            // collection is never changed.
            return new TrilogyAwaitingThread(null, watchService, new HashSet<>(fileNames)).doWithoutThread();
        } catch (IOException e) {
            throw new TrilogyException(e);
        }
    }

    /**
     * Waits for the answers in the background, showing the progress, and tells the awaiter.
     */
    public static void waitForFiles(WatchService watchService, Collection<String> fileNames, TrilogyAwaiter awaiter) {
        // The outcome reaches the awaiter through the dialog's done or failed, not as a return
        // value.
        TrilogyCalculatorDialog dialog = new TrilogyCalculatorDialog(awaiter);
        TrilogyAwaitingThread thread = new TrilogyAwaitingThread(dialog, watchService, new HashSet<>(fileNames));
        dialog.start(thread);
    }

    /**
     * State of a calculation on the stations with the given uuids, done on the micro folder
     * microFolderPath at buildTimestamp (both null if never done).
     */
    public static synchronized RTCState getRTCState(Collection<String> uuids, String microFolderPath, Long buildTimestamp) {
        // No micro loaded: nothing can be judged.
        if (loadedMicroFolder == null)
            return RTCState.UNKNOWN;
        long newest = 0;
        // Any uuid missing from the micro gives UNCALCULABLE, checked before whether a calculation
        // exists. E.g. u1 at 1000 and u2 at 3000 give newest 3000: a build at 2500 is OUTDATED,
        // one at 3000 UPDATED. Empty uuids give newest 0.
        for (String uuid : uuids) {
            Long timestamp = stationTimestamps.get(uuid);
            if (timestamp == null)
                return RTCState.UNCALCULABLE;
            newest = Math.max(newest, timestamp);
        }
        if (microFolderPath == null || buildTimestamp == null)
            return RTCState.UNCALCULATED;
        // A calculation made on another micro folder is OUTDATED whatever its timestamps.
        if (loadedMicroFolder == null || !new File(microFolderPath).equals(loadedMicroFolder.getAbsoluteFile())
                || newest > buildTimestamp)
            return RTCState.OUTDATED;
        return RTCState.UPDATED;
    }

    /**
     * UNCALCULABLE if the train's route leaves the loaded micro, else UPDATED.
     */
    public static RTCState getRTCState(InterfacciaOrario interfacciaOrario, TrenoRiferimento idTreno) {
        return getRTCState(interfacciaOrario, (List<?>) interfacciaOrario.getTreni().getPercorso(idTreno));
    }

    /**
     * UNCALCULABLE if the family's route leaves the loaded micro, else UPDATED.
     */
    public static RTCState getRTCState(InterfacciaOrario interfacciaOrario, int idFamiglia) {
        return getRTCState(interfacciaOrario, (List<?>) interfacciaOrario.getFamiglie().getPercorsoFamiglia(idFamiglia));
    }

    /**
     * UPDATED when every locality of the route is in the loaded micro; an empty route is UPDATED.
     */
    private static synchronized RTCState getRTCState(InterfacciaOrario interfacciaOrario, List<?> percorso) {
        Map<Integer, DatiLocalita> localita = interfacciaOrario.getRete().getLocalita();
        Set<String> uuids = new HashSet<>();
        for (Object passaggio : percorso) {
            // Train routes hold DatiPercorsoLocalita, family routes DatiFamigliaPercorsoLocalita;
            // any other element fails the cast.
            int idLocalita = passaggio instanceof com.cymelia.strutture.DatiPercorsoLocalita
                    ? ((com.cymelia.strutture.DatiPercorsoLocalita) passaggio).idLocalita
                    : ((com.cymelia.strutture.DatiFamigliaPercorsoLocalita) passaggio).idLocalita;
            uuids.add(localita.get(idLocalita).uuid);
        }
        for (String uuid : uuids) {
            if (!stationTimestamps.containsKey(uuid))
                return RTCState.UNCALCULABLE;
        }
        return RTCState.UPDATED;
    }
}
