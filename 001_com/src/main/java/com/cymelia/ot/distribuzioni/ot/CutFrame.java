/*
 * Shows a window with two sliders, each with minus and plus buttons, and two text fields that let
 * the user pick a start and an end value between minValue and maxValue on a grid of multiples of
 * step, then passes that pair to distr.applyCut. The constructor normalizes the range, loads the
 * localized texts and gives both sliders the same bounds, ticks and labels. Slider releases and
 * button clicks adjust the opposite slider when needed and finish with updateCutValues, which
 * copies the slider values into the text fields. Text entries go through getValidValue and write
 * their normalized value back themselves. The sliders hold the cut that is applied, and apply,
 * cancel and window closing each call distr.setEnabled(true).
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class CutFrame extends BaseFrame
{
    /**
     * Localized texts loaded in the constructor; every label, button and the title are read from
     * it, and the constructor ends the program if it cannot be loaded or its version entry differs
     * from TrenoMain.versioneProgramma.
     */
    private ResourceBundle testi;
    /**
     * Receives the chosen cut through applyCut and is re-enabled by apply, cancel and window
     * closing.
     */
    private Distribuzioni distr;
    /**
     * Lower bound of both sliders, rounded down to a multiple of step in the constructor; the end
     * cut is kept at least one step above it.
     */
    private int minValue;
    /**
     * Upper bound of both sliders: max plus one step, then brought onto a multiple of step; the
     * start cut is kept at least one step below it.
     */
    private int maxValue;
    /**
     * Distance between selectable values: the minor tick spacing, the amount the buttons move a
     * slider and the grid that typed values are rounded to. It must be non-zero, since the
     * constructor divides by it.
     */
    private int step;

    /**
     * Creates new form CutFrame
     */
    public CutFrame(Distribuzioni distr, int min, int max, int step)
    {
        this.distr = distr;
        // Widening max by one step leaves room for an end cut above the largest given value; for
        // example max 53 with step 10 gives 63 before rounding.
        this.maxValue = max + step;
        // initComponents creates the sliders, labels and fields configured below, so it must run
        // first; its default texts and 0..120 ranges are all overwritten here.
        initComponents();
        
        // Rounds min down to a multiple of step for non-negative values: min 7 with step 10 gives
        // 0.
        if (min % step != 0)
            min = (min / step) * step;
        // Brings maxValue onto a multiple of step; integer division rounds down unless maxValue is
        // one short of a multiple: 63 gives (64/10)*10 = 60, while 69 gives 70.
        if (maxValue % step != 0)
            maxValue = ((maxValue+1) / step) * step;
        minValue = min;
        this.step = step;

        // Loads the texts for TrenoMain.lingua; a missing bundle, or a missing or mismatching
        // VersioneProgramma entry, exits the JVM with status 0 before the window is shown.
        try
        {
            this.testi = ResourceBundle.getBundle
            (
                "com.cymelia.ot.distribuzioni.ot.testi",TrenoMain.lingua
            );
            if (!this.testi.getString("VersioneProgramma").
                                        equals(TrenoMain.versioneProgramma))
                System.exit(0);
        }
        catch(MissingResourceException mExc)
        {
            System.exit(0);
        }

        this.jLabelStartCut.setText(this.testi.getString
                                    ("TaglioDistribuzioni.startCut"));
        this.jLabelEndCut.setText(this.testi.getString
                                    ("TaglioDistribuzioni.endCut"));
        this.setTitle(this.testi.getString("TaglioDistribuzione.title"));
        this.jLabelCutValuesFrom.setText(this.testi.getString
                                    ("TaglioDistribuzioni.currentCutFrom"));
        this.jLabelCutValuesTo.setText(this.testi.getString
                                    ("TaglioDistribuzioni.currentCutTo"));
        // Both sliders share the same bounds, tick spacing and label table, so their positions
        // line up one above the other.
        this.jSliderStartCut.setMinimum(minValue);
        this.jSliderEndCut.setMinimum(minValue);
        this.jSliderStartCut.setMaximum(maxValue);
        this.jSliderEndCut.setMaximum(maxValue);
        this.jSliderStartCut.setMinorTickSpacing(this.step);
        this.jSliderEndCut.setMinorTickSpacing(this.step);
        int major = getMajorTickSpacing();
        this.jSliderStartCut.setMajorTickSpacing(major);
        this.jSliderEndCut.setMajorTickSpacing(major);
        @SuppressWarnings("unchecked")
        Hashtable<Integer, JLabel> table = getLabelTable(major);
        this.jSliderStartCut.setLabelTable(table);
        this.jSliderEndCut.setLabelTable(table);
        // Start at the lowest value and end at the highest, meaning nothing is cut yet; this comes
        // after setMaximum, because a value above the generated maximum of 120 would otherwise be
        // clamped.
        this.jSliderStartCut.setValue(minValue);
        this.jSliderEndCut.setValue(maxValue);
        this.jButtonApplicaTaglio.setText(this.testi.getString
                                    ("TaglioDistribuzioni.applyCut"));
        this.jButtonAnnullaTaglio.setText(this.testi.getString
                                    ("TaglioDistribuzioni.cancel"));
        // Replaces the generated field texts 0 and 120 with the initial slider values.
        updateCutValues();
    }
    /**
     * Returns the smallest multiple of step whose ticks over the range number at most 9, widening
     * the spacing one step at a time. Example: range 0..120 with step 10 gives 13 ticks at spacing
     * 10, then 120/20+1 = 7 at spacing 20, so 20 is returned.
     */
    private int getMajorTickSpacing()
    {
        int major = this.step;
        int nSteps = (this.maxValue - this.minValue)/major + 1;
        while (nSteps > 9)
        {
            major += this.step;
            nSteps = (this.maxValue - this.minValue)/major + 1;
        }
        return major;
    }
    /**
     * Labels every major tick from minValue upward and adds a label at maxValue when the last tick
     * falls short of it, so the upper end always has a label. Example: 0..130 with major 20 labels
     * 0, 20, ..., 120 and then 130. lastValue starts at maxValue - 1 so that an empty loop still
     * adds the maxValue label.
     */
    private Hashtable<Integer, JLabel> getLabelTable(int major)
    {
        Hashtable<Integer, JLabel> table = new Hashtable<Integer, JLabel>();
        int lastValue = this.maxValue - 1;
        for (int value = this.minValue; value <= this.maxValue; value += major)
        {
            table.put(value, new JLabel(""+value));
            lastValue = value;
        }
        if (lastValue != this.maxValue)
            table.put(this.maxValue, new JLabel(""+this.maxValue));
        return table;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelCutValuesFrom = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jButtonDecreaseStartCut = new javax.swing.JButton();
        jSliderStartCut = new javax.swing.JSlider();
        jButtonIncreaseStartCut = new javax.swing.JButton();
        jLabelStartCut = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButtonDecreaseEndCut = new javax.swing.JButton();
        jSliderEndCut = new javax.swing.JSlider();
        jButtonIncreaseEndCut = new javax.swing.JButton();
        jLabelEndCut = new javax.swing.JLabel();
        jButtonApplicaTaglio = new javax.swing.JButton();
        jButtonAnnullaTaglio = new javax.swing.JButton();
        jTextFieldCutFrom = new javax.swing.JTextField();
        jLabelCutValuesTo = new javax.swing.JLabel();
        jTextFieldCutTo = new javax.swing.JTextField();

        // Closing the window disposes it; the listener below still re-enables distr on that path,
        // as cancel and apply do on theirs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabelCutValuesFrom.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelCutValuesFrom.setText("Current cut: from");

        jButtonDecreaseStartCut.setText("-");
        jButtonDecreaseStartCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDecreaseStartCutActionPerformed(evt);
            }
        });

        jSliderStartCut.setMajorTickSpacing(30);
        jSliderStartCut.setMaximum(120);
        jSliderStartCut.setMinorTickSpacing(30);
        jSliderStartCut.setPaintLabels(true);
        jSliderStartCut.setPaintTicks(true);
        // With the minor spacing set to step in the constructor, snapping makes dragged values
        // land on the step grid.
        jSliderStartCut.setSnapToTicks(true);
        // Only mouse release triggers the start/end check; this class registers no listener for
        // other ways the slider value can change.
        jSliderStartCut.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jSliderStartCutMouseReleased(evt);
            }
        });

        jButtonIncreaseStartCut.setText("+");
        jButtonIncreaseStartCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonIncreaseStartCutActionPerformed(evt);
            }
        });

        jLabelStartCut.setText("start cut");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jButtonDecreaseStartCut)
                .addGap(5, 5, 5)
                .addComponent(jSliderStartCut, javax.swing.GroupLayout.PREFERRED_SIZE, 421, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jButtonIncreaseStartCut))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelStartCut)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabelStartCut)
                .addGap(15, 15, 15)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSliderStartCut, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonIncreaseStartCut)
                    .addComponent(jButtonDecreaseStartCut))
                .addGap(5, 5, 5))
        );

        jButtonDecreaseEndCut.setText("-");
        jButtonDecreaseEndCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDecreaseEndCutActionPerformed(evt);
            }
        });

        jSliderEndCut.setMajorTickSpacing(30);
        jSliderEndCut.setMaximum(120);
        jSliderEndCut.setMinorTickSpacing(30);
        jSliderEndCut.setPaintLabels(true);
        jSliderEndCut.setPaintTicks(true);
        jSliderEndCut.setSnapToTicks(true);
        jSliderEndCut.setValue(60);
        jSliderEndCut.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jSliderEndCutMouseReleased(evt);
            }
        });

        jButtonIncreaseEndCut.setText("+");
        jButtonIncreaseEndCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonIncreaseEndCutActionPerformed(evt);
            }
        });

        jLabelEndCut.setText("end cut");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jButtonDecreaseEndCut)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSliderEndCut, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addComponent(jButtonIncreaseEndCut))
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelEndCut)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelEndCut)
                .addGap(15, 15, 15)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDecreaseEndCut)
                    .addComponent(jSliderEndCut, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonIncreaseEndCut))
                .addGap(0, 0, 0))
        );

        jButtonApplicaTaglio.setText("apply cut");
        jButtonApplicaTaglio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApplicaTaglioActionPerformed(evt);
            }
        });

        jButtonAnnullaTaglio.setText("cancel");
        jButtonAnnullaTaglio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaTaglioActionPerformed(evt);
            }
        });

        jTextFieldCutFrom.setText("0");
        // Each text field is committed both on Enter and on focus loss, and both paths run the
        // same update method.
        jTextFieldCutFrom.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldCutFromFocusLost(evt);
            }
        });
        jTextFieldCutFrom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCutFromActionPerformed(evt);
            }
        });

        jLabelCutValuesTo.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelCutValuesTo.setText("to");

        jTextFieldCutTo.setText("120");
        jTextFieldCutTo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextFieldCutToFocusLost(evt);
            }
        });
        jTextFieldCutTo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldCutToActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabelCutValuesFrom)
                        .addGap(6, 6, 6)
                        .addComponent(jTextFieldCutFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(jLabelCutValuesTo)
                        .addGap(6, 6, 6)
                        .addComponent(jTextFieldCutTo, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(10, 10, 10))))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonApplicaTaglio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAnnullaTaglio)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCutValuesFrom)
                    .addComponent(jTextFieldCutFrom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCutValuesTo)
                    .addComponent(jTextFieldCutTo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonApplicaTaglio)
                    .addComponent(jButtonAnnullaTaglio))
                .addGap(10, 10, 10))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Re-enables distr and closes without applying any cut.
     */
    private void jButtonAnnullaTaglioActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonAnnullaTaglioActionPerformed
    {//GEN-HEADEREND:event_jButtonAnnullaTaglioActionPerformed
        this.distr.setEnabled(true);
        this.dispose();
    }//GEN-LAST:event_jButtonAnnullaTaglioActionPerformed

    /**
     * Runs on the window's close button; DISPOSE_ON_CLOSE then disposes the frame, so only distr
     * needs handling here.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        this.distr.setEnabled(true);
    }//GEN-LAST:event_formWindowClosing

    /**
     * When a drag ends, the new start value is checked against the range and against the end
     * slider.
     */
    private void jSliderStartCutMouseReleased(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jSliderStartCutMouseReleased
    {//GEN-HEADEREND:event_jSliderStartCutMouseReleased
        updateStartCut();
    }//GEN-LAST:event_jSliderStartCutMouseReleased
    /**
     * Writes both slider values into the text fields; the slider and button handlers call it last
     * so that the fields show where the sliders ended up.
     */
    private void updateCutValues()
    {
        this.jTextFieldCutFrom.setText(""+this.jSliderStartCut.getValue());
        this.jTextFieldCutTo.setText(""+this.jSliderEndCut.getValue());
    }
    /**
     * Keeps the start at least one step below maxValue and, if it has reached or passed the end,
     * pushes the end to start + step. Example with step 10: a start dragged to 80 while the end is
     * 70 moves the end to 90.
     */
    private void updateStartCut()
    {
        if (this.jSliderStartCut.getValue() == this.maxValue)
            this.jSliderStartCut.setValue(this.maxValue-this.step);
        if ( this.jSliderStartCut.getValue() >= this.jSliderEndCut.getValue())
            this.jSliderEndCut.setValue(this.jSliderStartCut.getValue()+this.step);
        updateCutValues();
    }
    private void jSliderEndCutMouseReleased(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jSliderEndCutMouseReleased
    {//GEN-HEADEREND:event_jSliderEndCutMouseReleased
        updateEndCut();
    }//GEN-LAST:event_jSliderEndCutMouseReleased
    /**
     * Mirror of updateStartCut: the end is kept at least one step above minValue, and if the start
     * has reached or passed it, the start is pulled to end - step; for example an end dragged to
     * 30 with the start at 50 sets the start to 20.
     */
    private void updateEndCut()
    {
        if (this.jSliderEndCut.getValue() == this.minValue)
            this.jSliderEndCut.setValue(this.minValue+this.step);
        if ( this.jSliderStartCut.getValue() >= this.jSliderEndCut.getValue())
            this.jSliderStartCut.setValue(this.jSliderEndCut.getValue()-this.step);
        updateCutValues();
    }
    /**
     * The slider values, not the field texts, form the cut; applyCut runs before distr is
     * re-enabled and this frame disposed.
     */
    private void jButtonApplicaTaglioActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonApplicaTaglioActionPerformed
    {//GEN-HEADEREND:event_jButtonApplicaTaglioActionPerformed
        this.distr.applyCut(this.jSliderStartCut.getValue(),this.jSliderEndCut.getValue());
        this.distr.setEnabled(true);
        this.dispose();
    }//GEN-LAST:event_jButtonApplicaTaglioActionPerformed

    /**
     * Steps the start down only while it is above the slider minimum; moving the start down cannot
     * meet the end, so the end slider is not checked.
     */
    private void jButtonDecreaseStartCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDecreaseStartCutActionPerformed
    {//GEN-HEADEREND:event_jButtonDecreaseStartCutActionPerformed
        if (this.jSliderStartCut.getValue() > this.jSliderStartCut.getMinimum())
            this.jSliderStartCut.setValue(this.jSliderStartCut.getValue()-this.step);
        updateCutValues();
    }//GEN-LAST:event_jButtonDecreaseStartCutActionPerformed

    /**
     * Steps the start up only while it is below maximum - step, so this button never brings the
     * start to maxValue; if the new start reaches the end, the end moves to start + step. Example:
     * max 120, step 10, start 100, end 110 gives start 110 and end 120.
     */
    private void jButtonIncreaseStartCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonIncreaseStartCutActionPerformed
    {//GEN-HEADEREND:event_jButtonIncreaseStartCutActionPerformed
        if (this.jSliderStartCut.getValue() < this.jSliderStartCut.getMaximum()-this.step)
            this.jSliderStartCut.setValue(this.jSliderStartCut.getValue()+this.step);
        if (this.jSliderStartCut.getValue() >= this.jSliderEndCut.getValue())
            this.jSliderEndCut.setValue(this.jSliderStartCut.getValue()+this.step);
        updateCutValues();
    }//GEN-LAST:event_jButtonIncreaseStartCutActionPerformed

    /**
     * Steps the end down only while it is above minimum + step, then pulls the start to end - step
     * if the two meet. Example: min 0, step 10, start 20, end 30 gives end 20 and start 10.
     */
    private void jButtonDecreaseEndCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonDecreaseEndCutActionPerformed
    {//GEN-HEADEREND:event_jButtonDecreaseEndCutActionPerformed
        if (this.jSliderEndCut.getValue() > this.jSliderEndCut.getMinimum()+this.step)
            this.jSliderEndCut.setValue(this.jSliderEndCut.getValue()-this.step);
        if (this.jSliderEndCut.getValue() <= this.jSliderStartCut.getValue())
            this.jSliderStartCut.setValue(this.jSliderEndCut.getValue()-this.step);
        updateCutValues();
    }//GEN-LAST:event_jButtonDecreaseEndCutActionPerformed

    /**
     * Steps the end up only while it is below maximum - step; with max 120 and step 10 an end of
     * 100 becomes 110, and at 110 the condition fails and the end stays put. Raising the end
     * cannot meet the start, so the start is not checked.
     */
    private void jButtonIncreaseEndCutActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonIncreaseEndCutActionPerformed
    {//GEN-HEADEREND:event_jButtonIncreaseEndCutActionPerformed
        if (this.jSliderEndCut.getValue() < this.jSliderEndCut.getMaximum()-this.step)
            this.jSliderEndCut.setValue(this.jSliderEndCut.getValue()+this.step);
        updateCutValues();
    }//GEN-LAST:event_jButtonIncreaseEndCutActionPerformed

    /**
     * Enter in the 'from' field commits the typed start value.
     */
    private void jTextFieldCutFromActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jTextFieldCutFromActionPerformed
    {//GEN-HEADEREND:event_jTextFieldCutFromActionPerformed
        updateCutFrom();
    }//GEN-LAST:event_jTextFieldCutFromActionPerformed
    /**
     * Commits the 'from' text: a valid number is replaced by its clamped and rounded form and
     * moves the start slider, while anything unparsable is replaced by the current start slider
     * value, so the field does not keep invalid text.
     */
    private void updateCutFrom()
    {
        Integer value = getValidValue(this.jTextFieldCutFrom.getText(),true);
        if (value != null)
        {
            this.jTextFieldCutFrom.setText(value.toString());
            this.jSliderStartCut.setValue(value.intValue());
        }
        else
        {
            int actualValue = this.jSliderStartCut.getValue();
            this.jTextFieldCutFrom.setText(""+actualValue);
        }
    }
    /**
     * Enter in the 'to' field commits the typed end value.
     */
    private void jTextFieldCutToActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jTextFieldCutToActionPerformed
    {//GEN-HEADEREND:event_jTextFieldCutToActionPerformed
        updateCutTo();
    }//GEN-LAST:event_jTextFieldCutToActionPerformed

    /**
     * Leaving the 'from' field commits it the same way as Enter.
     */
    private void jTextFieldCutFromFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldCutFromFocusLost
    {//GEN-HEADEREND:event_jTextFieldCutFromFocusLost
        updateCutFrom();
    }//GEN-LAST:event_jTextFieldCutFromFocusLost

    /**
     * Leaving the 'to' field commits it the same way as Enter.
     */
    private void jTextFieldCutToFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_jTextFieldCutToFocusLost
    {//GEN-HEADEREND:event_jTextFieldCutToFocusLost
        updateCutTo();
    }//GEN-LAST:event_jTextFieldCutToFocusLost
    /**
     * Mirror of updateCutFrom for the 'to' field and the end slider.
     */
    private void updateCutTo()
    {
        Integer value = getValidValue(this.jTextFieldCutTo.getText(),false);
        if (value != null)
        {
            this.jTextFieldCutTo.setText(value.toString());
            this.jSliderEndCut.setValue(value.intValue());
        }
        else
        {
            int actualValue = this.jSliderEndCut.getValue();
            this.jTextFieldCutTo.setText(""+actualValue);
        }
    }
    /**
     * Parses strVal and maps it onto the slider grid for the start cut (start true) or the end
     * cut, moving the opposite slider and its text field when needed; returns null on any
     * exception, such as empty or non-numeric text.
     */
    private Integer getValidValue(String strVal, boolean start)
    {
        try
        {
            int value = Integer.parseInt(strVal);
            // Out-of-range input is clamped, leaving one step of room for the other cut: with min
            // 0, max 120 and step 10, a start input of -5 becomes 0, an end input of 500 becomes
            // 120 and a start input of 500 becomes 110.
            if (value < this.minValue)
                value = this.minValue + (start?0:this.step);
            else if (value > this.maxValue)
                value = this.maxValue - (start?this.step:0);

            // Rounds to the nearest multiple of step, with halves rounding up: with step 10, 44
            // gives 40 and 47 gives 50 (remainder 7 >= 5). The grid is counted from zero, which
            // lines up with the sliders because the constructor puts minValue on a multiple of
            // step.
            int v = value - value%this.step;
            if ((value % this.step) >= ((double)this.step)/2)
                v += this.step;

            // aggiusta l'altro slider se necessario
            if (start)
            {
                // When the new start reaches the end, the end slider and its field move to v +
                // step: a start of 80 with the end at 70 gives an end of 90.
                if (this.jSliderEndCut.getValue() <= v)
                {
                    this.jTextFieldCutTo.setText(""+(v+this.step));
                    this.jSliderEndCut.setValue(v+this.step);
                }
            }
            else    // end cut
            {
                // When the new end reaches the start, the start slider and its field move to v -
                // step: an end of 30 with the start at 50 gives a start of 20.
                if (this.jSliderStartCut.getValue() >= v)
                {
                    this.jTextFieldCutFrom.setText(""+(v-this.step));
                    this.jSliderStartCut.setValue(v-this.step);
                }
            }
            // The caller writes v into its own field and slider; only the opposite control is set
            // here.
            return v;
        }
        catch(Exception exc)    // input errato
        {
            // A parse failure, including empty text, gives null, and the caller then restores the
            // field from its slider.
            return null;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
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
    /**
     * The two sliders hold the cut itself: apply reads them, and the text fields are rebuilt from
     * them.
     */
    private javax.swing.JSlider jSliderEndCut;
    private javax.swing.JSlider jSliderStartCut;
    private javax.swing.JTextField jTextFieldCutFrom;
    private javax.swing.JTextField jTextFieldCutTo;
    // End of variables declaration//GEN-END:variables
}
