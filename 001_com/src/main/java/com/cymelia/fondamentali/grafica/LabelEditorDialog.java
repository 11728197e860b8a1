/*
 * Edits the colours, font, background flag and shadow flag of a set of TextLabel objects through a
 * preview label drawn in the dialog's own LayerPanel. The constructor copies the first label's
 * look into the preview egAnteprima. From then on, every button, checkbox and text change acts on
 * that preview only and then repaints the preview panel. The small listener classes of this
 * package forward each Swing event to a package-private handler here. Nothing reaches the real
 * labels until applyChanges copies the preview's properties onto each of them. OK and save() call
 * it, while Cancel and the window close button only close after storing the window placement.
 */
package com.cymelia.fondamentali.grafica;

import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LabelEditorDialog extends JDialog implements DocumentHandle {

    /**
     * Labels that applyChanges writes to. When the set is empty at construction, the preview
     * itself is added to it, so OK then updates only the preview.
     */
    Set<TextLabel> seg;
    /**
     * Panel the dialog was opened from; its window ancestor becomes the dialog's owner.
     */
    LayerPanel pannelloGrafico;
    /**
     * Localized strings; the constructor ends the program if they cannot be loaded.
     */
    ResourceBundle testi;
    /**
     * Preview label that holds every pending edit; it is drawn on an overlay layer of
     * pannelloGraficoAnteprima.
     */
    TextLabel egAnteprima;

    /**
     * Builds only the components, so testi, seg and egAnteprima stay null; the handlers that use
     * them need the other constructor.
     */
    public LabelEditorDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Edits a new empty set, so the preview is added to it and OK changes nothing outside the
     * dialog.
     */
    public LabelEditorDialog(LayerPanel pg, boolean modal) {

        this(pg, modal, new HashSet<>(), true);

    }

    /**
     * Passing false for testoAbilitato greys out the text field and its label. A non-empty seg is
     * edited in place, and an empty one gets the preview added to it.
     */
    public LabelEditorDialog(LayerPanel pg, boolean modal, Set<TextLabel> seg, boolean testoAbilitato) {
        // The owner is whatever window contains pg. setModal below then overrides the modality
        // type, and false makes the dialog modeless.
        super(SwingUtilities.getWindowAncestor(pg), DEFAULT_MODALITY_TYPE);

        this.setModal(modal);
        // The program exits without a message when the bundle is missing or when its
        // VersioneProgramma entry differs from TrenoMain.versioneProgramma.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.grafica.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        // Must run before the setText calls below, which need the components it creates.
        initComponents();
        this.seg = seg;

        this.pannelloGrafico = pg;
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jButtonColore.setText(testi.getString("EditorEtichetta.cambiaColoreTesto"));
        jButtonFont.setText(testi.getString("EditorEtichetta.cambiaFontTesto"));
        jButtonSfondo.setText(testi.getString("EditorEtichetta.cambiaColoreSfondo"));
        jLabelTesto.setText(testi.getString("EditorEtichetta.nuovoTesto"));
        placeHolderTextField1.setPlaceholder(testi.getString("EditorEtichetta.nuovoTesto"));
        jCheckBoxMostraSfondo.setText(testi.getString("EditorEtichetta.mostraSfondo"));
        jCheckBoxMostraOmbra.setText(testi.getString("EditorEtichetta.mostraOmbra"));
        jButton1.setText(testi.getString("EditorEtichetta.cambiaColoreBordo"));

        setTitle(testi.getString("EditorEtichetta.editorEtichetta"));
        // Creates this dialog's settings map on first use, so restoreWindow here and
        // saveWindowState in close both get a non-null map.
        if (TrenoMain.defaultData.windowSettings.get("EditorEtichetta") == null) {
            TrenoMain.defaultData.windowSettings.put("EditorEtichetta", new HashMap<>());
        }

        FixedOverlayLayer fol = new FixedOverlayLayer(pannelloGraficoAnteprima);
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowSettings.get("EditorEtichetta"));
        // Centred on the panel size known at this point, which is after pack() in initComponents
        // and the window restore. For example, a 400 by 169 panel puts the preview at (200.0,
        // 84.5).
        egAnteprima = new TextLabel(fol, new Point2D.Double(pannelloGraficoAnteprima.getWidth() / 2.0, pannelloGraficoAnteprima.getHeight() / 2.0), TrenoMain.trenoNaming.getApplicationName());//etichetta di anteprima al centro del pannello
        fol.setLabel(egAnteprima);

        // With no labels given, the preview is the only label edited, and the checkboxes start
        // from its own defaults.
        if (seg.isEmpty()) {
            seg.add(egAnteprima);

            // setSelected fires an item event only when the state actually changes. That event
            // runs onBackgroundToggled, which updates the preview and the background button.
            jCheckBoxMostraSfondo.setSelected(egAnteprima.mostraSfondo);
            jCheckBoxMostraOmbra.setSelected(egAnteprima.mostraOmbra);
            jCheckBoxMostraOmbra.setEnabled(jCheckBoxMostraSfondo.isSelected());

        } else {
            // Only the first label in iteration order seeds the preview. With several labels,
            // their differing settings are not shown, and all of them get the preview's values on
            // OK.
            TextLabel etichetta = seg.iterator().next();
            jCheckBoxMostraOmbra.setSelected(etichetta.mostraOmbra);
            jCheckBoxMostraSfondo.setSelected(etichetta.mostraSfondo);
            jCheckBoxMostraOmbra.setEnabled(jCheckBoxMostraSfondo.isSelected());

            // New Color objects copied component by component, alpha included, so picking colours
            // changes only the preview until OK.
            egAnteprima.backgroundColor = new Color(etichetta.backgroundColor.getRed(), etichetta.backgroundColor.getGreen(), etichetta.backgroundColor.getBlue(), etichetta.backgroundColor.getAlpha());
            egAnteprima.foregroundColor = new Color(etichetta.foregroundColor.getRed(), etichetta.foregroundColor.getGreen(), etichetta.foregroundColor.getBlue(), etichetta.foregroundColor.getAlpha());
            egAnteprima.borderColor = new Color(etichetta.borderColor.getRed(), etichetta.borderColor.getGreen(), etichetta.borderColor.getBlue(), etichetta.borderColor.getAlpha());
            egAnteprima.setFont(etichetta.getFont());
            // Set after the checkbox calls, so the preview matches the label whether or not an
            // item event fired.
            egAnteprima.mostraOmbra = etichetta.mostraOmbra;
            egAnteprima.mostraSfondo = etichetta.mostraSfondo;

        }
        pannelloGraficoAnteprima.aggiungiLayer(fol, 1);
        // Registered before the setText calls below, so those calls already push the trimmed field
        // text into the preview.
        LabelTextListener thListener = new LabelTextListener(this);
        placeHolderTextField1.getDocument().addDocumentListener(thListener);
        // With one label, the field shows that label's text. In the empty case that label is the
        // preview, so the field shows the application name.
        if (seg.size() == 1) {
            placeHolderTextField1.setText(seg.iterator().next().getTesto());
        } else {
            // With several labels, the field shows a centred "-". Its insert event sets the
            // preview text to "-", so the next step puts the application name back on the preview.
            placeHolderTextField1.setHorizontalAlignment(SwingConstants.CENTER);

            placeHolderTextField1.setText("-");
            egAnteprima.setTesto(TrenoMain.trenoNaming.getApplicationName());//cambiare testo
            pannelloGraficoAnteprima.repaint();
        }
        // The field can no longer be edited, but the text it already holds still drives the
        // preview.
        if (!testoAbilitato) {
            placeHolderTextField1.setEnabled(false);
            jLabelTesto.setEnabled(false);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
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
        pannelloGraficoAnteprima = new LayerPanel();
        jButton1 = new JButton();

        // Closing the window disposes it and, through WindowCloseListener, also runs close(),
        // which stores the window placement.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(420, 300));
        addWindowListener(new WindowCloseListener(this));

        // The main constructor replaces these placeholder texts with strings from the resource
        // bundle.
        placeHolderTextField1.setText("placeHolderTextField1");

        jLabelTesto.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelTesto.setText("jLabel1");

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new CancelListener(this));

        jButtonOK.setText("jButton2");
        jButtonOK.addActionListener(new OkListener(this));

        jCheckBoxMostraSfondo.setText("jCheckBox1");
        jCheckBoxMostraSfondo.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxMostraSfondo.setHorizontalTextPosition(SwingConstants.LEADING);
        // Each control gets its own listener object, which calls a handler method of this dialog.
        jCheckBoxMostraSfondo.addItemListener(new BackgroundToggleListener(this));

        jCheckBoxMostraOmbra.setText("jCheckBox1");
        jCheckBoxMostraOmbra.setHorizontalAlignment(SwingConstants.TRAILING);
        jCheckBoxMostraOmbra.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxMostraOmbra.addItemListener(new ShadowToggleListener(this));

        jButtonColore.setText("jButton1");
        jButtonColore.addActionListener(new TextColorListener(this));

        jButtonFont.setText("jButton3");
        jButtonFont.addActionListener(new FontListener(this));

        jButtonSfondo.setText("jButton1");
        jButtonSfondo.addActionListener(new ForwardingActionListener(this));

        pannelloGraficoAnteprima.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout pannelloGraficoAnteprimaLayout = new GroupLayout(pannelloGraficoAnteprima);
        pannelloGraficoAnteprima.setLayout(pannelloGraficoAnteprimaLayout);
        pannelloGraficoAnteprimaLayout.setHorizontalGroup(
                pannelloGraficoAnteprimaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        // Gives the preview panel a preferred height of 169; it can shrink to 0 or grow without
        // limit, and its width follows the dialog.
        pannelloGraficoAnteprimaLayout.setVerticalGroup(
                pannelloGraficoAnteprimaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 169, Short.MAX_VALUE)
        );

        jButton1.setText("jButton1");
        jButton1.addActionListener(new BorderColorListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(pannelloGraficoAnteprima, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonAnnulla))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelTesto, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jButton1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonColore, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonFont, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(placeHolderTextField1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jButtonSfondo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(0, 66, Short.MAX_VALUE)
                                                                .addComponent(jCheckBoxMostraSfondo)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(jCheckBoxMostraOmbra)))))
                                .addContainerGap())
        );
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
                                .addComponent(jButton1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pannelloGraficoAnteprima, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonAnnulla)
                                        .addComponent(jButtonOK))
                                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes. This fixes the preview panel's width
        // and height, which the constructor reads later.
        pack();
    }// </editor-fold>                        

    /**
     * Turning the background off hides the preview's background and disables both the
     * background-colour button and the shadow checkbox. The shadow flag keeps its value.
     */
    void onBackgroundToggled(ItemEvent evt) {
        jButtonSfondo.setEnabled(jCheckBoxMostraSfondo.isSelected());
        egAnteprima.mostraSfondo = jCheckBoxMostraSfondo.isSelected();
        jCheckBoxMostraOmbra.setEnabled(jCheckBoxMostraSfondo.isSelected());
        pannelloGraficoAnteprima.repaint();
    }

    /**
     * The shadow flag changes only the preview until OK.
     */
    void onShadowToggled(ItemEvent evt) {
        egAnteprima.mostraOmbra = jCheckBoxMostraOmbra.isSelected();
        pannelloGraficoAnteprima.repaint();
    }

    // Variables declaration
    PlaceholderTextField placeHolderTextField1;
    private JButton jButton1;
    private JButton jButtonAnnulla;
    private JButton jButtonColore;
    private JButton jButtonFont;
    private JButton jButtonOK;
    private JButton jButtonSfondo;
    private JCheckBox jCheckBoxMostraOmbra;
    private JCheckBox jCheckBoxMostraSfondo;
    private JLabel jLabelTesto;
    /**
     * Package-private, like placeHolderTextField1, because LabelTextListener reads both.
     */
    LayerPanel pannelloGraficoAnteprima;

    // End of variables declaration                   
    void chooseFont(ActionEvent evt) {
        // Opens a chooser with a null parent, preset with the preview font and centred on the
        // screen. If fontSelezionato is still null afterwards, the font stays unchanged.
        FontChooser fontSelection = new FontChooser(null, egAnteprima.getFont());

        fontSelection.setLocationRelativeTo(null);
        fontSelection.setVisible(true);
        if (fontSelection.fontSelezionato != null) {
            Font f = fontSelection.fontSelezionato;
            egAnteprima.setFont(f);
        }
        // Repaints in both cases, even when no font was picked.
        pannelloGraficoAnteprima.repaint();
    }

    /**
     * As a DocumentHandle, saving applies the edits and closes the dialog, the same as OK.
     */
    @Override
    public void save() {
        applyChanges();
    }

    /**
     * Does nothing for this dialog.
     */
    @Override
    public void print() {
    }

    /**
     * Stores position and size under the EditorEtichetta key, then disposes the dialog. Cancel,
     * OK, save and the window close button all end here.
     */
    @Override
    public void close() {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowSettings.get("EditorEtichetta"));
        this.dispose();
    }

    /**
     * Called by WindowCloseListener when the user closes the window.
     */
    void onWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Applies the preview settings to every label in seg, then closes.
     */
    void onOk(ActionEvent evt) {
        applyChanges();
    }

    /**
     * showDialog waits until the user picks a colour or cancels. Cancelling returns null, which
     * leaves the colour unchanged.
     */
    final void chooseTextColor(ActionEvent evt) {
        JColorChooser jcc = new JColorChooser();
        Color newColor = JColorChooser.showDialog(this, testi.getString("EditorEtichetta.nuovoColoreTesto"), egAnteprima.foregroundColor);
        if (newColor != null) {
            egAnteprima.foregroundColor = newColor;
        }
        pannelloGraficoAnteprima.repaint();

    }

    /**
     * Follows the same flow as chooseTextColor, but for the preview's background colour.
     */
    final void chooseBackgroundColor(ActionEvent evt) {
        JColorChooser jcc = new JColorChooser();
        Color newColor = JColorChooser.showDialog(this, testi.getString("EditorEtichetta.nuovoColoreSfondoTesto"), egAnteprima.backgroundColor);
        if (newColor != null) {
            egAnteprima.backgroundColor = newColor;
        }
        pannelloGraficoAnteprima.repaint();
    }

    /**
     * Closes without applying, so any edits made on the preview are dropped.
     */
    final void onCancel(ActionEvent evt) {
        close();
    }

    /**
     * Follows the same flow as chooseTextColor, but for the border; a null result keeps the old
     * colour.
     */
    final void chooseBorderColor(ActionEvent evt) {
        JColorChooser jcc = new JColorChooser();
        Color newColor = JColorChooser.showDialog(this, testi.getString("EditorEtichetta.nuovoColoreBordo"), egAnteprima.borderColor);
        if (newColor != null) {
            egAnteprima.borderColor = newColor;
        }
        pannelloGraficoAnteprima.repaint();
    }

    /**
     * Copies the colours, both flags and the font from the preview to every label in seg, so they
     * all share the same Color and Font objects. Then it closes the dialog.
     */
    private void applyChanges() {
        for (TextLabel etichetta : seg) {
            etichetta.foregroundColor = egAnteprima.foregroundColor;
            etichetta.backgroundColor = egAnteprima.backgroundColor;
            etichetta.mostraSfondo = egAnteprima.mostraSfondo;
            etichetta.mostraOmbra = egAnteprima.mostraOmbra;
            etichetta.borderColor = egAnteprima.borderColor;
            etichetta.setFont(egAnteprima.getFont());
        }
        close();
    }
}
