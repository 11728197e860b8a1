/*
 * Lets the user choose one of eight look and feel options, indexed 0 to 7, and whether the menu
 * bar stays always on top, then stores both and restarts the application after confirmation. The
 * constructor takes a snapshot of the current values from TrenoMain.defaultData, builds the
 * components and restores the placement from the "OptView" map of windowStates. It then disables
 * the options whose look and feel class cannot be loaded and selects the radio button that matches
 * the stored index. OK goes to applySettings, which compares the chosen values with the snapshot.
 * Annulla and window closing go to closeDialog, which saves the placement, disposes the window and
 * clears trenoMain.opzioniDiVisualizzazione.
 */
package com.cymelia.main;

import com.cymelia.fondamentali.AppRestarter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * dialog che permette di cambiare il Look and Feel dell'applicazione
 */
public class VisualOptionsDialog extends BaseFrame  {

   /**
    * Owner that provides the bundle and the shutdown step; closeDialog clears its reference to
    * this dialog.
    */
   private TrenoMain trenoMain;
   private ResourceBundle testi;
   /**
    * Look and feel index read at construction; applySettings compares the chosen index with it to
    * detect a change.
    */
   private int oldLaf;
   /**
    * Menu bar flag read at construction and compared in applySettings together with oldLaf.
    */
   private boolean oldMenuBarAlwaysOnTop;
   /**
    * Holds all eight radio buttons, so selecting one clears the others and at most one is ever
    * selected.
    */
   private ButtonGroup buttonGroup;
   private JButton jButtonAnnulla;
   private JButton jButtonOK;
   private JCheckBox jCheckBoxMenuBarOnTop;
   private JLabel jLabelLeF;
   /**
    * Each button's number equals the look and feel index it stands for, not its position in the
    * layout or its creation order.
    */
   private JRadioButton jRadioButton0;
   private JRadioButton jRadioButton1;
   private JRadioButton jRadioButton2;
   private JRadioButton jRadioButton3;
   private JRadioButton jRadioButton4;
   private JRadioButton jRadioButton5;
   private JRadioButton jRadioButton6;
   private JRadioButton jRadioButton7;
   private JSeparator jSeparator1;
   private JSeparator jSeparator2;

/** costruttore */
public VisualOptionsDialog(TrenoMain trenoMain)
{
   this.trenoMain = trenoMain;
   this.testi = trenoMain.testi;
   // The snapshot is taken before any component exists, so it reflects the stored settings rather
   // than the state of the dialog.
   oldLaf = TrenoMain.defaultData.getLookAndFeel();
   oldMenuBarAlwaysOnTop = TrenoMain.defaultData.isMenuBarAlwaysOnTop();
   // The components must exist before the placement restore and the setText calls below, which
   // replace the placeholder texts from initComponents.
   initComponents();
   // Creates the OptView map on first use, so restoreWindow here and saveWindowState in
   // closeDialog receive a map rather than null.
   if (TrenoMain.defaultData.windowStates.get("OptView") == null)
      TrenoMain.defaultData.windowStates.put("OptView", new HashMap<>());
   WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowStates.get("OptView"));
   setTitle(testi.getString("OpzioniDiVisualizzazione.titolo"));
   jLabelLeF.setText(testi.getString("OpzioniDiVisualizzazione.label"));
   jButtonOK.setText(testi.getString("Generic.OK"));
   jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
   jCheckBoxMenuBarOnTop.setText(testi.getString("OpzioniDiVisualizzazione.menuBarAlwaysOnTop"));
   // Each probe disables its option when the look and feel class cannot be loaded on this runtime;
   // buttons 0, 6 and 7 are not probed and stay enabled.
   try { Class.forName("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); } catch (ClassNotFoundException e) { jRadioButton1.setEnabled(false); }
   try { Class.forName("com.sun.java.swing.plaf.motif.MotifLookAndFeel"); } catch (ClassNotFoundException e) { jRadioButton2.setEnabled(false); }
   try { Class.forName("javax.swing.plaf.metal.MetalLookAndFeel"); } catch (ClassNotFoundException e) { jRadioButton3.setEnabled(false); }
   try { Class.forName("apple.laf.AquaLookAndFeel"); } catch (ClassNotFoundException e) { jRadioButton4.setEnabled(false); }
   try { Class.forName("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"); } catch (ClassNotFoundException e) { jRadioButton5.setEnabled(false); }
   // l'indice del Look and Feel corrisponde al numero del radio button
   switch (TrenoMain.defaultData.getLookAndFeel())
   {
      // A stored index outside 0 to 7 leaves every button unselected. A stored index whose button
      // was just disabled is still shown selected.
      case 0: jRadioButton0.setSelected(true); break;
      case 1: jRadioButton1.setSelected(true); break;
      case 2: jRadioButton2.setSelected(true); break;
      case 3: jRadioButton3.setSelected(true); break;
      case 4: jRadioButton4.setSelected(true); break;
      case 5: jRadioButton5.setSelected(true); break;
      case 6: jRadioButton6.setSelected(true); break;
      case 7: jRadioButton7.setSelected(true); break;
   }
   // The checkbox starts from the same snapshot that applySettings uses for its change check.
   jCheckBoxMenuBarOnTop.setSelected(oldMenuBarAlwaysOnTop);
}

/** This method is called from within the constructor to
 * initialize the form.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
private void initComponents()
{

   buttonGroup = new ButtonGroup();
   jLabelLeF = new JLabel();
   jRadioButton1 = new JRadioButton();
   jRadioButton2 = new JRadioButton();
   jRadioButton3 = new JRadioButton();
   jRadioButton4 = new JRadioButton();
   jRadioButton5 = new JRadioButton();
   jButtonOK = new JButton();
   jButtonAnnulla = new JButton();
   jRadioButton0 = new JRadioButton();
   jRadioButton6 = new JRadioButton();
   jRadioButton7 = new JRadioButton();
   jSeparator1 = new JSeparator();
   jSeparator2 = new JSeparator();
   jCheckBoxMenuBarOnTop = new JCheckBox();

   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   // The user cannot resize the window.
   setResizable(false);
   addWindowListener(new VisualOptionsWindowListener(this));

   // Placeholder texts for the label and buttons, which the constructor replaces from the bundle;
   // the radio button names stay hard-coded.
   jLabelLeF.setText("jLabelL&F");

   buttonGroup.add(jRadioButton1);
   jRadioButton1.setText("Windows Look & Feel");

   buttonGroup.add(jRadioButton2);
   jRadioButton2.setText("Motif Look & Feel");

   buttonGroup.add(jRadioButton3);
   jRadioButton3.setText("Metal Look & Feel");

   buttonGroup.add(jRadioButton4);
   jRadioButton4.setText("Mac Aqua Look & Feel");

   buttonGroup.add(jRadioButton5);
   jRadioButton5.setText("GTK Look & Feel");

   jButtonOK.setText("OK");
   jButtonOK.addActionListener(new VisualOptionsOkListener(this));

   jButtonAnnulla.setText("Annulla");
   jButtonAnnulla.addActionListener(new VisualOptionsCancelListener(this));

   buttonGroup.add(jRadioButton0);
   jRadioButton0.setText("Nimbus Look & Feel");

   buttonGroup.add(jRadioButton6);
   jRadioButton6.setText("Light Treno Look & Feel");

   buttonGroup.add(jRadioButton7);
   jRadioButton7.setText("Dark Treno Look & Feel (default)");

   jCheckBoxMenuBarOnTop.setText("menu bar always on top");

   GroupLayout layout = new GroupLayout(getContentPane());
   getContentPane().setLayout(layout);
   // Horizontally, the label, the separators and the button row span the full width, and a
   // stretchable gap pushes OK and Annulla to opposite ends; the radio buttons and checkbox are
   // left-aligned.
   layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabelLeF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
               .addComponent(jButtonOK)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(jButtonAnnulla))
            .addComponent(jSeparator1)
            .addComponent(jSeparator2)
            .addGroup(layout.createSequentialGroup()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(jRadioButton7)
                  .addComponent(jRadioButton6)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                     .addComponent(jRadioButton3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(jRadioButton2, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                     .addComponent(jRadioButton4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(jRadioButton1, GroupLayout.Alignment.LEADING))
                  .addComponent(jRadioButton5)
                  .addComponent(jRadioButton0)
                  .addComponent(jCheckBoxMenuBarOnTop))
               .addGap(0, 0, Short.MAX_VALUE)))
         .addContainerGap())
   );
   // Vertical order: the label, buttons 7 and 6, a separator, buttons 0 to 5, a second separator,
   // the checkbox, then the OK and Annulla row.
   layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addComponent(jLabelLeF)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
         .addComponent(jRadioButton7)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton6)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
         .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton0)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton1)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton2)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton3)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton4)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButton5)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
         .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jCheckBoxMenuBarOnTop)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonOK)
            .addComponent(jButtonAnnulla))
         .addContainerGap())
   );

   // pack sizes the window from the layout before the constructor restores any saved placement.
   pack();
}

/**
 * ascoltatore onWindowClosing
 */
void onWindowClosing(WindowEvent evt)
{
   // Title-bar closing takes the same path as Annulla, so the placement is saved first.
   closeDialog((ActionEvent)null);
}

/**
 * salva, chiude e dealloca
 */
void closeDialog(ActionEvent evt)
{
   // Writes the position and size into the OptView map created by the constructor, before dispose
   // runs.
   WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowStates.get("OptView"));
   dispose();
   // Clears the owner's reference to this dialog.
   trenoMain.opzioniDiVisualizzazione = null;
}

/**
 * al riavvio può cambiare Look and Feel
 */
final void applySettings(ActionEvent evt)
{
   int i;
   boolean m;
   // The value stays -1 when no button is selected, and the ButtonGroup ensures that at most one
   // test below matches. For example, selecting Nimbus gives i = 0.
   i = -1;
   if (jRadioButton0.isSelected()) i = 0;
   if (jRadioButton1.isSelected()) i = 1;
   if (jRadioButton2.isSelected()) i = 2;
   if (jRadioButton3.isSelected()) i = 3;
   if (jRadioButton4.isSelected()) i = 4;
   if (jRadioButton5.isSelected()) i = 5;
   if (jRadioButton6.isSelected()) i = 6;
   if (jRadioButton7.isSelected()) i = 7;
   m = jCheckBoxMenuBarOnTop.isSelected();
   // If nothing changed, the dialog closes without asking. Any difference, for example i = 0
   // against oldLaf = 7 with the checkbox untouched, brings up the restart confirmation.
   if (oldLaf == i && oldMenuBarAlwaysOnTop == m) closeFrame();
   else if (Dialogs.askChoiceWithOptions(this, testi.getString("OpzioniDiVisualizzazione.riavvio"), testi.getString("OpzioniDiVisualizzazione.riavvioTitolo"), Dialogs.INPUT_TYPE, Dialogs.ERROR_MESSAGE_TYPE) == Dialogs.OK_RESULT)
   {
      // Both values are stored before shutdown runs.
      TrenoMain.defaultData.setLookAndFeel(i);
      TrenoMain.defaultData.setMenuBarAlwaysOnTop(m);
      trenoMain.shutdown();
      // When disconnessioneRifiutata is set, no restart is requested, but the new values remain
      // stored.
      if (!trenoMain.disconnessioneRifiutata) AppRestarter.restart(null);
   }
   else
   {
      // Declined: nothing is stored and the dialog stays open, as in LanguageOptionsDialog.
      return;
   }
}

/**
 * chiude la finestra
 */
public void closeFrame()
{
   // Runs BaseFrame's closing step, then releases the window.
   super.closeTrenoFrame();
   dispose();
}

}
