/*
 * Swing panel that shows and edits the general settings of a JFreeChart XY chart: the labels,
 * fonts, colours, tick options and range of the domain (X) and range (Y) axes, plus the plot's
 * outline stroke, outline paint, background paint and orientation. loadFromPlot copies a plot's
 * current values into the widgets. The chooser handlers and the auto-range handlers then change
 * only the widgets. applyToChart writes the widget values back to a chart. Between these calls the
 * widgets themselves are the only store of the edited values: font text fields, swatch label
 * backgrounds and the stroke sample hold what applyToChart later reads.
 */
package com.cymelia.fondamentali.chart;

import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.StrokeChooserDialog;
import com.cymelia.fondamentali.CollectionCell;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;

/**
 * Panel for editing the general properties of an XY chart: the X and Y axes
 * and the appearance of the plot.
 */
public class ChartPropertiesPanel extends JPanel {

    /**
     * Riferimento all'oggetto trenoMain.
     */
    private TrenoMain trenoMain;

    /**
     * Riferiemento ai testi localizzati.
     */
    private ResourceBundle testi;

    /**
     * Buttons that open the font, colour and stroke choosers. Digit 2 in a name marks the X axis
     * tab and digit 3 the Y axis tab for label font and colour. Digits 1 and 2 mark X and Y for
     * the tick font buttons. The remaining three buttons sit on the appearance tab, and each is
     * wired in initComponents to its own listener.
     */
    private JButton jButtonScegliBP1;
    private JButton jButtonScegliColore2;
    private JButton jButtonScegliColore3;
    private JButton jButtonScegliFont2;
    private JButton jButtonScegliFont3;
    private JButton jButtonScegliOP;
    private JButton jButtonScegliOS;
    private JButton jButtonScegliTickFont1;
    private JButton jButtonScegliTickFont2;
    /**
     * Check boxes for tick labels, tick marks and auto range. Suffix 1 belongs to the X axis and
     * suffix 2 to the Y axis. Their selected state is read straight into the axis by applyToChart.
     * The two range boxes also switch their min/max text fields on and off through the auto-range
     * handlers.
     */
    private JCheckBox jCheckBoxRange1;
    private JCheckBox jCheckBoxRange2;
    private JCheckBox jCheckBoxTick1;
    private JCheckBox jCheckBoxTick2;
    private JCheckBox jCheckBoxTickMark1;
    private JCheckBox jCheckBoxTickMark2;
    /**
     * Holds exactly two entries after the localized constructor runs. Index 0 maps to
     * PlotOrientation.HORIZONTAL and index 1 to VERTICAL, both in loadFromPlot and in
     * applyToChart.
     */
    private JComboBox<String> jComboBoxOrientamento;
    /**
     * Text labels plus four swatch labels (the two axis colour labels, jLabelOP and jLabelBP1). A
     * swatch's background colour is the value being edited. The chooser handlers replace it, and
     * applyToChart reads it back as a Paint.
     */
    private JLabel jLabelAltro1;
    private JLabel jLabelAltro2;
    private JLabel jLabelAsseXColore;
    private JLabel jLabelAsseYColore;
    private JLabel jLabelBP1;
    private JLabel jLabelBPaint1;
    private JLabel jLabelColore2;
    private JLabel jLabelColore3;
    private JLabel jLabelFont2;
    private JLabel jLabelFont3;
    private JLabel jLabelGenerale2;
    private JLabel jLabelGenerale3;
    private JLabel jLabelGenerale4;
    private JLabel jLabelMaximumRange1;
    private JLabel jLabelMaximumRange2;
    private JLabel jLabelMinimumRange1;
    private JLabel jLabelMinimumRange2;
    private JLabel jLabelOP;
    private JLabel jLabelOPaint;
    private JLabel jLabelOStroke;
    private JLabel jLabelOrientamento;
    private JLabel jLabelTesto2;
    private JLabel jLabelTesto3;
    private JLabel jLabelTickFont1;
    private JLabel jLabelTickFont2;
    /**
     * Container panels. jPanel5, jPanel6 and jPanel7 are the three pages of the outer tab pane.
     * jPanel8 and jPanel11 are the bordered label boxes for X and Y. jPanel9/jPanel10 and
     * jPanel12/jPanel13 are the tick and limit pages of the inner X and Y tab panes. jPanel14 is
     * the bordered box on the appearance page.
     */
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    /**
     * jTabbedPane2a is the outer pane with three tabs, for the X axis, the Y axis and appearance.
     * jTabbedPane2b and jTabbedPane2c are the inner two-tab panes for ticks and limits of X and Y
     * respectively. The localized constructor sets their titles by index, so the order of the
     * addTab calls fixes which title goes where.
     */
    private JTabbedPane jTabbedPane2a;
    private JTabbedPane jTabbedPane2b;
    private JTabbedPane jTabbedPane2c;
    /**
     * Text fields for axis titles, fonts and range bounds. The font fields are read-only, and
     * their text is both shown to the user and parsed back by ChartEditorPanel.parseFont in
     * applyToChart. The range fields are parsed with Double.parseDouble only when auto range is
     * off.
     */
    private JTextField jTextAsseXCarattere;
    private JTextField jTextAsseXTitolo;
    private JTextField jTextAsseYCarattere;
    private JTextField jTextAsseYTitolo;
    private JTextField jTextMaximumRange1;
    private JTextField jTextMaximumRange2;
    private JTextField jTextMinimumRange1;
    private JTextField jTextMinimumRange2;
    private JTextField jTextTickFont1;
    private JTextField jTextTickFont2;

    /**
     * a cell for displaying a stroke
     */
    private CollectionCell strokeSample;

    /**
     * Creates the panel without localized texts.
     */
    public ChartPropertiesPanel() {
        // Builds only the widgets. trenoMain and testi stay null, so the colour and stroke
        // handlers, which read testi, and the orientation combo box, which gets its items only in
        // the other constructor, need the two-argument constructor before they are used.
        initComponents();
    }

    /**
     * Constructor.
     * @param trenoMain main application object, owner of the font dialogs
     * @param testi localized texts
     */
    public ChartPropertiesPanel(TrenoMain trenoMain, ResourceBundle testi) {
        // The references are stored before the widgets are built, so they are available to
        // anything that runs during or after initComponents.
        this.trenoMain = trenoMain;
        this.testi = testi;
        // Must run before any setText or setTitleAt below. The widgets are created there, and
        // setTitleAt on a tab index that does not exist yet throws IndexOutOfBoundsException.
        initComponents();
        // The same "generale" heading is used on the X, Y and appearance pages.
        jLabelGenerale2.setText(testi.getString("ChartEditor.generale"));
        jLabelGenerale3.setText(testi.getString("ChartEditor.generale"));
        jLabelGenerale4.setText(testi.getString("ChartEditor.generale"));
        // Indices 0, 1 and 2 follow the order in which initComponents adds jPanel5 (X axis),
        // jPanel6 (Y axis) and jPanel7 (appearance) to the outer tab pane.
        jTabbedPane2a.setTitleAt(0, testi.getString("ChartEditor.asseX"));
        jTabbedPane2a.setTitleAt(1, testi.getString("ChartEditor.asseY"));
        jTabbedPane2a.setTitleAt(2, testi.getString("ChartEditor.aspetto"));
        // Labels, buttons and check boxes of the X axis page: the bordered title/font/colour box
        // first, then the tick page of the inner tab pane, then the limits page.
        jLabelTesto2.setText(testi.getString("ChartEditor.testo"));
        jLabelFont2.setText(testi.getString("ChartEditor.font"));
        jLabelColore2.setText(testi.getString("ChartEditor.colore"));
        jButtonScegliFont2.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliColore2.setText(testi.getString("ChartEditor.scegli"));
        jCheckBoxTick1.setText(testi.getString("ChartEditor.tickLabel"));
        jLabelTickFont1.setText(testi.getString("ChartEditor.tickFont"));
        jCheckBoxTickMark1.setText(testi.getString("ChartEditor.tickMark"));
        jButtonScegliTickFont1.setText(testi.getString("ChartEditor.scegli"));
        jCheckBoxRange1.setText(testi.getString("ChartEditor.autoRange"));
        jLabelMinimumRange1.setText(testi.getString("ChartEditor.minRange"));
        jLabelMaximumRange1.setText(testi.getString("ChartEditor.maxRange"));
        jLabelAltro1.setText(testi.getString("ChartEditor.altro"));
        // Index 0 is the tick page (jPanel9) and index 1 the limits page (jPanel10), in the order
        // they were added to jTabbedPane2b.
        jTabbedPane2b.setTitleAt(0, testi.getString("ChartEditor.segni"));
        jTabbedPane2b.setTitleAt(1, testi.getString("ChartEditor.limiti"));
        // The Y axis page repeats the X axis keys on its own widgets, so both axes show identical
        // wording.
        jLabelTesto3.setText(testi.getString("ChartEditor.testo"));
        jLabelFont3.setText(testi.getString("ChartEditor.font"));
        jLabelColore3.setText(testi.getString("ChartEditor.colore"));
        jButtonScegliFont3.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliColore3.setText(testi.getString("ChartEditor.scegli"));
        jCheckBoxTick2.setText(testi.getString("ChartEditor.tickLabel"));
        jLabelTickFont2.setText(testi.getString("ChartEditor.tickFont"));
        jCheckBoxTickMark2.setText(testi.getString("ChartEditor.tickMark"));
        jButtonScegliTickFont2.setText(testi.getString("ChartEditor.scegli"));
        jCheckBoxRange2.setText(testi.getString("ChartEditor.autoRange"));
        jLabelMinimumRange2.setText(testi.getString("ChartEditor.minRange"));
        jLabelMaximumRange2.setText(testi.getString("ChartEditor.maxRange"));
        jLabelAltro2.setText(testi.getString("ChartEditor.altro"));
        // Same index order as the X pane: the tick page jPanel12 first, then the limits page
        // jPanel13.
        jTabbedPane2c.setTitleAt(0, testi.getString("ChartEditor.segni"));
        jTabbedPane2c.setTitleAt(1, testi.getString("ChartEditor.limiti"));
        // Captions for the appearance box: outline stroke, outline paint, background paint and
        // orientation.
        jLabelOStroke.setText(testi.getString("ChartEditor.outlineStroke"));
        jLabelOPaint.setText(testi.getString("ChartEditor.outlinePaint"));
        jLabelBPaint1.setText(testi.getString("ChartEditor.backPaint"));
        jLabelOrientamento.setText(testi.getString("ChartEditor.orientamento"));
        // Clearing first guarantees the box holds exactly the two entries added next, whatever it
        // held before.
        jComboBoxOrientamento.removeAllItems();
        // The horizontal entry must be added first, because loadFromPlot and applyToChart both
        // treat index 0 as HORIZONTAL and index 1 as VERTICAL.
        jComboBoxOrientamento.addItem(testi
                .getString("ChartEditor.orizzontale"));
        jComboBoxOrientamento
                .addItem(testi.getString("ChartEditor.verticale"));
        // The three appearance chooser buttons share the same "scegli" caption as the axis
        // choosers.
        jButtonScegliOS.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliOP.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliBP1.setText(testi.getString("ChartEditor.scegli"));
    }

    /**
     * Copies the plot's current settings into the widgets so the user starts from the chart's real
     * state. A null domain or range axis leaves that axis page untouched. The paint casts expect
     * java.awt.Color, and any other Paint type fails the cast with ClassCastException. setSelected
     * on the range boxes fires their item listeners when the state changes, so the min/max fields
     * are enabled or disabled to match. Call it after the localized constructor, because the
     * orientation step selects an index in the combo box.
     */
    protected void loadFromPlot(XYPlot plot) {
        // information for X axis
        ValueAxis axis = plot.getDomainAxis();
        // A plot without a domain axis keeps whatever the X page already showed.
        if (axis != null) {
            jTextAsseXTitolo.setText(axis.getLabel());
            // The font is turned into text with ChartEditorPanel.formatFont. applyToChart later
            // reads the same text back with ChartEditorPanel.parseFont, so the two must agree on
            // the format.
            jTextAsseXCarattere.setText(ChartEditorPanel.formatFont(axis
                    .getLabelFont()));
            // The swatch's background is the stored colour. The cast requires the axis label paint
            // to be a Color.
            jLabelAsseXColore.setBackground((Color) axis.getLabelPaint());
            jCheckBoxTick1.setSelected(axis.isTickLabelsVisible());
            jTextTickFont1.setText(ChartEditorPanel.formatFont(axis
                    .getTickLabelFont()));
            jCheckBoxTickMark1.setSelected(axis.isTickMarksVisible());
            // If this changes the box's state, its item listener runs and sets the min/max fields'
            // enabled state. If the state is unchanged, the fields keep the state they already
            // had.
            jCheckBoxRange1.setSelected(axis.isAutoRange());
            // The range is shown even when auto range is on, so unchecking the box later starts
            // from the current bounds. For example, a range of 0 to 100 fills the fields with
            // "0.0" and "100.0".
            Range r = axis.getRange();
            jTextMinimumRange1.setText(Double.toString(r.getLowerBound()));
            jTextMaximumRange1.setText(Double.toString(r.getUpperBound()));
        }
        // information for Y axis
        axis = plot.getRangeAxis();
        if (axis != null) {
            jTextAsseYTitolo.setText(axis.getLabel());
            jTextAsseYCarattere.setText(ChartEditorPanel.formatFont(axis
                    .getLabelFont()));
            jLabelAsseYColore.setBackground((Color) axis.getLabelPaint());
            jCheckBoxTick2.setSelected(axis.isTickLabelsVisible());
            jTextTickFont2.setText(ChartEditorPanel.formatFont(axis
                    .getTickLabelFont()));
            jCheckBoxTickMark2.setSelected(axis.isTickMarksVisible());
            jCheckBoxRange2.setSelected(axis.isAutoRange());
            Range r = axis.getRange();
            jTextMinimumRange2.setText(Double.toString(r.getLowerBound()));
            jTextMaximumRange2.setText(Double.toString(r.getUpperBound()));
        }
        // general information for the chart
        BasicStroke basicStroke = null;
        // Only a BasicStroke can be shown in the sample. Any other Stroke type, or a null outline
        // stroke, leaves basicStroke null, and null is what the sample receives.
        if (plot.getOutlineStroke() instanceof BasicStroke) {
            basicStroke = (BasicStroke) plot.getOutlineStroke();
        }
        strokeSample.setStroke(basicStroke);
        // Both plot paints are cast to Color for the swatch labels, with the same requirement as
        // the axis colours.
        jLabelOP.setBackground((Color) plot.getOutlinePaint());
        jLabelBP1.setBackground((Color) plot.getBackgroundPaint());
        // HORIZONTAL selects entry 0 and every other orientation selects entry 1, matching the
        // order the constructor added the items in.
        if (plot.getOrientation().equals(PlotOrientation.HORIZONTAL)) {
            jComboBoxOrientamento.setSelectedIndex(0);
        } else {
            jComboBoxOrientamento.setSelectedIndex(1);
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every widget is created before any is configured, because the layout code below refers
        // to several of them at once.
        jTabbedPane2a = new JTabbedPane();
        jPanel5 = new JPanel();
        jLabelGenerale2 = new JLabel();
        jPanel8 = new JPanel();
        jLabelTesto2 = new JLabel();
        jLabelFont2 = new JLabel();
        jLabelColore2 = new JLabel();
        jButtonScegliFont2 = new JButton();
        jButtonScegliColore2 = new JButton();
        jTextAsseXTitolo = new JTextField();
        jTextAsseXCarattere = new JTextField();
        jLabelAsseXColore = new JLabel();
        jLabelAltro1 = new JLabel();
        jTabbedPane2b = new JTabbedPane();
        jPanel9 = new JPanel();
        jCheckBoxTick1 = new JCheckBox();
        jLabelTickFont1 = new JLabel();
        jTextTickFont1 = new JTextField();
        jButtonScegliTickFont1 = new JButton();
        jCheckBoxTickMark1 = new JCheckBox();
        jPanel10 = new JPanel();
        jCheckBoxRange1 = new JCheckBox();
        jTextMinimumRange1 = new JTextField();
        jTextMaximumRange1 = new JTextField();
        jLabelMinimumRange1 = new JLabel();
        jLabelMaximumRange1 = new JLabel();
        jPanel6 = new JPanel();
        jLabelGenerale3 = new JLabel();
        jPanel11 = new JPanel();
        jLabelTesto3 = new JLabel();
        jLabelFont3 = new JLabel();
        jLabelColore3 = new JLabel();
        jButtonScegliFont3 = new JButton();
        jButtonScegliColore3 = new JButton();
        jTextAsseYTitolo = new JTextField();
        jTextAsseYCarattere = new JTextField();
        jLabelAsseYColore = new JLabel();
        jLabelAltro2 = new JLabel();
        jTabbedPane2c = new JTabbedPane();
        jPanel12 = new JPanel();
        jCheckBoxTick2 = new JCheckBox();
        jLabelTickFont2 = new JLabel();
        jTextTickFont2 = new JTextField();
        jButtonScegliTickFont2 = new JButton();
        jCheckBoxTickMark2 = new JCheckBox();
        jPanel13 = new JPanel();
        jCheckBoxRange2 = new JCheckBox();
        jTextMinimumRange2 = new JTextField();
        jTextMaximumRange2 = new JTextField();
        jLabelMinimumRange2 = new JLabel();
        jLabelMaximumRange2 = new JLabel();
        jPanel7 = new JPanel();
        jLabelGenerale4 = new JLabel();
        jPanel14 = new JPanel();
        jButtonScegliOS = new JButton();
        jButtonScegliOP = new JButton();
        jButtonScegliBP1 = new JButton();
        jComboBoxOrientamento = new JComboBox<String>();
        jLabelOStroke = new JLabel();
        jLabelOPaint = new JLabel();
        jLabelBPaint1 = new JLabel();
        jLabelOrientamento = new JLabel();
        jLabelOP = new JLabel();
        jLabelBP1 = new JLabel();
        // The stroke preview sits on the appearance page next to the outline-stroke button, and
        // its stroke is what applyToChart sets as the plot outline.
        strokeSample = new CollectionCell();

        // Texts set in this method stay visible only when the no-argument constructor is used; the
        // localized constructor replaces each of them.
        jTabbedPane2a.setBorder(BorderFactory.createEtchedBorder());

        jLabelGenerale2.setText("jLabel8");

        jPanel8.setBorder(BorderFactory.createEtchedBorder());

        jLabelTesto2.setText("jLabel9");

        jLabelFont2.setText("jLabel10");

        jLabelColore2.setText("jLabel11");

        jButtonScegliFont2.setText("jButton5");
        // The listener is built with a reference to this panel so it can reach the panel's
        // handlers.
        jButtonScegliFont2.addActionListener(new DetailXFontListener(
                this));

        jButtonScegliColore2.setText("jButton6");
        jButtonScegliColore2.addActionListener(new DetailXColorListener(
                this));

        jTextAsseXTitolo.setText("jTextField3");

        // The font field cannot be typed into. The only way to change it is the chooser button,
        // which keeps its text in the form ChartEditorPanel.parseFont reads.
        jTextAsseXCarattere.setEditable(false);
        jTextAsseXCarattere.setText("jTextField4");
        jTextAsseXCarattere.setEnabled(false);

        // A single-space text gives the label a line's height. setOpaque(true) is needed because a
        // JLabel is not opaque by default, and without it the background colour used as the swatch
        // would not be painted.
        jLabelAsseXColore.setBackground(new Color(255, 255, 255));
        jLabelAsseXColore.setText(" ");
        jLabelAsseXColore.setBorder(BorderFactory
                .createLineBorder(new Color(0, 0, 0)));
        jLabelAsseXColore.setOpaque(true);

        // The X label box is laid out as three columns: captions, value widgets, buttons. The
        // caption and button groups are non-resizable parallel groups, so each column takes the
        // width of its widest member. Members with Short.MAX_VALUE as maximum stretch to that
        // width, so the buttons come out equal in size. The middle column takes the spare width,
        // starting from a preferred 218 pixels for the font field.
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout
                .setHorizontalGroup(jPanel8Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel8Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jLabelTesto2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelFont2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelColore2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTextAsseXCarattere,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                218,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelAsseXColore,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jTextAsseXTitolo))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jButtonScegliFont2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                90,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonScegliColore2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        // Three rows, each a BASELINE group, so a caption, its value widget and its button line up
        // on their text baseline. The final container gap can grow to Short.MAX_VALUE, so extra
        // height collects below the last row.
        jPanel8Layout
                .setVerticalGroup(jPanel8Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel8Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelTesto2)
                                                        .addComponent(
                                                                jTextAsseXTitolo,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelFont2)
                                                        .addComponent(
                                                                jButtonScegliFont2)
                                                        .addComponent(
                                                                jTextAsseXCarattere,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel8Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelColore2)
                                                        .addComponent(
                                                                jButtonScegliColore2)
                                                        .addComponent(
                                                                jLabelAsseXColore))
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // jLabelAltro1 is the heading shown above the inner tick/limits tab pane on the X page.
        jLabelAltro1.setText("jLabel13");

        jTabbedPane2b.setBorder(BorderFactory.createEtchedBorder());

        jCheckBoxTick1.setText("jCheckBox2");

        jLabelTickFont1.setText("jLabel14");

        // Like the label font field, the tick font field is read-only and is changed only through
        // its chooser button.
        jTextTickFont1.setEditable(false);
        jTextTickFont1.setText("jTextField5");
        jTextTickFont1.setEnabled(false);

        jButtonScegliTickFont1.setText("jButton5");
        // The listener is built with this panel, like the other chooser buttons.
        jButtonScegliTickFont1.addActionListener(new DetailXTickFontListener(
                this));

        jCheckBoxTickMark1.setText("jCheckBox3");

        // The X tick page puts caption, font field and button on one row, and the two check boxes
        // on their own rows in the same column. The font field stretches from a preferred 210
        // pixels, while the button is fixed at 90 pixels with PREFERRED_SIZE bounds.
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout
                .setHorizontalGroup(jPanel9Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel9Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel9Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel9Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelTickFont1,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                54,
                                                                                Short.MAX_VALUE)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jTextTickFont1,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                210,
                                                                                Short.MAX_VALUE)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jButtonScegliTickFont1,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                90,
                                                                                GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(
                                                                jCheckBoxTick1)
                                                        .addComponent(
                                                                jCheckBoxTickMark1))
                                        .addGap(8, 8, 8)));
        // The vertical order is: tick-label box, then the font row aligned on baseline, then the
        // tick-mark box. The closing gap prefers 16 pixels and may grow.
        jPanel9Layout
                .setVerticalGroup(jPanel9Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel9Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jCheckBoxTick1)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel9Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelTickFont1)
                                                        .addComponent(
                                                                jTextTickFont1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jButtonScegliTickFont1))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxTickMark1)
                                        .addContainerGap(16,
                                                Short.MAX_VALUE)));

        // The first tab added to the inner X pane is index 0, which the localized constructor
        // titles with the "segni" key.
        jTabbedPane2b.addTab("tab1", jPanel9);

        jCheckBoxRange1.setText("jCheckBox1");
        // An item listener (not an action listener), so the min/max fields are updated both on
        // user clicks and on setSelected calls from loadFromPlot that change the state.
        jCheckBoxRange1.addItemListener(new XAutoRangeRelay(this));

        jTextMinimumRange1.setText("jTextField1");

        jTextMaximumRange1.setText("jTextField2");

        jLabelMinimumRange1.setText("jLabel1");

        jLabelMaximumRange1.setText("jLabel2");

        // The limits page has a caption column (a non-resizable group, so both captions share one
        // width) and a value column. In the value column, the check box and both fields are
        // trailing-aligned and stretch from a preferred 321 pixels for the check box.
        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout
                .setHorizontalGroup(jPanel10Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel10Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel10Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jLabelMinimumRange1,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelMaximumRange1,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel10Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTextMaximumRange1,
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addComponent(
                                                                jCheckBoxRange1,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                321,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jTextMinimumRange1,
                                                                GroupLayout.Alignment.TRAILING))
                                        .addContainerGap()));
        // The check box comes first, then the minimum row and the maximum row, each
        // baseline-aligned with its caption.
        jPanel10Layout
                .setVerticalGroup(jPanel10Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel10Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jCheckBoxRange1)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel10Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextMinimumRange1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelMinimumRange1))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel10Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextMaximumRange1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelMaximumRange1))
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // The second tab added, index 1, is titled with the "limiti" key.
        jTabbedPane2b.addTab("tab2", jPanel10);

        // In the X axis page, the inner tab pane is given 0 as preferred width with a
        // Short.MAX_VALUE maximum. It therefore takes the width the other rows set instead of
        // widening the page itself. The two headings sit in a sequential group ending in a
        // 0-to-max gap that pushes them to the left edge.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout
                .setHorizontalGroup(jPanel5Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel5Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel5Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTabbedPane2b,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                0,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jPanel8,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                jPanel5Layout
                                                                        .createSequentialGroup()
                                                                        .addGroup(
                                                                                jPanel5Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabelGenerale2)
                                                                                        .addComponent(
                                                                                                jLabelAltro1))
                                                                        .addGap(0,
                                                                                0,
                                                                                Short.MAX_VALUE)))
                                        .addContainerGap()));
        // From top to bottom: heading, bordered label box at its preferred height, second heading,
        // inner tab pane at its preferred height, then a growable gap that takes any extra height.
        jPanel5Layout
                .setVerticalGroup(jPanel5Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel5Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jLabelGenerale2)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jPanel8,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabelAltro1)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                jTabbedPane2b,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // First outer tab, index 0, titled with the "asseX" key by the localized constructor.
        jTabbedPane2a.addTab("tab1", jPanel5);

        // The Y axis page is built like the X page, using the suffix-3 label-box widgets and the
        // suffix-2 tick and range widgets.
        jLabelGenerale3.setText("jLabel8");

        jPanel11.setBorder(BorderFactory.createEtchedBorder());

        jLabelTesto3.setText("jLabel9");

        jLabelFont3.setText("jLabel10");

        jLabelColore3.setText("jLabel11");

        jButtonScegliFont3.setText("jButton5");
        // The Y page's chooser buttons get their own listener objects, each built with this panel.
        jButtonScegliFont3.addActionListener(new YFontRelay(this));

        jButtonScegliColore3.setText("jButton6");
        jButtonScegliColore3.addActionListener(new YColorRelay(this));

        jTextAsseYTitolo.setText("jTextField3");

        // Read-only like the X font field. Its text feeds ChartEditorPanel.parseFont in
        // applyToChart.
        jTextAsseYCarattere.setEditable(false);
        jTextAsseYCarattere.setText("jTextField4");
        jTextAsseYCarattere.setEnabled(false);

        // The Y colour swatch is set up like the X one: opaque, bordered and one space of text, so
        // its background is painted as the chosen colour.
        jLabelAsseYColore.setBackground(new Color(255, 255, 255));
        jLabelAsseYColore.setText(" ");
        jLabelAsseYColore.setBorder(BorderFactory
                .createLineBorder(new Color(0, 0, 0)));
        jLabelAsseYColore.setOpaque(true);

        // Same three-column layout as the X label box, with the same 218-pixel preferred width for
        // the font field and 90 pixels for the font button.
        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout
                .setHorizontalGroup(jPanel11Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jLabelTesto3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelFont3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelColore3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTextAsseYCarattere,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                218,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelAsseYColore,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jTextAsseYTitolo))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jButtonScegliFont3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                90,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonScegliColore3,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        // Three baseline-aligned rows, for title, font and colour, mirroring the X box.
        jPanel11Layout
                .setVerticalGroup(jPanel11Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelTesto3)
                                                        .addComponent(
                                                                jTextAsseYTitolo,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelFont3)
                                                        .addComponent(
                                                                jButtonScegliFont3)
                                                        .addComponent(
                                                                jTextAsseYCarattere,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelColore3)
                                                        .addComponent(
                                                                jButtonScegliColore3)
                                                        .addComponent(
                                                                jLabelAsseYColore))
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        jLabelAltro2.setText("jLabel13");

        jTabbedPane2c.setBorder(BorderFactory.createEtchedBorder());

        jCheckBoxTick2.setText("jCheckBox2");

        jLabelTickFont2.setText("jLabel14");

        // The Y tick font field follows the same read-only rule as the X one.
        jTextTickFont2.setEditable(false);
        jTextTickFont2.setText("jTextField5");
        jTextTickFont2.setEnabled(false);

        jButtonScegliTickFont2.setText("jButton5");
        // The listener is built with this panel, like the X tick font button.
        jButtonScegliTickFont2.addActionListener(new YTickFontRelay(this));

        jCheckBoxTickMark2.setText("jCheckBox3");

        // Same tick-page arrangement as the X side: a 54-pixel caption, a 210-pixel stretchable
        // font field, a fixed 90-pixel button, and two check boxes.
        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout
                .setHorizontalGroup(jPanel12Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel12Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel12Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel12Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelTickFont2,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                54,
                                                                                Short.MAX_VALUE)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jTextTickFont2,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                210,
                                                                                Short.MAX_VALUE)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jButtonScegliTickFont2,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                90,
                                                                                GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(
                                                                jCheckBoxTick2)
                                                        .addComponent(
                                                                jCheckBoxTickMark2))
                                        .addGap(8, 8, 8)));
        jPanel12Layout
                .setVerticalGroup(jPanel12Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel12Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jCheckBoxTick2)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel12Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jLabelTickFont2)
                                                        .addComponent(
                                                                jTextTickFont2,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jButtonScegliTickFont2))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCheckBoxTickMark2)
                                        .addContainerGap(16,
                                                Short.MAX_VALUE)));

        // Index 0 of jTabbedPane2c, titled "segni" by the localized constructor.
        jTabbedPane2c.addTab("tab1", jPanel12);

        jCheckBoxRange2.setText("jCheckBox1");
        // As on the X side, an item listener keeps the Y min/max fields' enabled state in step
        // with this box.
        jCheckBoxRange2.addItemListener(new YAutoRangeRelay(this));

        jTextMinimumRange2.setText("jTextField1");

        jTextMaximumRange2.setText("jTextField2");

        jLabelMinimumRange2.setText("jLabel1");

        jLabelMaximumRange2.setText("jLabel2");

        // Same limits layout as jPanel10, with the caption column sized to the wider of the two
        // captions.
        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout
                .setHorizontalGroup(jPanel13Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel13Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel13Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jLabelMinimumRange2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jLabelMaximumRange2,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel13Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTextMaximumRange2,
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addComponent(
                                                                jCheckBoxRange2,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                321,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jTextMinimumRange2,
                                                                GroupLayout.Alignment.TRAILING))
                                        .addContainerGap()));
        jPanel13Layout
                .setVerticalGroup(jPanel13Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel13Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jCheckBoxRange2)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel13Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextMinimumRange2,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelMinimumRange2))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel13Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jTextMaximumRange2,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelMaximumRange2))
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // Index 1 of jTabbedPane2c, titled "limiti".
        jTabbedPane2c.addTab("tab2", jPanel13);

        // The Y page uses the same arrangement as jPanel5, so the inner tab pane follows the page
        // width rather than setting it.
        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout
                .setHorizontalGroup(jPanel6Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel6Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel6Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jTabbedPane2c,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                0,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jPanel11,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                jPanel6Layout
                                                                        .createSequentialGroup()
                                                                        .addGroup(
                                                                                jPanel6Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                jLabelGenerale3)
                                                                                        .addComponent(
                                                                                                jLabelAltro2))
                                                                        .addGap(0,
                                                                                0,
                                                                                Short.MAX_VALUE)))
                                        .addContainerGap()));
        jPanel6Layout
                .setVerticalGroup(jPanel6Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel6Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jLabelGenerale3)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jPanel11,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabelAltro2)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                jTabbedPane2c,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // Second outer tab, index 1, titled "asseY".
        jTabbedPane2a.addTab("tab2", jPanel6);

        // The appearance page holds a heading and one bordered box containing the stroke, paint
        // and orientation rows.
        jLabelGenerale4.setText("jLabel1");

        jPanel14.setBorder(BorderFactory.createEtchedBorder());

        jButtonScegliOS.setText("jButton1");
        // Each of the three appearance buttons gets its own listener, built with this panel.
        jButtonScegliOS.addActionListener(new OutlineStrokeRelay(this));

        jButtonScegliOP.setText("jButton2");
        jButtonScegliOP.addActionListener(new DetailOutlinePaintListener(this));

        jButtonScegliBP1.setText("jButton3");
        jButtonScegliBP1.addActionListener(new DetailBackgroundPaintListener(this));

        jLabelOStroke.setText("jLabel1");

        jLabelOPaint.setText("jLabel2");

        jLabelBPaint1.setText("jLabel3");

        jLabelOrientamento.setText("jLabel4");

        // The outline and background swatches use the same opaque, bordered, single-space setup as
        // the axis colour swatches.
        jLabelOP.setBackground(new Color(255, 255, 255));
        jLabelOP.setText(" ");
        jLabelOP.setBorder(BorderFactory
                .createLineBorder(new Color(0, 0, 0)));
        jLabelOP.setOpaque(true);

        jLabelBP1.setBackground(new Color(255, 255, 255));
        jLabelBP1.setText(" ");
        jLabelBP1.setBorder(BorderFactory
                .createLineBorder(new Color(0, 0, 0)));
        jLabelBP1.setOpaque(true);

        // The stroke sample has no children. Its GroupLayout is only gaps, wanting no width of its
        // own and a 28-pixel preferred height, so its size comes from the page layout.
        GroupLayout strokeSampleLayout = new GroupLayout(strokeSample);
        strokeSample.setLayout(strokeSampleLayout);
        strokeSampleLayout.setHorizontalGroup(
                strokeSampleLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        strokeSampleLayout.setVerticalGroup(
                strokeSampleLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 28, Short.MAX_VALUE));

        // Four rows share a stretchable left column of caption plus value. Outline paint starts at
        // 225 pixels and the stroke sample at 213. The orientation row has only its caption,
        // pushed left by a 0-to-max gap. On the right is a non-resizable column holding the three
        // buttons and the combo box, all stretched to the widest, which is at least 90 pixels.
        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout
                .setHorizontalGroup(jPanel14Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel14Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel14Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelOPaint)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jLabelOP,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                225,
                                                                                Short.MAX_VALUE))
                                                        .addGroup(
                                                                jPanel14Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelBPaint1)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                jLabelBP1,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE))
                                                        .addGroup(
                                                                jPanel14Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelOrientamento)
                                                                        .addGap(0,
                                                                                0,
                                                                                Short.MAX_VALUE))
                                                        .addGroup(
                                                                jPanel14Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelOStroke)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                strokeSample,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                213,
                                                                                Short.MAX_VALUE)))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING,
                                                                false)
                                                        .addComponent(
                                                                jButtonScegliOS,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                90,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonScegliOP,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jButtonScegliBP1,
                                                                GroupLayout.Alignment.TRAILING,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addComponent(
                                                                jComboBoxOrientamento,
                                                                GroupLayout.Alignment.TRAILING,
                                                                0,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        // Rows run top to bottom: stroke, outline paint, background paint, orientation. Each row
        // is a baseline group. In the first row the stroke sample may grow from 28 pixels upward.
        jPanel14Layout
                .setVerticalGroup(jPanel14Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel14Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jButtonScegliOS)
                                                        .addComponent(
                                                                jLabelOStroke)
                                                        .addComponent(
                                                                strokeSample,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                28,
                                                                Short.MAX_VALUE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jButtonScegliOP)
                                                        .addComponent(
                                                                jLabelOPaint)
                                                        .addComponent(jLabelOP))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jButtonScegliBP1)
                                                        .addComponent(
                                                                jLabelBPaint1)
                                                        .addComponent(jLabelBP1))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                jPanel14Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(
                                                                jComboBoxOrientamento,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                jLabelOrientamento))
                                        .addContainerGap()));

        // The appearance page places its heading over the bordered box. The closing gap prefers
        // 131 pixels and can grow, which keeps the box near the top.
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout
                .setHorizontalGroup(jPanel7Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel7Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                jPanel7Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                jPanel14,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                jPanel7Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                jLabelGenerale4)
                                                                        .addGap(0,
                                                                                0,
                                                                                Short.MAX_VALUE)))
                                        .addContainerGap()));
        jPanel7Layout
                .setVerticalGroup(jPanel7Layout
                        .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel7Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jLabelGenerale4)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jPanel14,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(131, Short.MAX_VALUE)));

        // Third outer tab, index 2, titled "aspetto" by the localized constructor.
        jTabbedPane2a.addTab("tab3", jPanel7);

        // The panel itself holds only the outer tab pane, which fills it with a preferred size of
        // 400 by 332 pixels.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane2a, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane2a, GroupLayout.DEFAULT_SIZE, 332, Short.MAX_VALUE)
        );
    }// </editor-fold>

    /**
     * Opens a FontChooser owned by trenoMain, starting from the font parsed out of the X label
     * font field. The selection is read right after setVisible returns, so this relies on that
     * call blocking until the dialog is closed.
     */
    final void chooseXFont(ActionEvent evt) {
        FontChooser dialog = new FontChooser(trenoMain,
                ChartEditorPanel.parseFont(jTextAsseXCarattere.getText()));
        dialog.setVisible(true);
        // A null selection leaves the field unchanged, so cancelling keeps the previous font.
        if (dialog.fontSelezionato != null) {
            jTextAsseXCarattere.setText(ChartEditorPanel
                    .formatFont(dialog.fontSelezionato));
        }
    }

    /**
     * JColorChooser.showDialog blocks and returns null when the dialog is cancelled. The swatch is
     * then left as it was, and its current background is offered as the starting colour. testi
     * must be non-null for the title lookup.
     */
    final void chooseXColor(ActionEvent evt) {
        Color colore = JColorChooser.showDialog(this, testi
                .getString("ChartEditor.colore"), jLabelAsseXColore
                .getBackground());
        if (colore != null) {
            jLabelAsseXColore.setBackground(colore);
        }
    }

    /**
     * Same flow as chooseXFont, but for the X tick label font field.
     */
    final void chooseXTickFont(ActionEvent evt) {
        FontChooser dialog = new FontChooser(trenoMain,
                ChartEditorPanel.parseFont(jTextTickFont1.getText()));
        dialog.setVisible(true);
        if (dialog.fontSelezionato != null) {
            jTextTickFont1.setText(ChartEditorPanel
                    .formatFont(dialog.fontSelezionato));
        }
    }

    /**
     * Checked auto range disables both X bound fields, and unchecked enables them. The texts are
     * kept either way, so re-enabling shows the last bounds. applyToChart reads the fields only
     * when the box is unchecked.
     */
    final void onXAutoRangeChanged(ItemEvent evt) {
        if (jCheckBoxRange1.isSelected()) {
            jTextMinimumRange1.setEnabled(false);
            jTextMaximumRange1.setEnabled(false);
        } else {
            jTextMinimumRange1.setEnabled(true);
            jTextMaximumRange1.setEnabled(true);
        }
    }

    /**
     * Same flow as chooseXFont, applied to the Y label font field.
     */
    final void chooseYFont(ActionEvent evt) {
        FontChooser dialog = new FontChooser(trenoMain,
                ChartEditorPanel.parseFont(jTextAsseYCarattere.getText()));
        dialog.setVisible(true);
        if (dialog.fontSelezionato != null) {
            jTextAsseYCarattere.setText(ChartEditorPanel
                    .formatFont(dialog.fontSelezionato));
        }
    }

    /**
     * Same flow as chooseXColor, applied to the Y axis label swatch.
     */
    final void chooseYColor(ActionEvent evt) {
        Color colore = JColorChooser.showDialog(this, testi
                .getString("ChartEditor.colore"), jLabelAsseYColore
                .getBackground());
        if (colore != null) {
            jLabelAsseYColore.setBackground(colore);
        }
    }

    /**
     * Same flow as chooseXTickFont, applied to the Y tick font field.
     */
    final void chooseYTickFont(ActionEvent evt) {
        FontChooser dialog = new FontChooser(trenoMain,
                ChartEditorPanel.parseFont(jTextTickFont2.getText()));
        dialog.setVisible(true);
        if (dialog.fontSelezionato != null) {
            jTextTickFont2.setText(ChartEditorPanel
                    .formatFont(dialog.fontSelezionato));
        }
    }

    /**
     * Mirrors onXAutoRangeChanged for the Y axis bound fields.
     */
    final void onYAutoRangeChanged(ItemEvent evt) {
        if (jCheckBoxRange2.isSelected()) {
            jTextMinimumRange2.setEnabled(false);
            jTextMaximumRange2.setEnabled(false);
        } else {
            jTextMinimumRange2.setEnabled(true);
            jTextMaximumRange2.setEnabled(true);
        }
    }

    /**
     * Starts the stroke dialog from the sample's current stroke, which is null when loadFromPlot
     * met a plot outline that was not a BasicStroke. Dialogs.askPanelChoice shows the chooser
     * panel with a localized title, and its return value decides whether the sample changes.
     */
    final void chooseOutlineStroke(ActionEvent evt) {
        BasicStroke initialValue = null;
        if (strokeSample != null) {
            initialValue = strokeSample.getStroke();
        }
        StrokeChooserDialog dialog = new StrokeChooserDialog(initialValue);
        int choice = Dialogs.askPanelChoice(this, dialog, testi
                .getString("ChartEditor.selezioneStroke"),
                Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
        // the chosen stroke is applied only when the dialog returns 11
        if (choice == Dialogs.OK_RESULT) {
            // The sample is repainted explicitly so the preview shows the new stroke at once. If
            // the dialog is not confirmed, the sample and therefore the later applyToChart result
            // stay as they were.
            strokeSample.setStroke(dialog.getSelectedStroke());
            strokeSample.repaint();
        }
    }

    /**
     * Same colour-chooser flow as the axis colours, storing the choice in the outline-paint
     * swatch.
     */
    final void chooseOutlinePaint(ActionEvent evt) {
        Color colore = JColorChooser.showDialog(this, testi
                .getString("ChartEditor.colore"), jLabelOP.getBackground());
        if (colore != null) {
            jLabelOP.setBackground(colore);
        }
    }

    /**
     * Stores the chosen colour in the background swatch, which applyToChart uses for both the plot
     * and the legend background.
     */
    final void chooseBackgroundPaint(ActionEvent evt) {
        Color colore = JColorChooser.showDialog(this, testi
                .getString("ChartEditor.colore"), jLabelBP1.getBackground());
        if (colore != null) {
            jLabelBP1.setBackground(colore);
        }
    }

    /**
     * Apply the selected changes to the chart. Range limits that are not
     * valid numbers are ignored.
     *
     * @param chart The chart to be edited
     */
    protected void applyToChart(JFreeChart chart) {
        // X axis
        ValueAxis axis = chart.getXYPlot().getDomainAxis();
        // The legend is fetched once here and used at the end. A chart without a legend returns
        // null and skips the legend step.
        LegendTitle legend = chart.getLegend();
        // A null domain axis skips all X settings. The Y axis and plot settings are still applied.
        if (axis != null) {
            axis.setLabel(jTextAsseXTitolo.getText());
            // The read-only font field text goes back through ChartEditorPanel.parseFont, the
            // counterpart of the formatFont call in loadFromPlot.
            axis.setLabelFont(ChartEditorPanel
                    .parseFont(jTextAsseXCarattere.getText()));
            axis.setLabelPaint(jLabelAsseXColore.getBackground());
            axis.setTickLabelsVisible(jCheckBoxTick1.isSelected());
            axis.setTickLabelFont(ChartEditorPanel.parseFont(jTextTickFont1
                    .getText()));
            axis.setTickMarksVisible(jCheckBoxTickMark1.isSelected());
            // Auto range is set from the box before any bounds. When a bounds attempt fails below,
            // the axis is still left in manual mode, keeping its previous range.
            axis.setAutoRange(jCheckBoxRange1.isSelected());
            if (!jCheckBoxRange1.isSelected()) {
                // NumberFormatException is a subclass of IllegalArgumentException, so unparsable
                // text is caught here, along with any IllegalArgumentException the axis raises for
                // the pair. Example: min "5" and max "abc" make the second parseDouble throw,
                // setRange is never called, and the old bounds remain. The minimum is parsed
                // first, so with min "x" the maximum is not even read.
                try {
                    axis.setRange(Double.parseDouble(jTextMinimumRange1
                            .getText()), Double.parseDouble(jTextMaximumRange1
                            .getText()));
                } catch (IllegalArgumentException e) {
                }
            }
        }
        // Y axis
        axis = chart.getXYPlot().getRangeAxis();
        // The Y axis follows the same steps and failure rules as the X axis above, using the
        // suffix-2 and suffix-3 widgets.
        if (axis != null) {
            axis.setLabel(jTextAsseYTitolo.getText());
            axis.setLabelFont(ChartEditorPanel
                    .parseFont(jTextAsseYCarattere.getText()));
            axis.setLabelPaint(jLabelAsseYColore.getBackground());
            axis.setTickLabelsVisible(jCheckBoxTick2.isSelected());
            axis.setTickLabelFont(ChartEditorPanel.parseFont(jTextTickFont2
                    .getText()));
            axis.setTickMarksVisible(jCheckBoxTickMark2.isSelected());
            axis.setAutoRange(jCheckBoxRange2.isSelected());
            if (!jCheckBoxRange2.isSelected()) {
                try {
                    axis.setRange(Double.parseDouble(jTextMinimumRange2
                            .getText()), Double.parseDouble(jTextMaximumRange2
                            .getText()));
                } catch (IllegalArgumentException e) {
                }
            }
        }
        // general information
        chart.getXYPlot().setOutlineStroke(strokeSample.getStroke());
        // The two swatch backgrounds become the plot's outline and background paints. The stroke
        // applied just above is whatever the stroke sample holds.
        chart.getXYPlot().setOutlinePaint(jLabelOP.getBackground());
        chart.getXYPlot().setBackgroundPaint(jLabelBP1.getBackground());
        // With a legend present, it takes the same background colour as the plot, so the two match
        // after editing.
        if (legend != null) {
            legend.setBackgroundPaint(jLabelBP1.getBackground());
        }
        // Index 0, the first entry added by the localized constructor, means HORIZONTAL. Any other
        // index, including -1 for no selection, sets VERTICAL.
        if (jComboBoxOrientamento.getSelectedIndex() == 0) {
            chart.getXYPlot().setOrientation(PlotOrientation.HORIZONTAL);
        } else {
            chart.getXYPlot().setOrientation(PlotOrientation.VERTICAL);
        }
    }

    // Entry points for the listener classes, which cannot reach the private
    // handlers directly.

    static void accessChooseXFont(ChartPropertiesPanel panel, ActionEvent event) {
        // Static relay to the X label font handler. It takes the panel explicitly because it has
        // no instance of its own.
        panel.chooseXFont(event);
    }

    static void accessChooseXColor(ChartPropertiesPanel panel, ActionEvent event) {
        // Static relay to the X label colour handler, with the panel passed in.
        panel.chooseXColor(event);
    }

    static void accessXAutoRangeChanged(ChartPropertiesPanel panel, ItemEvent event) {
        // Static relay to the X auto-range handler, letting an item listener outside the class
        // refresh the X bound fields.
        panel.onXAutoRangeChanged(event);
    }

    static void accessYAutoRangeChanged(ChartPropertiesPanel panel, ItemEvent event) {
        // Static relay to the Y auto-range handler, the counterpart of the X relay above.
        panel.onYAutoRangeChanged(event);
    }
}
