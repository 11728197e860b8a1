/*
 * Swing dialog that edits the look of one or more schema labels through a single preview label:
 * its text, font, text color, background color, and whether the background and shadow show. The
 * constructor sets the label set and the owner before it builds the widgets, because the preview
 * panel is built from getEtichettaAnteprima, which reads both. Each control writes only into the
 * preview panel's label (em) and repaints the panel. ok() then copies that label's style onto
 * every label in the set, and its text onto a lone label. OK, Cancel and closing the window all
 * end in close(), which stores the window placement and disposes of the dialog.
 */
package com.cymelia.schemaLinee;

import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * As a DocumentHandle, save() means the same as pressing OK, and close() stores the window
 * placement before disposing.
 */
public class JDialogEditorEtichetta extends JDialog implements DocumentHandle {

    /**
     * Owning line schema. It supplies the localized strings (testi), the prm value passed to new
     * labels, and the parent window for the font and color choosers.
     */
    SchemaLinee rm;
    /**
     * Labels being edited. This is the caller's own set, and it gains a new blank label when
     * passed empty. Its size decides between editing one label and applying a shared style to
     * many.
     */
    Set<EtichettaSchema> sem;
    private JButton jButtonAnnulla;
    private JButton jButtonColore;
    private JButton jButtonFont;
    private JButton jButtonOK;
    private JButton jButtonSfondo;
    private JCheckBox jCheckBoxMostraOmbra;
    private JCheckBox jCheckBoxMostraSfondo;
    private JLabel jLabelTesto;
    /**
     * Preview panel whose em label is the one every control edits and the one ok() reads from.
     */
    PanelAnteprimaEtichetta panelAnteprimaEtichetta1;
    PlaceholderTextField placeHolderTextField1;

    /**
     * Creates the label editor dialog
     */
    public JDialogEditorEtichetta(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * With exactly one label, the preview uses that label itself, so it starts from that label's
     * text, colors and font. Otherwise it uses a fresh label at the origin, and its style is
     * copied onto all the labels on OK.
     */
    EtichettaSchema getEtichettaAnteprima() {
        if (sem.size() == 1) {
            return sem.iterator().next();
        } else {
            return new EtichettaSchema(rm.prm, new Point2D.Double(),
                    TrenoMain.trenoNaming.getNaming());
        }
    }

    /**
     * Creates the label editor dialog for the given labels
     */
    public JDialogEditorEtichetta(SchemaLinee parent, boolean modal,
            Set<EtichettaSchema> etichette, boolean editable) {
        super(parent, modal);
        this.sem = etichette;
        rm = parent;
        // Done before initComponents so that getEtichettaAnteprima sees a size of 1 and previews
        // this new label. The caller's set keeps this label whether or not OK is pressed.
        if (etichette.isEmpty()) {
            etichette.add(new EtichettaSchema(parent.prm, new Point2D.Double(),
                    TrenoMain.trenoNaming.getNaming()));
        }
        initComponents();
        // Replaces the placeholder captions set in initComponents with localized strings from
        // rm.testi.
        jButtonOK.setText(rm.testi.getString("Generic.OK"));
        jButtonAnnulla.setText(rm.testi.getString("Generic.Annulla"));
        jButtonColore.setText(
                rm.testi.getString("SchemaLinee.cambiaColoreTesto"));
        jButtonFont.setText(
                rm.testi.getString("SchemaLinee.cambiaFontTesto"));
        jButtonSfondo.setText(
                rm.testi.getString("SchemaLinee.cambiaColoreSfondo"));
        jLabelTesto.setText(rm.testi.getString("SchemaLinee.nuovoTesto"));
        placeHolderTextField1.setPlaceholder(
                rm.testi.getString("SchemaLinee.nuovoTesto"));
        jCheckBoxMostraSfondo.setText(
                rm.testi.getString("SchemaLinee.mostraSfondo"));
        jCheckBoxMostraOmbra.setText(
                rm.testi.getString("SchemaLinee.mostraOmbra"));
        setTitle(rm.testi.getString("SchemaLinee.editorEtichetta"));
        // Creates the placement map on first use, so that restoreWindow here and saveWindowState
        // in close() both receive a non-null map.
        if (TrenoMain.defaultData.windowSettings.get("SchemaLinee.EditorEtichetta") == null) {
            TrenoMain.defaultData.windowSettings.put("SchemaLinee.EditorEtichetta",
                    new HashMap<>());
        }
        WindowPlacement.restoreWindow(this,
                TrenoMain.defaultData.windowSettings.get("SchemaLinee.EditorEtichetta"));
        // One label shows its own text. Several labels show a centered "-", which never reaches
        // any label, because ok() writes text only when the set holds a single label.
        if (etichette.size() == 1) {
            placeHolderTextField1.setText(etichette.iterator().next().getTesto());
        } else {
            placeHolderTextField1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
            placeHolderTextField1.setText("-");
        }
        // Read-only text: the field and its caption are disabled, but the style controls stay
        // active.
        if (!editable) {
            placeHolderTextField1.setEnabled(false);
            jLabelTesto.setEnabled(false);
        }
        // The checkboxes start from the preview label. setSelected fires the item listeners only
        // when the state actually changes; when it does, they also enable or disable the
        // background button and the shadow checkbox.
        jCheckBoxMostraSfondo.setSelected(panelAnteprimaEtichetta1.em.mostraSfondo);
        jCheckBoxMostraOmbra.setSelected(panelAnteprimaEtichetta1.em.mostraOmbra);
        // Attached only after the initial text is set, so neither the existing text nor "-" is
        // pushed back into the preview. Each of the three callbacks copies the trimmed field text
        // into the preview label and repaints it, so "  Roma " is previewed as "Roma".
        placeHolderTextField1.getDocument().addDocumentListener(
                new DocumentListener() {

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        panelAnteprimaEtichetta1.em.setTesto(
                                placeHolderTextField1.getText().trim());
                        panelAnteprimaEtichetta1.repaint();
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        panelAnteprimaEtichetta1.em.setTesto(
                                placeHolderTextField1.getText().trim());
                        panelAnteprimaEtichetta1.repaint();
                    }

                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        panelAnteprimaEtichetta1.em.setTesto(
                                placeHolderTextField1.getText().trim());
                        panelAnteprimaEtichetta1.repaint();
                    }
                });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        placeHolderTextField1 = new PlaceholderTextField();
        jLabelTesto = new JLabel();
        jButtonAnnulla = new JButton();
        jButtonOK = new JButton();
        jCheckBoxMostraSfondo = new JCheckBox();
        jCheckBoxMostraOmbra = new JCheckBox();
        jButtonColore = new JButton();
        jButtonFont = new JButton();
        jButtonSfondo = new JButton();
        // Built from getEtichettaAnteprima, so sem and rm must already be set whenever
        // initComponents runs.
        panelAnteprimaEtichetta1 = new PanelAnteprimaEtichetta(
            getEtichettaAnteprima());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(420, 300));
        // Closing from the title bar also goes through close(), so the window placement is saved
        // there too.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // These captions are placeholders that the second constructor replaces with localized
        // text.
        placeHolderTextField1.setText("placeHolderTextField1");

        jLabelTesto.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelTesto.setText("jLabel1");

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jButtonOK.setText("jButton2");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jCheckBoxMostraSfondo.setText("jCheckBox1");
        jCheckBoxMostraSfondo.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxMostraSfondo.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxMostraSfondo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxMostraSfondoItemStateChanged(evt);
            }
        });

        jCheckBoxMostraOmbra.setText("jCheckBox1");
        jCheckBoxMostraOmbra.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxMostraOmbra.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxMostraOmbra.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxMostraOmbraItemStateChanged(evt);
            }
        });

        jButtonColore.setText("jButton1");
        jButtonColore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonColoreActionPerformed(evt);
            }
        });

        jButtonFont.setText("jButton3");
        jButtonFont.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFontActionPerformed(evt);
            }
        });

        jButtonSfondo.setText("jButton1");
        jButtonSfondo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSfondoActionPerformed(evt);
            }
        });

        panelAnteprimaEtichetta1.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout panelAnteprimaEtichetta1Layout = new GroupLayout(panelAnteprimaEtichetta1);
        panelAnteprimaEtichetta1.setLayout(panelAnteprimaEtichetta1Layout);
        // The preview panel has no child components; these gaps only give it a preferred height of
        // 136 and let it grow in both directions.
        panelAnteprimaEtichetta1Layout.setHorizontalGroup(
            panelAnteprimaEtichetta1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        panelAnteprimaEtichetta1Layout.setVerticalGroup(
            panelAnteprimaEtichetta1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 136, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the text caption is fixed at 150 px. The field, the three buttons and the
        // checkbox row share the stretching column to its right, and a gap with a preferred width
        // of 63 pushes the two checkboxes toward the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(panelAnteprimaEtichetta1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabelTesto, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonColore, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonFont, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(placeHolderTextField1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonSfondo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(0, 63, Short.MAX_VALUE)
                                .addComponent(jCheckBoxMostraSfondo)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxMostraOmbra)))))
                .addContainerGap())
        );
        // Vertically, top to bottom: text row, font, text color, checkbox row, background color,
        // preview, then OK and Cancel. Only the preview absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTesto))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonFont)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonColore)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMostraOmbra)
                    .addComponent(jCheckBoxMostraSfondo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSfondo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelAnteprimaEtichetta1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the second constructor then calls
        // restoreWindow with the saved placement.
        pack();
    }

    /**
     * Showing the background also gates the background color button and the shadow checkbox.
     * Unticking it disables both, but the shadow flag keeps its current value.
     */
    final void jCheckBoxMostraSfondoItemStateChanged(java.awt.event.ItemEvent evt) {
        jButtonSfondo.setEnabled(jCheckBoxMostraSfondo.isSelected());
        panelAnteprimaEtichetta1.em.mostraSfondo = jCheckBoxMostraSfondo.isSelected();
        jCheckBoxMostraOmbra.setEnabled(jCheckBoxMostraSfondo.isSelected());
        panelAnteprimaEtichetta1.repaint();
    }

    /**
     * Only the preview label changes here; the labels in sem are updated in ok().
     */
    final void jCheckBoxMostraOmbraItemStateChanged(java.awt.event.ItemEvent evt) {
        panelAnteprimaEtichetta1.em.mostraOmbra = jCheckBoxMostraOmbra.isSelected();
        panelAnteprimaEtichetta1.repaint();
    }

    /**
     * Opens the font chooser on the preview's current font and reads fontSelezionato once
     * setVisible returns. A null value leaves the font as it was.
     */
    final void jButtonFontActionPerformed(java.awt.event.ActionEvent evt) {
        FontChooser fc = new FontChooser(rm,
                panelAnteprimaEtichetta1.em.getFont());
        fc.setVisible(true);
        if (fc.fontSelezionato != null) {
            panelAnteprimaEtichetta1.em.setFont(fc.fontSelezionato);
        }
        panelAnteprimaEtichetta1.repaint();
    }

    /**
     * Applies the settings exactly as the OK button does, then closes the dialog.
     */
    @Override
    public void save() {
        ok();
    }

    @Override
    public void print() {

    }

    /**
     * Saves the placement under the same key the constructor restored from, before dispose
     * releases the window.
     */
    @Override
    public void close() {
        WindowPlacement.saveWindowState(this,
                TrenoMain.defaultData.windowSettings.get("SchemaLinee.EditorEtichetta"));
        dispose();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        ok();
    }

    /**
     * showDialog is static in JColorChooser, so ctest itself is never shown. The call returns null
     * when the user cancels, which keeps the current text color.
     */
    final void jButtonColoreActionPerformed(java.awt.event.ActionEvent evt) {
        JColorChooser ctest = new JColorChooser();
        Color nuovoColore = ctest.showDialog(rm,
                rm.testi.getString("SchemaLinee.nuovoColoreTesto"),
                panelAnteprimaEtichetta1.em.foregroundColor);
        if (nuovoColore != null) {
            panelAnteprimaEtichetta1.em.foregroundColor = nuovoColore;
        }
        panelAnteprimaEtichetta1.repaint();
    }

    /**
     * Same flow as the text color button, but for the background color. The button is enabled only
     * while the background checkbox is ticked.
     */
    final void jButtonSfondoActionPerformed(java.awt.event.ActionEvent evt) {
        JColorChooser ctest = new JColorChooser();
        Color nuovoColore = ctest.showDialog(rm,
                rm.testi.getString("SchemaLinee.nuovoColoreSfondoTesto"),
                panelAnteprimaEtichetta1.em.backgroundColor);
        if (nuovoColore != null) {
            panelAnteprimaEtichetta1.em.backgroundColor = nuovoColore;
        }
        panelAnteprimaEtichetta1.repaint();
    }

    /**
     * Closes without calling ok(), so the copy loop there does not run.
     */
    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {
        close();
    }

    /**
     * Text is written only to a single label whose idLocalita is null; every other label keeps its
     * own text. Colors, the background and shadow flags, and the font then go to every label in
     * the set, so with three labels selected, all three end up with the preview's font.
     */
    private void ok() {
        if (sem.size() == 1 && sem.iterator().next().idLocalita == null) {
            sem.iterator().next().setTesto(
                    panelAnteprimaEtichetta1.em.getTesto());
        }
        for (EtichettaSchema et : sem) {
            et.foregroundColor = panelAnteprimaEtichetta1.em.foregroundColor;
            et.backgroundColor = panelAnteprimaEtichetta1.em.backgroundColor;
            et.mostraSfondo = panelAnteprimaEtichetta1.em.mostraSfondo;
            et.mostraOmbra = panelAnteprimaEtichetta1.em.mostraOmbra;
            et.setFont(panelAnteprimaEtichetta1.em.getFont());
        }
        // Closing here also saves the window placement, as on Cancel.
        close();
    }
}
