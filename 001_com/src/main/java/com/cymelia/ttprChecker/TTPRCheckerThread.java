/*
 * Runs a TTPR check off the Swing event thread: it serializes the scenario XML, asks the user to
 * confirm any writer warnings, starts the checker jar as a child java process, relays its output
 * lines to the parent window, then sorts the results file into passed and failed lists. The
 * returned Integer is a status code that done() passes to parent.checkerDone after parent.sblocca.
 * getExceptionMessage is set only on the paths returning 100, 101 or 102.
 */
package com.cymelia.ttprChecker;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

public class TTPRCheckerThread extends SwingWorker {
    public TTPRCheckerThread(TTPRChecker parent, File ttprCheckerFile, TTPRXmlWriter xmlWriter,
                             File checksFile, File resultsFile, File resultsTableFile, String collectionNames,
                             ResourceBundle testi) {
        this.parent = parent;
        this.ttprCheckerFile = ttprCheckerFile;

        this.xmlWriter = xmlWriter;
        // Clears warnings left from an earlier serialization, so getWarnings later reports only
        // this run's.
        xmlWriter.clearWarnings();
        this.checksFile = checksFile;
        this.resultsFile = resultsFile;
        this.resultsTableFile = resultsTableFile;
        this.collectionNames = collectionNames;

        // Both lists exist from the start, so the parsing loop can add to either without a null
        // check.
        results = new HashMap<TTPRResultType, List<String>>();
        results.put(TTPRResultType.PASSED, new ArrayList<String>());
        results.put(TTPRResultType.FAILED, new ArrayList<String>());
        exceptionMessage = null;

        this.testi = testi;
    }

    @Override
    protected Object doInBackground() {
        File xmlFile = null;

        try {
            xmlFile = new File(TrenoMain.baseDir + "TTPR/TTPRscenario.xml");

            String xmlPath = xmlFile.getAbsolutePath();
            // Strips the file name to leave the directory path, e.g. base +
            // "TTPR/TTPRscenario.xml" becomes base + "TTPR/". mkdir creates only that last level,
            // so a missing base directory returns 103.
            xmlPath = xmlPath.substring(0, xmlPath.length() - xmlFile.getName().length());
            File xmlDir = new File(xmlPath);
            if (!xmlDir.exists()) {
                if (!xmlDir.mkdir()) {
                    return 103;
                }
            }

            try {
                xmlWriter.serialize(xmlFile);
            } catch (TTPRException e) {
                exceptionMessage = e.getLocalizedMessage();

                return 102;
            }

            List<String> warnings = xmlWriter.getWarnings();
            // Warnings are joined one per line into the bundle's WarningsText pattern. Any answer
            // other than OK returns 0 and leaves both result lists empty.
            if (warnings != null && (!warnings.isEmpty())) {
                String warningsMessage = "";
                for (String warning : warnings) {
                    warningsMessage += (warningsMessage.isEmpty() ? "" : "\n") + warning;
                }
                warningsMessage = MessageFormat.format(testi.getString("WarningsText"), warningsMessage);
                int res = Dialogs.askYesNo(parent, warningsMessage, testi.getString("WarningsTitle"), Dialogs.INPUT_TYPE);
                if (res != Dialogs.OK_RESULT) {
                    return 0;
                }
            }

            // Arguments are positional: scenario XML, checks file, results file, results table
            // file, then collection names.
            Process p = (new ProcessBuilder("java", "-jar", ttprCheckerFile.getAbsolutePath(),
                    xmlFile.getAbsolutePath(), checksFile.getAbsolutePath(), resultsFile.getAbsolutePath(),
                    resultsTableFile.getAbsolutePath(), collectionNames)).start();

            // Stdout is read to its end before waitFor, so the child cannot stall on a full pipe.
            // A non-zero exit code becomes the returned status.
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                processMessage(line);
            }

            int exitValue = p.waitFor();
            if (0 != exitValue) {
                return exitValue;
            }
        } catch (Exception e) {
            e.printStackTrace();

            exceptionMessage = e.getLocalizedMessage();

            return 100;
        }

        FileReader fr = null;
        try {
            fr = new FileReader(resultsFile);
            BufferedReader br = new BufferedReader(fr);
            String line;
            // Each non-empty line is sorted by its prefix. For example, "pass;Check A" adds "Check
            // A" to PASSED, while a line with neither prefix goes whole into FAILED.
            while ((line = br.readLine()) != null) {
                if (!line.isEmpty()) {
                    if (line.startsWith("pass;")) {
                        results.get(TTPRResultType.PASSED).add(line.substring("pass;".length()));
                    } else if (line.startsWith("fail;")) {
                        results.get(TTPRResultType.FAILED).add(line.substring("fail;".length()));
                    } else {
                        results.get(TTPRResultType.FAILED).add(line);
                    }
                }
            }

            br.close();

            // attenzione: deleteOnExit non cancella le cartelle
            xmlFile.deleteOnExit();
            // The results file is removed as soon as it has been read. The scenario XML stays
            // until the JVM exits.
            resultsFile.delete();
        } catch (Exception e) {
            exceptionMessage = e.getLocalizedMessage();

            return 101;
        }

        return 0;
    }

    /**
     * Handles one child output line of the form code;value. For example, "progress;40" passes 40
     * to parent.setProgresso, and "message;Key" shows the bundle text for Key. Lines that do not
     * split into exactly two parts are ignored, and so are unknown codes.
     */
    private void processMessage(String message) {
        String messageTokens[] = message.split(";");
        if (2 != messageTokens.length) {
            // no dialog show!
            return;
        }

        String messageCode = messageTokens[0];

        switch (messageCode) {
            case "error":
                Dialogs.showMessageWithType(parent, testi.getString(messageTokens[1]), testi.getString("Error"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                break;
            case "message":
                parent.setMessaggio(testi.getString(messageTokens[1]));
                break;
            case "progress":
                parent.setProgresso(Integer.parseInt(messageTokens[1]));
                break;
            case "exception":
                Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("TTPRException"), messageTokens[1]),
                        testi.getString("Error"), Dialogs.ERROR_MESSAGE_TYPE);
                break;
        }
    }

    @Override
    protected void done() {
        // Stays 1000 when get() throws, for example after cancellation or an error that escaped
        // doInBackground.
        int result = 1000;

        try {
            result = (Integer) get();
        } catch (Exception ex) {
        }

        parent.sblocca();
        parent.checkerDone(result);
    }

    public Map<TTPRResultType, List<String>> getResults() {
        return results;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    // members
    private TTPRXmlWriter xmlWriter;
    private TTPRChecker parent;
    private File ttprCheckerFile;
    private File checksFile;
    private File resultsFile;
    private File resultsTableFile;
    private String collectionNames;

    // a map between results of check and the messages associated: passed and failed
    private Map<TTPRResultType, List<String>> results;

    // error message
    private String exceptionMessage;

    // resource bundle
    private ResourceBundle testi;
}
