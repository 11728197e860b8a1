/*
 * A Swing test window that stacks several drawing layers on one LayerPanel and lets each button or
 * checkbox exercise a single feature of the panel, the map, the infrastructure layer or the
 * legend. The TrenoBase constructor assigns the fields in a fixed order: the widgets first, then
 * the map layer, the timetable interface, the infrastructure layer, the demo layer, the legend and
 * the rotation handle. The handlers share those fields. Most of them read one control's state,
 * call one panel or layer method, and then ask the panel to redraw. Closing the window, by its
 * close box or by close(), releases the panel before the frame is disposed.
 */
package com.cymelia.fondamentali.grafica.demo;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.Cancellable;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.LabelEditorDialog;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.controlli.ArcProgressPanel;
import com.cymelia.fondamentali.grafica.controlli.Legend;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.fondamentali.grafica.controlli.RotationHandle;
import com.cymelia.fondamentali.grafica.geo.GoogleMapType;
import com.cymelia.fondamentali.grafica.geo.MapSettingsPanel;
import com.cymelia.fondamentali.tree.CheckBoxTree;
import com.cymelia.graforete2.LayerInfrastruttura;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle, Cancellable {

    /**
     * Legend overlay added to the panel with the number 6. It is fixed in place: it cannot be
     * moved, rotated or zoomed. addRandomLegendEntry and addComplexLegendEntry append entries to
     * it.
     */
    Legend legenda;
    /**
     * Map layer added with the number 1. It is also passed to the infrastructure layer, so it must
     * exist before that layer is built. applyCoordinates re-centres it.
     */
    MapLayer geografico;
    /**
     * Layer built from the timetable interface and the map layer. Several handlers change it: code
     * type, back buffer and resetting arc vertices.
     */
    LayerInfrastruttura infrastruttura;
    TrenoBase trenoBase;
    RotationHandle controlloRotazione;
    /**
     * Translucent demo layer added with the number 4. After construction nothing else here touches
     * it.
     */
    DemoLayer layerTest;
    /**
     * Obtained from TimetableFactory with this frame passed in. The infrastructure layer and the
     * code-type combo box both read from it.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Option value passed to the error dialog, cycling 1,2,3,4,5,1. For example, i=5 gives 5%5=0,
     * then the increment makes it 1 again.
     */
    int i = 1;

    /**
     * Builds only the widgets. The layer fields, trenoBase and the timetable interface stay null,
     * so the handlers that use them, and print(), need the other constructor.
     */
    public TestFrame() {
       
        initComponents();
        
    }

    public TestFrame(com.cymelia.editor.TrenoBase tb) {
        // Assigned before initComponents because that method passes trenoBase to the LayerPanel
        // constructor.
        trenoBase = tb;

        // Must run first: it creates pannelloGrafico1, which every later step in this constructor
        // uses.
        initComponents();
        pannelloGrafico1.setUsaRettangoloSelezione(true);

        pannelloGrafico1.setDisegnaGriglia(false);
        // The map layer needs the panel to exist, and the infrastructure layer below needs the map
        // layer.
        geografico = new MapLayer(pannelloGrafico1);

        // The interface must exist before the infrastructure layer is built and before the combo
        // box is filled from its registry.
        interfacciaOrario = TimetableFactory.getInstance(tb, this);
        infrastruttura = new LayerInfrastruttura(interfacciaOrario, geografico, this);
        // Each layer is added with its own number: map 1, infrastructure 3, demo 4, rotation
        // handle 5, legend 6.
        pannelloGrafico1.aggiungiLayer(geografico, 1);
        layerTest = new DemoLayer(pannelloGrafico1);
        layerTest.setTranslucent(true);
        pannelloGrafico1.aggiungiLayer(layerTest, 4);
        pannelloGrafico1.aggiungiLayer(infrastruttura, 3);

        legenda = new Legend(pannelloGrafico1);
        controlloRotazione = new RotationHandle(pannelloGrafico1);
        setTitle("Test");
        
        // The background has alpha 180 out of 255, so the black box is about 70% opaque. The
        // corners are rounded with radius 12.
        legenda.setTranslucent(true);
        legenda.setTraslabile(false);
        legenda.setRotabile(false);
        legenda.setZoomabile(false);
        legenda.setUsaBackBuffer(true);
        legenda.setBackgroundColor(new Color(0, 0, 0, 180));
        legenda.setCornerRadius(12.0);
        pannelloGrafico1.aggiungiLayer(legenda, 6);

        // Binds the map settings panel on the right to the graphics panel.
        controlloLayerGeografico1.setGraphicsPanel(pannelloGrafico1);
        pannelloGrafico1.aggiungiLayer(controlloRotazione, 5);
        // Makes the secondary view the current one and sets it to satellite imagery.
        geografico.currentView = geografico.secondaryView;
        geografico.secondaryView.setMapType(GoogleMapType.SATELLITE);
        // Centres the frame on screen. The saved placement is applied afterwards by restoreWindow.
        this.setLocationRelativeTo(null);
        // Syncs the background with the toggle, which starts selected, so the panel begins white.
        // The event argument is not read, so null is accepted.
        applySfondo(null);
        
        // Creates an empty map under this key on first use, so restoreWindow always receives a map
        // rather than null.
        if (TrenoMain.defaultData.values.get("TestPannelloGrafico") == null) {
            TrenoMain.defaultData.values.put("TestPannelloGrafico", new HashMap<String,Object>());
        }
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.values.get("TestPannelloGrafico"));
        
        // One combo entry per code-type description. Adding the first item to the empty combo
        // selects it and fires its action listener, so applyTipoCodice runs here once. This is why
        // infrastruttura must already be assigned at this point.
        for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            jComboBox1.addItem(tc.getDescrizione());
        }
        
        pannelloGrafico1.setMostraFPS(true);

    }

    /**
     * Creates every widget and wires each one to a handler method of this class. It then lays out
     * the content pane with GroupLayout: the graphics panel fills the left side, a row of buttons
     * runs beneath it, and a column of controls sits on the right.
     */
    private void initComponents() {
        controlloLayerGeografico1 = new MapSettingsPanel();
        pannelloGrafico1 = new LayerPanel(this,trenoBase);
        jToggleButton1 = new JToggleButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        searchField1 = new SearchField();
        jButton2 = new JButton();
        jButton1 = new JButton();
        jButton6 = new JButton();
        jButton8 = new JButton();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jButton7 = new JButton();
        jButton9 = new JButton();
        jComboBox1 = new JComboBox<>();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jButton10 = new JButton();
        jToggleButton2 = new JToggleButton();
        jToggleButton3 = new JToggleButton();
        jToggleButton4 = new JToggleButton();
        jToggleButton5 = new JToggleButton();
        jScrollPane1 = new JScrollPane();
        checkBoxTree1 = new CheckBoxTree();
        jToggleButton6 = new JToggleButton();
        jToggleButton7 = new JToggleButton();
        jSpinner1 = new JSpinner();
        jButton5 = new JButton();
        jButton11 = new JButton();
        jButton12 = new JButton();

        // The frame is disposed on close. The windowClosing listener below also calls close(),
        // which calls dispose() itself.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Restores the default cursor whenever the mouse enters the frame. This clears the
        // crosshair set by setWaitCursor.
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                resetCursor(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeWindow(evt);
            }
        });

        pannelloGrafico1.setBorder(BorderFactory.createEtchedBorder());

        // Gives the panel an empty GroupLayout with a zero minimum that can grow to
        // Short.MAX_VALUE, so the panel takes whatever space the outer layout assigns it.
        GroupLayout pannelloGrafico1Layout = new GroupLayout(pannelloGrafico1);
        pannelloGrafico1.setLayout(pannelloGrafico1Layout);
        pannelloGrafico1Layout.setHorizontalGroup(
            pannelloGrafico1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        pannelloGrafico1Layout.setVerticalGroup(
            pannelloGrafico1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Starts selected, which matches the white background applied by applySfondo(null) in the
        // constructor.
        jToggleButton1.setSelected(true);
        jToggleButton1.setText("Usa sfondo");
        jToggleButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applySfondo(evt);
            }
        });

        jButton3.setText("Repaint");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                repaintPanel(evt);
            }
        });

        // The handler sets a crosshair cursor, despite the label. It stays until the mouse
        // re-enters the frame.
        jButton4.setText("Resetta cursore");
        jButton4.setToolTipText("");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setWaitCursor(evt);
            }
        });

        jButton2.setText("Aggiungi voce legenda con icona");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addComplexLegendEntry(evt);
            }
        });

        jButton1.setText("Aggiungi voce legenda");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addRandomLegendEntry(evt);
            }
        });

        // Display only; no listener is attached.
        jButton6.setText("Disabled");
        jButton6.setEnabled(false);

        jButton8.setText("Test OptionPane errore");
        jButton8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showErrorMessage(evt);
            }
        });

        // Starting latitude text. applyCoordinates parses it, and jTextField2 below holds the
        // longitude.
        jTextField1.setText("59.90940524822229");
        jTextField1.setToolTipText("");

        jTextField2.setText("10.759923058966976");

        jButton7.setText("trasla");
        jButton7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyCoordinates(evt);
            }
        });

        jButton9.setText("Editor etichette");
        jButton9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openSecondaryDialog(evt);
            }
        });

        jComboBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyTipoCodice(evt);
            }
        });

        // An ItemListener fires only on changes, so this initial selected state is not passed to
        // the infrastructure layer by the listener.
        jCheckBox1.setSelected(true);
        jCheckBox1.setText("infrastruttura usa backbuffer");
        jCheckBox1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onBackBufferToggled(evt);
            }
        });

        jCheckBox2.setText("Pannello usa buffer strategy");
        jCheckBox2.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onBufferStrategyToggled(evt);
            }
        });

        jButton10.setText("Resetta vertici archi");
        jButton10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetArchiVertici(evt);
            }
        });

        jToggleButton2.setText("metti in attesa");
        jToggleButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setWaitingState(evt);
            }
        });

        jToggleButton3.setText("metti in attesa no blur");
        jToggleButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setWaitingStateNoBlur(evt);
            }
        });

        jToggleButton4.setText("metti in errore");
        jToggleButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setErrorState(evt);
            }
        });

        jToggleButton5.setText("metti in errore no blur");
        jToggleButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setErrorStateNoBlur(evt);
            }
        });

        // The checkbox tree is placed in a scroll pane. No data is loaded into it here.
        jScrollPane1.setViewportView(checkBoxTree1);

        jToggleButton6.setText("metti in caricamento");
        jToggleButton6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setLoadingState(evt);
            }
        });

        jToggleButton7.setText("metti in caricamento no blur");
        jToggleButton7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setLoadingStateNoBlur(evt);
            }
        });

        // Range 0 to 100 in steps of 1, starting at 0. This matches the maximum of 100 that
        // onLoadingSpinnerChanged sets on the progress arc.
        jSpinner1.setModel(new SpinnerNumberModel(0, 0, 100, 1));
        jSpinner1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                onLoadingSpinnerChanged(evt);
            }
        });

        jButton5.setText("Frame in caricamento");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showLoadingFrame(evt);
            }
        });

        jButton11.setText("Frame in errore");
        jButton11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showErrorFrame(evt);
            }
        });

        jButton12.setText("Frame in attesa");
        jButton12.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showWaitingFrame(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the top-left row of buttons and the graphics panel share the left column.
        // The right column holds the map settings, text fields, combo, checkboxes, tree, spinner
        // with the state toggles, and the three frame-state buttons.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jToggleButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(searchField1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)
                        .addGap(0, 33, Short.MAX_VALUE))
                    .addComponent(pannelloGrafico1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(controlloLayerGeografico1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextField1, GroupLayout.Alignment.TRAILING)
                    .addComponent(jTextField2)
                    .addComponent(jButton7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton9, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBox1, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBox1)
                            .addComponent(jCheckBox2))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(51, 51, 51)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jToggleButton4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jToggleButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jToggleButton6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jToggleButton7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jToggleButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jToggleButton5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton12)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton11)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton5)))
                .addContainerGap())
        );
        // Vertically, the right column stacks its controls with a stretchable gap of at least 68
        // before the state toggles. The graphics panel spans that full height, and the bottom
        // button row sits below both.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(controlloLayerGeografico1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton9)
                        .addGap(18, 18, 18)
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBox1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBox2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jButton5)
                            .addComponent(jButton11)
                            .addComponent(jButton12))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jToggleButton4)
                            .addComponent(jToggleButton5))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jToggleButton2)
                            .addComponent(jToggleButton3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jToggleButton6)
                            .addComponent(jToggleButton7)
                            .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(pannelloGrafico1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jToggleButton1)
                    .addComponent(jButton1)
                    .addComponent(jButton2)
                    .addComponent(jButton3)
                    .addComponent(searchField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton4)
                    .addComponent(jButton6))
                .addContainerGap())
        );

        // Sizes the frame to its preferred layout before the constructor centres it and restores
        // its placement.
        pack();
    }

    /**
     * Selected gives a white background. Deselected passes null to the panel.
     */
    private void applySfondo(ActionEvent evt) {
        if (jToggleButton1.isSelected()) {
            pannelloGrafico1.setColoreSfondo(new Color(255, 255, 255));
        } else {

            pannelloGrafico1.setColoreSfondo(null);
        }
    }

    private void addRandomLegendEntry(ActionEvent evt) {
        // Each channel is (int)(Math.random()*255). Math.random() is below 1, so the values fall
        // in 0 to 254. ridisegna(false) then redraws the panel.
        legenda.addEntry("voce", new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
        pannelloGrafico1.ridisegna(false);
    }

    /**
     * Adds a legend entry with a compound icon made of three 30x30 squares. Their top-left corners
     * are at -15, -10 and -5, each shifted 5 along the diagonal, and each square gets its own
     * random colour.
     */
    final void addComplexLegendEntry(ActionEvent evt) {

        LinkedList<Shape> forme = new LinkedList<>();
        LinkedList<Color> colori = new LinkedList<Color>();
        forme.addLast(new Rectangle2D.Double(-15, -15, 30, 30));
        forme.addLast(new Rectangle2D.Double(-10, -10, 30, 30));
        forme.addLast(new Rectangle2D.Double(-5, -5, 30, 30));
        colori.addLast(new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
        colori.addLast(new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
        colori.addLast(new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
        // brighter() divides each channel by 0.7 and caps it at 255. Applied three times, a
        // channel of 100 becomes 142, then 202, then 255.
        legenda.addEntry("qdqdqdqd", new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)).brighter().brighter().brighter(), forme, colori);
        pannelloGrafico1.ridisegna(false);
    }

    /**
     * Repaints only, without the ridisegna call the legend handlers use.
     */
    final void repaintPanel(ActionEvent evt) {
        pannelloGrafico1.repaint();
    }

    /**
     * Sets a crosshair cursor on the whole frame. resetCursor clears it on the next mouse entry.
     */
    final void setWaitCursor(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    private void resetCursor(MouseEvent evt) {
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Routes the close box through close(), so the panel and frame are released the same way as a
     * programmatic close.
     */
    private void closeWindow(WindowEvent evt) {
        close();
    }

    final void showErrorMessage(ActionEvent evt) {
        // The dialog's result is ignored. Only the rotating option value i changes between clicks.
        Dialogs.askChoiceWithOptions(this, "<html>Messaggio di <i>errore</i></html>", "Titolo errore", Dialogs.OK_CANCEL_OPTION_TYPE, i);
        i = i % 5;
        i++;
    }

    final void applyCoordinates(ActionEvent evt) {
        // Text that is not a number makes Double.parseDouble throw NumberFormatException, and the
        // handler stops before the map moves.
        geografico.centerOnLatLon(Double.parseDouble(jTextField1.getText()), Double.parseDouble(jTextField2.getText()));
        // The infrastructure back buffer is invalidated after the map moves so it is redrawn at
        // the new position rather than reused.
        infrastruttura.invalidaBackBuffer(false);
        pannelloGrafico1.repaint();
    }

    final void openSecondaryDialog(ActionEvent evt) {
        // The dialog is created on the graphics panel with the flag true and shown at once.
        LabelEditorDialog dialog = new LabelEditorDialog(pannelloGrafico1, true);
        dialog.setVisible(true);

    }

    /**
     * Applies the code type whose description matches the selected item to the infrastructure
     * layer.
     */
    final void applyTipoCodice(ActionEvent evt) {
        // The combo is empty when the registry has no code types, and then there is nothing to
        // apply.
        if (jComboBox1.getSelectedItem() != null) {
            String descrizione = jComboBox1.getSelectedItem().toString();
            // Looks up the code type by description. With duplicate descriptions the first one
            // wins; with no match, null is passed to the layer.
            infrastruttura.setTipoCodice(interfacciaOrario.getAnagrafica().getTipiCodice().stream()
                    .filter(tc -> descrizione.equals(tc.getDescrizione())).findFirst().orElse(null));
            pannelloGrafico1.repaint();
        }
    }

    private void onBackBufferToggled(ItemEvent evt) {
        // Passes the checkbox state straight through, then repaints so the change shows.
        infrastruttura.setUsaBackBuffer(jCheckBox1.isSelected());
        pannelloGrafico1.repaint();
    }

    private void onBufferStrategyToggled(ItemEvent evt) {
        // Switches the panel between buffer strategy and ordinary painting, then repaints.
        pannelloGrafico1.setUsaBufferStrategy(jCheckBox2.isSelected());
        pannelloGrafico1.repaint();
    }

    final void resetArchiVertici(ActionEvent evt) {
        // Resets the arc vertices of the infrastructure layer. The repaint shows the result.
        infrastruttura.resettaVerticiArchi();
        pannelloGrafico1.repaint();
    }

    final void setWaitingState(ActionEvent evt) {
        // The toggle's own state turns the overlay on or off, so a second press removes it. Blur
        // variants pass 0.9 and true; no-blur variants pass 1 and false.
        pannelloGrafico1.setInAttesa(jToggleButton2.isSelected(), 0.9, true, "A cathartic message");
    }

    final void setWaitingStateNoBlur(ActionEvent evt) {
        pannelloGrafico1.setInAttesa(jToggleButton3.isSelected(), 1, false, "A cathartic message");
    }

    final void setErrorState(ActionEvent evt) {
        pannelloGrafico1.setInErrore(jToggleButton4.isSelected(), 0.9, true, "A cathartic message");
    }

    final void setErrorStateNoBlur(ActionEvent evt) {
        pannelloGrafico1.setInErrore(jToggleButton5.isSelected(), 1, false, "A cathartic message");
    }

    final void setLoadingState(ActionEvent evt) {
        // The loading variants also pass true and this frame, which implements Cancellable.
        pannelloGrafico1.setInCaricamento(jToggleButton6.isSelected(), 0.9, true, "A cathartic message", true, this);
    }

    final void setLoadingStateNoBlur(ActionEvent evt) {
        pannelloGrafico1.setInCaricamento(jToggleButton7.isSelected(), 1, false, "A cathartic message", true, this);
    }

    /**
     * Drives the loading overlay's arc from the spinner. For example, a value of 40 shows 40 out
     * of 100.
     */
    private void onLoadingSpinnerChanged(ChangeEvent evt) {

        ArcProgressPanel caricamento = pannelloGrafico1.getLayerCaricamento();
        // No loading layer exists unless a loading toggle has been used, so spinner changes are
        // ignored until then.
        if (caricamento == null) {
            return;
        }
        // Custom angles are turned off and the maximum is reset on every change, so the progress
        // always reads against 0 to 100.
        caricamento.setUseCustomAngles(false);
        caricamento.setMaxProgress(100);
        caricamento.setProgress(((int) (jSpinner1.getValue())));

    }

    final void showWaitingFrame(ActionEvent evt) {
        // Calls the frame's own inherited setInAttesa rather than the panel's method, so the state
        // covers the whole frame.
        setInAttesa("In attesa");
    }

    final void showErrorFrame(ActionEvent evt) {
        setInErrore("In errore");
    }

    final void showLoadingFrame(ActionEvent evt) {
        setInCaricamento("In caricamento");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private MapSettingsPanel controlloLayerGeografico1;
    /**
     * The panel that holds every layer. Most handlers end by redrawing it.
     */
    private LayerPanel pannelloGrafico1;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton jButton8;
    private JButton jButton9;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JComboBox<String> jComboBox1;
    private JScrollPane jScrollPane1;
    private JSpinner jSpinner1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JToggleButton jToggleButton1;
    private JToggleButton jToggleButton2;
    private JToggleButton jToggleButton3;
    private JToggleButton jToggleButton4;
    private JToggleButton jToggleButton5;
    private JToggleButton jToggleButton6;
    private JToggleButton jToggleButton7;
    private SearchField searchField1;
    private CheckBoxTree checkBoxTree1;
    private JButton jButton3;
    private JButton jButton4;
    // End of variables declaration//GEN-END:variables

    @Override
    public void print() {
        // Opens a print preview of the graphics panel at its current width and height. It reads
        // trenoBase.trenoMain, so it needs the TrenoBase constructor.
        new PrintPreviewFrame(trenoBase.trenoMain, pannelloGrafico1, null, pannelloGrafico1.getWidth(), pannelloGrafico1.getHeight()).setVisible(true);
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        pannelloGrafico1.close();

        TimetableFactory.isEditable(this);
        super.closeTrenoFrame();
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
        //ignora
    }

    @Override
    public void paint(Graphics grphcs) {
        
        super.paint(grphcs);
        
    }

}
