/*
 * Shows a dialog where the user picks up to two PNG file paths, each with a pixel width and
 * height. It keeps the sizes, the last browsed directory and the window placement between uses, in
 * a per-class map inside TrenoMain.defaultData.entries. Each size field is parsed into an int
 * field when it loses focus; bad text is reset to the last valid value. OK turns the two path
 * fields into f1 and f2. OK, Cancel and the window close button all end in formWindowClosing,
 * which saves everything and disposes the dialog. getGraph1Size and getGraph2Size then report a
 * size only for paths that were set.
 */
package com.cymelia.micro;

import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;

import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Dialog whose results are f1, f2 and the two size getters.
 */
public class JDialogCalcolatoreMicroPNG extends JDialog {

    /**
     * Localized texts, loaded in the constructor; buttonActionPerformed also reads the chooser's
     * approve label from it.
     */
    ResourceBundle testi;
    
    /**
     * Output paths read from the two path fields; each stays null unless OK is pressed with
     * non-blank text, and when set always ends in ".png" (case-insensitive check).
     */
    protected String f1 = null;
    protected String f2 = null;
    /**
     * Last valid sizes; the 800 and 600 defaults match the initial text that initComponents puts
     * in the fields, so field and int agree before any edit.
     */
    private int width1 = 800;
    private int width2 = 800;
    private int height1 = 600;
    private int height2 = 600;

    /** Creates new form JDialogCalcolatoreMicroPNG */
    public JDialogCalcolatoreMicroPNG(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	// Must run first, because the rest of the constructor sets texts on the components created
	// here.
	initComponents();
	
	try {
	    // The bundle is picked by TrenoMain.lingua; a missing bundle or a "VersioneProgramma"
	    // entry that differs from TrenoMain.versioneProgramma ends the whole JVM with
	    // System.exit(0) instead of showing the dialog.
	    testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
	    if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
		System.exit(0);
	    }
	} catch (MissingResourceException unaEccezione) {
	    System.exit(0);
	}
	
	// The map is keyed by the class's simple name and is created and registered on first use;
	// buttonActionPerformed and formWindowClosing fetch it without a null check, so they depend on
	// this step.
	Map<String, Object> entryHash = TrenoMain.defaultData.entries.get(JDialogCalcolatoreMicroPNG.class.getSimpleName());
	if (entryHash == null) {
	    entryHash = new HashMap<>();
	    TrenoMain.defaultData.entries.put(JDialogCalcolatoreMicroPNG.class.getSimpleName(), entryHash);
	}
	WindowPlacement.restoreWindow(this, entryHash);

	jButton1.setText(testi.getString("Generic.sfoglia"));
	jButton2.setText(testi.getString("Generic.sfoglia"));
	placeHolderTextField1.setPlaceholder(testi.getString("CalcolatoreTempoPercorrenza.grafico1"));
	placeHolderTextField2.setPlaceholder(testi.getString("CalcolatoreTempoPercorrenza.grafico2"));
	jLabelWidth.setText(testi.getString("CalcolatoreTempoPercorrenza.width"));
	jLabelHeight.setText(testi.getString("CalcolatoreTempoPercorrenza.height"));
	jButtonOK.setText(testi.getString("Generic.salva"));
	jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
	this.setTitle(testi.getString("CalcolatoreTempoPercorrenza.salvaPng"));
	
	// Saved sizes are strings, written by formWindowClosing as "" + int. Running the focus-lost
	// handler parses them into the int fields; stored "1024" gives width1 = 1024, while unparsable
	// text puts the field back to the default.
	if (entryHash.containsKey("width1")) {
		jTextFieldWidth1.setText((String) entryHash.get("width1"));
		jTextFieldWidth1FocusLost(null);
	}
	if (entryHash.containsKey("width2")) {
		jTextFieldWidth2.setText((String) entryHash.get("width2"));
		jTextFieldWidth2FocusLost(null);
	}
	if (entryHash.containsKey("height1")) {
		jTextFieldHeight1.setText((String) entryHash.get("height1"));
		jTextFieldHeight1FocusLost(null);
	}
	if (entryHash.containsKey("height2")) {
		jTextFieldHeight2.setText((String) entryHash.get("height2"));
		jTextFieldHeight2FocusLost(null);
	}

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        placeHolderTextField1 = new com.cymelia.fondamentali.PlaceholderTextField();
        placeHolderTextField2 = new com.cymelia.fondamentali.PlaceholderTextField();
        jTextFieldWidth1 = new javax.swing.JTextField();
        jTextFieldWidth2 = new javax.swing.JTextField();
        jTextFieldHeight1 = new javax.swing.JTextField();
        jTextFieldHeight2 = new javax.swing.JTextField();
        jLabelWidth = new javax.swing.JLabel();
        jLabelHeight = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();

        // Closing with the window's close control fires windowClosing, so sizes and placement are
        // saved on that path too, not only from the buttons.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButton1.setText("jButton1");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("jButton2");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jTextFieldWidth1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldWidth1.setText("800");
        jTextFieldWidth1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldWidth1FocusLost(evt);
            }
        });

        jTextFieldWidth2.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldWidth2.setText("800");
        jTextFieldWidth2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldWidth2FocusLost(evt);
            }
        });

        jTextFieldHeight1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldHeight1.setText("600");
        jTextFieldHeight1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldHeight1FocusLost(evt);
            }
        });

        jTextFieldHeight2.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jTextFieldHeight2.setText("600");
        jTextFieldHeight2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldHeight2FocusLost(evt);
            }
        });

        jLabelWidth.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelWidth.setText("larghezza");

        jLabelHeight.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelHeight.setText("altezza");

        jButtonOK.setText("jButton5");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton6");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        // Top row holds the width and height labels; the next two rows each hold a path field, its
        // browse button, a width field and a height field; OK and Cancel sit in the bottom row.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(placeHolderTextField1, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                            .addComponent(placeHolderTextField2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButton2)
                            .addComponent(jButton1, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTextFieldWidth2, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldHeight2, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jLabelWidth, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                                    .addComponent(jTextFieldWidth1, javax.swing.GroupLayout.Alignment.LEADING))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldHeight1, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelHeight, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWidth)
                    .addComponent(jLabelHeight))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1)
                    .addComponent(jTextFieldWidth1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldHeight1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton2)
                    .addComponent(jTextFieldWidth2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldHeight2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to its preferred layout; the constructor later calls
        // WindowPlacement.restoreWindow, which may change this.
        pack();
    }

    /**
     * Shared by both browse buttons, and target is the path field to fill. The chooser accepts
     * files only, shows a png filter but keeps "all files", and opens in the last directory stored
     * in the map. On approval it writes the path, remembers its parent directory as a File, and
     * appends ".png" when needed: "out/grafico" becomes "out/grafico.png", and "A.PNG" is left as
     * is because the check lowercases.
     */
    private void buttonActionPerformed(PlaceholderTextField target) {
	Map<String, Object> entryHash = (Map)TrenoMain.defaultData.entries.get(JDialogCalcolatoreMicroPNG.class.getSimpleName());
	JFileChooser chooser = new JFileChooser();
	chooser.setAcceptAllFileFilterUsed(true);
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setApproveButtonText(testi.getString("Generic.OK"));
	chooser.setFileFilter(new SimpleFileFilter("png"));
	// The map holds "Directory" as a java.io.File, hence the cast; it is absent until a file has
	// been approved once.
	if (entryHash.get("Directory") != null) {
	    chooser.setCurrentDirectory((File)entryHash.get("Directory"));
	}
	if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    target.setText(chooser.getSelectedFile().getPath());
	    // The directory is taken from the chosen file before any extension is added, so adding
	    // ".png" does not change it.
	    entryHash.put("Directory", chooser.getSelectedFile().getParentFile());
	    if (target.getText() != null && !target.getText().toLowerCase().endsWith(".png")) {
		target.setText(target.getText() + ".png");
	    }
	}
    }
    
    /**
     * The first browse button fills the first path field.
     */
    final void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
	buttonActionPerformed(placeHolderTextField1);
    }

    /**
     * The second browse button fills the second path field.
     */
    final void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
	buttonActionPerformed(placeHolderTextField2);
    }

    /**
     * Trims both paths; blank ones become null so the matching size getter returns null. Otherwise
     * ".png" is added when missing: "  grafico " becomes "grafico.png".
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
	f1 = placeHolderTextField1.getText().trim();
	f2 = placeHolderTextField2.getText().trim();
	if (f1.isEmpty()) {
	    f1 = null;
	}
	if (f2.isEmpty()) {
	    f2 = null;
	}
        if (f1 != null && !f1.toLowerCase().endsWith(".png")) {
	    f1 += ".png";
	}
        if (f2 != null && !f2.toLowerCase().endsWith(".png")) {
	    f2 += ".png";
	}
	// Closes through the same saving path as Cancel, so the sizes are stored whether or not any
	// path was given.
	formWindowClosing(null);
    }

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
	// f1 and f2 are set only by OK, so after Cancel on a new dialog both stay null.
	formWindowClosing(null);
    }

    /**
     * Reparses all four size fields first, so a value still being typed in the focused field, not
     * yet committed by a focus change, is included in what gets saved.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
	jTextFieldHeight1FocusLost(null);
	jTextFieldHeight2FocusLost(null);
	jTextFieldWidth1FocusLost(null);
	jTextFieldWidth2FocusLost(null);
	Map<String, Object> entryHash = TrenoMain.defaultData.entries.get(JDialogCalcolatoreMicroPNG.class.getSimpleName());
	// The map is the one registered by the constructor, so it is not null here.
	WindowPlacement.saveWindowState(this, entryHash);
	// Stored as strings because the constructor reads them back with a String cast.
	entryHash.put("height1", "" + height1);
	entryHash.put("height2", "" + height2);
	entryHash.put("width1", "" + width1);
	entryHash.put("width2", "" + width2);
	this.dispose();
    }


    /**
     * Parses the width text into width1; on NumberFormatException (letters, blanks, values outside
     * int range) the field is reset to the previous width1. With width1 = 800, typing "12a" shows
     * "800" again. Zero and negative numbers pass unchanged.
     */
    final void jTextFieldWidth1FocusLost(java.awt.event.FocusEvent evt) {
	try {
	    width1 = Integer.parseInt(jTextFieldWidth1.getText());
	} catch (NumberFormatException ex) {
	    jTextFieldWidth1.setText("" + width1);
	}
    }

    /**
     * Same parse-or-revert rule as the first width, for width2.
     */
    final void jTextFieldWidth2FocusLost(java.awt.event.FocusEvent evt) {
	try {
	    width2 = Integer.parseInt(jTextFieldWidth2.getText());
	} catch (NumberFormatException ex) {
	    jTextFieldWidth2.setText("" + width2);
	}
    }

    /**
     * Same parse-or-revert rule, for height1.
     */
    final void jTextFieldHeight1FocusLost(java.awt.event.FocusEvent evt) {
	try {
	    height1 = Integer.parseInt(jTextFieldHeight1.getText());
	} catch (NumberFormatException ex) {
	    jTextFieldHeight1.setText("" + height1);
	}
    }

    /**
     * Same parse-or-revert rule, for height2.
     */
    final void jTextFieldHeight2FocusLost(java.awt.event.FocusEvent evt) {
	try {
	    height2 = Integer.parseInt(jTextFieldHeight2.getText());
	} catch (NumberFormatException ex) {
	    jTextFieldHeight2.setText("" + height2);
	}
    }

    
    /**
     * Returns null when no first path was set by OK. Otherwise it returns the current width1 ×
     * height1, for example 800 × 600 when the fields were never edited.
     */
    protected Dimension getGraph1Size() {
	if (f1 == null) {
	    return null;
	}
	try {
	    return new Dimension(width1, height1);
	} catch (NumberFormatException ex) {
	    return null;
	}
    }

    /**
     * Counterpart of getGraph1Size for the second path, using width2 and height2.
     */
    protected Dimension getGraph2Size() {
	if (f2 == null) {
	    return null;
	}
	try {
	    return new Dimension(width2, height2);
	} catch (NumberFormatException ex) {
	    return null;
	}
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabelHeight;
    private javax.swing.JLabel jLabelWidth;
    /**
     * Width and height text fields; the int fields above hold their last parsed values.
     */
    private javax.swing.JTextField jTextFieldHeight1;
    private javax.swing.JTextField jTextFieldHeight2;
    private javax.swing.JTextField jTextFieldWidth1;
    private javax.swing.JTextField jTextFieldWidth2;
    /**
     * Path fields; OK reads and trims their text, and the browse buttons fill them.
     */
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTextField1;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTextField2;
    // End of variables declaration//GEN-END:variables
}
