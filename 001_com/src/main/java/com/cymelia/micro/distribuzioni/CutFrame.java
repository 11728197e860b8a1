/*
 * Lets the user choose a start and an end cut inside an integer range that moves in fixed steps,
 * then passes the chosen pair to the parent Distribuzioni frame through applyCut. The constructor
 * aligns the bounds to the step, loads the localized texts and sets up two sliders that share one
 * label table. The sliders, their +/- buttons and the two text fields all edit the same two
 * values. Each handler keeps the start at least one step below the end and copies the slider
 * values back into the fields. The apply button, the cancel button and closing the window each
 * re-enable the parent frame, which stays disabled while this frame is open.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.fondamentali.dialogs.BaseFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 *  In questa classe vengono gestiti i valori/estremi dei dati 
 *  da considerare nel calcolo delle distribuzioni.
 *  Ci può essere la necessità di "tagliare" dai dati, alcuni valori poco
 *  attendibili presenti agli estremi.
 */
public class CutFrame extends BaseFrame {
    /**
     * Localized texts loaded in the constructor; every visible caption set after initComponents
     * comes from this bundle.
     */
    private java.util.ResourceBundle testi;

    /**
     * Parent frame: it receives the chosen cut through applyCut and is re-enabled by
     * setEnabled(true) on apply, cancel or window closing.
     */
    private Distribuzioni distr;
    /** Valore di minimo/massimo da considerare */
    private int minValue, maxValue;
    /** Valore incremento dati */
    private int step;

    /**
     * Components created by initComponents; their texts and slider ranges there are placeholders
     * that the constructor replaces.
     */
    private javax.swing.JButton jButtonAnnullaTaglio;
    private javax.swing.JButton jButtonApplicaTaglio;
    private javax.swing.JButton jButtonDecreaseEndCut;
    private javax.swing.JButton jButtonDecreaseStartCut;
    private javax.swing.JButton jButtonIncreaseEndCut;
    private javax.swing.JButton jButtonIncreaseStartCut;
    private javax.swing.JLabel jLabelCutValuesFrom;
    private javax.swing.JLabel jLabelCutValuesTo;
    private javax.swing.JLabel jLabelEndCut;
    private javax.swing.JLabel jLabelStartCut;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSlider jSliderEndCut;
    private javax.swing.JSlider jSliderStartCut;
    private javax.swing.JTextField jTextFieldCutFrom;
    private javax.swing.JTextField jTextFieldCutTo;

    /**
     *  Crea un frame per il taglio estremi per le distribuzioni.
     *  @param distr Frame genitore.
     *  @param min Valore minimo.
     *  @param max Valore massimo.
     *  @param stepX Valore incremento.
     */
    public CutFrame(Distribuzioni distr, int min, int max, int stepX) {
        this.distr = distr;
        // The range is widened by one step before alignment, so the sliders reach one step past
        // the given max (max 100, step 5 gives 105).
        max += stepX;
        // Must run before any of the setText and slider calls below, because it creates the
        // components they touch.
        initComponents();

        // Aggiustamento valori in base all'incremento
        if ((min % stepX) != 0) {
            // Truncating integer division moves a non-negative min down to a multiple of the step
            // (min 3, step 5 gives 0). stepX must not be zero, or the modulo above throws
            // ArithmeticException.
            min = (min / stepX) * stepX;
        }
        if ((max % stepX) != 0) {
            // Rounds down unless max is one below a multiple: 52 with step 5 gives (53/5)*5 = 50,
            // while 54 gives 55.
            max = ((max + 1) / stepX) * stepX;
        }
        // The adjusted bounds and step are stored before getMajorTickSpacing and getLabelTable
        // run, because both read these fields.
        this.minValue = min;
        this.maxValue = max;
        this.step = stepX;

        // Lettura dei testi dal file
        try {
            // The bundle is looked up for the locale held in TrenoMain.lingua.
            testi = java.util.ResourceBundle.getBundle(
                    "com.cymelia.micro.distribuzioni.testi",
                    com.cymelia.main.TrenoMain.lingua);
            // Se la versione corrente dei testi (come risorsa) è diversa
            // da quella in uso... esce
            if (!testi.getString("VersioneProgramma").equals(
                    com.cymelia.main.TrenoMain.versioneProgramma)) {
                // If the bundle's VersioneProgramma text does not match the running program
                // version, the whole application exits with status 0.
                System.exit(0);
            }
        } catch (java.util.MissingResourceException e) {
            // A missing bundle or a missing VersioneProgramma key also ends the application.
            System.exit(0);
        }

        // Localized captions replace the fixed English texts set by initComponents.
        this.jLabelStartCut.setText(testi.getString("TaglioDistribuzioni.startCut"));
        this.jLabelEndCut.setText(testi.getString("TaglioDistribuzioni.endCut"));

        this.setTitle(testi.getString("TaglioDistribuzione.title"));
        this.jLabelCutValuesFrom.setText(testi
                .getString("TaglioDistribuzioni.currentCutFrom"));
        this.jLabelCutValuesTo.setText(testi
                .getString("TaglioDistribuzioni.currentCutTo"));

        // Valore preso dai parametri in ingresso
        this.jSliderStartCut.setMinimum(min);
        this.jSliderEndCut.setMinimum(min);
        // Both sliders get the same aligned range, so start and end values are compared on one
        // scale.
        this.jSliderStartCut.setMaximum(max);
        this.jSliderEndCut.setMaximum(max);

        // With snap-to-ticks turned on in initComponents, this minor spacing makes dragged values
        // land on the step grid.
        this.jSliderStartCut.setMinorTickSpacing(stepX);
        this.jSliderEndCut.setMinorTickSpacing(stepX);

        // Major spacing and labels are computed once and shared by both sliders, so their tick
        // marks line up.
        int iTickDim = getMajorTickSpacing();
        this.jSliderStartCut.setMajorTickSpacing(iTickDim);
        this.jSliderEndCut.setMajorTickSpacing(iTickDim);
        // One Hashtable instance is set as the label table of both sliders.
        java.util.Hashtable labelTable = getLabelTable(iTickDim);
        this.jSliderStartCut.setLabelTable(labelTable);
        this.jSliderEndCut.setLabelTable(labelTable);

        // The selection starts as the full range, with nothing cut.
        this.jSliderStartCut.setValue(min);
        this.jSliderEndCut.setValue(max);

        this.jButtonApplicaTaglio
                .setText(testi.getString("TaglioDistribuzioni.applyCut"));
        this.jButtonAnnullaTaglio
                .setText(testi.getString("TaglioDistribuzioni.cancel"));
        // Copies the initial slider values into the two text fields.
        updateCutValues();
    }

    /** Assegna il parametro MajorTickSpacing basandosi sul valore di dati iniziale
     *  e sull'incremento. In generale si vogliono meno di 10 etichette. */
    private int getMajorTickSpacing() {
        // Widens the major spacing one step at a time until at most 9 labels fit. With min 0, max
        // 120 and step 5, spacing 5 gives 25 labels, 10 gives 13 and 15 gives 9, so 15 is
        // returned. The result is a multiple of the step.
        int iTickDim = step;
        int num = (maxValue - minValue) / iTickDim + 1;
        while (num > 9) {
            iTickDim += step;
            num = (maxValue - minValue) / iTickDim + 1;
        }
        return iTickDim;
    }

    /** Riempie la Hashtable della classe javax.swing.JSlider
    * per inserire le etichette. */
    private java.util.Hashtable getLabelTable(int iTickDim) {
        // Starts at a value other than maxValue, so that if the loop never runs (minValue above
        // maxValue) the final check still adds a maxValue label.
        int old = maxValue - 1;
        java.util.Hashtable table = new java.util.Hashtable();
        // Labels go at minValue and then every iTickDim up to maxValue; old keeps the last label
        // placed.
        for (int num = minValue; num <= maxValue; num += iTickDim) {
            JLabel le = new JLabel("" + num);
            // JSlider label tables map Integer slider values to the components drawn there.
            table.put(new Integer(num), le);
            old = num;
        }
        // Adds a closing label when the spacing does not land on the top value. For example, min
        // 0, max 50 and spacing 15 give 0, 15, 30 and 45, and then 50 is added.
        if (old != maxValue) {
            JLabel le = new JLabel("" + maxValue);
            table.put(new Integer(maxValue), le);
        }
        return table;
    }

//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds and lays out the components. The slider ranges, tick spacings and texts given
        // here are overwritten by the constructor.
        jLabelCutValuesFrom = new JLabel();
        jPanel1 = new JPanel();
        jButtonDecreaseStartCut = new JButton();
        jSliderStartCut = new JSlider();
        jButtonIncreaseStartCut = new JButton();
        jLabelStartCut = new JLabel();
        jPanel2 = new JPanel();
        jButtonDecreaseEndCut = new JButton();
        jSliderEndCut = new JSlider();
        jButtonIncreaseEndCut = new JButton();
        jLabelEndCut = new JLabel();
        jButtonApplicaTaglio = new JButton();
        jButtonAnnullaTaglio = new JButton();
        jTextFieldCutFrom = new JTextField();
        jLabelCutValuesTo = new JLabel();
        jTextFieldCutTo = new JTextField();

        // Closing the window disposes only this frame; the listener below re-enables the parent at
        // the same moment.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabelCutValuesFrom.setFont(new Font("Tahoma", 0, 14));
        jLabelCutValuesFrom.setText("Current cut: from");

        jButtonDecreaseStartCut.setText("-");
        jButtonDecreaseStartCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDecreaseStartCutActionPerformed(evt);
            }
        });

        // Placeholder spacing and maximum; the constructor sets the real range and the step-based
        // spacing.
        jSliderStartCut.setMajorTickSpacing(30);
        jSliderStartCut.setMaximum(120);
        jSliderStartCut.setMinorTickSpacing(30);
        jSliderStartCut.setPaintLabels(true);
        jSliderStartCut.setPaintTicks(true);
        // Snap-to-ticks moves the released thumb onto the nearest tick, which is the minor spacing
        // the constructor sets to the step.
        jSliderStartCut.setSnapToTicks(true);
        // The start slider is checked only when the mouse button is released, so its limits and
        // the text fields update after a drag ends rather than during it.
        jSliderStartCut.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                jSliderStartCutMouseReleased(evt);
            }
        });

        jButtonIncreaseStartCut.setText("+");
        jButtonIncreaseStartCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonIncreaseStartCutActionPerformed(evt);
            }
        });

        jLabelStartCut.setText("start cut");

        // Label centered on top, then the slider with the - button on its left and the + button on
        // its right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

        jPanel1.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout
                        .createSequentialGroup()
                        .addComponent(jButtonDecreaseStartCut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(jSliderStartCut, GroupLayout.PREFERRED_SIZE, 421, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(jButtonIncreaseStartCut,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING,
                        jPanel1Layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addComponent(jLabelStartCut,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout
                        .createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(jLabelStartCut,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE)
                        .addGap(15, 15, 15)
                        .addGroup(jPanel1Layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jSliderStartCut,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonIncreaseStartCut,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE)
                                .addComponent(jButtonDecreaseStartCut,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE))
                        .addGap(5, 5, 5)));

        jButtonDecreaseEndCut.setText("-");
        jButtonDecreaseEndCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDecreaseEndCutActionPerformed(evt);
            }
        });

        jSliderEndCut.setMajorTickSpacing(30);
        jSliderEndCut.setMaximum(120);
        jSliderEndCut.setMinorTickSpacing(30);
        jSliderEndCut.setPaintLabels(true);
        jSliderEndCut.setPaintTicks(true);
        jSliderEndCut.setSnapToTicks(true);
        // Placeholder value; the constructor moves the end thumb to the top of the real range.
        jSliderEndCut.setValue(60);
        // As for the start slider, checks run on mouse release.
        jSliderEndCut.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                jSliderEndCutMouseReleased(evt);
            }
        });

        jButtonIncreaseEndCut.setText("+");
        jButtonIncreaseEndCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonIncreaseEndCutActionPerformed(evt);
            }
        });

        jLabelEndCut.setText("end cut");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);

        jPanel2.setLayout(jPanel2Layout);

        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout
                        .createSequentialGroup()
                        .addComponent(jButtonDecreaseEndCut, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSliderEndCut,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addGap(10, 10, 10)
                        .addComponent(jButtonIncreaseEndCut,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE))
                .addGroup(jPanel2Layout
                        .createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(jLabelEndCut,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)));

        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        jPanel2Layout
                                .createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelEndCut,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE)
                                .addGap(15, 15, 15)
                                .addGroup(jPanel2Layout
                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonDecreaseEndCut,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addComponent(jSliderEndCut,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonIncreaseEndCut,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE))
                                .addGap(0, 0, 0)));

        jButtonApplicaTaglio.setText("apply cut");
        jButtonApplicaTaglio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonApplicaTaglioActionPerformed(evt);
            }
        });

        jButtonAnnullaTaglio.setText("cancel");
        jButtonAnnullaTaglio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaTaglioActionPerformed(evt);
            }
        });

        // Placeholder texts; updateCutValues in the constructor writes the real slider values
        // here.
        jTextFieldCutFrom.setText("0");
        // Leaving the field and pressing Enter both run updateCutFrom. A second run is harmless
        // because the first has already rewritten the text in normalized form.
        jTextFieldCutFrom.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldCutFromFocusLost(evt);
            }
        });
        jTextFieldCutFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldCutFromActionPerformed(evt);
            }
        });

        jLabelCutValuesTo.setFont(new Font("Tahoma", 0, 14));
        jLabelCutValuesTo.setText("to");

        jTextFieldCutTo.setText("120");
        // Same pair of triggers as the start field, both routed to updateCutTo.
        jTextFieldCutTo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextFieldCutToFocusLost(evt);
            }
        });
        jTextFieldCutTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldCutToActionPerformed(evt);
            }
        });

        // Vertical order: the from/to field row, the start-cut panel, the end-cut panel, then the
        // apply and cancel buttons centered at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout
                        .createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout
                                        .createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(jLabelCutValuesFrom,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addGap(6, 6, 6)
                                        .addComponent(jTextFieldCutFrom,
                                                GroupLayout.PREFERRED_SIZE,
                                                40,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(6, 6, 6)
                                        .addComponent(jLabelCutValuesTo,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addGap(6, 6, 6)
                                        .addComponent(jTextFieldCutTo,
                                                GroupLayout.PREFERRED_SIZE,
                                                40,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE))
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout.createSequentialGroup()
                                                .addGroup(layout
                                                        .createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jPanel2,
                                                                GroupLayout.Alignment.LEADING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(jPanel1,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                                .addGap(10, 10, 10))))
                .addGroup(layout
                        .createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(jButtonApplicaTaglio,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAnnullaTaglio,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)));

        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelCutValuesFrom,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addComponent(jTextFieldCutFrom,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabelCutValuesTo,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addComponent(jTextFieldCutTo,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(jPanel1,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel2,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addGap(20, 20, 20)
                                .addGroup(layout
                                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonApplicaTaglio,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE)
                                        .addComponent(jButtonAnnullaTaglio,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.DEFAULT_SIZE))
                                .addGap(10, 10, 10)));

        // Sizes the frame to the preferred sizes of the layout; the frame is not resizable.
        pack();
    }

//GEN-END:initComponents

    final void jButtonAnnullaTaglioActionPerformed(ActionEvent evt) {
        // dispose() does not send a windowClosing event, so the parent must be re-enabled here as
        // well as in formWindowClosing.
        distr.setEnabled(true);
        dispose();
    }

    /** Questo metodo viene chiamato al momento dell'uscita dalla form.
     *  Per riabilitare il frame genitore.
     */
    final void formWindowClosing(WindowEvent evt) {
        // Runs only when the user closes the window; DISPOSE_ON_CLOSE then disposes the frame
        // itself.
        distr.setEnabled(true);
    }

    final void jSliderStartCutMouseReleased(MouseEvent evt) {
        // Applies the start slider's limits after the drag ends.
        updateStartCut();
    }

    /** Aggiorna le JTextField di partenza e fine taglio dati */
    private void updateCutValues() {
        // The fields show the slider values; the sliders hold the state that gets applied.
        this.jTextFieldCutFrom.setText("" + jSliderStartCut.getValue());
        this.jTextFieldCutTo.setText("" + jSliderEndCut.getValue());
    }

    /** Gestisce gli slider mantenendoli nei rispettivi range */
    private void updateStartCut() {
        // The start may not sit on the top value, because no end value above it would be left; it
        // moves back one step (120 becomes 115 with step 5).
        if (jSliderStartCut.getValue() == maxValue) {
            jSliderStartCut.setValue(maxValue - step);
        }
        // Pushes the end one step past the start when they meet or cross. Since the start is at
        // most maxValue - step, the new end stays within the slider range.
        if (jSliderStartCut.getValue() >= jSliderEndCut.getValue()) {
            jSliderEndCut.setValue(jSliderStartCut.getValue() + step);
        }
        updateCutValues();
    }

    final void jSliderEndCutMouseReleased(MouseEvent evt) {
        updateEndCut();
    }

    /** Gestisce gli slider mantenendoli nei rispettivi range */
    private void updateEndCut() {
        // Mirror of updateStartCut: the end may not sit on the bottom value, so it moves up one
        // step.
        if (jSliderEndCut.getValue() == minValue) {
            jSliderEndCut.setValue(minValue + step);
        }
        // Pulls the start one step below the end; with the end at least minValue + step, the start
        // stays at or above minValue.
        if (jSliderStartCut.getValue() >= jSliderEndCut.getValue()) {
            jSliderStartCut.setValue(jSliderEndCut.getValue() - step);
        }
        updateCutValues();
    }

    final void jButtonApplicaTaglioActionPerformed(ActionEvent evt) {
        // The current slider values are the cut handed to the parent; the text fields are not read
        // here.
        distr.applyCut(jSliderStartCut.getValue(), jSliderEndCut.getValue());
        distr.setEnabled(true);
        dispose();
    }

    final void jButtonDecreaseStartCutActionPerformed(ActionEvent evt) {
        // Decreasing the start cannot make it cross the end, so only the lower bound is checked.
        if (jSliderStartCut.getValue() > jSliderStartCut.getMinimum()) {
            jSliderStartCut.setValue(jSliderStartCut.getValue() - step);
        }
        updateCutValues();
    }

    final void jButtonIncreaseStartCutActionPerformed(ActionEvent evt) {
        // The + button stops the start at maximum - step. With maximum 120 and step 5, 110 goes to
        // 115, and at 115 nothing changes.
        if (jSliderStartCut.getValue() < jSliderStartCut.getMaximum() - step) {
            jSliderStartCut.setValue(jSliderStartCut.getValue() + step);
        }
        // Keeps the end at least one step above the new start.
        if (jSliderStartCut.getValue() >= jSliderEndCut.getValue()) {
            jSliderEndCut.setValue(jSliderStartCut.getValue() + step);
        }
        updateCutValues();
    }

    final void jButtonDecreaseEndCutActionPerformed(ActionEvent evt) {
        // The - button stops the end at minimum + step. With minimum 0 and step 5, 10 goes to 5,
        // and at 5 nothing changes.
        if (jSliderEndCut.getValue() > jSliderEndCut.getMinimum() + step) {
            jSliderEndCut.setValue(jSliderEndCut.getValue() - step);
        }
        // Keeps the start at least one step below the new end.
        if (jSliderEndCut.getValue() <= jSliderStartCut.getValue()) {
            jSliderStartCut.setValue(jSliderEndCut.getValue() - step);
        }
        updateCutValues();
    }

    final void jButtonIncreaseEndCutActionPerformed(ActionEvent evt) {
        // With this bound the + button takes the end up to maximum - step. It does not move a
        // lower end to the top value, which the initial value and dragging can reach.
        if (jSliderEndCut.getValue() < jSliderEndCut.getMaximum() - step) {
            jSliderEndCut.setValue(jSliderEndCut.getValue() + step);
        }
        updateCutValues();
    }

    final void jTextFieldCutFromActionPerformed(ActionEvent evt) {
        updateCutFrom();
    }

    /** Metodo per la lettura separata da String per gli estremi update */
    private void updateCutFrom() {
        // getValidValue may also move the end slider and rewrite its field when the new start
        // reaches it.
        Integer f = getValidValue(jTextFieldCutFrom.getText(), true);
        if (f != null) {
            // Writes back the normalized number, so a clamped or rounded entry shows its final
            // value.
            jTextFieldCutFrom.setText(f.toString());
            jSliderStartCut.setValue(f.intValue());
        } else {
            // For unreadable input, the field falls back to the start slider's current value.
            jTextFieldCutFrom.setText("" + jSliderStartCut.getValue());
        }
    }

    final void jTextFieldCutToActionPerformed(ActionEvent evt) {
        updateCutTo();
    }

    final void jTextFieldCutFromFocusLost(FocusEvent evt) {
        updateCutFrom();
    }

    final void jTextFieldCutToFocusLost(FocusEvent evt) {
        updateCutTo();
    }

    /** Metodo per la lettura separata da String per gli estremi update */
    private void updateCutTo() {
        // Same flow as updateCutFrom, applied to the end value; the start slider may be pulled
        // down.
        Integer f = getValidValue(jTextFieldCutTo.getText(), false);
        if (f != null) {
            jTextFieldCutTo.setText(f.toString());
            jSliderEndCut.setValue(f.intValue());
        } else {
            // For unreadable input, the field falls back to the end slider's current value.
            jTextFieldCutTo.setText("" + jSliderEndCut.getValue());
        }
    }

    /**
     * Turns typed text into an accepted cut value: parse, clamp to the range, round to the step
     * grid, keep a one-step gap from the bound, then move the other slider if needed. It returns
     * null when the text cannot be parsed.
     */
    private Integer getValidValue(String value, boolean isStart) {
        try {
            // Empty or non-numeric text throws NumberFormatException here and reaches the catch
            // below.
            int f = Integer.parseInt(value);
            // Out-of-range entries are clamped to the nearest value the role allows. A start is
            // held within minValue..maxValue - step, and an end within minValue + step..maxValue.
            if (f < minValue) {
                f = minValue + (isStart ? 0 : step);
            } else if (f > maxValue) {
                f = maxValue - (isStart ? step : 0);
            }
            // Aggiusta il valore Integer in modo che sia multiplo dell'incremento
            int rest = f % step;
            // Rounds to the nearest multiple of the step, with halves going up. With step 5, 37
            // has rest 2 and becomes 35, and 38 has rest 3 and becomes 40.
            f -= rest;
            if (rest >= (step / 2.0)) {
                f += step;
            }
            // Rounding can push a value onto the forbidden bound again. With max 120 and step 5, a
            // start of 118 rounds to 120 and is set back to 115.
            if (isStart && f >= maxValue) {
                f = maxValue - step;
            } else if (!isStart && f <= minValue) {
                f = minValue + step;
            }
            // Interviene sull'altro fattore se necessario
            if (isStart) {
                // When the new start meets or passes the end, the end field and slider move to one
                // step above it, so the two cuts keep a gap.
                if (jSliderEndCut.getValue() <= f) {
                    jTextFieldCutTo.setText("" + (f + step));
                    jSliderEndCut.setValue(f + step);
                }
            } else {
                // When the new end meets or falls below the start, the start field and slider move
                // to one step below it.
                if (jSliderStartCut.getValue() >= f) {
                    jTextFieldCutFrom.setText("" + (f - step));
                    jSliderStartCut.setValue(f - step);
                }
            }
            // Boxed to Integer, so callers can tell an accepted value from the null returned on
            // failure.
            return f;
        } catch (Exception exc) {
            // Any exception, including a failed parse, gives null, and the caller then restores
            // the field from its slider.
            return null;
        }
    }
}
