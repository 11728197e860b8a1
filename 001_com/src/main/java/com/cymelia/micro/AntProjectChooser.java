package com.cymelia.micro;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * File chooser for the folders of Trilogy's Ant projects. A folder is a project of a type (e.g.
 * "com-cyrilia-trilogy-micro-project") when it holds a build.xml and the type, dashed or dotted,
 * stands in its build.xml or nbproject/project.xml; such folders show with a file icon and are
 * chosen rather than opened.
 */
public class AntProjectChooser extends JFileChooser {

    private final String[] projectTypes;

    public AntProjectChooser(String... projectTypes) {
        this.projectTypes = projectTypes;
        setFileView(new FileView() {
            @Override
            public Icon getIcon(File f) {
                // null keeps the default icon for folders that aren't projects.
                return isProject(f) ? UIManager.getIcon("FileView.fileIcon") : null; //$NON-NLS-1$
            }

            @Override
            public Boolean isTraversable(File f) {
                // FALSE makes a project folder selectable instead of opening it. null leaves the
                // default choice.
                return isProject(f) ? Boolean.FALSE : null;
            }
        });
    }

    /**
     * True if the folder is an Ant project of one of the chooser's types.
     */
    public boolean isProject(File folder) {
        // build.xml is required. nbproject/project.xml is optional, since read gives "" for a
        // missing file.
        if (folder == null || !new File(folder, "build.xml").isFile()) //$NON-NLS-1$
            return false;
        String text = read(new File(folder, "build.xml")) + read(new File(folder, "nbproject" + File.separator + "project.xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (String type : projectTypes) {
            // "com-cyrilia-trilogy-micro-project" also matches
            // "com.cyrilia.trilogy.micro.project", anywhere in either file. With no types, nothing
            // is a project.
            if (text.contains(type) || text.contains(type.replace('-', '.')))
                return true;
        }
        return false;
    }

    private static String read(File file) {
        try {
            // A missing or unreadable file counts as empty text.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : ""; //$NON-NLS-1$
        } catch (IOException e) {
            return ""; //$NON-NLS-1$
        }
    }
}
