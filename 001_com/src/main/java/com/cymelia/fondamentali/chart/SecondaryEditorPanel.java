/*
 * Provides a Swing panel that edits a JFreeChart category plot's two axes, outline, background and
 * orientation. The localizing constructor builds the widgets and then fills their texts from a
 * resource bundle. loadPlot copies the plot's current settings into the widgets, the button
 * handlers change only those widgets through font, color and stroke choosers, and applyToChart
 * writes the widget values back into a chart's CategoryPlot. Between those two calls the widgets
 * are the only state: colors sit in swatch label backgrounds, fonts in read-only text fields as
 * formatted strings, and the outline stroke in strokeSample, so nothing reaches the chart until
 * applyToChart runs.
 */
package com.cymelia.fondamentali.chart;

import com.cymelia.fondamentali.CollectionCell;
import com.cymelia.fondamentali.FontChooser;
import com.cymelia.fondamentali.StrokeChooserDialog;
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
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.Range;

public class SecondaryEditorPanel extends JPanel {
    /**
     * Passed as the first argument to every FontChooser this panel opens; null when the
     * no-argument constructor is used.
     */
    private TrenoMain             trenoMain;
    /**
     * Source of every visible caption and of the color and stroke dialog titles; the choose
     * handlers call getString on it, so they need the two-argument constructor.
     */
    private ResourceBundle        testi;
    
    /**
     * Naming scheme for the widgets: suffix 2 or Tick1/TickMark1 belongs to the domain (X) axis,
     * suffix 3 or Tick2/TickMark2/Range2 to the range (Y) axis, and OS, OP, BP1 to the plot's
     * outline stroke, outline paint and background paint.
     */
    private JButton               jButtonScegliBP1;
    private JButton               jButtonScegliColore2;
    private JButton               jButtonScegliColore3;
    private JButton               jButtonScegliFont2;
    private JButton               jButtonScegliFont3;
    private JButton               jButtonScegliOP;
    private JButton               jButtonScegliOS;
    private JButton               jButtonScegliTickFont1;
    private JButton               jButtonScegliTickFont2;
    private JCheckBox             jCheckBoxRange2;
    private JCheckBox             jCheckBoxTick1;
    private JCheckBox             jCheckBoxTick2;
    private JCheckBox             jCheckBoxTickMark1;
    private JCheckBox             jCheckBoxTickMark2;
    private JComboBox<String>     jComboBoxOrientamento;
    private JLabel                jLabelAltro1;
    private JLabel                jLabelAltro2;
    /**
     * Color swatch: its background is the value itself, read by chooseDomainColor as the dialog's
     * start color and by applyToChart as the axis label paint.
     */
    private JLabel                jLabelAsseXColore;
    private JLabel                jLabelAsseYColore;
    private JLabel                jLabelBP1;
    private JLabel                jLabelBPaint1;
    private JLabel                jLabelColore2;
    private JLabel                jLabelColore3;
    private JLabel                jLabelFont2;
    private JLabel                jLabelFont3;
    private JLabel                jLabelGenerale2;
    private JLabel                jLabelGenerale3;
    private JLabel                jLabelGenerale4;
    private JLabel                jLabelMaximumRange2;
    private JLabel                jLabelMinimumRange2;
    private JLabel                jLabelOP;
    private JLabel                jLabelOPaint;
    private JLabel                jLabelOStroke;
    private JLabel                jLabelOrientamento;
    private JLabel                jLabelTesto2;
    private JLabel                jLabelTesto3;
    private JLabel                jLabelTickFont1;
    private JLabel                jLabelTickFont2;
    private JPanel                jPanel11;
    private JPanel                jPanel12;
    private JPanel                jPanel13;
    private JPanel                jPanel14;
    private JPanel                jPanel5;
    private JPanel                jPanel6;
    private JPanel                jPanel7;
    private JPanel                jPanel8;
    private JPanel                jPanel9;
    private JTabbedPane           jTabbedPane2a;
    private JTabbedPane           jTabbedPane2b;
    private JTabbedPane           jTabbedPane2c;
    /**
     * Holds the domain label font as text produced by ChartEditorPanel.formatFont; applyToChart
     * turns it back with parseFont, so this string is the font's only storage between load and
     * apply.
     */
    private JTextField            jTextAsseXCarattere;
    private JTextField            jTextAsseXTitolo;
    private JTextField            jTextAsseYCarattere;
    private JTextField            jTextAsseYTitolo;
    /**
     * Free text parsed with Double.parseDouble in applyToChart, and only used there while the
     * auto-range box is cleared.
     */
    private JTextField            jTextMaximumRange2;
    private JTextField            jTextMinimumRange2;
    private JTextField            jTextTickFont1;
    private JTextField            jTextTickFont2;   
    /**
     * Holds the outline stroke being edited; loadPlot and chooseOutlineStroke write it and
     * applyToChart copies it to the plot.
     */
    private CollectionCell            strokeSample;

    /** Creates new form SecondaryEditorPanel */
    public SecondaryEditorPanel() {
        // With this constructor trenoMain and testi stay null, the captions keep their placeholder
        // texts and the orientation combo box has no items, so loadPlot, applyToChart and the
        // choose handlers need the other constructor.
        initComponents();
    }

    /** Creates new form SecondaryEditorPanel */
    public SecondaryEditorPanel(TrenoMain trenoMain,ResourceBundle testi) {
        // Both fields are stored before the widgets are built, and the caption assignments below
        // must follow initComponents, because until then every widget field is null and each
        // setText would throw NullPointerException.
        this.trenoMain = trenoMain;
        this.testi = testi;
        initComponents();
        
        // ResourceBundle.getString throws MissingResourceException for an absent key, so every key
        // used below must exist in the bundle or construction fails.
        jLabelGenerale2.setText(testi.getString("ChartEditor.generale"));
        
        jLabelGenerale3.setText(testi.getString("ChartEditor.generale"));
        
        jLabelGenerale4.setText(testi.getString("ChartEditor.generale"));
        
        // Indexes 0, 1 and 2 follow the order in which initComponents adds jPanel5 (X axis),
        // jPanel6 (Y axis) and jPanel7 (plot appearance); reordering the addTab calls would
        // mislabel the tabs.
        jTabbedPane2a.setTitleAt(0,testi.getString("ChartEditor.asseX"));
        jTabbedPane2a.setTitleAt(1,testi.getString("ChartEditor.asseY"));
        jTabbedPane2a.setTitleAt(2,testi.getString("ChartEditor.aspetto"));
        
        jLabelTesto2.setText(testi.getString("ChartEditor.testo"));
        jLabelFont2.setText(testi.getString("ChartEditor.font"));
        jLabelColore2.setText(testi.getString("ChartEditor.colore"));
        jButtonScegliFont2.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliColore2.setText(testi.getString("ChartEditor.scegli"));
        
        jCheckBoxTick1.setText(testi.getString("ChartEditor.tickLabel"));
        jLabelTickFont1.setText(testi.getString("ChartEditor.tickFont"));
        
        jCheckBoxTickMark1.setText(testi.getString("ChartEditor.tickMark"));
        jButtonScegliTickFont1.setText(testi.getString("ChartEditor.scegli"));
                
        jLabelAltro1.setText(testi.getString("ChartEditor.altro"));
        
        // jTabbedPane2b holds only the domain tick panel, so index 0 is its only valid tab.
        jTabbedPane2b.setTitleAt(0,testi.getString("ChartEditor.segni"));
         
         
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
        
        // jTabbedPane2c has the range tick panel at index 0 and the range limits panel jPanel13 at
        // index 1, matching the addTab order in initComponents.
        jTabbedPane2c.setTitleAt(0,testi.getString("ChartEditor.segni"));
        jTabbedPane2c.setTitleAt(1,testi.getString("ChartEditor.limiti"));
        
        jLabelOStroke.setText(testi.getString("ChartEditor.outlineStroke"));

        jLabelOPaint.setText(testi.getString("ChartEditor.outlinePaint"));
        jLabelBPaint1.setText(testi.getString("ChartEditor.backPaint"));
        
        jLabelOrientamento.setText(testi.getString("ChartEditor.orientamento"));
        
        // Clearing first and then adding horizontal before vertical fixes index 0 as horizontal
        // and index 1 as vertical; loadPlot and applyToChart both depend on that mapping.
        jComboBoxOrientamento.removeAllItems();
        jComboBoxOrientamento.addItem(testi.getString("ChartEditor.orizzontale"));
        jComboBoxOrientamento.addItem(testi.getString("ChartEditor.verticale"));
        
        jButtonScegliOS.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliOP.setText(testi.getString("ChartEditor.scegli"));
        jButtonScegliBP1.setText(testi.getString("ChartEditor.scegli"));
        
    }
    
    
    /**
     * Copies one category plot's settings into the widgets. Each axis is read only if present; a
     * null axis leaves that axis's widgets as they were, placeholders or values from an earlier
     * load. Label and tick fonts go through ChartEditorPanel.formatFont into text fields, paints
     * into swatch backgrounds, and the outline stroke into strokeSample. Run it before
     * applyToChart, since apply writes every widget back, including ones never loaded.
     */
    protected void loadPlot(CategoryPlot plot)
    {
        CategoryAxis domainAxis = plot.getDomainAxis();
        if(domainAxis != null) {
            jTextAsseXTitolo.setText(domainAxis.getLabel());
            jTextAsseXCarattere.setText(ChartEditorPanel.formatFont(domainAxis.getLabelFont()));
            // The label paint is cast to Color, so this method expects the axis label paint to be
            // a Color instance; any other Paint throws ClassCastException here.
            jLabelAsseXColore.setBackground((Color)domainAxis.getLabelPaint());
            jCheckBoxTick1.setSelected(domainAxis.isTickLabelsVisible());
            jTextTickFont1.setText(ChartEditorPanel.formatFont(domainAxis.getTickLabelFont()));
            jCheckBoxTickMark1.setSelected(domainAxis.isTickMarksVisible());
        }
        
        ValueAxis rangeAxis = plot.getRangeAxis();
        if(rangeAxis != null) {
            jTextAsseYTitolo.setText(rangeAxis.getLabel());
            jTextAsseYCarattere.setText(ChartEditorPanel.formatFont(rangeAxis.getLabelFont()));
            jLabelAsseYColore.setBackground((Color)rangeAxis.getLabelPaint());
            jCheckBoxTick2.setSelected(rangeAxis.isTickLabelsVisible());
            jTextTickFont2.setText(ChartEditorPanel.formatFont(rangeAxis.getTickLabelFont()));
            jCheckBoxTickMark2.setSelected(rangeAxis.isTickMarksVisible());
            // The auto-range flag and the current bounds are both loaded, so the min and max
            // fields show the range in effect even when auto range is on; for example a range of 0
            // to 120 appears as "0.0" and "120.0" via Double.toString.
            jCheckBoxRange2.setSelected(rangeAxis.isAutoRange());
            Range range = rangeAxis.getRange();
            jTextMinimumRange2.setText(Double.toString(range.getLowerBound()));
            jTextMaximumRange2.setText(Double.toString(range.getUpperBound()));
        }
            
        // Only a BasicStroke can be shown and edited by strokeSample; any other stroke type is
        // stored as null, and applyToChart later writes that null back as the outline stroke.
        if(plot.getOutlineStroke() instanceof BasicStroke) 
            strokeSample.setStroke((BasicStroke)plot.getOutlineStroke());
        else strokeSample.setStroke(null);
        // Outline and background paints are cast to Color just like the axis label paints, with
        // the same requirement on the plot.
        jLabelOP.setBackground((Color)(plot.getOutlinePaint()));
        jLabelBP1.setBackground((Color)plot.getBackgroundPaint());
        
        // Any orientation other than HORIZONTAL selects index 1, the vertical item added in the
        // constructor; setSelectedIndex on the empty combo of the no-argument constructor throws
        // IllegalArgumentException.
        if(plot.getOrientation().equals(PlotOrientation.HORIZONTAL))
            jComboBoxOrientamento.setSelectedIndex(0);
        else jComboBoxOrientamento.setSelectedIndex(1);
    }
    
    /**
     * Builds the widget tree. The top tabbed pane jTabbedPane2a holds three pages: domain axis
     * (jPanel5, with text panel jPanel8 and tick tabs jTabbedPane2b), range axis (jPanel6, with
     * text panel jPanel11 and tabs jTabbedPane2c holding ticks jPanel12 and limits jPanel13), and
     * plot appearance (jPanel7 with jPanel14). Placeholder texts are replaced by the localizing
     * constructor. Every chooser button and the auto-range box get a listener object constructed
     * with this panel.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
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
        strokeSample = new CollectionCell();
        jTabbedPane2a.setBorder(BorderFactory.createEtchedBorder());
        jLabelGenerale2.setText("jLabel8");
        jPanel8.setBorder(BorderFactory.createEtchedBorder());
        jLabelTesto2.setText("jLabel9");
        jLabelFont2.setText("jLabel10");
        jLabelColore2.setText("jLabel11");
        jButtonScegliFont2.setText("jButton5");
        // The listener receives this panel; nothing inside this class calls the choose methods
        // directly, so they are reached only through such listener objects.
        jButtonScegliFont2.addActionListener(new ChooseDomainFontListener(this));
        jButtonScegliColore2.setText("jButton6");
        jButtonScegliColore2.addActionListener(new ChooseDomainColorListener(this));
        jTextAsseXTitolo.setText("jTextField3");
        // The font text field is neither editable nor enabled, so its text changes only through
        // the choose-font handler or loadPlot, which keeps it in the format parseFont expects.
        jTextAsseXCarattere.setEditable(false);
        jTextAsseXCarattere.setText("jTextField4");
        jTextAsseXCarattere.setEnabled(false);
        jLabelAsseXColore.setBackground(new Color(255, 255, 255));
        jLabelAsseXColore.setText(" ");
        jLabelAsseXColore.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // A JLabel paints its background only when opaque, so without this the swatch would not
        // show the color stored in its background.
        jLabelAsseXColore.setOpaque(true);
        GroupLayout layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(layout);
        // Three columns: captions, then value fields and swatch, then buttons with 90 px preferred
        // width; the caption and button groups are non-resizable (false) so only the middle column
        // absorbs extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabelTesto2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelFont2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelColore2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextAsseXCarattere).addComponent(jLabelAsseXColore,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jTextAsseXTitolo)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButtonScegliFont2,  GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE).addComponent(jButtonScegliColore2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // Rows are aligned on their text baseline, so caption, field and button of each setting
        // line up; the trailing gap takes any extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTesto2).addComponent(jTextAsseXTitolo,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFont2).addComponent(jButtonScegliFont2).addComponent(jTextAsseXCarattere,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelColore2).addComponent(jButtonScegliColore2).addComponent(jLabelAsseXColore)).addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jLabelAltro1.setText("jLabel13");
        jTabbedPane2b.setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxTick1.setText("jCheckBox2");
        jLabelTickFont1.setText("jLabel14");
        jTextTickFont1.setEditable(false);
        jTextTickFont1.setText("jTextField5");
        jTextTickFont1.setEnabled(false);
        jButtonScegliTickFont1.setText("jButton5");
        jButtonScegliTickFont1.addActionListener(new ChooseDomainTickFontListener(this));
        jCheckBoxTickMark1.setText("jCheckBox3");
        GroupLayout layout1 = new GroupLayout(jPanel9);
        jPanel9.setLayout(layout1);
        // Tick font caption starts at 54 px and the field at 210 px, both stretchable, while the
        // button stays fixed at 90 px; the two check boxes sit below in the same left column.
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout1.createSequentialGroup().addContainerGap().addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout1.createSequentialGroup().addComponent(jLabelTickFont1,  GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTextTickFont1,  GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonScegliTickFont1,  GroupLayout.PREFERRED_SIZE, 90,  GroupLayout.PREFERRED_SIZE)).addComponent(jCheckBoxTick1).addComponent(jCheckBoxTickMark1)).addGap(8, 8, 8)));
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout1.createSequentialGroup().addContainerGap().addComponent(jCheckBoxTick1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTickFont1).addComponent(jTextTickFont1,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addComponent(jButtonScegliTickFont1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxTickMark1).addContainerGap(16, Short.MAX_VALUE)));
        jTabbedPane2b.addTab("tab1", jPanel9);
        GroupLayout layout2 = new GroupLayout(jPanel5);
        jPanel5.setLayout(layout2);
        // The tick tabs may shrink to 0 width and the text panel stretches, keeping both the same
        // width as the page; the two section captions stay at their natural size.
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout2.createSequentialGroup().addContainerGap().addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTabbedPane2b,  GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(jPanel8,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout2.createSequentialGroup().addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelGenerale2).addComponent(jLabelAltro1)).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout2.createSequentialGroup().addContainerGap().addComponent(jLabelGenerale2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel8,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelAltro1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTabbedPane2b).addContainerGap()));
        jTabbedPane2a.addTab("tab1", jPanel5);
        jLabelGenerale3.setText("jLabel8");
        jPanel11.setBorder(BorderFactory.createEtchedBorder());
        jLabelTesto3.setText("jLabel9");
        jLabelFont3.setText("jLabel10");
        jLabelColore3.setText("jLabel11");
        jButtonScegliFont3.setText("jButton5");
        jButtonScegliFont3.addActionListener(new ChooseRangeFontListener(this));
        jButtonScegliColore3.setText("jButton6");
        jButtonScegliColore3.addActionListener(new ChooseRangeColorListener(this));
        jTextAsseYTitolo.setText("jTextField3");
        jTextAsseYCarattere.setEditable(false);
        jTextAsseYCarattere.setText("jTextField4");
        jTextAsseYCarattere.setEnabled(false);
        jLabelAsseYColore.setBackground(new Color(255, 255, 255));
        jLabelAsseYColore.setText(" ");
        jLabelAsseYColore.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jLabelAsseYColore.setOpaque(true);
        GroupLayout layout3 = new GroupLayout(jPanel11);
        jPanel11.setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout3.createSequentialGroup().addContainerGap().addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabelTesto3,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelFont3,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelColore3,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextAsseYCarattere).addComponent(jLabelAsseYColore,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jTextAsseYTitolo)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButtonScegliFont3,  GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE).addComponent(jButtonScegliColore3,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // Same row and baseline arrangement as the domain text panel, applied to the range axis
        // widgets.
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout3.createSequentialGroup().addContainerGap().addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTesto3).addComponent(jTextAsseYTitolo,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFont3).addComponent(jButtonScegliFont3).addComponent(jTextAsseYCarattere,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout3.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelColore3).addComponent(jButtonScegliColore3).addComponent(jLabelAsseYColore)).addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jLabelAltro2.setText("jLabel13");
        jTabbedPane2c.setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxTick2.setText("jCheckBox2");
        jLabelTickFont2.setText("jLabel14");
        jTextTickFont2.setEditable(false);
        jTextTickFont2.setText("jTextField5");
        jTextTickFont2.setEnabled(false);
        jButtonScegliTickFont2.setText("jButton5");
        jButtonScegliTickFont2.addActionListener(new ChooseRangeTickFontListener(this));
        jCheckBoxTickMark2.setText("jCheckBox3");
        GroupLayout layout4 = new GroupLayout(jPanel12);
        jPanel12.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout4.createSequentialGroup().addContainerGap().addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout4.createSequentialGroup().addComponent(jLabelTickFont2,  GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTextTickFont2,  GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonScegliTickFont2,  GroupLayout.PREFERRED_SIZE, 90,  GroupLayout.PREFERRED_SIZE)).addComponent(jCheckBoxTick2).addComponent(jCheckBoxTickMark2)).addGap(8, 8, 8)));
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout4.createSequentialGroup().addContainerGap().addComponent(jCheckBoxTick2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTickFont2).addComponent(jTextTickFont2,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addComponent(jButtonScegliTickFont2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxTickMark2).addContainerGap(16, Short.MAX_VALUE)));
        jTabbedPane2c.addTab("tab1", jPanel12);
        jCheckBoxRange2.setText("jCheckBox1");
        // The auto-range box is the only widget with an item listener; the min and max fields
        // start enabled, which matches the box starting cleared.
        jCheckBoxRange2.addItemListener(new AutoRangeListener(this));
        jTextMinimumRange2.setText("jTextField1");
        jTextMaximumRange2.setText("jTextField2");
        jLabelMinimumRange2.setText("jLabel1");
        jLabelMaximumRange2.setText("jLabel2");
        GroupLayout layout5 = new GroupLayout(jPanel13);
        jPanel13.setLayout(layout5);
        // Captions on the left and, on the right, the auto-range box (321 px preferred) above the
        // min and max fields, all trailing-aligned so they share a right edge.
        layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout5.createSequentialGroup().addContainerGap().addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabelMinimumRange2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelMaximumRange2,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextMaximumRange2, GroupLayout.Alignment.TRAILING).addComponent(jCheckBoxRange2, GroupLayout.Alignment.TRAILING,  GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE).addComponent(jTextMinimumRange2, GroupLayout.Alignment.TRAILING)).addContainerGap()));
        layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout5.createSequentialGroup().addContainerGap().addComponent(jCheckBoxRange2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextMinimumRange2,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addComponent(jLabelMinimumRange2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextMaximumRange2,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addComponent(jLabelMaximumRange2)).addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jTabbedPane2c.addTab("tab2", jPanel13);
        GroupLayout layout6 = new GroupLayout(jPanel6);
        jPanel6.setLayout(layout6);
        layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout6.createSequentialGroup().addContainerGap().addGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTabbedPane2c,  GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(jPanel11,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout6.createSequentialGroup().addGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelGenerale3).addComponent(jLabelAltro2)).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout6.createSequentialGroup().addContainerGap().addComponent(jLabelGenerale3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel11,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelAltro2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTabbedPane2c,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jTabbedPane2a.addTab("tab2", jPanel6);
        jLabelGenerale4.setText("jLabel1");
        jPanel14.setBorder(BorderFactory.createEtchedBorder());
        jButtonScegliOS.setText("jButton1");
        jButtonScegliOS.addActionListener(new ChooseOutlineStrokeListener(this));
        jButtonScegliOP.setText("jButton2");
        jButtonScegliOP.addActionListener(new ChooseOutlineColorListener(this));
        jButtonScegliBP1.setText("jButton3");
        jButtonScegliBP1.addActionListener(new ChooseBackgroundColorListener(this));
        jLabelOStroke.setText("jLabel1");
        jLabelOPaint.setText("jLabel2");
        jLabelBPaint1.setText("jLabel3");
        jLabelOrientamento.setText("jLabel4");
        jLabelOP.setBackground(new Color(255, 255, 255));
        jLabelOP.setText(" ");
        jLabelOP.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jLabelOP.setOpaque(true);
        jLabelBP1.setBackground(new Color(255, 255, 255));
        jLabelBP1.setText(" ");
        jLabelBP1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jLabelBP1.setOpaque(true);
        // strokeSample has no children; its layout only gives it a 28 px preferred height and free
        // width, so it is sized purely by jPanel14's layout.
        GroupLayout layout7 = new GroupLayout(strokeSample);
        strokeSample.setLayout(layout7);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 28, Short.MAX_VALUE));
        GroupLayout layout8 = new GroupLayout(jPanel14);
        jPanel14.setLayout(layout8);
        // Four rows of caption plus value (stroke sample, outline swatch, background swatch, and
        // the orientation caption alone), followed by a right column of three buttons and the
        // orientation combo sharing 90 px preferred width.
        layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout8.createSequentialGroup().addContainerGap().addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout8.createSequentialGroup().addComponent(jLabelOPaint).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelOP,  GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)).addGroup(layout8.createSequentialGroup().addComponent(jLabelBPaint1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabelBP1,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(layout8.createSequentialGroup().addComponent(jLabelOrientamento).addGap(0, 0, Short.MAX_VALUE)).addGroup(layout8.createSequentialGroup().addComponent(jLabelOStroke).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(strokeSample,  GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButtonScegliOS, GroupLayout.Alignment.TRAILING,  GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE).addComponent(jButtonScegliOP, GroupLayout.Alignment.TRAILING,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonScegliBP1, GroupLayout.Alignment.TRAILING,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jComboBoxOrientamento, GroupLayout.Alignment.TRAILING, 0,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout8.createSequentialGroup().addContainerGap().addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonScegliOS).addComponent(jLabelOStroke).addComponent(strokeSample,  GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonScegliOP).addComponent(jLabelOPaint).addComponent(jLabelOP)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonScegliBP1).addComponent(jLabelBPaint1).addComponent(jLabelBP1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jComboBoxOrientamento,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addComponent(jLabelOrientamento)).addContainerGap()));
        GroupLayout layout9 = new GroupLayout(jPanel7);
        jPanel7.setLayout(layout9);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout9.createSequentialGroup().addContainerGap().addGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel14,  GroupLayout.DEFAULT_SIZE,  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout9.createSequentialGroup().addComponent(jLabelGenerale4).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        // The 134 px minimum bottom gap pads the appearance page below jPanel14.
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout9.createSequentialGroup().addContainerGap().addComponent(jLabelGenerale4).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel14,  GroupLayout.PREFERRED_SIZE,  GroupLayout.DEFAULT_SIZE,  GroupLayout.PREFERRED_SIZE).addContainerGap(134, Short.MAX_VALUE)));
        jTabbedPane2a.addTab("tab3", jPanel7);
        GroupLayout layout10 = new GroupLayout(this);
        setLayout(layout10);
        // The panel contains only the top tabbed pane, which fills it in both directions.
        layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTabbedPane2a));
        layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTabbedPane2a));
    }//GEN-END:initComponents
    
    /**
     * Opens a FontChooser seeded with the font parsed back from the field's current text, then
     * reads its fontSelezionato once setVisible returns. A null result leaves the field unchanged;
     * otherwise the chosen font is formatted back into the field. The chart is not touched until
     * applyToChart.
     */
    final void chooseDomainFont(ActionEvent actionEvent) {
        FontChooser fontChooser = new FontChooser(trenoMain,ChartEditorPanel.parseFont(jTextAsseXCarattere.getText()));
        fontChooser.setVisible(true);
        if(fontChooser.fontSelezionato != null) 
            jTextAsseXCarattere.setText(ChartEditorPanel.formatFont(fontChooser.fontSelezionato));
    }
    
    /**
     * JColorChooser.showDialog starts from the swatch's current color and returns null on cancel,
     * in which case the swatch keeps its color.
     */
    final void chooseDomainColor(ActionEvent evt) {
        Color color = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelAsseXColore.getBackground());
        if(color != null) 
            jLabelAsseXColore.setBackground(color);
    }
    
    /**
     * Same flow as chooseDomainFont, applied to the domain tick label font field.
     */
    final void chooseDomainTickFont(ActionEvent evt) {
        FontChooser fontChooser = new FontChooser(trenoMain,ChartEditorPanel.parseFont(jTextTickFont1.getText()));
        fontChooser.setVisible(true);
        if(fontChooser.fontSelezionato != null) 
            jTextTickFont1.setText(ChartEditorPanel.formatFont(fontChooser.fontSelezionato));
    }
    
    /**
     * Same flow as chooseDomainFont, applied to the range axis label font field.
     */
    final void chooseRangeFont(ActionEvent evt) {
        FontChooser fontChooser = new FontChooser(trenoMain,ChartEditorPanel.parseFont(jTextAsseYCarattere.getText()));
        fontChooser.setVisible(true);
        if(fontChooser.fontSelezionato != null) 
            jTextAsseYCarattere.setText(ChartEditorPanel.formatFont(fontChooser.fontSelezionato));
    }
    
    /**
     * Same flow as chooseDomainColor, applied to the range axis label swatch.
     */
    final void chooseRangeColor(ActionEvent evt) {
        Color color = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelAsseYColore.getBackground());
        if(color != null) 
            jLabelAsseYColore.setBackground(color);
    }
    
    /**
     * Same flow as chooseDomainFont, applied to the range tick label font field.
     */
    final void chooseRangeTickFont(ActionEvent evt) {
        FontChooser fontChooser = new FontChooser(trenoMain,ChartEditorPanel.parseFont(jTextTickFont2.getText()));
        fontChooser.setVisible(true);
        if(fontChooser.fontSelezionato != null) 
            jTextTickFont2.setText(ChartEditorPanel.formatFont(fontChooser.fontSelezionato));
    }
    
    /**
     * Reads the box state instead of the event, so it always matches the box however it changed:
     * with auto range selected the min and max fields are disabled, since applyToChart ignores
     * them then.
     */
    final void onAutoRangeChanged(ItemEvent evt) {
        if(jCheckBoxRange2.isSelected()) {
            jTextMinimumRange2.setEnabled(false);
            jTextMaximumRange2.setEnabled(false);
        } else {
            jTextMinimumRange2.setEnabled(true);
            jTextMaximumRange2.setEnabled(true);
        }
    }
    
    
    /**
     * Seeds a StrokeChooserDialog with the current sample stroke (possibly null after loadPlot met
     * a non-BasicStroke) and shows it through Dialogs.askPanelChoice. Only an OK_RESULT copies the
     * selected stroke into strokeSample; any other result leaves it as it was. The repaint is
     * needed so the sample shows the new stroke immediately.
     */
    final void chooseOutlineStroke(ActionEvent evt) {
        BasicStroke stroke = null;
        if(strokeSample != null) stroke = strokeSample.getStroke();
        StrokeChooserDialog strokeDialog = new StrokeChooserDialog(stroke);
        if(Dialogs.askPanelChoice(this,strokeDialog,
                testi.getString("ChartEditor.selezioneStroke"),Dialogs.INPUT_TYPE, 
                Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.OK_RESULT) {
            strokeSample.setStroke(strokeDialog.getSelectedStroke());
            strokeSample.repaint();
        }
        
    }
    
    /**
     * Same flow as chooseDomainColor, applied to the plot outline swatch.
     */
    final void chooseOutlineColor(ActionEvent evt) {
        Color color = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelOP.getBackground());
        if(color != null) 
            jLabelOP.setBackground(color);
    }
    
    /**
     * Same flow as chooseDomainColor, applied to the plot background swatch.
     */
    final void chooseBackgroundColor(ActionEvent evt) {
        Color color = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelBP1.getBackground());
        if(color != null) 
            jLabelBP1.setBackground(color);
    }
    
    
    /**
     * Writes every widget value into the chart's category plot, mirroring loadPlot field by field.
     * chart.getCategoryPlot throws ClassCastException when the chart's plot is not a CategoryPlot.
     * Axis settings are written only for axes the plot has; outline, background and orientation
     * are always written.
     */
    protected void applyToChart(JFreeChart chart) {
        CategoryPlot categoryPlot = chart.getCategoryPlot();
        chart.getLegend();
        CategoryAxis domainAxis = categoryPlot.getDomainAxis();
        if(domainAxis != null) {
            domainAxis.setLabel(jTextAsseXTitolo.getText());
            // parseFont reverses the formatFont text stored by loadPlot or the font chooser, so
            // the field text must stay in that format.
            domainAxis.setLabelFont(ChartEditorPanel.parseFont(jTextAsseXCarattere.getText()));
            domainAxis.setLabelPaint(jLabelAsseXColore.getBackground());
            domainAxis.setTickLabelsVisible(jCheckBoxTick1.isSelected());
            domainAxis.setTickLabelFont(ChartEditorPanel.parseFont(jTextTickFont1.getText()));
            domainAxis.setTickMarksVisible(jCheckBoxTickMark1.isSelected());
        }
        
        ValueAxis rangeAxis = categoryPlot.getRangeAxis();
        if(rangeAxis != null) {
            rangeAxis.setLabel(jTextAsseYTitolo.getText());
            rangeAxis.setLabelFont(ChartEditorPanel.parseFont(jTextAsseYCarattere.getText()));
            rangeAxis.setLabelPaint(jLabelAsseYColore.getBackground());
            rangeAxis.setTickLabelsVisible(jCheckBoxTick2.isSelected());
            rangeAxis.setTickLabelFont(ChartEditorPanel.parseFont(jTextTickFont2.getText()));
            rangeAxis.setTickMarksVisible(jCheckBoxTickMark2.isSelected());
            // Auto range is set first; then, only when it is off, the typed bounds replace the
            // range.
            rangeAxis.setAutoRange(jCheckBoxRange2.isSelected());
            // NumberFormatException from parseDouble is an IllegalArgumentException, as is
            // JFreeChart's Range rejection of a lower bound above the upper one. For example min
            // "10" and max "5" (or min "abc") are caught here silently, so the axis keeps its
            // previous bounds with auto range already switched off.
            try {
                if(!jCheckBoxRange2.isSelected())
                    rangeAxis.setRange(Double.parseDouble(jTextMinimumRange2.getText()),Double.parseDouble(jTextMaximumRange2.getText()));
            } catch(IllegalArgumentException ex) {}
        }
        
        // Writes back whatever strokeSample holds, including null when loadPlot found a
        // non-BasicStroke and no stroke was chosen since.
        categoryPlot.setOutlineStroke(strokeSample.getStroke());
        categoryPlot.setOutlinePaint(jLabelOP.getBackground());
        categoryPlot.setBackgroundPaint(jLabelBP1.getBackground());
        // Index 0 is the horizontal item added first in the constructor; every other index,
        // including -1 for no selection, sets vertical.
        if(jComboBoxOrientamento.getSelectedIndex() == 0)
            categoryPlot.setOrientation(PlotOrientation.HORIZONTAL);
        else categoryPlot.setOrientation(PlotOrientation.VERTICAL);
    }
    
}
