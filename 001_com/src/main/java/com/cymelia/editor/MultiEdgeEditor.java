package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.combo.GenericDatoComboBox;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.core.operators.DescrizioneColorata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Editor per la modifica degli attributi multipli di più archi contemporaneamente.
 * La classe permette di modificare alcuni attributi simultaneamente.
 */
public class MultiEdgeEditor extends JDialog implements DocumentHandle {

   /**
    * Loaded in the constructor; the dialog is never built if the bundle is missing or reports a
    * different program version.
    */
   private ResourceBundle testi;
   /**
    * This is the caller's own set: the constructor adds the opposite edges to it, so the caller
    * sees them after construction.
    */
   private final Set<DatiArco> daSet;
   private final InterfacciaOrario io;
   private final IDatiTipoCodice tipoCodice;
   private final GenericDatoComboBox<DescrizioneColorata> gestoreModel;
   private final GenericDatoComboBox<IDatiTipoDiArco> tipoDiArcoModel;

   // <editor-fold defaultstate="collapsed" desc=" Costruttore ">
   /**
    * Costruttore.
    * 
    * @param parent la finestra chiamante
    * @param daSet l'insieme degli archi da modificare
    * @param io l'interfaccia al database
    * @param tipoCodice il tipo di codice da visualizzare
    */
   public MultiEdgeEditor(Component parent, Set<DatiArco> daSet, InterfacciaOrario io,
      IDatiTipoCodice tipoCodice) {
      super();
      // The set is stored by reference, not copied, so the additions below also change the
      // caller's set.
      this.daSet = daSet;
      this.io = io;
      this.tipoCodice = tipoCodice;
      this.gestoreModel = GenericDatoComboBox.create(io.getAnagrafiche().getGestori().getLista());
      gestoreModel.setTipoCodice(tipoCodice);
      this.tipoDiArcoModel = GenericDatoComboBox.create(io.getAnagrafiche().getTipiDiArco().getLista());
      tipoDiArcoModel.setTipoCodice(tipoCodice);

      // Aggiunge all'insieme anche gli archi opposti a quelli selezionati.
      Set<DatiArco> opposites = new HashSet<DatiArco>();
      for (DatiArco da : daSet) {
         DatiArco opposite = this.findOppositeEdge(da.idArco);
         if (opposite != null) {
            opposites.add(opposite);
         }
      }
      // Removes opposites that were already selected, so nAdded counts only edges the user did not
      // pick. For example, picking A→B and B→A adds nothing.
      opposites.removeAll(daSet);
      int nAdded = opposites.size();
      // From here on, daSet includes the opposites, so the title count, the "unchanged" labels and
      // save all cover them.
      daSet.addAll(opposites);

      try {
         testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
         // A bundle from another program version stops the whole application, not just this
         // dialog.
         if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
            System.exit(0);
         }
      }
      catch (MissingResourceException ex) {
         System.exit(0);
      }

      // Must run before the label getters below: getLengthLabel writes into the spinner, which is
      // created here with a default value of 1000.
      initComponents();

      this.setTitle(MessageFormat.format(testi.getString("EditorArchiMultipli.titolo"), daSet.size()));
      // The warning about added opposite edges is shown only when at least one edge was added.
      if (nAdded == 0) {
         jLabelWarning.setVisible(false);
      }
      else {
         jLabelWarning.setText(MessageFormat.format(testi.getString("EditorArchiMultipli.warning"), nAdded));
      }
      jLabelIM.setText(testi.getString("EditorArchiMultipli.IM"));
      // getOperatorLabel and getEdgeTypeLabel also preselect the common value in their combo box,
      // so choosing "change" starts from the current value.
      jRadioButtonIMLeaveCurrent.setText(MessageFormat.format(testi.getString("EditorArchiMultipli.invariato"), this.getOperatorLabel()));
      jRadioButtonIMSelectValue.setText(testi.getString("EditorArchiMultipli.cambia"));
      jLabelEdgeType.setText(testi.getString("EditorArchiMultipli.tipoDiArco"));
      jRadioButtonEdgeTypeLeaveCurrent.setText(MessageFormat.format(testi.getString("EditorArchiMultipli.invariato"), this.getEdgeTypeLabel()));
      jRadioButtonEdgeTypeSelectValue.setText(testi.getString("EditorArchiMultipli.cambia"));
      jLabelLength.setText(testi.getString("EditorArchiMultipli.lunghezza"));
      jRadioButtonLengthLeaveCurrent.setText(MessageFormat.format(testi.getString("EditorArchiMultipli.invariato"), this.getLengthLabel()));
      jRadioButtonLengthSelectValue.setText(testi.getString("EditorArchiMultipli.cambia"));
      jButtonOK.setText(testi.getString("EditorArchiMultipli.OK"));
      jButtonCancel.setText(testi.getString("EditorArchiMultipli.annulla"));

      // Packs again because the real texts set above are longer than the placeholders used during
      // layout.
      this.pack();
      this.setLocationRelativeTo(parent);
   }

   /**
    * Ritorna l'arco opposto (stessa linea, provenienza e destinazione
    * scambiate) all'arco indicato.
    * 
    * @param arcoKey l'identificatore dell'arco di partenza
    * @return l'arco opposto all'arco identificato, null se non esiste
    */
   private DatiArco findOppositeEdge(int arcoKey) {
      // Returns null when the key is unknown or the edge has no line, since an opposite is matched
      // only within the same line.
      DatiArco a = io.getRete().getArchi().get(arcoKey);
      if (a == null || a.idLinea == null) return null;
      // Linear scan over every edge in the network; the first match wins if more than one edge
      // fits.
      for (DatiArco oppos : io.getRete().getArchi().values()) {
         if (oppos.idLinea == null) continue;
         if (oppos.idLinea.equals(a.idLinea) &&
            oppos.idLocalitaDestinazione == a.idLocalitaProvenienza &&
            oppos.idLocalitaProvenienza == a.idLocalitaDestinazione) {
            return oppos;
         }
      }
      return null;
   }

   /**
    * Ritorna l'etichetta del valore del gestore da assegnare alla label del
    * valore corrente del gestore per le righe dell'insieme degli archi.
    * 
    * @return l'etichetta del valore del gestore corrente
    */
   private String getOperatorLabel() {
      // The common manager id across all edges, or the "multiple values" text as soon as two edges
      // differ.
      Integer operatoreKey = null;
      for (DatiArco da : daSet) {
         if (operatoreKey == null) operatoreKey = da.idGestore;
         else if (operatoreKey != da.idGestore) {
            return testi.getString("EditorArchiMultipli.valoriMultipli");
         }
      }
      // Null here means either an empty set or a first edge without a manager; both get the "none"
      // text.
      if (operatoreKey != null) {
         gestoreModel.selectById(operatoreKey);
         return io.getAnagrafiche().getGestori().getGestore(operatoreKey).getDescrizione(tipoCodice);
      }
      else {
         return testi.getString("EditorArchiMultipli.nessuno");
      }
   }

   /**
    * Ritorna l'etichetta del valore del tipo di arco da assegnare alla label
    * del valore corrente del tipo per le righe dell'insieme degli archi.
    * 
    * @return l'etichetta del tipo di arco corrente
    */
   private String getEdgeTypeLabel() {
      // Same rule as getOperatorLabel, using equals on the edge type objects.
      IDatiTipoDiArco type = null;
      for (DatiArco da : daSet) {
         if (type == null) type = da.getTipo();
         else if (!type.equals(da.getTipo())) {
            return testi.getString("EditorArchiMultipli.valoriMultipli");
         }
      }
      if (type != null) {
         tipoDiArcoModel.selectById(type.getID());
         return type.getDescrizione(tipoCodice);
      }
      else {
         return testi.getString("EditorArchiMultipli.nessuno");
      }
   }

   /**
    * Ritorna l'etichetta del valore della lunghezza da assegnare alla label
    * del valore corrente della lunghezza per le righe dell'insieme degli archi.
    * 
    * @return l'etichetta della lunghezza corrente
    */
   private String getLengthLabel() {
      // The common length in metres. When every edge agrees, the spinner is preset to that length
      // so "change" starts from it.
      Integer length = null;
      for (DatiArco da : daSet) {
         if (length == null) length = da.lunghezza;
         else if (length != da.lunghezza) {
            return testi.getString("EditorArchiMultipli.valoriMultipli");
         }
      }
      if (length != null) {
         jSpinnerLength.setValue(length);
         return length + " m";
      }
      else {
         return testi.getString("EditorArchiMultipli.nessuno");
      }
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" initComponents ">
   /**
    * Inizializzazione di tutti i componenti grafici della finestra.
    */
   private void initComponents() {
      buttonGroupIM = new ButtonGroup();
      buttonGroupEdgeType = new ButtonGroup();
      buttonGroupLength = new ButtonGroup();
      jLabelWarning = new JLabel();
      jLabelIM = new JLabel();
      jRadioButtonIMLeaveCurrent = new JRadioButton();
      jRadioButtonIMSelectValue = new JRadioButton();
      jComboBoxIM = new JComboBox<DescrizioneColorata>();
      jRadioButtonEdgeTypeLeaveCurrent = new JRadioButton();
      jRadioButtonEdgeTypeSelectValue = new JRadioButton();
      jComboBoxEdgeType = new JComboBox<IDatiTipoDiArco>();
      jLabelEdgeType = new JLabel();
      jRadioButtonLengthLeaveCurrent = new JRadioButton();
      jRadioButtonLengthSelectValue = new JRadioButton();
      jLabelLength = new JLabel();
      jSpinnerLength = new JSpinner();
      jButtonOK = new JButton();
      jButtonCancel = new JButton();
      jLabelMeters = new JLabel();

      // Closing the window goes through onWindowClosing instead of the default action, so every
      // exit path ends in dispose.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowCloseListener(this));

      // Placeholder texts; the constructor replaces them from the resource bundle after
      // initComponents.
      jLabelWarning.setText("warn");

      jLabelIM.setText("im");

      buttonGroupIM.add(jRadioButtonIMLeaveCurrent);
      jRadioButtonIMLeaveCurrent.setSelected(true);
      jRadioButtonIMLeaveCurrent.setText("lv");

      buttonGroupIM.add(jRadioButtonIMSelectValue);
      jRadioButtonIMSelectValue.setText("chg");
      jRadioButtonIMSelectValue.addItemListener(new IMItemListener(this));

      jComboBoxIM.setModel(gestoreModel);
      // Each value editor stays disabled until its "change" radio button is selected; the item
      // listeners keep the two in step.
      jComboBoxIM.setEnabled(false);

      buttonGroupEdgeType.add(jRadioButtonEdgeTypeLeaveCurrent);
      jRadioButtonEdgeTypeLeaveCurrent.setSelected(true);
      jRadioButtonEdgeTypeLeaveCurrent.setText("lv");

      buttonGroupEdgeType.add(jRadioButtonEdgeTypeSelectValue);
      jRadioButtonEdgeTypeSelectValue.setText("chg");
      jRadioButtonEdgeTypeSelectValue.addItemListener(new EdgeTypeItemListener(this));

      jComboBoxEdgeType.setModel(tipoDiArcoModel);
      jComboBoxEdgeType.setEnabled(false);

      jLabelEdgeType.setText("et");

      buttonGroupLength.add(jRadioButtonLengthLeaveCurrent);
      jRadioButtonLengthLeaveCurrent.setSelected(true);
      jRadioButtonLengthLeaveCurrent.setText("lv");

      buttonGroupLength.add(jRadioButtonLengthSelectValue);
      jRadioButtonLengthSelectValue.setText("chg");
      jRadioButtonLengthSelectValue.addItemListener(new LengthItemListener(this));

      jLabelLength.setText("len");

      // Starts at 1000, with a minimum of 0, no maximum and a step of 1, all in metres.
      jSpinnerLength.setModel(new SpinnerNumberModel(1000, 0, null, 1));
      jSpinnerLength.setEnabled(false);
      jSpinnerLength.setMinimumSize(new Dimension(31, 21));
      jSpinnerLength.setPreferredSize(new Dimension(31, 21));

      jButtonOK.setText("o");
      jButtonOK.addActionListener(new OkActionListener(this));

      jButtonCancel.setText("c");
      jButtonCancel.addActionListener(new CancelActionListener2(this));

      jLabelMeters.setText("m");

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addGap(21, 21, 21)
         .addComponent(jComboBoxEdgeType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         .addGroup(layout.createSequentialGroup()
         .addComponent(jButtonOK)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(jButtonCancel))
         .addGroup(layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jRadioButtonEdgeTypeSelectValue)
         .addComponent(jLabelEdgeType)
         .addComponent(jRadioButtonEdgeTypeLeaveCurrent)
         .addComponent(jLabelWarning)
         .addComponent(jLabelIM)
         .addComponent(jRadioButtonIMLeaveCurrent)
         .addComponent(jRadioButtonLengthSelectValue)
         .addComponent(jLabelLength)
         .addComponent(jRadioButtonLengthLeaveCurrent)
         .addComponent(jRadioButtonIMSelectValue)
         .addGroup(layout.createSequentialGroup()
         .addGap(21, 21, 21)
         .addComponent(jSpinnerLength, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jLabelMeters)))
         .addGap(0, 0, Short.MAX_VALUE))))
         .addGroup(layout.createSequentialGroup()
         .addGap(31, 31, 31)
         .addComponent(jComboBoxIM, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
         .addContainerGap())
         );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addContainerGap()
         .addComponent(jLabelWarning)
         .addGap(18, 18, 18)
         .addComponent(jLabelIM)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonIMLeaveCurrent)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonIMSelectValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jComboBoxIM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
         .addComponent(jLabelEdgeType)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonEdgeTypeLeaveCurrent)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonEdgeTypeSelectValue)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jComboBoxEdgeType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
         .addComponent(jLabelLength)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonLengthLeaveCurrent)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jRadioButtonLengthSelectValue)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
         .addComponent(jLabelMeters, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(jSpinnerLength, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         .addGap(18, 18, Short.MAX_VALUE)
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
         .addComponent(jButtonOK)
         .addComponent(jButtonCancel))
         .addContainerGap())
         );

      pack();
   }// </editor-fold>

   /**
    * Eseguito se si chiude la finestra.
    * 
    * @param evt l'evento che ha generato la chiamata alla funzione
    */
   void onWindowClosing(WindowEvent evt) {
      this.dispose();
   }

   // <editor-fold defaultstate="collapsed" desc=" onOkAction ">
   /**
    * Eseguito quando viene confermato l'editor premendo il pulsante OK.
    * 
    * @param evt l'evento che ha generato la chiamata alla funzione
    */
   void onOkAction(ActionEvent evt) {
      // The dialog stays open when the validation rejects the new edge type, so the user can
      // correct the choice.
      if (validateEdgeTypeChange()) {
         save();
         this.dispose();
      }
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" onCancelAction ">
   /**
    * Eseguito quando si annulla l'editor premendo il pulsante Cancel.
    * 
    * @param evt l'evento che ha generato la chiamata alla funzione
    */
   void onCancelAction(ActionEvent evt) {
      this.dispose();
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" onIMSelectToggled ">
   /**
    * Eseguito se si seleziona/deseleziona la scelta del raggruppamento per il
    * gestore per il cambio del campo.
    * 
    * @param evt l'evento che ha generato la chiamata alla funzione
    */
   void onIMSelectToggled(ItemEvent evt) {
      jComboBoxIM.setEnabled(jRadioButtonIMSelectValue.isSelected());
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" onEdgeTypeSelectToggled ">
   /**
    * Eseguito se si seleziona/deseleziona la scelta del raggruppamento per il
    * tipo di arco per il cambio del campo.
    * 
    * @param evt l'evento che ha generato la chiamata alla funzione
    */
   void onEdgeTypeSelectToggled(ItemEvent evt) {
      jComboBoxEdgeType.setEnabled(jRadioButtonEdgeTypeSelectValue.isSelected());
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" onLengthSelectToggled ">
   /* package */ final void onLengthSelectToggled(ItemEvent evt) {
      jSpinnerLength.setEnabled(jRadioButtonLengthSelectValue.isSelected());
   }
   // </editor-fold>

   // <editor-fold defaultstate="collapsed" desc=" validateEdgeTypeChange ">
   private boolean validateEdgeTypeChange() {
      // Validation applies only when the edge type is being changed; a change of manager or length
      // alone is always accepted.
      if (jRadioButtonEdgeTypeSelectValue.isSelected()) {
         // Ricerca delle inconsistenze di tipo di arco lungo le linee.
         // Lista lineaKey -> progressivo -> [{DatiArco, tipoDiArco}] (lista ordinata per il progressivo)
         Map<Integer, List<Pair<DatiArco, IDatiTipoDiArco>>> verifica =
            new HashMap<Integer, List<Pair<DatiArco, IDatiTipoDiArco>>>();
         // Per line, the edges ordered by their sequence number. Only DN and DC edges that belong
         // to a line take part. If two edges share a sequence number, the later one replaces the
         // earlier.
         Map<Integer, TreeMap<Integer, DatiArco>> ordine =
            new HashMap<Integer, TreeMap<Integer, DatiArco>>();
         for (DatiArco da : io.getRete().getArchi().values()) {
            if (da.idLinea == null ||
               da.usoArco != IDatiArco.UsoArco.DN && da.usoArco != IDatiArco.UsoArco.DC) {
               continue;
            }
            if (!ordine.containsKey(da.idLinea)) {
               ordine.put(da.idLinea, new TreeMap<Integer, DatiArco>());
            }
            ordine.get(da.idLinea).put(da.progressivo, da);
         }

         // Builds the line as it would be after saving. For example, sequence 10, 20, 30 with only
         // 30 selected and new type B gives the types A, A, B.
         for (int lKey : ordine.keySet()) {
            // Per gli archi in modifica uso il tipo di arco selezionato, per gli altri quello attuale.
            verifica.put(lKey, new ArrayList<Pair<DatiArco, IDatiTipoDiArco>>());
            for (DatiArco da : ordine.get(lKey).values()) {
               verifica.get(lKey).add(new Pair<DatiArco, IDatiTipoDiArco>(da,
                  daSet.contains(da) ? tipoDiArcoModel.getSelectedDato() : da.getTipo()));
            }
         }

         for (int lKey : verifica.keySet()) {
            // Controllo le successioni di tipo di arco di una stessa linea.
            IDatiTipoDiArco taGiaVisto = null;
            for (Pair<DatiArco, IDatiTipoDiArco> w : verifica.get(lKey)) {
               // A type change between consecutive edges is allowed only where the later edge
               // starts at a station or a junction. In the A, A, B example, the origin of edge 30
               // is checked.
               if (taGiaVisto != null && !taGiaVisto.equals(w.getSecond())) {
                  DatiLocalita l = io.getRete().getLocalita().get(w.getFirst().idLocalitaProvenienza);
                  if (!l.getTipo().isStazione() && !l.getTipo().isBivio()) {
                     Dialogs.showMessageWithType(this, MessageFormat.format(
                        testi.getString("EditorArchiMultipli.cambioTipoNonConsentito"),
                        l.getDescrizione(tipoCodice), io.getRete().getLineaById(lKey).getDescrizione(tipoCodice)),
                        testi.getString("EditorArchiMultipli.errore"), JOptionPane.WARNING_MESSAGE);
                     // Stops at the first conflict found, so only one message is shown.
                     return false;
                  }
               }
               taGiaVisto = w.getSecond();
            }
         }
      }
      return true;
   }

   /**
    * Ritorna l'indice dell'arco nella lista.
    * 
    * @param daA l'arco da cercare
    * @param daB la lista di coppie arco/tipo di arco
    * @return l'indice, -1 se l'arco non è presente
    */
   private int indexOfEdge(DatiArco daA, List<Pair<DatiArco, IDatiTipoDiArco>> daB) {
      for (int idx = 0; idx < daB.size(); idx++) {
         if (daB.get(idx).getFirst().equals(daA)) {
            return idx;
         }
      }
      return -1;
   }
   // </editor-fold>

   /**
    * Stampa l'oggetto.
    */
   @Override
   public void print() {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   // <editor-fold defaultstate="collapsed" desc=" save ">
   @Override
   public void save() {
      // Each attribute is written only when its "change" option is selected; the others keep their
      // per-edge values.
      if (jRadioButtonIMSelectValue.isSelected()) {
         for (DatiArco da : daSet) {
            da.idGestore = gestoreModel.getSelectedId();
         }
      }
      if (jRadioButtonEdgeTypeSelectValue.isSelected()) {
         for (DatiArco da : daSet) {
            da.setTipo(tipoDiArcoModel.getSelectedDato());
         }
      }
      if (jRadioButtonLengthSelectValue.isSelected()) {
         for (DatiArco da : daSet) {
            // The spinner model holds Integer values, so the cast matches what it stores.
            da.lunghezza = (Integer) jSpinnerLength.getValue();
         }
      }

      // The network is updated only if something was changed, and then every edge in the set is
      // updated, including the added opposites.
      if (jRadioButtonEdgeTypeSelectValue.isSelected() ||
         jRadioButtonIMSelectValue.isSelected() ||
         jRadioButtonLengthSelectValue.isSelected()) {
         for (DatiArco da : daSet) {
            io.getRete().aggiornaArco(da);
         }
      }
   }
   // </editor-fold>

   @Override
   public void close() {
      // Ignored.
   }

   // <editor-fold defaultstate="collapsed" desc=" Dichiarazione delle variabili ">
   private ButtonGroup buttonGroupEdgeType;
   private ButtonGroup buttonGroupIM;
   private ButtonGroup buttonGroupLength;
   private JButton jButtonCancel;
   private JButton jButtonOK;
   private JComboBox jComboBoxEdgeType;
   private JComboBox jComboBoxIM;
   private JLabel jLabelEdgeType;
   private JLabel jLabelIM;
   private JLabel jLabelLength;
   private JLabel jLabelMeters;
   private JLabel jLabelWarning;
   private JRadioButton jRadioButtonEdgeTypeLeaveCurrent;
   private JRadioButton jRadioButtonEdgeTypeSelectValue;
   private JRadioButton jRadioButtonIMLeaveCurrent;
   private JRadioButton jRadioButtonIMSelectValue;
   private JRadioButton jRadioButtonLengthLeaveCurrent;
   private JRadioButton jRadioButtonLengthSelectValue;
   private JSpinner jSpinnerLength;
   // </editor-fold>
}
