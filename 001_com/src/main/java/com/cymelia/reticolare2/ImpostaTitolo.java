/*
 * A modal dialog that edits a three-line title. Each line has a text field, a colour panel and a
 * font button, and every change is redrawn at once on a preview LayerTitolo inside the dialog's
 * own LayerPanel. The constructor that takes a Reticolare loads the localised texts, restores the
 * window position and fills the three rows from the caller's LayerTitolo. Only after that does it
 * attach the document listeners. OK copies the three rows into the caller's LayerTitolo, while
 * Cancel only sets annullato. OK, Cancel and the window's close button all go through close, which
 * stores the window state under nomeModulo and disposes the dialog.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.main.TrenoMain;

import java.awt.Font;
import java.util.HashMap;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentHandle supplies print, save and close. ColorChangeListener lets the three colour panels
 * call back into colorChanged.
 */
public class ImpostaTitolo extends javax.swing.JDialog implements DocumentHandle, ColorChangeListener
{
    /**
     * Key under which this dialog's window-state map is kept in TrenoMain.defaultData.datiModuli.
     * caricaDati creates the map and salvaDati writes into it.
     */
    private final static String nomeModulo="Reticolare.ImpostaTitolo";
    private java.util.ResourceBundle testi;
    /**
     * Set to true only by the Cancel button. It stays false after OK and after closing the window
     * from its frame.
     */
    private boolean annullato = false;
    /**
     * Preview layer drawn in pannelloGrafico1. Every edit goes here, and titoloReticolare is not
     * touched until OK.
     */
    private LayerTitolo layerTitolo;
    private Reticolare reticolare;
    /**
     * Fallback fonts for a row whose font was never loaded or chosen. Because they are static, the
     * theme fonts assigned in the constructor replace them for every later instance too.
     */
    private static Font FONT_PREDEFINITO_TITOLO_1=new Font("Arial",Font.BOLD,15);
    private static Font FONT_PREDEFINITO_TITOLO_2=new Font("Arial",Font.PLAIN,12);
    private static Font FONT_PREDEFINITO_TITOLO_3=new Font("Arial",Font.ITALIC,12);
    /**
     * Font loaded or picked for each row. Null means the row is drawn with its fallback font.
     */
    private Font fontTitolo1=null;
    private Font fontTitolo2=null;
    private Font fontTitolo3=null;        


    /** Creates new form ImpostaTitolo */
    public ImpostaTitolo(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
       
        pannelloGrafico1.aggiungiLayer(new LayerTitolo(pannelloGrafico1), 1);

    }
    
    /**
     * The caller's title layer. It is read to prefill the rows and written only by the OK handler.
     */
    private LayerTitolo titoloReticolare;

    public ImpostaTitolo(Reticolare parent, LayerTitolo titoloReticolare) 
    {
        super(parent,true);
        this.reticolare=parent;
        this.titoloReticolare = titoloReticolare;
        // The bundle must carry a VersioneProgramma equal to TrenoMain.versioneProgramma. A
        // missing bundle or key, or a different value, ends the whole process through
        // System.exit(0).
        try {
            testi = java.util.ResourceBundle.getBundle("com.cymelia.reticolare2.testi", TrenoMain.lingua); // NOI18N
            //fai controllo versione, se diversa chiudi
            String versione = testi.getString("VersioneProgramma");
            if (!versione.equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch (MissingResourceException r) {
            // testi non trovati
            System.exit(0);
        }     
        // The widgets must exist before the preview layer is added to pannelloGrafico1 and before
        // caricaTesti sets their labels.
        initComponents();
        layerTitolo = new LayerTitolo(pannelloGrafico1);
        this.pannelloGrafico1.aggiungiLayer(layerTitolo, 1);
        caricaTesti();                                                                                                                        
        // Restores the window placement and makes sure the settings map exists, which salvaDati
        // relies on when close runs.
        caricaDati();
        // All three panels report colour changes here. Each then starts at
        // LayerTitolo.COLORE_DEFAULT, which a stored colour below may replace.
        pannelloColore1.addListener(this);
        pannelloColore2.addListener(this);
        pannelloColore3.addListener(this);
        pannelloColore1.setColor(LayerTitolo.COLORE_DEFAULT);
        pannelloColore2.setColor(LayerTitolo.COLORE_DEFAULT);
        pannelloColore3.setColor(LayerTitolo.COLORE_DEFAULT);
        // Under a light or dark theme, the fallback fonts come from the UIManager keys instead of
        // the Arial fonts.
        if (TrenoMain.isLightOrDarkTheme()){
            FONT_PREDEFINITO_TITOLO_1=UIManager.getFont("bigDefaultFont");
            FONT_PREDEFINITO_TITOLO_2=UIManager.getFont("smallDefaultFont");
            FONT_PREDEFINITO_TITOLO_3=UIManager.getFont("verySmallDefaultFont");     
        }          
        // Rows are prefilled only when the stored title has at least three entries, and entries
        // past the third are ignored. With fewer than three, all rows start empty with the default
        // colour. A null entry leaves just its own row at the defaults.
        if (titoloReticolare.titolo.voci.size()>= 3)
        {            
            com.cymelia.reticolare2.LayerTitolo.TitoloReticolare.VoceTitolo titolo1;
            com.cymelia.reticolare2.LayerTitolo.TitoloReticolare.VoceTitolo titolo2;
            com.cymelia.reticolare2.LayerTitolo.TitoloReticolare.VoceTitolo titolo3;
            titolo1=titoloReticolare.titolo.voci.get(0);
            titolo2=titoloReticolare.titolo.voci.get(1);
            titolo3=titoloReticolare.titolo.voci.get(2);
            if (titolo1!=null){
                // The stored font may itself be null, in which case the row keeps using
                // FONT_PREDEFINITO_TITOLO_1.
                fontTitolo1=titolo1.font;
                pannelloColore1.setColor(titolo1.color);
                placeHolderTitolo1.setText(titolo1.text);
            }
            if (titolo2!=null){
                fontTitolo2=titolo2.font;
                pannelloColore2.setColor(titolo2.color);
                placeHolderTitolo2.setText(titolo2.text);
            }
            if (titolo3!=null){
                fontTitolo3=titolo3.font;
                pannelloColore3.setColor(titolo3.color);
                placeHolderTitolo3.setText(titolo3.text);
            }
            // The document listeners are attached only after this block, so the setText calls
            // above do not fire them. This one call draws the preview from the loaded values.
            aggiornaTitolo();                            
        }     

        // Any insert, removal or attribute change in a row's text redraws all three preview rows,
        // not only the edited one.
        placeHolderTitolo1.getDocument().addDocumentListener(new DocumentListener() 
        {
            public void insertUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void removeUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void changedUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
        });

        placeHolderTitolo2.getDocument().addDocumentListener(new DocumentListener() 
        {
            public void insertUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void removeUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void changedUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
        });
        
        placeHolderTitolo3.getDocument().addDocumentListener(new DocumentListener() 
        {
            public void insertUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void removeUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
            public void changedUpdate(DocumentEvent e) {
                aggiornaTitolo();
            }
        });
    }

    /**
     * Required by DocumentHandle; does nothing in this dialog.
     */
    @Override
    public void print()
    {
    }

    /**
     * Required by DocumentHandle; does nothing in this dialog.
     */
    @Override
    public void save()
    {
    }

    /**
     * The single exit path for OK, Cancel and the frame's close button. It saves the window
     * placement before disposing.
     */
    @Override
    public void close()
    {
        salvaDati();
        dispose();
    }

    /**
     * Read by the caller after the modal dialog returns. It is true only when Cancel was pressed.
     */
    public boolean isAnnullato()
    {
        return annullato;
    }

    /**
     * Writes into the map that caricaDati stored under nomeModulo.
     */
    private void salvaDati() 
    {
        com.cymelia.fondamentali.WindowPlacement.saveWindowState(this, TrenoMain.defaultData.datiModuli.get(nomeModulo));
    }


    /**
     * Replaces the "jButtonN" labels set in initComponents with localised texts, and the three
     * font buttons share one label. A key missing from the bundle throws MissingResourceException,
     * which is not caught here.
     */
    private void caricaTesti()
    {
        setTitle(testi.getString("ImpostaTitolo.titolo"));
        jButtonOk.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jButtonFont1.setText(testi.getString("ImpostaTitolo.selezionaFont"));
        jButtonFont2.setText(testi.getString("ImpostaTitolo.selezionaFont"));
        jButtonFont3.setText(testi.getString("ImpostaTitolo.selezionaFont"));
        placeHolderTitolo1.setPlaceholder(testi.getString("ImpostaTitolo.titolo1"));
        placeHolderTitolo2.setPlaceholder(testi.getString("ImpostaTitolo.titolo2"));
        placeHolderTitolo3.setPlaceholder(testi.getString("ImpostaTitolo.titolo3"));
    }

    /**
     * Creates an empty map the first time, so restoreWindow always receives one for nomeModulo.
     */
    private void caricaDati() 
    {
        if (!TrenoMain.defaultData.datiModuli.containsKey(nomeModulo))
            TrenoMain.defaultData.datiModuli.put(nomeModulo, new HashMap<>());
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.datiModuli.get(nomeModulo));
    }

    /**
     * Creates the widgets, wires every button to its handler, lays everything out with GroupLayout
     * and then packs the dialog to its preferred size.
     */
    private void initComponents()
    {
        pannelloGrafico1 = new LayerPanel();
        placeHolderTitolo1 = new PlaceholderTextField();
        placeHolderTitolo2 = new PlaceholderTextField();
        placeHolderTitolo3 = new PlaceholderTextField();
        jButtonFont1 = new JButton();
        jButtonFont2 = new JButton();
        jButtonFont3 = new JButton();
        jButtonAnnulla = new JButton();
        jButtonOk = new JButton();
        pannelloColore2 = new ColorPickerPanel();
        pannelloColore3 = new ColorPickerPanel();
        pannelloColore1 = new ColorPickerPanel();

        // The frame's close button does nothing by itself. The listener below routes it to close,
        // so the window state is still saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        pannelloGrafico1.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout pannelloGrafico1Layout = new GroupLayout(pannelloGrafico1);
        pannelloGrafico1.setLayout(pannelloGrafico1Layout);
        // The preview panel has no fixed width and a preferred height of 188, and it stretches
        // with the dialog.
        pannelloGrafico1Layout.setHorizontalGroup(
            pannelloGrafico1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        pannelloGrafico1Layout.setVerticalGroup(
            pannelloGrafico1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 188, Short.MAX_VALUE)
        );

        jButtonFont1.setText("jButton1");
        jButtonFont1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonFont1ActionPerformed(evt);
            }
        });

        jButtonFont2.setText("jButton2");
        jButtonFont2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonFont2ActionPerformed(evt);
            }
        });

        jButtonFont3.setText("jButton3");
        jButtonFont3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonFont3ActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jButtonOk.setText("jButton2");
        jButtonOk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonOkActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, each text field (preferred width 469 for the first) is followed by its
        // colour panel and font button. The preview spans the full width, with OK on the left and
        // Cancel pushed right by a stretchable gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pannelloGrafico1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(placeHolderTitolo1, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                            .addComponent(placeHolderTitolo2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(placeHolderTitolo3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(pannelloColore1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonFont1))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(pannelloColore2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonFont2))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(pannelloColore3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonFont3))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        // Vertically, the three rows sit at the top, the preview takes all extra height, and the
        // OK and Cancel buttons share a baseline at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderTitolo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonFont1))
                    .addComponent(pannelloColore1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderTitolo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonFont2))
                    .addComponent(pannelloColore2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderTitolo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonFont3))
                    .addComponent(pannelloColore3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pannelloGrafico1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonOk))
                .addContainerGap())
        );

        pack();
    }

    final void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {
        close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * The flag is set before close, so the caller sees it once the dialog returns. Nothing is
     * copied to titoloReticolare.
     */
    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAnnullaActionPerformed
    {
        annullato = true;
        close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    /**
     * Opens FontChooser on the main window, seeded with the row's current font or its fallback. A
     * null fontSelezionato keeps the previous font, and only row 1 of the preview is then redrawn.
     */
    final void jButtonFont1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFont1ActionPerformed
    {
        FontChooser fc = new FontChooser(reticolare.trenoBase.trenoMain, fontTitolo1!=null ? fontTitolo1 : FONT_PREDEFINITO_TITOLO_1);
        fc.setVisible(true);
        if (fc.fontSelezionato!=null)
            fontTitolo1 =fc.fontSelezionato;        
        layerTitolo.setTitolo1(placeHolderTitolo1.getText().trim(),
                fontTitolo1!=null ? fontTitolo1 : FONT_PREDEFINITO_TITOLO_1, pannelloColore1.getColor());
    }//GEN-LAST:event_jButtonFont1ActionPerformed

    /**
     * Same as the row 1 handler, for row 2 and its fallback FONT_PREDEFINITO_TITOLO_2.
     */
    final void jButtonFont2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFont2ActionPerformed
    {
        FontChooser fc = new FontChooser(reticolare.trenoBase.trenoMain, fontTitolo2!=null ? fontTitolo2 : FONT_PREDEFINITO_TITOLO_2);
        fc.setVisible(true);
        if (fc.fontSelezionato!=null)
            fontTitolo2 =fc.fontSelezionato;        
        layerTitolo.setTitolo2(placeHolderTitolo2.getText().trim(),
                fontTitolo2!=null ? fontTitolo2 : FONT_PREDEFINITO_TITOLO_2, pannelloColore2.getColor());
    }//GEN-LAST:event_jButtonFont2ActionPerformed

    /**
     * Same as the row 1 handler, for row 3 and its fallback FONT_PREDEFINITO_TITOLO_3.
     */
    final void jButtonFont3ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFont3ActionPerformed
    {
        FontChooser fc = new FontChooser(reticolare.trenoBase.trenoMain, fontTitolo3!=null ? fontTitolo3 : FONT_PREDEFINITO_TITOLO_3);
        fc.setVisible(true);
        if (fc.fontSelezionato!=null)
            fontTitolo3 =fc.fontSelezionato;        
        layerTitolo.setTitolo3(placeHolderTitolo3.getText().trim(),
                fontTitolo3!=null ? fontTitolo3 : FONT_PREDEFINITO_TITOLO_3, pannelloColore3.getColor());
    }//GEN-LAST:event_jButtonFont3ActionPerformed

    /**
     * Commits the three rows to the caller's layer with the same fallback rule as the preview.
     * Text is trimmed, so "  Linea 1 " is stored as "Linea 1" and a row of spaces becomes an empty
     * string.
     */
    final void jButtonOkActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonOkActionPerformed
    {           
        titoloReticolare.setTitolo1(placeHolderTitolo1.getText().trim(),
                fontTitolo1!=null ? fontTitolo1 : FONT_PREDEFINITO_TITOLO_1,  pannelloColore1.getColor());
        titoloReticolare.setTitolo2(placeHolderTitolo2.getText().trim(),
                fontTitolo2!=null ? fontTitolo2 : FONT_PREDEFINITO_TITOLO_2,  pannelloColore2.getColor());
        titoloReticolare.setTitolo3(placeHolderTitolo3.getText().trim(),
                fontTitolo3!=null ? fontTitolo3 : FONT_PREDEFINITO_TITOLO_3,  pannelloColore3.getColor());
        close();
    }//GEN-LAST:event_jButtonOkActionPerformed

    /**
     * Called by any of the three colour panels. It rereads all three colours rather than only the
     * one that changed.
     */
    @Override
    public void colorChanged() 
    {
    	aggiornaTitolo();
    }

    /**
     * Redraws all three preview rows from the current fields. Each row uses its fallback font when
     * its own font is null.
     */
    public void aggiornaTitolo(){
    	layerTitolo.setTitolo1(placeHolderTitolo1.getText().trim(),
                fontTitolo1!=null ? fontTitolo1 : FONT_PREDEFINITO_TITOLO_1, pannelloColore1.getColor());
        layerTitolo.setTitolo2(placeHolderTitolo2.getText().trim(),
                fontTitolo2!=null ? fontTitolo2 : FONT_PREDEFINITO_TITOLO_2, pannelloColore2.getColor());
        layerTitolo.setTitolo3(placeHolderTitolo3.getText().trim(),
                fontTitolo3!=null ? fontTitolo3 : FONT_PREDEFINITO_TITOLO_3, pannelloColore3.getColor());        
    }
    
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonFont1;
    private javax.swing.JButton jButtonFont2;
    private javax.swing.JButton jButtonFont3;
    private javax.swing.JButton jButtonOk;
    private com.cymelia.fondamentali.ColorPickerPanel pannelloColore1;
    private com.cymelia.fondamentali.ColorPickerPanel pannelloColore2;
    private com.cymelia.fondamentali.ColorPickerPanel pannelloColore3;
    private com.cymelia.fondamentali.grafica.LayerPanel pannelloGrafico1;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTitolo1;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTitolo2;
    private com.cymelia.fondamentali.PlaceholderTextField placeHolderTitolo3;
}
