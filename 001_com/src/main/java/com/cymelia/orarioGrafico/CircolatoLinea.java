/*
 * An OrarioGraficoBase subclass whose main constructor builds its own layer pair. Its display
 * switches and data setters reach the content layer of that pair by casting it. It can also keep a
 * reference to the file interface the data was loaded from.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.strutture.DatiCircolatoLinea;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircolatoLinea extends OrarioGraficoBase{
   private InterfacciaFile interfacciaFile; //riferimento al file da cui è stato caricato il circolato se presente
   private TrenoRiferimento idTreno=null;
   /**
    * This constructor does not call inizializzaLayers. The methods below that cast
    * layerOrarioGrafico.layerContenuto therefore need that layer to be set before they run.
    */
   public CircolatoLinea(){
      super();
   }
   
   public CircolatoLinea(final TrenoBase mw,InterfacciaOrario interfacciaOrario){
      super(mw, interfacciaOrario, false);
      // Runs after the base constructor, which receives false. It places the LayerCircolatoLinea
      // at level 1 and its content layer at level 2.
      inizializzaLayers();
   }
   
   @Override
   void inizializzaLayers() {
      layerOrarioGrafico = new LayerCircolatoLinea(this);
      
      aggiungiLayer(layerOrarioGrafico, 1);
      aggiungiLayer(layerOrarioGrafico.layerContenuto, 2);
   }

   /**
    * The content layer must be a LayerContenutoCircolatoLinea. Unlike the two switches below, this
    * setter does not request a repaint.
    */
   public void setCircolatoLinea(final Map<TrenoRiferimento, Set<DatiCircolatoLinea>> dati) {
      ((LayerContenutoCircolatoLinea) layerOrarioGrafico.layerContenuto).setCircolatoLinea(dati);
   }

   void setDisegnaCircolatoLinea(final boolean b) {
      ((LayerContenutoCircolatoLinea) layerOrarioGrafico.layerContenuto).setDisegnaCircolatoLinea(b);
      repaint();
   }

   void setDisegnaPianificato(final boolean b) {
      ((LayerContenutoCircolatoLinea) layerOrarioGrafico.layerContenuto).setDisegnaPianificato(b);
      repaint();
   }

   
   void setInterfacciaFile(InterfacciaFile interfacciaFile) {
      this.interfacciaFile = interfacciaFile;
   }

    /**
     * True once setInterfacciaFile has received a non-null reference. Passing null clears it
     * again.
     */
    boolean isCaricatoDaFile() {
      return interfacciaFile != null;
   }

    //get per permettere di ottenere elementi del circolato caricato da File
    public InterfacciaFile getInterfacciaFile() {
        return interfacciaFile;
    }

    /**
     * This cast needs the content layer to be a LayerContenutoStoricoTracce as well.
     */
    void aggiornaMappaNumeriTreno(final List<ElementoPercorsoArcoAssoluto> listaElementi) {
      ((LayerContenutoStoricoTracce) layerOrarioGrafico.layerContenuto).aggiornaMappaNumeriTreno(listaElementi);
   }
}
