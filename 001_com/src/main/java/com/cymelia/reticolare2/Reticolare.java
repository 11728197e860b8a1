/*
 * Builds the Swing window that draws a network diagram of timetable services on a layered graphics
 * panel. A side panel holds file buttons, the code-type chooser, checkbox lists filtering
 * collections and train categories, and display toggles. The constructor gets a timetable
 * interface, stacks the network, legend and title layers, restores saved preferences and fills the
 * filter lists. From then on the listeners write their choices into fields of LayerReticolare and
 * repaint. The legend is rebuilt from the allowed collections and categories that actually occur
 * among the families drawn. Opening a .ret file scans it and checks it against the current
 * scenario in controlla before loading it; closing stores the toggles, filters and window
 * placement in the scenario preference map.
 */
package com.cymelia.reticolare2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.controlli.Corner;
import com.cymelia.fondamentali.grafica.controlli.Legend;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Finestra del reticolare.
 *
 */
public class Reticolare extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Nome del modulo.
     */
    private static String nomeModulo = "Reticolare";

    /**
     * Riferimento alla finestra di base.
     */
    protected TrenoBase trenoBase;
    /**
     * Riferimento all'interfaccia di dialogo con l'orario.
     */
    protected InterfacciaOrario interfacciaOrario;

    /**
     * Testi internazionalizzati.
     */
    private ResourceBundle testi;

    /**
     * Mappa tutte le collezioni.
     */
    private Map<Integer, DatiCollezione> mapCollezioni;

    /**
     * Layer principale contenente la rappresentazione del reticolare.
     */
    protected LayerReticolare layerReticolare;
    /**
     * Layer contenente il titolo nella parte superiore.
     */
    protected LayerTitolo layerTitolo;
    /**
     * Layer contenente la legenda.
     */
    private Legend layerLegenda;

    /**
     * Il nome del file corrente.
     */
    private String fileName = null;

    /**
     * Il colore predefinito per gli shape della legenda delle collezioni.
     */
    private static Color COLORE_PREDEFINITO_SHAPES_LEGENDA = new Color(240, 240, 240);

    /**
     * Modello con i tipi di codice.
     */
    private TipoCodiceComboBox tipoCodiceModel;

    /**
     * Builds only the generated components, with none of the timetable, layer, text or preference
     * setup that the other constructor performs.
     */
    public Reticolare() {
        initComponents();
    }

    public Reticolare(TrenoBase trenoBase) {
        super();
        this.trenoBase = trenoBase;
        // The interface is obtained for this base window and this frame; close() hands it back
        // through TimetableFactory.release(this), so each window that gets one must also be closed
        // through close().
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        try {
            // The bundle must carry a VersioneProgramma entry equal to
            // TrenoMain.versioneProgramma. A mismatch ends the process, and so does a missing
            // bundle or key, because getString throws MissingResourceException, which the catch
            // below also handles.
            testi = ResourceBundle.getBundle("com.cymelia.reticolare2.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // The panel has to exist before initComponents runs, because initComponents attaches a
        // mouse listener to it and gives it a GroupLayout.
        pannelloGrafico = new LayerPanel(this, this.trenoBase);
        // The model is built before initComponents because the combo box takes it as its model
        // there, and the handlers read the selection from the model rather than from the combo.
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        initComponents();

        // The same collection map is passed to the network layer and kept here for the filter list
        // and the legend, so both sides resolve collection ids against one map.
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
        layerReticolare = new LayerReticolare(pannelloGrafico, interfacciaOrario, mapCollezioni);
        // The layer gets a back-reference to this window; setLocalitaCursore and the other public
        // methods are the calls it can make through it.
        layerReticolare.reticolare = this;
        layerLegenda = new Legend(pannelloGrafico);
        layerTitolo = new LayerTitolo(pannelloGrafico);

        // The legend sits in the lower right corner; the three layers are registered with indexes
        // 1, 2 and 3 for network, legend and title.
        layerLegenda.setAlignment(Corner.BASSO_DESTRA);
        pannelloGrafico.aggiungiLayer(layerReticolare, 1);
        pannelloGrafico.aggiungiLayer(layerLegenda, 2);
        pannelloGrafico.aggiungiLayer(layerTitolo, 3);
        pannelloGrafico.setDisegnaNoLayer(false);
        pannelloGrafico.setDisegnaGriglia(true);

        // Order matters: caricaDati fills classifichePermesse and collezioniPermesse and restores
        // the code type before aggiornaCollezioni and aggiornaClassifiche read them to decide
        // which checkboxes start selected.
        caricaTesti();
        caricaDati();
        aggiornaCollezioni();
        aggiornaClassifiche(tipoCodiceModel.getSelectedItem());

        // setSelected in caricaDati fires an item event only when the state actually changes, so a
        // box restored as unselected never reaches its handler; calling each handler directly with
        // a null event (none of them reads it) pushes every restored state into the layers.
        jCheckBoxMostraTitoloItemStateChanged(null);
        jCheckBoxMostraLegendaItemStateChanged(null);
        jCheckBoxMostraGrigliaItemStateChanged(null);
        jCheckBoxMostraDirezioneTreniItemStateChanged(null);
        jCheckBoxMostraTempiPercorrenzaItemStateChanged(null);
        jCheckBoxMostraOrariItemStateChanged(null);

        // Built last, once both filter sets and the code type are in place, since the legend reads
        // all three.
        aggiornaLegenda();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Layout code for the window; every button and checkbox text set here is a placeholder
        // that caricaTesti later replaces with bundle strings.
        pannelloGrafico = this.pannelloGrafico;
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jPanel8 = new JPanel();
        jButtonNuovo = new JButton();
        jButtonApri = new JButton();
        jPanel9 = new JPanel();
        jButtonSalva = new JButton();
        jButtonSalvaCome = new JButton();
        jPanel10 = new JPanel();
        jPanel11 = new JPanel();
        jButtonStampa = new JButton();
        jPanel12 = new JPanel();
        jSeparator2 = new JSeparator();
        jPanel4 = new JPanel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jButtonAggiungiLocalita = new JButton();
        jButtonAggiungiServizi = new JButton();
        jCheckBoxMostraDirezioneTreni = new JCheckBox();
        jCheckBoxMostraTempiPercorrenza = new JCheckBox();
        jCheckBoxMostraOrari = new JCheckBox();
        jCheckBoxMostraGriglia = new JCheckBox();
        jCheckBoxMostraLegenda = new JCheckBox();
        jSeparator1 = new JSeparator();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jLabelCollezione = new JLabel();
        jScrollPane2 = new JScrollPane();
        jListCollezione = new CheckBoxList();
        jPanel7 = new JPanel();
        jLabelCategoria = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListCategoria = new CheckBoxList();
        jButtonImpostaTitolo = new JButton();
        jCheckBoxMostraTitolo = new JCheckBox();
        jButtonPrettify = new JButton();

        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the frame neither hides nor disposes itself
        // when the user asks to close it; closing goes through close().
        setDefaultCloseOperation(0);
        addWindowListener(new ReticolareClosure(this));

        pannelloGrafico.addMouseListener(new ReticolareClosure2(this));

        // The drawing panel has no minimum size and a preferred width of 680, so it takes all
        // space the side panel leaves free.
        GroupLayout pannelloGraficoLayout = new GroupLayout(pannelloGrafico);
        pannelloGrafico.setLayout(pannelloGraficoLayout);
        pannelloGraficoLayout.setHorizontalGroup(
            pannelloGraficoLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 680, Short.MAX_VALUE)
        );
        pannelloGraficoLayout.setVerticalGroup(
            pannelloGraficoLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        jPanel8.setLayout(new GridLayout(1, 0));

        jButtonNuovo.setText("jButton1");
        jButtonNuovo.addActionListener(new ReticolareClosure3(this));
        jPanel8.add(jButtonNuovo);

        jButtonApri.setText("jButton2");
        jButtonApri.addActionListener(new ReticolareClosure4(this));
        jPanel8.add(jButtonApri);

        jPanel9.setLayout(new GridLayout(1, 0));

        jButtonSalva.setText("jButton3");
        jButtonSalva.addActionListener(new ReticolareClosure5(this));
        jPanel9.add(jButtonSalva);

        jButtonSalvaCome.setText("jButton4");
        jButtonSalvaCome.addActionListener(new ReticolareClosure6(this));
        jPanel9.add(jButtonSalvaCome);

        // One row, two cells: the print button sits in the left half and the empty jPanel12 fills
        // the right half, so the print row matches the width of the two button rows above it.
        jPanel10.setLayout(new GridLayout(1, 2));

        jButtonStampa.setText("jButton5");
        jButtonStampa.addActionListener(new ReticolareClosure7(this));

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jButtonStampa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel11Layout.createSequentialGroup()
                    .addComponent(jButtonStampa)
                    .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel10.add(jPanel11);

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 73, Short.MAX_VALUE)
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 23, Short.MAX_VALUE)
        );

        jPanel10.add(jPanel12);

        // jPanel3 stacks the New/Open row, the Save/Save As row and the print row, each at
        // preferred height, pushed to the bottom of the group by the leading flexible gap.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The combo shares tipoCodiceModel, so code reading getSelectedItem or getSelectedId on
        // the model sees the user's current choice.
        jComboBoxTipoCodice.setModel(this.tipoCodiceModel);
        jComboBoxTipoCodice.addActionListener(new ReticolareClosure8(this));

        jLabelTipoCodice.setText("jLabel1");

        jButtonAggiungiLocalita.setText("jButton6");
        jButtonAggiungiLocalita.addActionListener(new ReticolareClosure9(this));

        jButtonAggiungiServizi.setText("jButton8");
        jButtonAggiungiServizi.addActionListener(new ReticolareClosure10(this));

        jCheckBoxMostraDirezioneTreni.setText("jCheckBox2");
        jCheckBoxMostraDirezioneTreni.addItemListener(new ReticolareClosure11(this));

        jCheckBoxMostraTempiPercorrenza.setText("jCheckBox3");
        jCheckBoxMostraTempiPercorrenza.addItemListener(new ReticolareClosure12(this));

        jCheckBoxMostraOrari.setText("jCheckBox4");
        jCheckBoxMostraOrari.addItemListener(new ReticolareClosure13(this));

        jCheckBoxMostraGriglia.setText("jCheckBox6");
        jCheckBoxMostraGriglia.addItemListener(new ReticolareClosure14(this));

        jCheckBoxMostraLegenda.setText("jCheckBox7");
        jCheckBoxMostraLegenda.addItemListener(new ReticolareClosure15(this));

        // A 2×1 grid gives the collection list and the category list equal halves of the height.
        jPanel5.setLayout(new GridLayout(2, 1));

        jLabelCollezione.setText("jLabel3");

        // The list holds JCheckBox items displayed through CheckBoxList; the items are supplied
        // later by aggiornaCollezioni via setListData.
        jScrollPane2.setViewportView(this.jListCollezione);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                        .addGroup(jPanel6Layout.createSequentialGroup()
                            .addComponent(jLabelCollezione)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelCollezione)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanel5.add(jPanel6);

        jLabelCategoria.setText("jLabel4");

        jScrollPane1.setViewportView(this.jListCategoria);

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel7Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel7Layout.createSequentialGroup()
                            .addComponent(jLabelCategoria)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelCategoria)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanel5.add(jPanel7);

        jButtonImpostaTitolo.setText("jButton6");
        jButtonImpostaTitolo.addActionListener(new ReticolareClosure16(this));

        jCheckBoxMostraTitolo.setText("jCheckBox7");
        jCheckBoxMostraTitolo.addItemListener(new ReticolareClosure17(this));

        jButtonPrettify.setText("jButton1");
        jButtonPrettify.addActionListener(new ReticolareClosure18(this));

        // The side panel runs top to bottom: code type, the two add buttons, the filter lists (the
        // only part that grows, from 379 pixels), a separator, the layout button, then title and
        // display toggles.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGap(21, 21, 21)
                            .addComponent(jButtonImpostaTitolo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(jPanel5, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jSeparator1)
                        .addComponent(jButtonAggiungiLocalita, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabelTipoCodice)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jComboBoxTipoCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(jButtonAggiungiServizi, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jCheckBoxMostraLegenda)
                                .addComponent(jCheckBoxMostraGriglia)
                                .addComponent(jCheckBoxMostraOrari)
                                .addComponent(jCheckBoxMostraTempiPercorrenza)
                                .addComponent(jCheckBoxMostraDirezioneTreni)
                                .addComponent(jCheckBoxMostraTitolo))
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jButtonPrettify, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTipoCodice))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonAggiungiLocalita)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonAggiungiServizi)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonPrettify)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraTitolo)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonImpostaTitolo)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraLegenda)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraGriglia)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraOrari)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraTempiPercorrenza)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jCheckBoxMostraDirezioneTreni)
                    .addContainerGap())
        );

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jSeparator2)
                    .addContainerGap())
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The drawing panel expands horizontally while jPanel2 keeps its preferred width on the
        // right; vertically both fill the window.
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(pannelloGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(0, 0, 0)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pannelloGrafico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="Eventi">//GEN-BEGIN:jComboBoxTipoCodiceActionPerformed
    final void jComboBoxTipoCodiceActionPerformed(final ActionEvent event) {
        // A new code type changes category labels, so the layer and the category list are both
        // refreshed.
        aggiornaTipoCodice();
    }//GEN-LAST:jComboBoxTipoCodiceActionPerformed
       // GEN-BEGIN:formWindowClosing
       final void formWindowClosing(final WindowEvent event) {
            // Only an OK answer closes the window; any other answer leaves it open, because the
            // default close operation does nothing.
            if (Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.sicuroDiVolerContinuare"), this.testi.getString("Reticolare.sicuroDiVolerContinuareTitolo"), Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.OK_RESULT) {
                this.close();
            }
       }//GEN-LAST:formWindowClosing

       final void jButtonAggiungiLocalitaActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonAggiungiLocalitaActionPerformed
            // The dialog receives this window and the id of the currently selected code type.
            new AggiungiLocalita(this, this.tipoCodiceModel.getSelectedId()).setVisible(true);
       }//GEN-LAST:jButtonAggiungiLocalitaActionPerformed

       final void jButtonAggiungiServiziActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonAggiungiServiziActionPerformed
            new AggiungiServizio(this, this.tipoCodiceModel.getSelectedId()).setVisible(true);
        }//GEN-LAST:jButtonAggiungiServiziActionPerformed

       final void jButtonStampaActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonStampaActionPerformed
           this.print();
       }//GEN-LAST:jButtonStampaActionPerformed

       final void jButtonImpostaTitoloActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonImpostaTitoloActionPerformed
           new ImpostaTitolo(this, this.layerTitolo).setVisible(true);
       }//GEN-LAST:jButtonImpostaTitoloActionPerformed

       final void jCheckBoxMostraTitoloItemStateChanged(final ItemEvent event) {//GEN-FIRST:jCheckBoxMostraTitoloItemStateChanged
           // The title button is usable only while the title is shown, and the title layer follows
           // the same checkbox.
           this.jButtonImpostaTitolo.setEnabled(this.jCheckBoxMostraTitolo.isSelected());
           this.layerTitolo.setVisibile(this.jCheckBoxMostraTitolo.isSelected());
           this.pannelloGrafico.repaint();
       }//GEN-LAST:jCheckBoxMostraTitoloItemStateChanged

       final void jButtonNuovoActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonNuovoActionPerformed
           // Asks for confirmation before clearing the network, the title and the current file
           // name.
           this.svuota(true);
       }//GEN-LAST:jButtonNuovoActionPerformed

       final void jButtonSalvaComeActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonSalvaComeActionPerformed
           this.salva(true);
       }//GEN-LAST:jButtonSalvaComeActionPerformed

       final void jButtonApriActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonApriActionPerformed
            // Open flow: choose a file, scan it, validate it with controlla, clear the layer, then
            // load. Any exception outside the inner load block falls to the outer catch, which
            // clears everything without asking.
            final JFileChooser fileChooser = new JFileChooser();
            try {
                // Per-module preference map of the scenario; the key DirectoryApri keeps the last
                // file chosen for opening, so the chooser starts near it next time.
                final Map preferenze = this.trenoBase.getScenarioData(nomeModulo);

                if (preferenze.get("DirectoryApri") != null) {
                    fileChooser.setCurrentDirectory((File) preferenze.get("DirectoryApri"));
                }

                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileFilter(new SimpleFileFilter("ret"));
                // Cancelling or closing the chooser returns with nothing changed and no preference
                // stored.
                if (fileChooser.showDialog(this, this.testi.getString("Reticolare.apriApproveButton")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                // The extension check ignores case, so "rete.RET" is kept as it is while "rete"
                // becomes "rete.ret"; the path opened may therefore differ from the file picked in
                // the chooser.
                String fileScelto = fileChooser.getSelectedFile().getCanonicalPath();
                if (!fileScelto.toLowerCase().endsWith(".ret")) {
                    fileScelto = fileScelto + ".ret";
                }

                // A null result means the file could not be scanned; an error message is shown and
                // the current network is left untouched.
                final ReticolareReader.InformazioniScan informazioniScan = ReticolareReader.scansiona(new File(fileScelto), this);
                if (informazioniScan == null) {
                    Dialogs.showMessageWithType(this, this.testi.getString("Reticolare.fileNonValido"), this.testi.getString("Reticolare.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }

                // controlla may ask several questions; when it returns false nothing is loaded,
                // yet the repaint and the DirectoryApri update below still run.
                if (this.controlla(informazioniScan)) {
                    try {
                        // Cleared first so the loaded file replaces the network instead of adding
                        // to it.
                        this.layerReticolare.svuota();
                        ReticolareReader.carica(new File(fileScelto), this);
                        this.fileName = fileScelto;
                        this.aggiornaLegenda();
                    } catch (Exception e) {
                        // A failed load clears the layer again so no partial content remains;
                        // fileName keeps its previous value.
                        this.layerReticolare.svuota();
                        this.aggiornaLegenda();
                        Dialogs.showMessageWithType(this, this.testi.getString("Reticolare.fileNonValido"), this.testi.getString("Reticolare.fileNonValidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                }

                this.repaint();
                // The selected File, before any extension was added, is what gets remembered as
                // the opening directory.
                preferenze.put("DirectoryApri", fileChooser.getSelectedFile());
            } catch (Exception e) {
                // Clears without confirmation, which also resets the title and fileName, before
                // reporting the generic loading error.
                this.svuota(false);
                Dialogs.showMessageWithType(this, this.testi.getString("ReteMeso.erroreCaricamentoGenerico"), this.testi.getString("ReteMeso.erroreCaricamentoGenericoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }//GEN-LAST:jButtonApriActionPerformed

       final void jCheckBoxMostraGrigliaItemStateChanged(final ItemEvent event) {// GEN-FIRST:jCheckBoxMostraGrigliaItemStateChanged
           // The grid flag lives on the panel itself, not on the network layer.
           this.pannelloGrafico.setDisegnaGriglia(this.jCheckBoxMostraGriglia.isSelected());
           this.pannelloGrafico.repaint();
       }//GEN-LAST:jCheckBoxMostraGrigliaItemStateChanged

       final void jButtonSalvaActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonSalvaActionPerformed
           this.salva(false);
       }//GEN-LAST:jButtonSalvaActionPerformed

       final void jButtonPrettifyActionPerformed(final ActionEvent event) {//GEN-FIRST:jButtonPrettifyActionPerformed
           // Rearranges the network layout inside the layer; the repaint shows the new positions.
           this.layerReticolare.prettify();
           this.pannelloGrafico.repaint();
       }//GEN-LAST:jButtonPrettifyActionPerformed
       // </editor-fold>

    private boolean isCollezionePresente(final int idCollezione) {
        // Looks at the family ids that are keys of mapFamigliaArchiEsterni and maps each to its
        // collection; true as soon as one family drawn belongs to idCollezione, false when no
        // families are drawn.
        return this.layerReticolare.mapFamigliaArchiEsterni.keySet().stream().anyMatch(id -> this.interfacciaOrario.getFamiglie().getIdCollezione(id) == idCollezione);
    }

    private boolean isClassificaPresente(final Integer classifica) {
        // Objects.equals keeps a null category id from throwing and lets a null match a null
        // classifica.
        return this.layerReticolare.mapFamigliaArchiEsterni.keySet().stream().anyMatch(id -> Objects.equals(this.interfacciaOrario.getFamiglie().getIdCategoria(id), classifica));
    }

    private Set<Integer> getCollezioniPresenti() {
        // Intersects the allowed collections with those present: allowed {1, 2, 3} with drawn
        // families in collections 2 and 5 gives {2}. Each allowed id scans all drawn families.
        return this.layerReticolare.collezioniPermesse.stream().filter(id -> this.isCollezionePresente(id)).collect(Collectors.toSet());
    }

    private Set<Integer> getCategoriePresenti() {
        // Same intersection for categories, so the legend lists only categories that are both
        // allowed and drawn.
        return this.layerReticolare.classifichePermesse.stream().filter(id -> this.isClassificaPresente(id)).collect(Collectors.toSet());
    }

    final void jCheckBoxMostraLegendaItemStateChanged(final ItemEvent event) {//GEN-FIRST:jCheckBoxMostraLegendaItemStateChanged
        // Shows or hides the legend layer; its content is rebuilt separately by aggiornaLegenda.
        this.layerLegenda.setVisibile(this.jCheckBoxMostraLegenda.isSelected());
        this.pannelloGrafico.repaint();
    }//GEN-LAST:jCheckBoxMostraLegendaItemStateChanged

    final void jCheckBoxMostraDirezioneTreniItemStateChanged(final ItemEvent event) {//GEN-FIRST:jCheckBoxMostraDirezioneTreniItemStateChanged
        // The layer reads these drawing flags when painting, so a repaint is enough to apply them.
        this.layerReticolare.disegnaDirezioniTreni = this.jCheckBoxMostraDirezioneTreni.isSelected();
        this.pannelloGrafico.repaint();
    }//GEN-LAST:jCheckBoxMostraDirezioneTreniItemStateChanged

    final void jCheckBoxMostraTempiPercorrenzaItemStateChanged(final ItemEvent event) {//GEN-FIRST:jCheckBoxMostraTempiPercorrenzaItemStateChanged
        this.layerReticolare.disegnaTempiPercorrenza = this.jCheckBoxMostraTempiPercorrenza.isSelected();
        this.pannelloGrafico.repaint();
    }//GEN-LAST:jCheckBoxMostraTempiPercorrenzaItemStateChanged

    final void jCheckBoxMostraOrariItemStateChanged(final ItemEvent event) {//GEN-FIRST:jCheckBoxMostraOrariItemStateChanged
        this.layerReticolare.disegnaOrari = this.jCheckBoxMostraOrari.isSelected();
        this.pannelloGrafico.repaint();
    }//GEN-LAST:jCheckBoxMostraOrariItemStateChanged

    final void pannelloGraficoMouseClicked(final MouseEvent event) {// GEN-FIRST:pannelloGraficoMouseClicked
        // Every click on the drawing panel rebuilds the legend, picking up services or families
        // the layer added or removed in the meantime.
        this.aggiornaLegenda();
    }

    /**
     * Imposta la stazione su cui si trova il cursore.
     *
     * @param idLocalita l'id della stazione su cui si trova il cursore
     */
    public void setLocalitaCursore(final int idLocalita) {
        // Only stores the id in the layer; nothing is repainted here.
        this.layerReticolare.idLocalitaCursore = idLocalita;
    }

    /**
     * Aggiunge dei servizi al reticolare.
     *
     * @param servizi l'insieme degli id dei servizi
     */
    public void aggiungiServizi(final Set<Integer> servizi) {
        // The layer adds the services, then the legend is rebuilt so new collections or categories
        // appear in it.
        this.layerReticolare.aggiungiServizi(servizi);
        this.aggiornaLegenda();
    }

    /**
     * Rimuove dei servizi dal reticolare.
     *
     * @param servizi l'insieme degli id dei servizi
     */
    public void rimuoviServizi(final Set<Integer> servizi) {
        // Delegates to the layer only; no legend rebuild or repaint happens here.
        this.layerReticolare.rimuoviServizi(servizi);
    }

    // <editor-fold defaultstate="collapsed" desc="Gestione della finestra">
    @Override
    public void print() {
        // The preview receives the drawing panel with its current on-screen width and height, so
        // the printed area matches what is shown.
        new PrintPreviewFrame(this.trenoBase.trenoMain, this.getTitle(), this.pannelloGrafico, null, this.pannelloGrafico.getWidth(), this.pannelloGrafico.getHeight()).setVisible(true);
    }

    @Override
    public void save() {
        // Saves to the current file name, asking for one only when none is set yet.
        this.salva(false);
    }

    /**
     * Nothing happens when timetable data are refreshed.
     */
    @Override
    public void dataRefreshed(final FiltroTreni filtro) {

    }

    /**
     * Nothing to update: the window's save buttons are always enabled.
     */
    @Override
    public void aggiornaBottoneSalva() {

    }

    /**
     * Ordina alla finestra di chiudersi.
     */
    @Override
    public void close() {
        // Preferences are saved before the window is released and disposed, so the last checkbox
        // and filter states are kept.
        super.closeTrenoFrame();
        // Writes toggles, filters, code type and window placement into the scenario preferences
        // for caricaDati to read on the next opening.
        this.salvaDati();
        // Pairs with TimetableFactory.getInstance in the constructor; the interface must not be
        // used after this call.
        TimetableFactory.release(this);
        this.dispose();
    }

    /**
     * Salva i dati della finestra.
     */
    private void salvaDati() {
        // Uses the same per-module map and the same keys that caricaDati reads back.
        final Map preferenze = this.trenoBase.getScenarioData(nomeModulo);

        WindowPlacement.saveWindowState(this, preferenze);

        // The code type is stored by its text, matching selectByDescrizione in caricaDati; a type
        // whose text changes between sessions falls back to the current selection.
        preferenze.put("TipoCodice", this.tipoCodiceModel.getSelectedItem().toString());
        preferenze.put("ClassifichePermesse", this.layerReticolare.classifichePermesse);
        preferenze.put("CollezioniPermesse", this.layerReticolare.collezioniPermesse);

        preferenze.put("MostraDirezioneTreni", this.jCheckBoxMostraDirezioneTreni.isSelected());
        preferenze.put("MostraGriglia", this.jCheckBoxMostraGriglia.isSelected());
        preferenze.put("MostraLegenda", this.jCheckBoxMostraLegenda.isSelected());
        preferenze.put("MostraOrari", this.jCheckBoxMostraOrari.isSelected());
        preferenze.put("MostraTempiPercorrenza", this.jCheckBoxMostraTempiPercorrenza.isSelected());
        preferenze.put("MostraTitolo", this.jCheckBoxMostraTitolo.isSelected());
    }

    // </editor-fold>

    /**
     * Carica i testi dal dizionario.
     */
    private void caricaTesti() {
        // Every key must exist in the bundle, because getString throws MissingResourceException on
        // a missing key and this call is outside the constructor's try.
        this.setTitle(this.testi.getString("Reticolare.titolo"));

        this.jButtonAggiungiServizi.setText(this.testi.getString("Reticolare.aggiungiServizio"));
        this.jButtonAggiungiLocalita.setText(this.testi.getString("Reticolare.aggiungiLocalita"));
        this.jButtonApri.setText(this.testi.getString("Reticolare.apri"));
        this.jButtonImpostaTitolo.setText(this.testi.getString("Reticolare.impostaTitolo"));
        this.jButtonNuovo.setText(this.testi.getString("Reticolare.nuovo"));
        this.jButtonPrettify.setText(this.testi.getString("Reticolare.prettify"));
        this.jButtonSalva.setText(this.testi.getString("Reticolare.salva"));
        this.jButtonSalvaCome.setText(this.testi.getString("Reticolare.salvaCome"));
        this.jButtonStampa.setText(this.testi.getString("Reticolare.stampa"));

        this.jCheckBoxMostraTitolo.setText(this.testi.getString("Reticolare.mostraTitolo"));
        this.jCheckBoxMostraDirezioneTreni.setText(this.testi.getString("Reticolare.mostraDirezioneTreni"));
        this.jCheckBoxMostraGriglia.setText(this.testi.getString("Reticolare.mostraGriglia"));
        this.jCheckBoxMostraLegenda.setText(this.testi.getString("Reticolare.mostraLegenda"));
        this.jCheckBoxMostraOrari.setText(this.testi.getString("Reticolare.mostraOrari"));
        this.jCheckBoxMostraTempiPercorrenza.setText(this.testi.getString("Reticolare.mostraTempiPercorrenza"));

        this.jLabelCategoria.setText(this.testi.getString("Reticolare.categoria"));
        this.jLabelCollezione.setText(this.testi.getString("Reticolare.collezione"));
        this.jLabelTipoCodice.setText(this.testi.getString("Reticolare.tipoCodice"));
    }

    /**
     * Carica i dati salvati della finestra.
     */
    private void caricaDati() {
        // Defaults apply on first use: current code type, every category, every collection and
        // every toggle switched on.
        final Map preferenze = this.trenoBase.getScenarioData(nomeModulo);

        WindowPlacement.restoreWindow(this, preferenze);

        // The fallback is the text of the current selection, so with nothing saved the selection
        // stays where the model put it.
        this.tipoCodiceModel.selectByDescrizione((String) preferenze.getOrDefault("TipoCodice", this.tipoCodiceModel.getSelectedItem().toString()));
        // The layer gets the restored code type before any label or legend is built from it.
        this.layerReticolare.setTipoCodice(this.tipoCodiceModel.getSelectedItem());

        // Ids of every category currently in the registry, used both as the default filter and as
        // the limit for a saved one.
        final Set<Integer> classifichePresenti = new HashSet<>();
        for (final IDatiCategoriaTreno classifica : this.interfacciaOrario.getAnagrafica().getCategorieTreno().getAll()) {
            classifichePresenti.add(classifica.getID());
        }
        // With nothing saved the default set itself becomes the filter; retainAll drops saved ids
        // that are no longer in the registry, e.g. saved {1, 4, 9} with registry {1, 4} gives {1,
        // 4}.
        this.layerReticolare.classifichePermesse = (Set<Integer>) preferenze.getOrDefault("ClassifichePermesse", classifichePresenti);
        this.layerReticolare.classifichePermesse.retainAll(classifichePresenti);
        // The default is a new set holding every collection id, so toggling filters never changes
        // the key set of mapCollezioni.
        this.layerReticolare.collezioniPermesse = (Set<Integer>) preferenze.getOrDefault("CollezioniPermesse", new HashSet<>(this.mapCollezioni.keySet()));
        // A null id, from the saved set or from the map's keys, is dropped so later lookups in
        // mapCollezioni never use it.
        this.layerReticolare.collezioniPermesse.remove(null);

        // Each box defaults to selected when the key is absent; the listeners are already
        // attached, so a change from the initial unselected state fires its handler.
        this.jCheckBoxMostraDirezioneTreni.setSelected((Boolean) preferenze.getOrDefault("MostraDirezioneTreni", true));
        this.jCheckBoxMostraGriglia.setSelected((Boolean) preferenze.getOrDefault("MostraGriglia", true));
        this.jCheckBoxMostraLegenda.setSelected((Boolean) preferenze.getOrDefault("MostraLegenda", true));
        this.jCheckBoxMostraOrari.setSelected((Boolean) preferenze.getOrDefault("MostraOrari", true));
        this.jCheckBoxMostraTempiPercorrenza.setSelected((Boolean) preferenze.getOrDefault("MostraTempiPercorrenza", true));
        this.jCheckBoxMostraTitolo.setSelected((Boolean) preferenze.getOrDefault("MostraTitolo", true));
    }

    /**
     * Gestisce il cambiamento del tipo di codice.
     */
    private void aggiornaTipoCodice() {
        // The layer is updated first, then the category list is rebuilt because each checkbox
        // label comes from the code type.
        this.layerReticolare.setTipoCodice(this.tipoCodiceModel.getSelectedItem());
        this.aggiornaClassifiche(this.tipoCodiceModel.getSelectedItem());
    }

    /**
     * Aggiorna le classifiche che è possibile mostrare, in base al tipo di codice.
     *
     * @param tipoCodice il tipo di codice
     */
    private void aggiornaClassifiche(final IDatiTipoCodice tipoCodice) {
        // With no code type selected the category list keeps its previous content.
        if (tipoCodice == null) {
            return;
        }

        // Keys are category descriptions under the chosen code type, sorted ignoring case; two
        // categories whose descriptions differ only in case, such as "IC" and "ic", share one key
        // and only the later one gets a checkbox.
        final SortedMap<String, IDatiCategoriaTreno> mapCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final IDatiCategoriaTreno categoria : this.interfacciaOrario.getAnagrafica().getCategorieTreno().getAll()) {
            mapCategorie.put(categoria.getDescrizione(tipoCodice), categoria);
        }
        final Iterator<IDatiCategoriaTreno> iterator = mapCategorie.values().iterator();
        final LinkedList<JCheckBox> elenco = new LinkedList<>();

        while (iterator.hasNext()) {
            final IDatiCategoriaTreno categoria = iterator.next();

            final JCheckBox newCheckBox = new JCheckBox();
            newCheckBox.setText(categoria.getDescrizione(tipoCodice));

            // A box starts selected only when its category id is already in the layer's allowed
            // set.
            if (this.layerReticolare.classifichePermesse.contains(categoria.getID())) {
                newCheckBox.setSelected(true);
            }

            // Any toggle rescans every box against every category, matching by exact text, and
            // adds or removes each matching id. A category dropped from the list by a case
            // collision is still updated when its text equals a box label.
            newCheckBox.addItemListener(event -> {
                for (final JCheckBox currentCheckBox : elenco) {
                    for (final IDatiCategoriaTreno categoriaTreno : Reticolare.this.interfacciaOrario.getAnagrafica().getCategorieTreno().getAll()) {
                        final String descrizione = categoriaTreno.getDescrizione(tipoCodice);
                        if (currentCheckBox.getText() != null && currentCheckBox.getText().equals(descrizione)) {
                            if (currentCheckBox.isSelected()) {
                                Reticolare.this.layerReticolare.classifichePermesse.add(categoriaTreno.getID());
                            } else {
                                Reticolare.this.layerReticolare.classifichePermesse.remove(categoriaTreno.getID());
                            }
                        }
                    }
                }
                Reticolare.this.aggiornaClassificheMostrate();
            });

            elenco.add(newCheckBox);
        }

        // Replaces the list content entirely; boxes from an earlier code type are discarded with
        // their listeners.
        this.jListCategoria.setListData(elenco.toArray(new JCheckBox[elenco.size()]));
        this.repaint();
    }

    /**
     * Aggiorna che classifiche sono mostrate.
     */
    private void aggiornaClassificheMostrate() {
        // Repainting applies the new filter in the layer and the legend follows the same filter.
        this.pannelloGrafico.repaint();
        this.aggiornaLegenda();
    }

    /**
     * Aggiorna che collezioni sono mostrate.
     */
    private void aggiornaCollezioniMostrate() {
        // Same refresh as for categories, triggered by the collection checkboxes.
        this.pannelloGrafico.repaint();
        this.aggiornaLegenda();
    }

    /**
     * Aggiorna la legenda.
     */
    private void aggiornaLegenda() {
        // The legend is cleared and rebuilt from scratch on each call, so its entries always
        // reflect the current filters and content.
        this.layerLegenda.clear();

        final Set<Integer> collezioniPresenti = this.getCollezioniPresenti();
        final Set<Integer> categoriePresenti = this.getCategoriePresenti();

        // The collections header and its entries appear only when at least one allowed collection
        // is present in the drawing.
        if (!collezioniPresenti.isEmpty()) {
            this.layerLegenda.addHeader(this.testi.getString("Reticolare.titoloLegendaCollezioni"));

            final TreeMap<String, Integer> mapCollezioniOrdinata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (final int idCollezione : collezioniPresenti) {
                // Sorted by description ignoring case; collections sharing a description collapse
                // to the later id.
                mapCollezioniOrdinata.put(this.mapCollezioni.get(idCollezione).descrizione, idCollezione);
            }

            for (final int idCollezione : mapCollezioniOrdinata.values()) {
                final Shape shape;
                // With a stroke specification the sample is the outline of a 50-pixel horizontal
                // line drawn with that stroke, otherwise a plain line of the same length; every
                // collection entry uses the fixed light grey, so only the stroke pattern tells
                // collections apart.
                if (this.mapCollezioni.get(idCollezione).stroke != null) {
                    shape = StrokeUtils.toStroke(this.mapCollezioni.get(idCollezione).stroke).createStrokedShape(new Line2D.Double(0, 0, 50, 0));
                } else {
                    shape = new Line2D.Double(0, 0, 50, 0);
                }
                final Color colore = Reticolare.COLORE_PREDEFINITO_SHAPES_LEGENDA;
                this.layerLegenda.addEntry(this.mapCollezioni.get(idCollezione).descrizione, new LinkedList<>(Arrays.asList(shape)), new LinkedList<>(Arrays.asList(colore)));
            }
        }

        // Category entries follow collections, labelled with the description under the selected
        // code type.
        if (!categoriePresenti.isEmpty()) {
            this.layerLegenda.addHeader(this.testi.getString("Reticolare.titoloLegendaCategorie"));

            final TreeMap<String, Integer> mapCategorieOrdinata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (final int idCategoria : categoriePresenti) {
                // Collisions work as in the category list: descriptions equal ignoring case
                // produce a single legend entry.
                mapCategorieOrdinata.put(this.interfacciaOrario.getAnagrafica().getCategorieTreno().getById(idCategoria).getDescrizione(this.tipoCodiceModel.getSelectedItem()), idCategoria);
            }

            for (final Map.Entry<String, Integer> coppia : mapCategorieOrdinata.entrySet()) {
                final String descrizione = coppia.getKey();
                final Integer idCategoria = coppia.getValue();
                final IDatiCategoriaTreno categoria = this.interfacciaOrario.getAnagrafica().getCategorieTreno().getById(idCategoria);
                // Every category sample uses the layer's STROKE_ORARIO on a 50-pixel line; only
                // the colour, taken from the category, differs.
                final Shape shape = ArcoEsternoReticolare.STROKE_ORARIO.createStrokedShape(new Line2D.Double(0, 0, 50, 0));
                final Color colore = categoria.getColore();
                this.layerLegenda.addEntry(descrizione, new LinkedList<>(Arrays.asList(shape)), new LinkedList<>(Arrays.asList(colore)));
            }
        }
    }

    /**
     * Aggiorna le collezioni mostrate.
     */
    private void aggiornaCollezioni() {
        // Sorted case-insensitively by description, so collections with descriptions equal
        // ignoring case get a single checkbox.
        final SortedMap<String, DatiCollezione> mapCollezioniOrdinata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final DatiCollezione collezione : this.mapCollezioni.values()) {
            mapCollezioniOrdinata.put(collezione.descrizione, collezione);
        }
        final Iterator<DatiCollezione> iterator = mapCollezioniOrdinata.values().iterator();
        final LinkedList<JCheckBox> elenco = new LinkedList<>();

        while (iterator.hasNext()) {
            final DatiCollezione collezione = iterator.next();

            final JCheckBox newCheckBox = new JCheckBox();
            newCheckBox.setText(collezione.descrizione);

            // Preselection follows collezioniPermesse, as already restored by caricaDati.
            if (this.layerReticolare.collezioniPermesse.contains(collezione.idCollezione)) {
                newCheckBox.setSelected(true);
            }

            // Like the category listener: all boxes are matched by text against every collection
            // and the allowed set is rebuilt id by id before the refresh.
            newCheckBox.addItemListener(event -> {
                for (final JCheckBox currentCheckBox : elenco) {
                    for (final DatiCollezione collezioneDati : Reticolare.this.mapCollezioni.values()) {
                        final String descrizione = collezioneDati.descrizione;
                        if (currentCheckBox.getText() != null && currentCheckBox.getText().equals(descrizione)) {
                            if (currentCheckBox.isSelected()) {
                                Reticolare.this.layerReticolare.collezioniPermesse.add(collezioneDati.idCollezione);
                            } else {
                                Reticolare.this.layerReticolare.collezioniPermesse.remove(collezioneDati.idCollezione);
                            }
                        }
                    }
                }
                Reticolare.this.aggiornaCollezioniMostrate();
            });

            elenco.add(newCheckBox);
        }

        // Replaces the whole list; called once from the constructor, since the collection map does
        // not change afterwards.
        this.jListCollezione.setListData(elenco.toArray(new JCheckBox[elenco.size()]));
        this.repaint();
    }

    /**
     * Restituisce le località aggiunte nella rete.
     *
     * @return le località aggiunte nella rete
     */
    protected Set<Integer> getLocalitaAggiunte() {
        // Key set of the layer's map of inserted stations, used by the add dialogs and the file
        // writer.
        return this.layerReticolare.mapLocalitaInserite.keySet();
    }

    /**
     * Restituisce i servizi aggiunti nella rete.
     *
     * @return i servizi aggiunti nella rete
     */
    protected Set<Integer> getServiziAggiunti() {
        // Returns the layer's own set object, so any change the caller makes reaches the layer
        // directly.
        return this.layerReticolare.setServiziInseriti;
    }

    /**
     * Svuota la rete.
     *
     * @param chiediConferma true se è necessario chiedere conferma
     *
     * @return true se la rete è stata svuotata
     */
    private boolean svuota(final boolean chiediConferma) {
        // With chiediConferma false the dialog is skipped by short-circuit. Clearing also resets
        // the title and fileName, so the next Save asks for a file name.
        if (!chiediConferma || Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.sicuroDiVolerContinuare"), this.testi.getString("Reticolare.sicuroDiVolerContinuareTitolo"), Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.OK_RESULT) {
            this.layerTitolo.svuotaTitolo();
            this.layerReticolare.svuota();
            this.fileName = null;
            this.aggiornaLegenda();
            this.pannelloGrafico.repaint();
            return true;
        }
        return false;
    }

    /**
     * Salva il file su cui si sta lavorando.
     *
     * @param forzaChiedi true se è necessario chiedere in ogni caso il nome del file
     */
    private void salva(final boolean forzaChiedi) {
        // Save flow: reuse fileName unless Save As was chosen or no file is set, add the
        // extension, then write; any exception shows the failure message and leaves fileName
        // unchanged.
        final JFileChooser fileChooser = new JFileChooser();
        try {
            final Map preferenze = this.trenoBase.getScenarioData(nomeModulo);

            if (preferenze.get("DirectorySalva") != null) {
                fileChooser.setCurrentDirectory((File) preferenze.get("DirectorySalva"));
            }

            // For a plain Save on a network already saved or opened, this path is used directly
            // and no chooser appears.
            String fileScelto = this.fileName;

            if (forzaChiedi || (this.fileName == null)) {
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setFileFilter(new SimpleFileFilter("ret"));
                fileChooser.setApproveButtonText(this.testi.getString("Reticolare.salvaApproveButton"));
                // Cancelling the chooser returns without writing and without touching preferences.
                if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                fileScelto = fileChooser.getSelectedFile().getCanonicalPath();
            }

            // Case-insensitive check, as on opening: "rete" becomes "rete.ret", "rete.RET" is
            // kept.
            if (!fileScelto.toLowerCase().endsWith(".ret")) {
                fileScelto = fileScelto + ".ret";
            }

            // fileName and the preferred directory change only when the writer reports success; a
            // false result ends the method silently.
            if (ReticolareWriter.scrivi(new File(fileScelto), this)) {
                this.fileName = fileScelto;
                preferenze.put("DirectorySalva", fileChooser.getSelectedFile());

                // The confirmation message is shown only after Save As; a plain Save gives no
                // feedback on success.
                if (forzaChiedi) {
                    Dialogs.showMessageWithType(this, this.testi.getString("ReteMeso.salvataggioEseguito"), this.testi.getString("ReteMeso.salvataggioEseguitoTitolo"), Dialogs.INFORMATION_MESSAGE_TYPE);
                }
            }
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, this.testi.getString("ReteMeso.salvataggioNonEseguito"), this.testi.getString("ReteMeso.salvataggioNonEseguitoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Controlla il file prima di caricarlo.
     *
     * @param informazioniScan le informazioni recuperate dalla scansione del file
     *
     * @return true se il controllo è andato a buon fine
     */
    private boolean controlla(final ReticolareReader.InformazioniScan informazioniScan) {
        // A scenario with a different description only triggers a question; OK continues with the
        // other checks, any other answer rejects the file.
        if (!this.trenoBase.scenario.descrizione.equals(informazioniScan.scenario)) {
            final int scelta = Dialogs.askChoiceWithOptions(this, MessageFormat.format(this.testi.getString("Reticolare.scenarioDiverso"), informazioniScan.scenario), this.testi.getString("Reticolare.scenarioDiversoTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
            if (scelta != Dialogs.OK_RESULT) {
                return false;
            }
        }

        // Code-type names mapped to their ids; only names also listed in the file are kept for the
        // station matching below.
        final Map<String, Integer> tipiCodiceMappaPresente = this.interfacciaOrario.getTipiCodice().getMappaNomi();
        // keySet() is a live view, so retainAll here also removes the missing code types from the
        // map returned by getMappaNomi(). The loop below still reads tipiCodiceMappaPresente, so
        // that map and the mappaLocalita keys must stay in step.
        final Set<String> comuni = tipiCodiceMappaPresente.keySet();
        comuni.retainAll(informazioniScan.tipiCodice);
        // Without at least one code type shared with the file no station name can be matched, so
        // the file is rejected with an error.
        if (comuni.isEmpty()) {
            Dialogs.showMessageWithType(this, this.testi.getString("Reticolare.nessunTipoCodiceinComune"), this.testi.getString("Reticolare.nessunTipoCodiceinComuneTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }

        // One inner map per shared code type, from station name under that type to station id.
        final Map<String, Map<String, Integer>> mappaLocalita = new HashMap<>();
        for (final String tipoCodice : comuni) {
            mappaLocalita.put(tipoCodice, new HashMap<>());
        }

        // For each station and code type, a name is recorded only if the station has a description
        // under that type id; e.g. type "X" with id 3 and station 17 with {3: "Alfa"} gives
        // mappaLocalita["X"]["Alfa"] = 17.
        for (final DatiLocalita localita : this.interfacciaOrario.getRete().getLocalita().values()) {
            for (final Map.Entry<String, Integer> voce : tipiCodiceMappaPresente.entrySet()) {
                if (!localita.mappaDescrizioni.containsKey(voce.getValue())) {
                    continue;
                }
                mappaLocalita.get(voce.getKey()).put(localita.mappaDescrizioni.get(voce.getValue()), localita.idLocalita);
            }
        }

        // A station from the file counts as found when any of its (code type, name) pairs matches;
        // getOrDefault covers code types absent from mappaLocalita.
        for (final Map<String, String> localita : informazioniScan.nomiLocalita.values()) {
            boolean continua = false;

            for (final Map.Entry<String, String> coppia : localita.entrySet()) {
                if (!mappaLocalita.getOrDefault(coppia.getKey(), new HashMap<>()).containsKey(coppia.getValue())) {
                    continue;
                }
                continua = true;
                break;
            }

            if (continua) {
                continue;
            }

            // Only the first unmatched station raises the question: OK stops the station check and
            // moves on, any other answer rejects the file.
            final int scelta = Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.localitaNonTrovate"), this.testi.getString("Reticolare.localitaNonTrovateTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
            if (scelta != Dialogs.OK_RESULT) {
                return false;
            }
            break;
        }

        final Map<String, Integer> serviziNomiBreviPresenti = this.interfacciaOrario.getServizi().getServiziByNomeBreve();
        final Map<String, Integer> serviziDescrizioniPresenti = this.interfacciaOrario.getServizi().getServiziByDescrizione();
        // The two lists are parallel by index. Description and short name are looked up
        // independently, so they may match two different services and still pass.
        for (int i = 0; i < informazioniScan.descrizioniServizi.size(); i++) {
            final String descrizione = informazioniScan.descrizioniServizi.get(i);
            final String nomeBreve = informazioniScan.nomiBreviServizi.get(i);

            if (serviziDescrizioniPresenti.containsKey(descrizione) && serviziNomiBreviPresenti.containsKey(nomeBreve)) {
                continue;
            }

            // One question at most, for the first unmatched service; OK skips the remaining
            // services.
            final int scelta = Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.servizioNonTrovato"), this.testi.getString("Reticolare.servizioNonTrovatoTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
            if (scelta != Dialogs.OK_RESULT) {
                return false;
            }
            break;
        }

        // Family names mapped to ids; if two families share a name, the later id overwrites the
        // earlier one.
        final Set<Integer> idFamigliePresenti = this.interfacciaOrario.getFamiglie().getIds();
        final Map<String, Integer> famigliePresenti = new HashMap<>();
        for (final int idFamiglia : idFamigliePresenti) {
            famigliePresenti.put(this.interfacciaOrario.getFamiglie().getNome(idFamiglia), idFamiglia);
        }
        for (final String famigliaFile : informazioniScan.descrizioniFamiglie) {
            if (famigliePresenti.containsKey(famigliaFile)) {
                continue;
            }

            // Same single-question rule for the first family name not found.
            final int scelta = Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.famiglieNonTrovate"), this.testi.getString("Reticolare.famiglieNonTrovateTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
            if (scelta != Dialogs.OK_RESULT) {
                return false;
            }
            break;
        }

        // Arc data come as five parallel lists; the two positions are 1-based places along the
        // family's path.
        for (int i = 0; i < informazioniScan.famiglieArchi.size(); i++) {
            final String famiglia = informazioniScan.famiglieArchi.get(i);
            final String localitaSrc = informazioniScan.localitaSrcArchi.get(i);
            final String localitaDst = informazioniScan.localitaDstArchi.get(i);
            final int postoSrc = informazioniScan.passaggiSrcArchi.get(i);
            final int postoDst = informazioniScan.passaggiDstArchi.get(i);

            final Integer idFamiglia = famigliePresenti.getOrDefault(famiglia, null);
            if (idFamiglia != null) {
                final LinkedList<DatiFamigliaPercorsoLocalita> percorso = this.interfacciaOrario.getFamiglie().getPercorso(idFamiglia);
                // A path shorter than the destination position raises the question; OK returns
                // true at once, so the remaining arcs are not checked.
                if (percorso.size() < postoDst) {
                    final int scelta = Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.percorsoFamiglieCambiato"), this.testi.getString("Reticolare.percorsoFamiglieCambiatoTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                    if (scelta != Dialogs.OK_RESULT) {
                        return false;
                    }
                    return true;
                }

                // Positions are 1-based, so position 2 reads index 1 of the path.
                final int srcCercato = percorso.get(postoSrc - 1).idLocalita;
                final int dstCercato = percorso.get(postoDst - 1).idLocalita;
                Integer srcTrovato = null;
                Integer dstTrovato = null;

                // Names are looked up in every code type's map; a later map overwrites an earlier
                // match, and source and destination are searched independently.
                for (final Map<String, Integer> localitaTrovate : mappaLocalita.values()) {
                    if (localitaTrovate.containsKey(localitaSrc)) {
                        srcTrovato = localitaTrovate.get(localitaSrc);
                    }
                    if (!localitaTrovate.containsKey(localitaDst)) {
                        continue;
                    }
                    dstTrovato = localitaTrovate.get(localitaDst);
                }

                // Ids are compared only when both names resolve; the Integer values are unboxed
                // for the comparison. A mismatch asks the question and, on OK, accepts the file
                // without checking further arcs.
                if ((srcTrovato != null) && (dstTrovato != null)) {
                    if ((srcCercato != srcTrovato) || (dstCercato != dstTrovato)) {
                        final int scelta = Dialogs.askChoiceWithOptions(this, this.testi.getString("Reticolare.percorsoFamiglieCambiato"), this.testi.getString("Reticolare.percorsoFamiglieCambiatoTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                        if (scelta != Dialogs.OK_RESULT) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        // Reached when every check passed or each question was answered with OK.
        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Variables">//GEN-BEGIN:variables
    private JButton jButtonAggiungiLocalita;
    private JButton jButtonAggiungiServizi;
    private JButton jButtonApri;
    private JButton jButtonImpostaTitolo;
    private JButton jButtonNuovo;
    private JButton jButtonPrettify;
    private JButton jButtonSalva;
    private JButton jButtonSalvaCome;
    private JButton jButtonStampa;
    private JCheckBox jCheckBoxMostraDirezioneTreni;
    private JCheckBox jCheckBoxMostraGriglia;
    private JCheckBox jCheckBoxMostraLegenda;
    private JCheckBox jCheckBoxMostraOrari;
    private JCheckBox jCheckBoxMostraTempiPercorrenza;
    private JCheckBox jCheckBoxMostraTitolo;
    /**
     * Raw type; the actual model and item type come from tipoCodiceModel, set in initComponents.
     */
    private JComboBox jComboBoxTipoCodice;
    private JLabel jLabelCategoria;
    private JLabel jLabelCollezione;
    private JLabel jLabelTipoCodice;
    /**
     * Shows the category checkboxes built by aggiornaClassifiche; the list holds the components
     * themselves, not category ids.
     */
    private JList<JCheckBox> jListCategoria;
    private JList<JCheckBox> jListCollezione;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    /**
     * Assigned in the constructor before initComponents runs.
     */
    private LayerPanel pannelloGrafico;
    // End of variables declaration//GEN-END:variables
}
