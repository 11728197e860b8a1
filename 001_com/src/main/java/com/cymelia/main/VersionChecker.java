/*
 * Runs off the event thread to compare the running version, given as major.minor.release, with the
 * newest release published for that major and minor line. It reads a text file whose first token
 * is the newest release number and whose second is a message. It shows a warning dialog only when
 * that number is higher, and any failure ends the check silently.
 */
package com.cymelia.main;

import com.cymelia.fondamentali.ConnectionOpener;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.swing.SwingWorker;

/** contatta {@link #BASE_URL} e verifica se c'è una versione newer, e nel caso ne visualizza un messaggio
 * 
 */
public class VersionChecker extends SwingWorker {
    
    private BaseFrame parent;
    private ResourceBundle bundle;
    private String currentVersion;
    
    private static final String BASE_URL = "http://updates.example/";
    
    public VersionChecker(BaseFrame parent, ResourceBundle bundle, String version) {
        super();
        this.parent = parent;
        this.bundle = bundle;
        this.currentVersion = version;
    }

    @Override
    protected Object doInBackground() {
        try {
            
            // Expects at least three dot-separated integers. Fewer parts or non-numeric parts
            // throw, and the check stops silently.
            String[] currentVersionSplit = this.currentVersion.split("\\.");
            int major = Integer.parseInt(currentVersionSplit[0]);
            int minor = Integer.parseInt(currentVersionSplit[1]);
            int currentRelease = Integer.parseInt(currentVersionSplit[2]);
            
            // Major and minor are joined with no separator, so 2.10.x and 21.0.x both request
            // version210.txt.
            URLConnection connection = ConnectionOpener.openConnection(BASE_URL + "version" + major + minor + ".txt");
            //poll for at most 2s, then bail
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            // Scanner splits on whitespace, so the message can be one word only.
            Scanner sc = new Scanner(connection.getInputStream());
            int newerRelease = Integer.parseInt(sc.next());
            String message = sc.next();
            sc.close();
            
            // Example: at 3.4.7 with a file reading "9 notes", the dialog offers 3.4.9.
            if (newerRelease > currentRelease) {
                String newerVersionString = "" +  major + "." + minor + "." + newerRelease;
                Dialogs.showMessageWithType(parent, MessageFormat.format(bundle.getString("TrenoVersionChecker.newerTrenoVersionAvailable"), this.currentVersion, newerVersionString, message), bundle.getString("TrenoVersionChecker.newerTrenoVersionAvailableTitle"), Dialogs.WARNING_MESSAGE_TYPE);
            }
        } catch (Exception ex) { //errors are ignored without notifying the user
        }
        // The worker has no result; the dialog is its only effect.
        return null;
    }


}
