/*
 * Swing panel where the user picks a map provider, a map type from that provider, and whether zoom
 * is approximated. Each choice is pushed to every MapLayer of the attached LayerPanel. All visible
 * texts and the provider and type lists come from the testi resource bundle. If the bundle cannot
 * be loaded, or its VersioneProgramma differs from TrenoMain.versioneProgramma, testi stays null
 * and both combos stay empty. A provider change refills the type combo, and that triggers
 * onMapTypeChanged to switch each layer's view. saveState and restoreState exchange the selection
 * through a map.
 */
package com.cymelia.fondamentali.grafica.geo;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class MapSettingsPanel extends JPanel {
   /**
    * While this is null, onMapTypeChanged and onZoomChanged return without doing anything.
    */
   LayerPanel pannelloGrafico=null;
   ResourceBundle testi = null;
   /**
    * Fallbacks that restoreState uses when the state map lacks Provider or TipoMappa.
    */
   public String defaultProvider=null;
   public String defaultTipoMappa=null;
    
   /**
    * Last provider whose types were loaded into the type combo. It lets onProviderChanged skip
    * refilling the combo for the same provider.
    */
   String providerPrecedente=null;
   String tipoMappaPrecedente=null;

   /**
    * Maps each provider text to its map type texts in display order. Being a HashMap, the order of
    * the providers in the combo follows hash order, not insertion order.
    */
   private final Map<String, List<String>> mapProviderTipoMappa = new HashMap<>();
   
    /**
     * Creates new form mapSettingsPanel
     */
    public MapSettingsPanel() {
        // Must run first: the combos, labels and listeners must exist before the bundle texts are
        // applied.
        initComponents();
        // Any failure to load or read the bundle, or a version mismatch, leaves testi null and
        // skips all setup below.
        try{
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.grafica.layers.geo.testi", TrenoMain.lingua);
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                testi = null;
        } catch(Exception e) {
            testi = null;
        }

        jComboBoxProvider.removeAllItems();


        if (testi != null){

            // The order of this list is the order in which the types appear in the type combo.
            List<String> no_map = new ArrayList<>();
            no_map.add(testi.getString("ControlloLayerGeografico.TipoNoMap.bianco"));
            no_map.add(testi.getString("ControlloLayerGeografico.TipoNoMap.nero"));
            no_map.add(testi.getString("ControlloLayerGeografico.TipoNoMap.griglia"));
            no_map.add(testi.getString("ControlloLayerGeografico.TipoNoMap.nidoApe"));
            //aggiungo il provider no map
            mapProviderTipoMappa.put( testi.getString("ControlloLayerGeografico.TipoNoMap"), no_map);

            List<String> open_street_map = new ArrayList<>();
            open_street_map.add(testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.mapnik"));
            open_street_map.add(testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openCycleMap"));
            open_street_map.add(testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openCycleMapTransport"));
            //aggiungo il provider open street map
            mapProviderTipoMappa.put(testi.getString("ControlloLayerGeografico.TipoOpenStreetMap"), open_street_map);


            // Adding the first item to the empty combo selects it, which fires ProviderListener
            // and fills the type combo while the map is already complete.
            for (String entry: mapProviderTipoMappa.keySet()){
                jComboBoxProvider.addItem(entry);
            }

            //provider e tipo mappa di default
            defaultProvider=testi.getString("ControlloLayerGeografico.TipoGoogleMaps");
            defaultTipoMappa=testi.getString("ControlloLayerGeografico.TipoGoogleMaps.satellite");

            jLabel1.setText(testi.getString("ControlloLayerGeografico.provider"));
            jLabel2.setText(testi.getString("ControlloLayerGeografico.tipoMappa"));
            jCheckBoxApprossimazioneZoom.setText(testi.getString("ControlloLayerGeografico.approssimazioneZoom"));

            
          
            // Re-syncs the type combo with the selected provider. In the no-argument constructor
            // pannelloGrafico is still null here, so no layer is touched.
            onProviderChanged(null);
            // Returns at once while no LayerPanel is attached.
            onZoomChanged(null); 
            
        }


    }

   /**
    * Accepts the pair only if the provider is a key of the map and its list holds tipoMappa. The
    * outer loop stops at the first matching provider, whether or not the type matched.
    */
   public void setMapSelection(String provider, String tipoMappa){
       boolean tipoMappaCoerente = false;

       for (String s: mapProviderTipoMappa.keySet()){
           if (provider.equals(s)){
               for (String mappoide: mapProviderTipoMappa.get(s))
                   if (tipoMappa.equals(mappoide)){
                       tipoMappaCoerente=true;
                       break;
                   }
               break;
           }
       }


       // Any unknown provider, or a type that belongs to another provider, is replaced by
       // OpenStreetMap with the openCycleMapTransport type.
       if (!tipoMappaCoerente) {
           provider = testi.getString("ControlloLayerGeografico.TipoOpenStreetMap");
           tipoMappa =testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openCycleMapTransport");
       }

       // The provider is selected first because that refills the type combo through its listener;
       // a type set beforehand would be removed.
       setProvider(provider);
       setMapType(tipoMappa);


    }
    
    
    /**
     * Returns null when the combo is empty, for example when testi is null.
     */
    public String getProvider() {
        return (String)jComboBoxProvider.getSelectedItem();
    }

    public String getMapType() {
        return (String)jComboBoxTipoMappa.getSelectedItem();
    }
    
    public boolean isZoomApproximated() {
        return jCheckBoxApprossimazioneZoom.isSelected();
    }
    
    private void setProvider(String providerName) {
        jComboBoxProvider.setSelectedItem(providerName);
    }

    private void setMapType(String mapTypeId) {
        jComboBoxTipoMappa.setSelectedItem(mapTypeId);
    }

    public void setZoomApproximated(boolean approximated) {
        jCheckBoxApprossimazioneZoom.setSelected(approximated);
    }

    /**
     * this() runs first with pannelloGrafico null, so the layers are only updated by later events
     * or setGraphicsPanel.
     */
    public MapSettingsPanel(LayerPanel pannelloGrafico) {
        this();
        this.pannelloGrafico=pannelloGrafico;
    }

    /**
     * Calling onProviderChanged applies the current provider and type selection to the layers of
     * the newly attached panel.
     */
    public void setGraphicsPanel(LayerPanel pannelloGrafico) {
        this.pannelloGrafico=pannelloGrafico;
        onProviderChanged(null);
    }

     /**
     * This method is called from within the constructor to initialize the form.
     */
     private void initComponents() {

        jComboBoxProvider = new JComboBox<>();
        jLabel1 = new JLabel();
        jComboBoxTipoMappa = new JComboBox<>();
        jLabel2 = new JLabel();
        jCheckBoxApprossimazioneZoom = new JCheckBox();

        // Each listener forwards its event to this panel's matching on...Changed method.
        jComboBoxProvider.addActionListener(new ProviderListener(this));

        // Placeholder texts, replaced in the constructor only when the bundle loads.
        jLabel1.setText("jLabel1");

        jComboBoxTipoMappa.addActionListener(new MapTypeListener(this));

        jLabel2.setText("jLabel2");

        jCheckBoxApprossimazioneZoom.setText("jCheckBox1");
        jCheckBoxApprossimazioneZoom.addItemListener(new ZoomListener(this));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The provider combo has a fixed preferred width of 200. The type combo shares its column
        // and stretches, and both labels sit to their right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jCheckBoxApprossimazioneZoom)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jComboBoxTipoMappa, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jComboBoxProvider, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel1)
                                                        .addComponent(jLabel2))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows from top to bottom: provider with its label, type with its label, then the checkbox
        // after a wider gap.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxProvider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipoMappa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jCheckBoxApprossimazioneZoom)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

  /**
   * Refills the type combo only when the provider differs from providerPrecedente; otherwise it
   * just reapplies the current type.
   */
  void onProviderChanged(ActionEvent evt)
  {                                           
      String mapProvider = (String)jComboBoxProvider.getSelectedItem();

      if (providerPrecedente!=null && providerPrecedente.equals(mapProvider)) {
          onMapTypeChanged(null);
          return;
      }

      try {

          // Clearing and then adding the first item each fire MapTypeListener. onMapTypeChanged
          // ignores the empty state and applies the provider's first type.
          jComboBoxTipoMappa.removeAllItems();
          
          //prendo tutti i tipi di mappa del mapProvider selezionato dalla tendina
          for (String tipoMappa : mapProviderTipoMappa.get(mapProvider)){
                jComboBoxTipoMappa.addItem(tipoMappa);
          }

      } catch (Exception ex) {
      }
      // Set even when filling failed, so the same provider will not trigger a refill again.
      providerPrecedente = mapProvider;
  }

  /**
   * For each MapLayer, clears the current view's tiles, picks the view matching the provider and
   * sets its style or type by comparing the selected text with the bundle strings. Example:
   * provider TipoNoMap with type text nidoApe makes primaryView current with HONEYCOMB style. A
   * provider matching none of the branches leaves currentView unchanged, but its tiles are still
   * cleared.
   */
  void onMapTypeChanged(ActionEvent evt)
  {
      // The selection is null while the type combo is being cleared during a provider change.
      if (jComboBoxTipoMappa.getSelectedItem()==null) return;
      if (pannelloGrafico==null) return;
      try {
          for (GraphicLayer g:pannelloGrafico.getLayers())
              if (g instanceof MapLayer)
              {
                  MapLayer ml = (MapLayer)g;
                  String mapProvider = (String)jComboBoxProvider.getSelectedItem();

                  ml.currentView.clearTiles();
                  if (testi.getString("ControlloLayerGeografico.TipoNoMap").equals(mapProvider))
                  {
                      ml.currentView = ml.primaryView;
                      if (testi.getString("ControlloLayerGeografico.TipoNoMap.bianco").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.primaryView.setStyle(NoMapStyle.WHITE);
                      else if (testi.getString("ControlloLayerGeografico.TipoNoMap.nero").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.primaryView.setStyle(NoMapStyle.BLACK);
                      else if (testi.getString("ControlloLayerGeografico.TipoNoMap.griglia").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.primaryView.setStyle(NoMapStyle.GRID);
                      else if (testi.getString("ControlloLayerGeografico.TipoNoMap.nidoApe").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.primaryView.setStyle(NoMapStyle.HONEYCOMB);
                  } else
                  if (testi.getString("ControlloLayerGeografico.TipoGoogleMaps").equals(mapProvider))
                  {
                      // The Google Maps provider uses secondaryView.
                      ml.currentView = ml.secondaryView;
                      if (testi.getString("ControlloLayerGeografico.TipoGoogleMaps.roadMap").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.secondaryView.setMapType(GoogleMapType.ROAD_MAP);
                      else if (testi.getString("ControlloLayerGeografico.TipoGoogleMaps.satellite").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.secondaryView.setMapType(GoogleMapType.SATELLITE);
                      else if (testi.getString("ControlloLayerGeografico.TipoGoogleMaps.hybrid").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.secondaryView.setMapType(GoogleMapType.HYBRID);
                  } else
                  if (testi.getString("ControlloLayerGeografico.TipoOpenStreetMap").equals(mapProvider))
                  {
                      // The OpenStreetMap provider uses tertiaryView.
                      ml.currentView = ml.tertiaryView;
                      if (testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.mapnik").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.tertiaryView.setMapType(OpenStreetMapType.MAPNIK);
                      else if (testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openCycleMap").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.tertiaryView.setMapType(OpenStreetMapType.OPEN_CYCLE_MAP);
                      else if (testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openCycleMapTransport").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.tertiaryView.setMapType(OpenStreetMapType.OPEN_CYCLE_MAP_TRANSPORT);
                      else if (testi.getString("ControlloLayerGeografico.TipoOpenStreetMap.openRailwayMap").equals((String)jComboBoxTipoMappa.getSelectedItem()))
                          ml.tertiaryView.setMapType(OpenStreetMapType.OPEN_RAILWAY_MAP);
                  }
              }
          // Reached only if no exception occurred; a missing bundle key throws
          // MissingResourceException, which the empty catch absorbs, skipping any remaining
          // layers.
          this.repaint();
          pannelloGrafico.repaint();
      } catch (Exception ex) {
          }
  }

/**
 * Copies the checkbox state into setDetailed on every MapLayer of the attached panel.
 */
void onZoomChanged(ItemEvent evt) {

    if (pannelloGrafico==null) return;
            for (GraphicLayer g:pannelloGrafico.getLayers()) {
                if (g instanceof MapLayer)
                    ((MapLayer)g).setDetailed(jCheckBoxApprossimazioneZoom.isSelected());

                // Both repaints run once for each layer in the list, MapLayer or not.
                this.repaint();
                pannelloGrafico.repaint();
            }
    }
  
    /**
     * Missing keys fall back to defaultProvider, defaultTipoMappa and false. setMapSelection then
     * replaces an inconsistent provider and type pair with its OpenStreetMap fallback.
     */
    public void restoreState(Map<String, Object> state) {
        try {
            setMapSelection((String)state.getOrDefault("Provider", defaultProvider), (String)state.getOrDefault("TipoMappa", defaultTipoMappa));
           
            // A stored null or a non-boolean value throws when cast and unboxed; the catch below
            // handles it.
            setZoomApproximated((boolean)state.getOrDefault("ApprossimazioneZoom", false));
            
        } catch (Exception e) {
            // Any failure only prints the stack trace. Whatever was set before the failure stays
            // in place.
            e.printStackTrace();
        }
    }

    /**
     * Writes the same three keys that restoreState reads. Provider and TipoMappa are null when
     * their combos are empty.
     */
    public void saveState(Map<String, Object> state) {
        state.put("Provider",getProvider());
        state.put("TipoMappa",getMapType());
        state.put("ApprossimazioneZoom",(isZoomApproximated()));
    }
    
    /**
     * Components created in initComponents.
     */
    private JCheckBox jCheckBoxApprossimazioneZoom;
    private JComboBox<String> jComboBoxProvider;
    private JComboBox<String> jComboBoxTipoMappa;
    private JLabel jLabel1;
    private JLabel jLabel2;
}
