/*
 * Lets the user pick the interface language, Italian or English, and after confirmation stores it
 * and restarts the application. The constructor builds the components, restores the placement
 * saved under the "OptLang" key of TrenoMain.defaultData.windowStates and fills the texts from the
 * resource bundle. The OK, Cancel and window-closing listeners call applyLanguage or closeDialog.
 * closeDialog writes the placement back into the same map, disposes the window and clears
 * trenoMain.opzioniLingua. applyLanguage maps the selected list index to a language and country
 * code pair.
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
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * dialog che permette di cambiare lingua e riavviare l'applicazione
 */
public class LanguageOptionsDialog extends BaseFrame
{
   /**
    * Owner that supplies the bundle and the defaults, keeps a reference to this dialog that is
    * cleared on close, and runs shutdown before a restart.
    */
   private TrenoMain trenoMain;
   private ResourceBundle testi;
   private JButton jButtonAnnulla;
   private JButton jButtonOK;
   private JLabel jLabelLingue;
   private JList<String> jListaLingue;
   private JScrollPane jScrollPane1;

/** costruttore */
public LanguageOptionsDialog(TrenoMain trenoMain)
{
   DefaultListModel<String> model;
   this.trenoMain = trenoMain;
   this.testi = trenoMain.testi;
   // initComponents must run first because every setText below targets components it creates,
   // replacing the placeholder texts set there.
   initComponents();
   // Creates the OptLang map on first use, so restoreWindow here and saveWindowState in
   // closeDialog both receive a map rather than null.
   if (TrenoMain.defaultData.windowStates.get("OptLang") == null)
      TrenoMain.defaultData.windowStates.put("OptLang", new HashMap<>());
   WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowStates.get("OptLang"));
   setTitle(testi.getString("OpzioniLingua.titolo"));
   jButtonOK.setText(testi.getString("Generic.OK"));
   jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
   jLabelLingue.setText(testi.getString("OpzioniLingua.lingueDisponibili"));
   // The element order is the contract with applyLanguage: index 0 becomes it/IT and any other
   // index becomes en/GB.
   model = new DefaultListModel<>();
   model.addElement("Italiano");
   model.addElement("English");
   jListaLingue.setModel(model);
}

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents()
{
   jScrollPane1 = new JScrollPane();
   jListaLingue = new JList<String>();
   jLabelLingue = new JLabel();
   jButtonOK = new JButton();
   jButtonAnnulla = new JButton();

   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   // Closing through the title bar goes through onWindowClosing, so the placement is saved just as
   // it is with Cancel.
   addWindowListener(new LanguageOptionsWindowListener(this));

   jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

   jScrollPane1.setViewportView(jListaLingue);

   jLabelLingue.setText("lingue disp");

   jButtonOK.setText("OK");
   jButtonOK.addActionListener(new LanguageOptionsOkListener(this));

   jButtonAnnulla.setText("no");
   jButtonAnnulla.addActionListener(new LanguageOptionsCancelListener(this));

   GroupLayout layout = new GroupLayout(getContentPane());
   getContentPane().setLayout(layout);
   // Both buttons have a fixed width of 182, and the vertical group below fixes the list's scroll
   // pane at a height of 124.
   layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING)
            .addComponent(jLabelLingue, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
               .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jButtonAnnulla, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)))
         .addContainerGap())
   );
   layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addComponent(jLabelLingue)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jButtonAnnulla)
            .addComponent(jButtonOK))
         .addContainerGap(19, Short.MAX_VALUE))
   );

   pack();
}

/**
 * salva, chiude e dealloca
 */
void closeDialog(ActionEvent evt)
{
   // Reads the OptLang map created in the constructor; saving before dispose keeps the last size
   // and position in the defaults.
   WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowStates.get("OptLang"));
   dispose();
   // Clears the owner's reference to this dialog once it is gone.
   trenoMain.opzioniLingua = null;
}

/**
 * al riavvio può cambiare lingua
 */
final void applyLanguage(ActionEvent evt)
{
   int s;
   String lang;
   String country;
   // A negative index means nothing is selected, so the whole block is skipped and the dialog
   // simply closes.
   if (jListaLingue.getSelectedIndex() >= 0)
   {
      s = jListaLingue.getSelectedIndex();
      // Default pair for any index other than 0; for example, selecting English (index 1) yields
      // en/GB.
      lang = "en";
      country = "GB";
      switch (s)
      {
         case 0:
            lang = "it";
            country = "IT";
            break;
      }
      // Choosing the language already in use closes the dialog without asking or restarting.
      if (Objects.equals(lang, trenoMain.defaultData.getLingua()) && Objects.equals(country, trenoMain.defaultData.getNazione()))
      {
         closeDialog(null);
         return;
      }
      else if (Dialogs.askChoiceWithOptions(this, testi.getString("OpzioniLingua.riavvio"), testi.getString("OpzioniLingua.riavvioTitolo"), Dialogs.INPUT_TYPE, Dialogs.ERROR_MESSAGE_TYPE) == Dialogs.OK_RESULT)
      {
         // On confirmation the new pair is stored and updateLocale is called before shutdown runs.
         trenoMain.defaultData.setLingua(lang);
         trenoMain.defaultData.setNazione(country);
         trenoMain.updateLocale();
         trenoMain.shutdown();
         // When disconnessioneRifiutata is set, no restart is requested, but the new pair stays
         // stored and execution falls through to closeDialog.
         if (!trenoMain.disconnessioneRifiutata) AppRestarter.restart(null);
      }
      else return;
   }
   // Reached when nothing is selected, or after a confirmed change.
   closeDialog(null);
}

/**
 * Called by the window listener when the user closes the window; it takes the same path as Cancel.
 */
void onWindowClosing(WindowEvent evt)
{
   closeDialog(null);
}

}
