/*
 * Swing panel for tuning how an infrastructure layer draws its graph: arc spacing, line width,
 * font scale, size locks and arc quality, plus two transparency values that apply only when a
 * simulation layer is attached. A control change reaches a handler method that copies the
 * control's value into the attached layer and, for the infrastructure handlers, repaints that
 * layer's pannelloGrafico; each handler returns at once while its layer is still null. caricaDati
 * fills the controls from a settings map, salvaDati writes them back, and fireEventi and
 * fireAllUpdates run the handlers directly so the layer matches the controls even when no value
 * changed. setLayerInfrastruttura must come before salvaDati, which dereferences the layer without
 * a check, and before caricaDati if the loaded settings are to reach the layer.
 */
package com.cymelia.graforete2;

import com.cymelia.editor.MainWindowController;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.LayerSimulazione;

import java.awt.event.ItemEvent;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;

public class PannelloControlloLayerInfrastruttura extends JPanel {
    /**
     * Target of the eight infrastructure handlers; while null they all return immediately, so
     * controls can be edited before a layer exists without effect.
     */
    private LayerInfrastruttura infrastruttura=null;
    /**
     * Target of the two transparency handlers; setting it non-null is also what makes the
     * transparency controls visible and therefore saved by salvaDati.
     */
    private LayerSimulazione simulazione=null;
    /**
     * Used only to reach the shared "crossModule" default map when loading or saving with
     * isDefaultData set.
     */
    private MainWindowController base=null;
    /**
     * Localized labels; stays null when the bundle cannot be loaded, in which case caricaTesti
     * leaves the placeholder texts in place.
     */
    private ResourceBundle testi;
    
    /**
     * Calls only the superclass constructor: initComponents is never run, so every component field
     * stays null.
     */
    @Deprecated public PannelloControlloLayerInfrastruttura(){
        super();
    }
    
    /**
     * Builds the controls, hides the transparency pair and applies localized texts; no layer is
     * attached yet, so the initial control values reach a layer only through a later
     * setLayerInfrastruttura.
     */
    public PannelloControlloLayerInfrastruttura(MainWindowController base){
        this.base=base;
        //Initializzo testi
        try{
            // The bundle is looked up by base name in the language held by TrenoMain.lingua; a
            // missing bundle throws and is swallowed by the catch below.
            this.testi=ResourceBundle.getBundle("com.cymelia.graforete2.testi", TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)){
            }
        }catch(Exception e){
        }
        initComponents();
        // The transparency spinners and their labels start hidden and stay so until
        // setLayerSimulazione receives a non-null layer, which also keeps their values out of
        // salvaDati.
        jSpinnerTrasparenzaSet.setVisible(false);
        jSpinnerTrasparenzaZone.setVisible(false);
        jLabelTrasparenzaSet.setVisible(false);
        jLabelTrasparenzaZone.setVisible(false);
        caricaTesti();
    }

    /**
     * Attaches the layer, forces its arc colouring to NO_COLORI and then pushes every
     * non-transparency control value into it; l must not be null, since setColoriArchi is called
     * on it directly.
     */
    public void setLayerInfrastruttura(LayerInfrastruttura l){
        this.infrastruttura=l;
        //forzo settaggi
        infrastruttura.setColoriArchi(TipoColoreArchi.NO_COLORI);
        // Needed because the controls may already hold values from before the layer existed;
        // without this call the layer would keep its own settings until the user touched a
        // control.
        fireEventi();
    }

    /**
     * Accepts null; a null argument leaves the transparency controls as they were, and a non-null
     * one shows them but does not push their current values (fireAllUpdates does that).
     */
    public void setLayerSimulazione(LayerSimulazione simulazione){
        this.simulazione=simulazione;
        if(simulazione!=null){
            jSpinnerTrasparenzaSet.setVisible(true);
            jSpinnerTrasparenzaZone.setVisible(true);
            jLabelTrasparenzaSet.setVisible(true);
            jLabelTrasparenzaZone.setVisible(true);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // The ButtonGroup is created but no control is added to it here.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabelScalaFont = new javax.swing.JLabel();
        jSpinnerDistanzaArchiDoppi = new javax.swing.JSpinner();
        jCheckBoxLineaSingolaArchiSemplici = new javax.swing.JCheckBox();
        jLabelSpessoreLinee = new javax.swing.JLabel();
        jLabelDistanzaArchiDoppi = new javax.swing.JLabel();
        jLabelDistanzaArchiSemplici = new javax.swing.JLabel();
        jSpinnerSpessoreLinee = new javax.swing.JSpinner();
        jSpinnerDistanzaArchiSemplici = new javax.swing.JSpinner();
        jSpinnerScalaFont = new javax.swing.JSpinner();
        jCheckBoxLockDimensioniEtichette = new javax.swing.JCheckBox();
        jCheckBoxLockDimensioniArchi = new javax.swing.JCheckBox();
        jCheckBoxArchiQualitaAlta = new javax.swing.JCheckBox();
        jSpinnerTrasparenzaZone = new javax.swing.JSpinner();
        jLabelTrasparenzaZone = new javax.swing.JLabel();
        jLabelTrasparenzaSet = new javax.swing.JLabel();
        jSpinnerTrasparenzaSet = new javax.swing.JSpinner();

        jLabelScalaFont.setText("jLabel5");

        // Float model from 1 to 5000 in steps of 1, starting at 2; the handlers cast getValue to
        // Float, which holds because every value comes from this model or from caricaDati's Float
        // casts.
        jSpinnerDistanzaArchiDoppi.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(2.0f), Float.valueOf(1.0f), Float.valueOf(5000.0f), Float.valueOf(1.0f)));
        jSpinnerDistanzaArchiDoppi.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerDistanzaArchiDoppiStateChanged(evt);
            }
        });

        // Starts selected, so on attachment the layer gets single-line simple arcs and the
        // simple-arc distance spinner is disabled by the handler.
        jCheckBoxLineaSingolaArchiSemplici.setSelected(true);
        jCheckBoxLineaSingolaArchiSemplici.setText("jCheckBox1");
        jCheckBoxLineaSingolaArchiSemplici.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxLineaSingolaArchiSempliciItemStateChanged(evt);
            }
        });

        jLabelSpessoreLinee.setText("jLabel4");

        jLabelDistanzaArchiDoppi.setText("jLabel2");
        
        jLabelDistanzaArchiSemplici.setText("jLabel3");

        jSpinnerSpessoreLinee.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(5000.0f), Float.valueOf(1.0f)));
        // Unlike the distance spinners, this and the following controls register listener objects
        // built around this panel rather than inline anonymous classes.
        jSpinnerSpessoreLinee.addChangeListener(new PannelloControlloLayerInfrastrutturaClosure3(this));

        jSpinnerDistanzaArchiSemplici.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(1.0f), Float.valueOf(1.0f), Float.valueOf(5000.0f), Float.valueOf(1.0f)));
        jSpinnerDistanzaArchiSemplici.addChangeListener(new PannelloControlloLayerInfrastrutturaClosure4(this));

        // Integer percentage from 10 to 500, default 30; the handler divides by 100, so the layer
        // receives a scale factor from 0.1 to 5.0.
        jSpinnerScalaFont.setModel(new javax.swing.SpinnerNumberModel(30, 10, 500, 1));
        jSpinnerScalaFont.addChangeListener(new PannelloControlloLayerInfrastrutturaClosure5(this));

        jCheckBoxLockDimensioniEtichette.setSelected(true);
        jCheckBoxLockDimensioniEtichette.setText("jCheckBox1");
        jCheckBoxLockDimensioniEtichette.addItemListener(new PannelloControlloLayerInfrastrutturaClosure6(this));

        jCheckBoxLockDimensioniArchi.setSelected(true);
        jCheckBoxLockDimensioniArchi.setText("jCheckBox1");
        jCheckBoxLockDimensioniArchi.addItemListener(new PannelloControlloLayerInfrastrutturaClosure7(this));

        jCheckBoxArchiQualitaAlta.setSelected(true);
        jCheckBoxArchiQualitaAlta.setText("jCheckBox1");
        jCheckBoxArchiQualitaAlta.addItemListener(new PannelloControlloLayerInfrastrutturaClosure8(this));

        // Both transparency spinners are Integer percentages from 0 to 100 starting at 50, passed
        // to the simulation layer unscaled.
        jSpinnerTrasparenzaZone.setModel(new javax.swing.SpinnerNumberModel(50, 0, 100, 1));
        jSpinnerTrasparenzaZone.addChangeListener(new PannelloControlloLayerInfrastrutturaClosure9(this));

        jLabelTrasparenzaZone.setText("jLabel5");

        jLabelTrasparenzaSet.setText("jLabel5");

        jSpinnerTrasparenzaSet.setModel(new javax.swing.SpinnerNumberModel(50, 0, 100, 1));
        jSpinnerTrasparenzaSet.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerTrasparenzaSetStateChanged(evt);
            }
        });

        // Each horizontal row pairs a spinner column (preferred width 110, stretchable) with a
        // label column; the vertical group stacks the rows from double-arc distance down to the
        // quality checkbox, with a fixed 19-pixel gap before the three checkboxes.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jSpinnerTrasparenzaZone, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                            .addComponent(jSpinnerTrasparenzaSet))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTrasparenzaZone)
                            .addComponent(jLabelTrasparenzaSet)))
                    .addComponent(jCheckBoxLineaSingolaArchiSemplici)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jSpinnerSpessoreLinee)
                            .addComponent(jSpinnerScalaFont, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelSpessoreLinee)
                            .addComponent(jLabelScalaFont)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jSpinnerDistanzaArchiDoppi, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                            .addComponent(jSpinnerDistanzaArchiSemplici))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDistanzaArchiDoppi)
                            .addComponent(jLabelDistanzaArchiSemplici)))
                    .addComponent(jCheckBoxArchiQualitaAlta)
                    .addComponent(jCheckBoxLockDimensioniArchi)
                    .addComponent(jCheckBoxLockDimensioniEtichette))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerDistanzaArchiDoppi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDistanzaArchiDoppi))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxLineaSingolaArchiSemplici)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerDistanzaArchiSemplici, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDistanzaArchiSemplici))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerSpessoreLinee, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSpessoreLinee))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerScalaFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelScalaFont))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerTrasparenzaZone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTrasparenzaZone))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerTrasparenzaSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTrasparenzaSet))
                .addGap(19, 19, 19)
                .addComponent(jCheckBoxLockDimensioniEtichette)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLockDimensioniArchi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxArchiQualitaAlta)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

/**
 * Like every handler below, ignores evt, which is why fireEventi and fireAllUpdates can call it
 * with null.
 */
final void jSpinnerDistanzaArchiDoppiStateChanged(ChangeEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setInterdistanzaArchiDoppi((Float)jSpinnerDistanzaArchiDoppi.getValue());
    infrastruttura.pannelloGrafico.repaint();
}

/**
 * Toggles the simple-arc distance spinner and label opposite to the checkbox: with a single line
 * the spacing between simple arcs has no use, so it is greyed out; this only happens once a layer
 * is attached, because of the early return.
 */
final void jCheckBoxLineaSingolaArchiSempliciItemStateChanged(ItemEvent evt) {
    if(infrastruttura==null)return;
    jSpinnerDistanzaArchiSemplici.setEnabled(!jCheckBoxLineaSingolaArchiSemplici.isSelected());
    jLabelDistanzaArchiSemplici.setEnabled(!jCheckBoxLineaSingolaArchiSemplici.isSelected());
    infrastruttura.setLineaSingolaArchiSemplici(jCheckBoxLineaSingolaArchiSemplici.isSelected());
    infrastruttura.pannelloGrafico.repaint();
}

final void jSpinnerSpessoreLineeStateChanged(ChangeEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setSpessoreArchi((Float)jSpinnerSpessoreLinee.getValue());
    infrastruttura.pannelloGrafico.repaint();
}

final void jSpinnerDistanzaArchiSempliciStateChanged(ChangeEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setInterdistanzaArchiSemplici((Float)jSpinnerDistanzaArchiSemplici.getValue());
    infrastruttura.pannelloGrafico.repaint();
}

/**
 * Converts the integer percentage to a factor, e.g. a spinner value of 30 gives 0.01 * 30 = 0.3 as
 * a double.
 */
final void jSpinnerScalaFontStateChanged(ChangeEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setScalaFont(.01*((Integer)jSpinnerScalaFont.getValue()));
    infrastruttura.pannelloGrafico.repaint();
}

final void jCheckBoxLockDimensioniEtichetteItemStateChanged(ItemEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setLockDimensioniEtichette(jCheckBoxLockDimensioniEtichette.isSelected());
    infrastruttura.pannelloGrafico.repaint();
}

final void jCheckBoxLockDimensioniArchiItemStateChanged(ItemEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setLockDimensioniArchi(jCheckBoxLockDimensioniArchi.isSelected());
    infrastruttura.pannelloGrafico.repaint();
}

final void jCheckBoxArchiQualitaAltaItemStateChanged(ItemEvent evt) {
    if(infrastruttura==null)return;
    infrastruttura.setArchiAltaQualita(jCheckBoxArchiQualitaAlta.isSelected());
    infrastruttura.pannelloGrafico.repaint();
}

/**
 * Transparency handlers talk only to the simulation layer and do not repaint the infrastructure
 * panel; they are run by fireAllUpdates but not by fireEventi.
 */
final void jSpinnerTrasparenzaZoneStateChanged(ChangeEvent evt) {
    if(simulazione==null)return;
    simulazione.setTrasparenzaFiles((Integer)jSpinnerTrasparenzaZone.getValue());
}

/**
 * The "Set" spinner drives setTrasparenzaAree while the "Zone" spinner above drives
 * setTrasparenzaFiles.
 */
final void jSpinnerTrasparenzaSetStateChanged(ChangeEvent evt) {
    if(simulazione==null)return;
    simulazione.setTrasparenzaAree((Integer)jSpinnerTrasparenzaSet.getValue());
}

    /**
     * Restores control values from dati, falling back to each control's current value when a key
     * is missing, then replays the infrastructure handlers; with isDefaultData the font scale
     * comes from the shared "crossModule" defaults (30 if absent) instead of dati.
     */
    public void caricaDati(Map<String,Object> dati, boolean isDefaultData){
        try{
            //Carico dati
            infrastruttura.setTipiLocalitaPermessi(new HashSet(infrastruttura.interfacciaOrario.getAnagrafica().getTipiDiLocalita().getElenco()));
            // The saved selection holds type IDs as written by salvaDati from
            // getIDTipiLocalitaPermessi; the unchecked cast only fails later if the set's contents
            // are not of the expected kind.
            Set<Integer> set=(Set<Integer>)dati.get("TipiLocalitaSelezionati");
            if(set!=null) infrastruttura.filtraIDTipiLocalitaPermessi(set);
            // A value stored with another type (for example a Double) makes the cast throw; the
            // catch below prints it and skips every remaining entry, but fireEventi still runs
            // with whatever was set so far.
            jSpinnerDistanzaArchiDoppi.setValue((Float)dati.getOrDefault("DistanzaArchiDoppi",jSpinnerDistanzaArchiDoppi.getValue()));
            jSpinnerDistanzaArchiSemplici.setValue((Float)dati.getOrDefault("DistanzaArchiSemplici",jSpinnerDistanzaArchiSemplici.getValue()));
            jSpinnerSpessoreLinee.setValue((Float)dati.getOrDefault("SpessoreLinee",jSpinnerSpessoreLinee.getValue()));
            if(isDefaultData==true)
                jSpinnerScalaFont.setValue((Integer)base.getDefaultData("crossModule").getOrDefault("infrastrutturaDefaultScalaFont",30));
            else
                jSpinnerScalaFont.setValue((Integer)dati.getOrDefault("ScalaFont",jSpinnerScalaFont.getValue()));
            jCheckBoxLineaSingolaArchiSemplici.setSelected((Boolean)dati.getOrDefault("LineaSingola",jCheckBoxLineaSingolaArchiSemplici.isSelected()));
            jCheckBoxArchiQualitaAlta.setSelected((Boolean)dati.getOrDefault("ArchiAltaQualita",jCheckBoxArchiQualitaAlta.isSelected()));
            jCheckBoxLockDimensioniArchi.setSelected((Boolean)dati.getOrDefault("lockDimensioniArchi",jCheckBoxLockDimensioniArchi.isSelected()));
            jCheckBoxLockDimensioniEtichette.setSelected((Boolean)dati.getOrDefault("lockDimensioniEtichette",jCheckBoxLockDimensioniEtichette.isSelected()));
            // The transparency values are restored even while their spinners are hidden, so they
            // take effect once a simulation layer is attached and fireAllUpdates runs.
            jSpinnerTrasparenzaSet.setValue((Integer)dati.getOrDefault("TrasparenzaSet",jSpinnerTrasparenzaSet.getValue()));
            jSpinnerTrasparenzaZone.setValue((Integer)dati.getOrDefault("TrasparenzaZone",jSpinnerTrasparenzaZone.getValue()));
        }catch(Exception ex){ex.printStackTrace();}
        //Azioni eventi
        fireEventi();
    }
    /**
     * Setting a spinner or checkbox to the value it already holds fires no listener, so calling
     * the eight infrastructure handlers directly guarantees the layer receives every value; the
     * transparency handlers are left out.
     */
    private void fireEventi(){
        jCheckBoxArchiQualitaAltaItemStateChanged(null);
        jCheckBoxLineaSingolaArchiSempliciItemStateChanged(null);
        jCheckBoxLockDimensioniArchiItemStateChanged(null);
        jCheckBoxLockDimensioniEtichetteItemStateChanged(null);
        jSpinnerDistanzaArchiDoppiStateChanged(null);
        jSpinnerDistanzaArchiSempliciStateChanged(null);
        jSpinnerScalaFontStateChanged(null);
        jSpinnerSpessoreLineeStateChanged(null);
    }
    /**
     * Writes the current control values into dati under the same keys caricaDati reads; with
     * isDefaultData the font scale goes into the shared "crossModule" map instead of dati, so a
     * default save omits "ScalaFont" from dati.
     */
    public void salvaDati(Map<String,Object> dati,boolean isDefaultData){
        // Throws NullPointerException if no infrastructure layer has been attached yet, since the
        // layer is dereferenced without a null check.
        dati.put("TipiLocalitaSelezionati",infrastruttura.getIDTipiLocalitaPermessi());
        dati.put("DistanzaArchiDoppi",jSpinnerDistanzaArchiDoppi.getValue());
        dati.put("DistanzaArchiSemplici",jSpinnerDistanzaArchiSemplici.getValue());
        dati.put("SpessoreLinee",jSpinnerSpessoreLinee.getValue());
        if(isDefaultData)
            base.getDefaultData("crossModule").put("infrastrutturaDefaultScalaFont",(Integer)jSpinnerScalaFont.getValue());
        else
            dati.put("ScalaFont",jSpinnerScalaFont.getValue());
        dati.put("LineaSingola",jCheckBoxLineaSingolaArchiSemplici.isSelected());
        dati.put("ArchiAltaQualita",jCheckBoxArchiQualitaAlta.isSelected());
        dati.put("lockDimensioniArchi",jCheckBoxLockDimensioniArchi.isSelected());
        dati.put("lockDimensioniEtichette",jCheckBoxLockDimensioniEtichette.isSelected());
        // Transparency values are saved only after a non-null simulation layer has made the
        // spinners visible; otherwise their keys are absent and caricaDati keeps the spinner
        // defaults of 50.
        if(jSpinnerTrasparenzaSet.isVisible())
            dati.put("TrasparenzaSet",jSpinnerTrasparenzaSet.getValue());
        if(jSpinnerTrasparenzaZone.isVisible())
            dati.put("TrasparenzaZone",jSpinnerTrasparenzaZone.getValue());
    }

    /**
     * Any failure, including a null bundle or a missing key, aborts the remaining assignments,
     * leaving those controls with their placeholder texts.
     */
    private void caricaTesti(){
        try{
            jCheckBoxLineaSingolaArchiSemplici.setText(testi.getString("GrafoRete.lineaSingolaArchiSemplici"));
            jLabelDistanzaArchiDoppi.setText(testi.getString("GrafoRete.distanzaTraArchiDoppi"));
            jLabelDistanzaArchiSemplici.setText(testi.getString("GrafoRete.distanzaTraArchiSemplici"));
            jLabelScalaFont.setText(testi.getString("GrafoRete.scalaFont"));
            jLabelSpessoreLinee.setText(testi.getString("GrafoRete.spessoreArchi"));
            jCheckBoxLockDimensioniArchi.setText(testi.getString("GrafoRete.lockDimensioniArchi"));
            jCheckBoxLockDimensioniEtichette.setText(testi.getString("GrafoRete.lockDimensioniEtichette"));
            jCheckBoxArchiQualitaAlta.setText(testi.getString("GrafoRete.archiAltaQualita"));
            jLabelTrasparenzaZone.setText(testi.getString("GrafoRete.trasparenzaZone"));
            jLabelTrasparenzaSet.setText(testi.getString("GrafoRete.trasparenzaSet"));
        }catch(Exception ex){};
    }

    /**
     * Replays all ten handlers, including the two transparency ones, so both the infrastructure
     * and the simulation layer are brought in line with the current control values; a handler
     * whose layer is null does nothing.
     */
    public void fireAllUpdates(){
        jSpinnerDistanzaArchiDoppiStateChanged(null);
        jCheckBoxLineaSingolaArchiSempliciItemStateChanged(null);
        jSpinnerSpessoreLineeStateChanged(null);
        jSpinnerDistanzaArchiSempliciStateChanged(null);
        jSpinnerScalaFontStateChanged(null);
        jCheckBoxLockDimensioniEtichetteItemStateChanged(null);
        jCheckBoxLockDimensioniArchiItemStateChanged(null);
        jCheckBoxArchiQualitaAltaItemStateChanged(null);
        jSpinnerTrasparenzaZoneStateChanged(null);
        jSpinnerTrasparenzaSetStateChanged(null);
    }




    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Component fields are assigned in initComponents, so they are null only when the deprecated
     * constructor was used.
     */
    private javax.swing.JCheckBox jCheckBoxArchiQualitaAlta;
    private javax.swing.JCheckBox jCheckBoxLineaSingolaArchiSemplici;
    private javax.swing.JCheckBox jCheckBoxLockDimensioniArchi;
    private javax.swing.JCheckBox jCheckBoxLockDimensioniEtichette;
    private javax.swing.JLabel jLabelDistanzaArchiDoppi;
    private javax.swing.JLabel jLabelDistanzaArchiSemplici;
    private javax.swing.JLabel jLabelScalaFont;
    private javax.swing.JLabel jLabelSpessoreLinee;
    private javax.swing.JLabel jLabelTrasparenzaSet;
    private javax.swing.JLabel jLabelTrasparenzaZone;
    private javax.swing.JSpinner jSpinnerDistanzaArchiDoppi;
    private javax.swing.JSpinner jSpinnerDistanzaArchiSemplici;
    private javax.swing.JSpinner jSpinnerScalaFont;
    private javax.swing.JSpinner jSpinnerSpessoreLinee;
    private javax.swing.JSpinner jSpinnerTrasparenzaSet;
    private javax.swing.JSpinner jSpinnerTrasparenzaZone;
    // End of variables declaration



}
