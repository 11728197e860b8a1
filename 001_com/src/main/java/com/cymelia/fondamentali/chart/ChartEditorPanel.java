/*
 * Edits a JFreeChart's title, background, anti-aliasing and per-series colours through a three-tab
 * Swing panel, and hands plot-specific settings to one of two sub-panels shown in a card layout.
 * loadChart copies the chart's state into the widgets and into the seriesPaint array. The
 * package-private choose methods and onSeriesSelected then change that state as the user works,
 * and updateChart writes it back to a chart. Colours are held as the background of small opaque
 * labels, and the title font as text in the form formatFont writes and parseFont reads. loadChart
 * has to run before updateChart, because updateChart indexes seriesPaint by the chart's series
 * count.
 */
package com.cymelia.fondamentali.chart;

import com.cymelia.fondamentali.FontChooser;
import com.cymelia.main.TrenoMain;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;

/**
 * Keeps no chart reference of its own: the chart is passed to loadChart to be read and to
 * updateChart to be written, so one panel can read one chart and write another.
 */
public class ChartEditorPanel
extends JPanel
implements ChartEditor
{

   /**
    * Passed on to FontChooser and to both sub-panels; it stays null after the no-argument
    * constructor.
    */
   private TrenoMain trenoMain;

   /**
    * Source of every label text and of the colour dialog titles; it stays null after the
    * no-argument constructor, so the colour dialogs need the TrenoMain constructor.
    */
   private ResourceBundle testi;

   /**
    * Card "Category" in jPanelCharts; loadChart fills it from a CategoryPlot and updateChart
    * applies it back.
    */
   private SecondaryEditorPanel panelCategoryChart;

   /**
    * Card "XY" in jPanelCharts; loadChart fills it from an XYPlot and updateChart applies it back.
    */
   private ChartPropertiesPanel panelXYChart;

   /**
    * One colour per series index. loadChart rebuilds it from the renderer, chooseSeriesColor
    * changes one slot and updateChart writes all slots back. Its length must be at least the
    * series count of the chart given to updateChart.
    */
   private Color[] seriesPaint;

   /**
    * Builds only the widgets: the labels keep their placeholder texts, and the bundle and both
    * sub-panels stay null, so updateChart skips both plot branches.
    */
   public ChartEditorPanel()
   {
      initComponents();
   }

   public ChartEditorPanel(TrenoMain trenoMain)
   {
      super();

      this.trenoMain = trenoMain;

      // controllo default
      if (TrenoMain.defaultData.a.get( "MyChartEditor" ) == null)
      {
         // The empty map is stored only when the lookup returns null, so an entry already present
         // under "MyChartEditor" is kept.
         TrenoMain.defaultData.a.put( "MyChartEditor",
                 new HashMap() );
      }

      // caricamento testi
      try
      {
         // Loaded for the locale TrenoMain.lingua; a missing bundle or a missing key throws
         // MissingResourceException, which is handled below.
         testi = ResourceBundle.getBundle( "com.cymelia.fondamentali.charteditor.testi",
                 TrenoMain.lingua );
         // A bundle whose VersioneProgramma differs from TrenoMain.versioneProgramma ends the
         // whole JVM through System.exit(0), the same outcome as a missing bundle.
         if (!testi.getString( "VersioneProgramma" ).equals( TrenoMain.versioneProgramma ))
         {
            System.exit(0);
         }
      }
      catch (MissingResourceException mre1)
      {
         System.exit(0);
      }
      // The widgets must exist before the texts below are set on them, so initComponents runs
      // after the bundle is loaded and before any setText.
      initComponents();

      // titoli linguette
      jTabbedPane1.setTitleAt(0,testi.getString("ChartEditor.titolo"));
      jTabbedPane1.setTitleAt(1,testi.getString("ChartEditor.disegno"));
      jTabbedPane1.setTitleAt(2,testi.getString("ChartEditor.altro"));

      //jPanel1
      jLabelGenerale1.setText(testi.getString("ChartEditor.generale"));
      jLabelGenerale5.setText(testi.getString("ChartEditor.generale"));
      jLabelMostraTitolo.setText(testi.getString("ChartEditor.mostraTitolo"));
      jLabelTesto1.setText(testi.getString("ChartEditor.testo"));
      jLabelFont1.setText(testi.getString("ChartEditor.font"));
      jLabelColore1.setText(testi.getString("ChartEditor.colore"));
      
      jButtonScegliFont1.setText(testi.getString("ChartEditor.scegli"));
      jButtonScegliColore1.setText(testi.getString("ChartEditor.scegli"));

      //jPanel3
      jLabelDisegno.setText(testi.getString("ChartEditor.disegno"));

      //panel2
      jCheckBoxAntiAliasing.setText(testi.getString("ChartEditor.antiAliasing"));
      jLabelBPaint2.setText(testi.getString("ChartEditor.backPaint"));
      jButtonScegliBP2.setText(testi.getString("ChartEditor.scegli"));
      jLabelSeriesPaint.setText(testi.getString("ChartEditor.seriesPaint"));
      jButtonSeriesPaint.setText(testi.getString("ChartEditor.scegli"));

      // Both sub-panels are given this same bundle and the same TrenoMain.
      panelCategoryChart = new SecondaryEditorPanel(trenoMain,testi);

      panelXYChart = new ChartPropertiesPanel(trenoMain,testi);

      // "Category" and "XY" are the card names loadChart passes to CardLayout.show. Until that
      // call, the card added first is the one shown.
      jPanelCharts.add(panelCategoryChart,"Category");

      jPanelCharts.add(panelXYChart,"XY");
   }

   /**
    * Builds the three tabs with GroupLayout. The placeholder texts set here are replaced with
    * bundle texts in the TrenoMain constructor, and the colour buttons, font button and series
    * combo box get listeners built with this panel.
    */
   private void initComponents()
   {

      this.jTabbedPane1 = new javax.swing.JTabbedPane();
      this.jPanel1 = new javax.swing.JPanel();
      this.jLabelGenerale1 = new javax.swing.JLabel();
      this.jPanel4 = new javax.swing.JPanel();
      this.jLabelMostraTitolo = new javax.swing.JLabel();
      this.jLabelTesto1 = new javax.swing.JLabel();
      this.jLabelFont1 = new javax.swing.JLabel();
      this.jLabelColore1 = new javax.swing.JLabel();
      this.jTextTestoTitolo = new javax.swing.JTextField();
      this.jTextCarattereTitolo = new javax.swing.JTextField();
      this.jCheckBoxMostraTitolo = new javax.swing.JCheckBox();
      this.jButtonScegliColore1 = new javax.swing.JButton();
      this.jButtonScegliFont1 = new javax.swing.JButton();
      this.jLabelColoreTitolo = new javax.swing.JLabel();
      this.jPanel3 = new javax.swing.JPanel();
      this.jLabelDisegno = new javax.swing.JLabel();
      this.jPanelCharts = new javax.swing.JPanel();
      this.jPanel2 = new javax.swing.JPanel();
      this.jLabelGenerale5 = new javax.swing.JLabel();
      this.jPanel15 = new javax.swing.JPanel();
      this.jCheckBoxAntiAliasing = new javax.swing.JCheckBox();
      this.jLabelBPaint2 = new javax.swing.JLabel();
      this.jLabelBP2 = new javax.swing.JLabel();
      this.jButtonScegliBP2 = new javax.swing.JButton();
      this.jLabelSeriesPaint = new javax.swing.JLabel();
      this.jComboBoxSeries1 = new javax.swing.JComboBox();
      this.jLabelSP1 = new javax.swing.JLabel();
      this.jButtonSeriesPaint = new javax.swing.JButton();

      this.jLabelGenerale1.setText("jLabel1");

      this.jPanel4.setBorder(
              javax.swing.BorderFactory.createEtchedBorder());

      this.jLabelMostraTitolo.setText("jLabel2");

      this.jLabelTesto1.setText("jLabel3");

      this.jLabelFont1.setText("jLabel4");

      this.jLabelColore1.setText("jLabel5");

      this.jTextTestoTitolo.setText("jTextField1");

      // The font field is neither editable nor enabled, so its text comes only from formatFont
      // (through chooseFont or loadChart) or from loadChart's default, which keeps it in the form
      // parseFont reads.
      this.jTextCarattereTitolo.setEditable(false);
      this.jTextCarattereTitolo.setText("jTextField2");
      this.jTextCarattereTitolo.setEnabled(false);

      this.jButtonScegliColore1.setText("jButton1");
      this.jButtonScegliColore1.addActionListener(new ChartEditorTitleColorListener(this
      ));

      this.jButtonScegliFont1.setText("jButton2");
      this.jButtonScegliFont1.addActionListener(new ChartEditorFontListener(this
      ));

      // This label's background is the stored title colour that updateChart reads. setOpaque(true)
      // below is what makes Swing paint a JLabel background at all.
      this.jLabelColoreTitolo.setBackground(new java.awt.Color(255, 255, 255));
      this.jLabelColoreTitolo.setText(" ");
      this.jLabelColoreTitolo.setBorder(
              javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
      this.jLabelColoreTitolo.setOpaque(true);
      // The title box puts labels in a 100-pixel column with fields and buttons to the right, in
      // rows for show title, text, font and colour.
      final javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(this.jPanel4);
      this.jPanel4.setLayout(jPanel4Layout);
      jPanel4Layout.setHorizontalGroup(
              jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addComponent(this.jLabelColore1, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jLabelColoreTitolo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
              ))
              .addComponent(this.jLabelMostraTitolo, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE
              ))
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
              false)
              .addComponent(this.jButtonScegliFont1, javax.swing.GroupLayout.Alignment.TRAILING,
              javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
              Short.MAX_VALUE)
              .addComponent(this.jCheckBoxMostraTitolo, javax.swing.GroupLayout.Alignment.TRAILING,
              javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
              .addComponent(this.jButtonScegliColore1, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
              ))
              .addContainerGap()
              )
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jLabelTesto1, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(this.jLabelFont1, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE
              ))
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
              false)
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addGap(6, 6, 6)
              .addComponent(this.jTextCarattereTitolo, javax.swing.GroupLayout.DEFAULT_SIZE,
              200, Short.MAX_VALUE))
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jTextTestoTitolo)))
              .addGap(132, 132, 132)
              )
              )
              )
              );
      jPanel4Layout.setVerticalGroup(
              jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel4Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jCheckBoxMostraTitolo)
              .addComponent(this.jLabelMostraTitolo)
              )
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(this.jLabelTesto1)
              .addComponent(this.jTextTestoTitolo, javax.swing.GroupLayout.PREFERRED_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              )
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(this.jLabelFont1)
              .addComponent(this.jTextCarattereTitolo, javax.swing.GroupLayout.PREFERRED_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(this.jButtonScegliFont1)
              )
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(this.jLabelColore1)
              .addComponent(this.jLabelColoreTitolo)
              .addComponent(this.jButtonScegliColore1)
              )
              .addContainerGap(
              javax.swing.GroupLayout.DEFAULT_SIZE,
              Short.MAX_VALUE)
              )
              );

      final javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(this.jPanel1);
      this.jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
              jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel1Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addGroup(jPanel1Layout.createSequentialGroup()
              .addComponent(this.jLabelGenerale1)
              .addGap(0, 0, Short.MAX_VALUE)
              )
              )
              .addContainerGap()
              )
              );
      jPanel1Layout.setVerticalGroup(
              jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel1Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(this.jLabelGenerale1)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.PREFERRED_SIZE)
              .addContainerGap(
              210,
              Short.MAX_VALUE)
              
              )
              );

      this.jTabbedPane1.addTab("tab1", this.jPanel1);

      this.jLabelDisegno.setText("jLabel7");

      // CardLayout lets this one container switch between the category and XY sub-panels that the
      // constructor adds.
      this.jPanelCharts.setLayout(new CardLayout());

      final javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(this.jPanel3);
      this.jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
              jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel3Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jPanelCharts, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
              )
              .addGroup(jPanel3Layout.createSequentialGroup()
              .addComponent(this.jLabelDisegno)
              .addGap(0, 407, Short.MAX_VALUE
              ))
              )
              .addContainerGap()
              )
              );
      jPanel3Layout.setVerticalGroup(
              jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel3Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(this.jLabelDisegno)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jPanelCharts, javax.swing.GroupLayout.DEFAULT_SIZE,
              340, Short.MAX_VALUE
              )
              .addContainerGap()
              
              )
              );

      this.jTabbedPane1.addTab("tab2", this.jPanel3);

      this.jLabelGenerale5.setText("jLabel1");

      this.jPanel15.setBorder(
              javax.swing.BorderFactory.createEtchedBorder());

      this.jCheckBoxAntiAliasing.setText("jCheckBox1");

      this.jLabelBPaint2.setText("jLabel1");

      // The background of this swatch is the chart background colour; updateChart gives it to both
      // the chart and its legend.
      this.jLabelBP2.setBackground(new java.awt.Color(255, 255, 255));
      this.jLabelBP2.setText(" ");
      this.jLabelBP2.setBorder(
              javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
      this.jLabelBP2.setOpaque(true);

      this.jButtonScegliBP2.setText("jButton1");
      this.jButtonScegliBP2.addActionListener(new ChartEditorBackgroundColorListener(this
      ));

      this.jLabelSeriesPaint.setText("jLabel1");

      // Fires on every selection change, including those caused by removeAllItems and addItem in
      // loadChart.
      this.jComboBoxSeries1.addItemListener(new ChartEditorSeriesItemListener(this));

      // Swatch for the colour of the series selected in the combo box; onSeriesSelected,
      // chooseSeriesColor and loadChart set its background.
      this.jLabelSP1.setBackground(new java.awt.Color(255, 255, 255));
      this.jLabelSP1.setText(" ");
      this.jLabelSP1.setOpaque(true);

      this.jButtonSeriesPaint.setText("jButton1");
      this.jButtonSeriesPaint.addActionListener(new ChartEditorSeriesColorListener(this
      ));

      final javax.swing.GroupLayout jPanel15Layout = new javax.swing.GroupLayout(this.jPanel15);
      this.jPanel15.setLayout(jPanel15Layout);
      jPanel15Layout.setHorizontalGroup(
              jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel15Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel15Layout.createSequentialGroup()
              .addComponent(this.jCheckBoxAntiAliasing)
              .addGap(0, 0, Short.MAX_VALUE
              ))
              .addGroup(jPanel15Layout.createSequentialGroup()
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING,
              false)
              .addComponent(this.jLabelBPaint2, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(this.jLabelSeriesPaint, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
              ))
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel15Layout.createSequentialGroup()
              .addComponent(this.jComboBoxSeries1, javax.swing.GroupLayout.PREFERRED_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jLabelSP1, javax.swing.GroupLayout.DEFAULT_SIZE,
              250, Short.MAX_VALUE))
              .addComponent(this.jLabelBP2, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
              false)
              .addComponent(this.jButtonSeriesPaint, javax.swing.GroupLayout.DEFAULT_SIZE,
              90, Short.MAX_VALUE)
              .addComponent(this.jButtonScegliBP2, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
              ))))
              .addContainerGap()
              )
              );
      jPanel15Layout.setVerticalGroup(
              jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel15Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(this.jCheckBoxAntiAliasing)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(this.jLabelBPaint2)
              .addComponent(this.jLabelBP2)
              .addComponent(this.jButtonScegliBP2)
              )
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addGroup(jPanel15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(this.jLabelSeriesPaint)
              .addComponent(this.jComboBoxSeries1, javax.swing.GroupLayout.PREFERRED_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE
              )
              .addComponent(this.jLabelSP1)
              .addComponent(this.jButtonSeriesPaint)
              )
              .addContainerGap(
              201,
              Short.MAX_VALUE)
              )
              );

      final javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(this.jPanel2);
      this.jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
              jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel2Layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jPanel15, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addGroup(jPanel2Layout.createSequentialGroup()
              .addComponent(this.jLabelGenerale5)
              .addGap(0, 0, Short.MAX_VALUE
              ))
              )
              .addContainerGap()
              )
              );
      jPanel2Layout.setVerticalGroup(
              jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(jPanel2Layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(this.jLabelGenerale5)
              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(this.jPanel15, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
              javax.swing.GroupLayout.PREFERRED_SIZE)
              .addContainerGap(
              49,
              Short.MAX_VALUE)
              
              )
              );

      this.jTabbedPane1.addTab("tab3", this.jPanel2);

      // The tabbed pane fills the whole panel in both directions.
      final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jTabbedPane1)
              
              );
      layout.setVerticalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.jTabbedPane1)
              
              );
   }

   /**
    * Opens FontChooser on the font parsed from the field, which is null if the text doesn't parse.
    * It reads fontSelezionato once setVisible returns, and changes the field only when a font was
    * chosen.
    */
   final void chooseFont(ActionEvent evt)
   {
      FontChooser fc = new FontChooser(trenoMain,parseFont(jTextCarattereTitolo.getText()));
      fc.setVisible(true);
      if (fc.fontSelezionato != null)
      {
         jTextCarattereTitolo.setText(formatFont(fc.fontSelezionato));
      }
   }

   final void chooseTitleColor(ActionEvent evt)
   {
      // JColorChooser.showDialog returns null on cancel, and the swatch then keeps its colour.
      Color c = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelColoreTitolo.getBackground());
      if (c != null)
         jLabelColoreTitolo.setBackground(c);
   }

   /**
    * Same pattern as chooseTitleColor, but for the swatch that updateChart uses for the chart and
    * legend background.
    */
   final void chooseBackgroundColor(ActionEvent evt)
   {
      Color c = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelBP2.getBackground());
      if (c != null)
         jLabelBP2.setBackground(c);
   }

   final void onSeriesSelected(ItemEvent evt)
   {
      // The combo box reports -1 while it is empty, for example during removeAllItems in
      // loadChart, and returning here keeps -1 from indexing seriesPaint.
      if (jComboBoxSeries1.getSelectedIndex() < 0)
         return;
      // colore applicato a quella serie
      Color c = seriesPaint[(jComboBoxSeries1.getSelectedIndex())];
      jLabelSP1.setBackground(c);
   }

   /**
    * Stores the chosen colour in seriesPaint at the selected index and in the swatch; nothing
    * reaches the chart until updateChart. Cancelling the dialog leaves both unchanged.
    */
   final void chooseSeriesColor(ActionEvent evt)
   {
      int sel = jComboBoxSeries1.getSelectedIndex();
      if (sel < 0)
         return;

      Color c = seriesPaint[sel];
      c = JColorChooser.showDialog(this,testi.getString("ChartEditor.colore"),jLabelBP2.getBackground());
      if (c != null)
      {
         seriesPaint[sel] = c;
         jLabelSP1.setBackground(c);
      }
   }

   /**
    * Always true, so every edit counts as accepted.
    */
   public boolean isAccepted()
   {
      return true;
   }

   /**
    * Writes the widget state onto the chart. The series loops index seriesPaint by the chart's own
    * series or row count, so loadChart must have run on a chart with at least as many series.
    */
   @Override
   public void updateChart(JFreeChart chart)
   {
      //jPanel1
      if (jCheckBoxMostraTitolo.isSelected())
      {
         // An existing title is reused, so only its text, font and paint change; a new TextTitle
         // is created only when the chart has none.
         TextTitle tt = chart.getTitle();
         if (tt == null)
         {
            tt = new TextTitle();
            chart.setTitle(tt);
         }
         tt.setText(jTextTestoTitolo.getText());
         // parseFont returns null for text it can't read, and that value is passed to setFont as
         // it is.
         tt.setFont(parseFont(jTextCarattereTitolo.getText()));
         tt.setPaint(jLabelColoreTitolo.getBackground());
      }
      else
      {
         // The cast selects the setTitle(TextTitle) overload, because a bare null would be
         // ambiguous with setTitle(String).
         chart.setTitle((org.jfree.chart.title.TextTitle)null);
      }

      //jPanel2
      chart.setAntiAlias(jCheckBoxAntiAliasing.isSelected());
      chart.setBackgroundPaint(jLabelBP2.getBackground());
      if (chart.getLegend() != null)
      {
         // The legend takes the same colour as the chart background; charts without a legend skip
         // this step.
         chart.getLegend().setBackgroundPaint(jLabelBP2.getBackground());
      }

      // XYPlot and CategoryPlot are unrelated classes, so at most one of the two branches below
      // runs for a given plot.
      if (chart.getPlot() instanceof XYPlot)
      {
         // This null check covers the no-argument constructor, where the sub-panels are never
         // created.
         if (panelXYChart != null)
         {
         panelXYChart.applyToChart(chart);

       // applico colori
        XYPlot plot = chart.getXYPlot();
        XYItemRenderer renderer = plot.getRenderer();
        // Series colours are set after applyToChart, so they are this method's last writes to the
        // renderer. For a dataset of three series, seriesPaint[0], [1] and [2] are written.
        for (int ii=0;ii<plot.getDataset().getSeriesCount();ii++)
        {
           renderer.setSeriesPaint(ii,seriesPaint[ii]);           
        }
         }
      }

      if (chart.getPlot() instanceof CategoryPlot)
      {
         if (panelCategoryChart != null)
         {
         panelCategoryChart.applyToChart(chart);

       // applico colori
        CategoryPlot plot = chart.getCategoryPlot();
        CategoryItemRenderer renderer = plot.getRenderer();
        // Category datasets count series as rows, which matches the row count loadChart used to
        // size seriesPaint.
        for (int ii=0;ii<plot.getDataset().getRowCount();ii++)
        {
           renderer.setSeriesPaint(ii,seriesPaint[ii]);           
        }
         }
      }
   }

   /**
    * Builds "name, STYLE, size": a Tahoma font at Font.ITALIC and size 12 gives "Tahoma, ITALIC,
    * 12". Only the single values BOLD and ITALIC match a case; any other style value, BOLD with
    * ITALIC included, is written as PLAIN.
    */
   public static String formatFont(Font f)
   {
      String retValue = "";

      retValue = f.getName() + ", ";

      switch (f.getStyle())
      {
      case Font.BOLD:
         retValue += "BOLD";
         break;

      case Font.ITALIC:
         retValue += "ITALIC";
         break;

      default:
         retValue += "PLAIN";
         break;
      }

      retValue += ", " + f.getSize();

      return retValue;
   }

   /**
    * Reverses formatFont. "Tahoma, BOLD, 11" splits on commas into "Tahoma", " BOLD" and " 11",
    * and trimmed these give new Font("Tahoma", Font.BOLD, 11). A style word other than PLAIN,
    * ITALIC or BOLD leaves the style at PLAIN.
    */
   public static Font parseFont(String s)
   {
      Font retValue = null;

      try
      {
         String[] token = s.split(",");
         int style = Font.PLAIN;
         if (token[1].trim().equals("PLAIN"))
         {
            style = Font.PLAIN;
         }
         if (token[1].trim().equals("ITALIC"))
         {
            style = Font.ITALIC;
         }
         if (token[1].trim().equals("BOLD"))
         {
            style = Font.BOLD;
         }
         // Fewer than three tokens throw ArrayIndexOutOfBoundsException, and a size that isn't an
         // integer throws NumberFormatException. Both are caught below, so for such text the
         // method returns null.
         retValue = new Font(token[0].trim(),style,Integer.parseInt(token[2].trim()));
      }
      catch (NumberFormatException nfe)
      {
      }
      catch (ArrayIndexOutOfBoundsException ne)
      {
      }

      return retValue;
   }

   // Variables declaration - do not modify
   private javax.swing.JButton jButtonScegliBP2;
   private javax.swing.JButton jButtonScegliColore1;
   private javax.swing.JButton jButtonScegliFont1;
   private javax.swing.JButton jButtonSeriesPaint;
   private javax.swing.JCheckBox jCheckBoxAntiAliasing;
   private javax.swing.JCheckBox jCheckBoxMostraTitolo;
   private javax.swing.JComboBox jComboBoxSeries1;
   /**
    * Its background holds the chart background colour between loadChart, chooseBackgroundColor and
    * updateChart.
    */
   private javax.swing.JLabel jLabelBP2;
   private javax.swing.JLabel jLabelBPaint2;
   private javax.swing.JLabel jLabelColore1;
   /**
    * Its background holds the title colour between loadChart, chooseTitleColor and updateChart.
    */
   private javax.swing.JLabel jLabelColoreTitolo;
   private javax.swing.JLabel jLabelDisegno;
   private javax.swing.JLabel jLabelFont1;
   private javax.swing.JLabel jLabelGenerale1;
   private javax.swing.JLabel jLabelGenerale5;
   private javax.swing.JLabel jLabelMostraTitolo;
   private javax.swing.JLabel jLabelSP1;
   private javax.swing.JLabel jLabelSeriesPaint;
   private javax.swing.JLabel jLabelTesto1;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel15;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanel4;
   private javax.swing.JPanel jPanelCharts;
   private javax.swing.JTabbedPane jTabbedPane1;
   /**
    * Holds the title font as text in formatFont's form, and is read back with parseFont.
    */
   private javax.swing.JTextField jTextCarattereTitolo;
   private javax.swing.JTextField jTextTestoTitolo;
   // End of variables declaration

   void loadChart(JFreeChart chart)
   {
      // Copies the chart into the widgets. With no title, the check box is cleared and the font
      // field gets the default "Tahoma, BOLD, 11", which parseFont can read back.
      TextTitle t = chart.getTitle();
      if (t != null)
      {
         jCheckBoxMostraTitolo.setSelected(t.visible);
         jTextTestoTitolo.setText(t.getText());
         jTextCarattereTitolo.setText(formatFont(t.getFont()));
         try
         {
            // A paint that isn't a Color fails the cast; the exception is caught and the swatch
            // keeps its previous colour.
            jLabelColoreTitolo.setBackground((java.awt.Color)t.getPaint());
         }
         catch (Exception ee)
         {}
      }
      else
      {
         jCheckBoxMostraTitolo.setSelected(false);
         jTextTestoTitolo.setText("");
         jTextCarattereTitolo.setText("Tahoma, BOLD, 11");
      }

      //jPanel3
      if (chart.getPlot() instanceof XYPlot)
      {
         XYPlot plot = chart.getXYPlot();
         // The XY card is filled before it is shown, and the combo box is then rebuilt from the
         // dataset.
         panelXYChart.loadFromPlot(plot);

         ((CardLayout) (jPanelCharts.getLayout())).show(jPanelCharts,"XY");
         
         jComboBoxSeries1.removeAllItems();

         // leggo colori
         XYItemRenderer renderer = plot.getRenderer();
         // seriesPaint is replaced before the first addItem. Adding the first item to the empty
         // combo box selects it and fires onSeriesSelected, which indexes the new array while slot
         // 0 is still unset.
         seriesPaint = new Color[plot.getDataset().getSeriesCount()];
         for (int ii=0;ii<plot.getDataset().getSeriesCount();ii++)
         {
            // Series keys become the combo box labels in series order, so the combo index equals
            // the series index.
            String v = plot.getDataset().getSeriesKey(ii).toString();
            jComboBoxSeries1.addItem(v);
            seriesPaint[ii] = (java.awt.Color)renderer.getSeriesPaint(ii);
         }
         // With zero series there is nothing to select, so the selection is skipped.
         if (seriesPaint.length > 0)
         {
            jComboBoxSeries1.setSelectedIndex(0);
            // Selecting index 0 a second time fires no change, so the swatch is set here to the
            // colour that is now filled in.
            jLabelSP1.setBackground(seriesPaint[0]);
         }
      } // if XYPlot

      if (chart.getPlot() instanceof CategoryPlot)
      {
         CategoryPlot plot = chart.getCategoryPlot();
         // Same steps as the XY branch, with the category card and the dataset's rows as series.
         panelCategoryChart.loadPlot(plot);

         ((CardLayout) (jPanelCharts.getLayout())).show(jPanelCharts,"Category");
         
         jComboBoxSeries1.removeAllItems();

         // leggo colori
         CategoryItemRenderer renderer = plot.getRenderer();
         // Replaced before the first addItem for the same reason as in the XY branch: the listener
         // fired by adding the first item reads this array.
         seriesPaint = new Color[plot.getDataset().getRowCount()];
         for (int ii=0;ii<plot.getDataset().getRowCount();ii++)
         {
            // Row keys become the combo box labels in row order, so the combo index equals the row
            // index that updateChart uses.
            String v = plot.getDataset().getRowKey(ii).toString();            
            jComboBoxSeries1.addItem(v);
            seriesPaint[ii] = (java.awt.Color)renderer.getSeriesPaint(ii);
         }
         // As in the XY branch, an empty category dataset skips the selection.
         if (seriesPaint.length > 0)
         {
            jComboBoxSeries1.setSelectedIndex(0);
            jLabelSP1.setBackground(seriesPaint[0]);
         }
      } // if CategoryPlot

      //jPanel2
      jCheckBoxAntiAliasing.setSelected(chart.getAntiAlias());
      // The swatch takes the chart background, which updateChart writes back to both the chart and
      // its legend.
      jLabelBP2.setBackground((java.awt.Color)chart.getBackgroundPaint());
   }

}
