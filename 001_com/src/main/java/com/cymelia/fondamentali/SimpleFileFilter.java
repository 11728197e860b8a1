/*
 * A file-chooser filter that accepts directories and files whose names end with one of its
 * extensions. Its description comes from a localized bundle pattern filled with the extension
 * list. Both constructors terminate the process when the bundle is missing or its
 * VersioneProgramma does not match TrenoMain.versioneProgramma. addFilters installs one filter per
 * extension and selects the first one.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringJoiner;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SimpleFileFilter extends FileFilter {

    ResourceBundle bundle;
    private String[] extensions;

    public SimpleFileFilter(String ext) {
        // The process ends here with exit code 0 if the bundle is missing or belongs to another
        // program version.
        try {
            bundle = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            if (!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        extensions = new String[1];
        extensions[0] = ext;
    }

    public SimpleFileFilter(String... exts) {
        try {
            bundle = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            if (!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        extensions = exts;
    }

    @Override
    public boolean accept(File f) {
        // Directories always pass, so the chooser can still navigate into folders.
        if (f.isDirectory()) {
            return true;
        }

        // Matching is a case-insensitive suffix test on the name, so "Notes.TXT" passes for the
        // extension "txt" and also for "TXT".
        String fname = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (fname.endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        StringJoiner joiner = new StringJoiner(", ");
        for (String ext : extensions) {
            joiner.add(ext);
        }
        // The extensions are joined with commas, for example "txt, csv", and passed as the first
        // argument to the localized pattern.
        return MessageFormat.format(bundle.getString("SimpleFilter.descrizione"), joiner.toString());
    }

    public List<String> getExtensions() {
        return Arrays.asList(extensions);
    }

    /**
     * Each extension gets its own filter and the first one is selected; a null chooser, a null
     * array or an empty array leaves the chooser unchanged.
     */
    public static void addFilters(JFileChooser selettore, String... estensioni) {
        if (selettore == null || estensioni == null || estensioni.length == 0) {
            return;
        }
        SimpleFileFilter esenzione = new SimpleFileFilter(estensioni[0]);

        selettore.addChoosableFileFilter(esenzione);
        for (int i = 1; i < estensioni.length; i++) {
            selettore.addChoosableFileFilter(new SimpleFileFilter(estensioni[i]));
        }
        selettore.setFileFilter(esenzione);
    }
}
