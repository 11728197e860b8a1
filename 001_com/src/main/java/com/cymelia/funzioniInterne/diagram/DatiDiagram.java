package com.cymelia.funzioniInterne.diagram;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.BomAwareReader;
import com.cymelia.editor.TrenoBase;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

//Dati dei diagram da associare ai treni, caricati da un file CSV
class DatiDiagram {
    private Map<TrenoRiferimento, DatoDiagramSingolo> mapDiagram = new HashMap<>();
    
    Map<TrenoRiferimento, DatoDiagramSingolo> getListDatiDiagram() {
        return mapDiagram;
    }
    
    void addDatoDiagramTreno(TrenoRiferimento treno, DatoDiagramSingolo dato) {
        mapDiagram.put(treno, dato);
    }
    
    /**
     * Reads a CSV whose lines are "train;diagram" or "train;composition;diagram" and fills the map
     * with one entry per accepted train. Problems are collected in the returned result, never
     * thrown. An exception while reading stops the loop, but rows already accepted stay in the
     * map.
     */
    RisultatiCaricamento caricaDaCSV(File f, IDatiTipoCodice tipoCodiceScelto, InterfacciaOrario interfaceOrario) {
        RisultatiCaricamento ret = new RisultatiCaricamento();
        // The previous load is always discarded first, even if this file turns out to be
        // unreadable.
        mapDiagram.clear();
        
        //Set dei treni caricati
        Set<TrenoRiferimento> treniGiaCaricati = new HashSet<>();        
        //Set dei treni che corrispondono ad una riga sbagliata: non devono piu' essere trattati
        Set<TrenoRiferimento> treniInErrore = new HashSet<>();
        //Set di tutti i diagram ed ai treni relativi
        Map<String, Set<TrenoRiferimento>> mapDiagramITreni = new HashMap<>();

        //Carico la lista delle composizioni e la lista dei rotabili
        List<IDatiComposizione> listaComposizioni = interfaceOrario.getAnagrafiche().getComposizioni().getAll();
        List<IDatiRotabile> listaDiagramOrigini = interfaceOrario.getGestoreRotabili().getRotabili();
        
        try(BomAwareReader br = BomAwareReader.open(f)) {
            String riga;
            //Ciclo tutte le righe
            while( (riga = br.readLine()) != null) {
                //Valore 1 = numero treno
                //Valore 2 = composizione da utilizzare (se non specificato considera l'attuale)
                //Valore 3 = diagram da assegnare
                //Separatore tra i valori: ;
                String [] parti = riga.split(";");
                // String.split drops trailing empty fields, so "4512;;" yields one part and is
                // rejected. "4512;D12" gives 2 parts and "4512;ALn668;D12" gives 3.
                if(parti.length != 3 && parti.length != 2) {
                    ret.addErrore("Mi aspettavo una stringa separata da ; con 2 o 3 parti, ma ho trovato questo e l'ho ignorato: " + riga);
                    continue;
                }
                //Cerco il treno
                TrenoRiferimento trenoRif = interfaceOrario.getGestoreTreni().getTrenoDaNumero(parti[0]);
                
                // An unknown train is skipped before duplicate tracking, so it never counts as a
                // duplicate.
                if(trenoRif == null) {
                    ret.addErrore("Il numero treno " + parti[0] + " non corrisponde a nessun treno in questo scenario, riga saltata: " + riga );
                    continue;
                }
                
                //Verifico di non aver gia avvertito in precedenza di tale treno
                if(treniInErrore.contains(trenoRif)) continue;
                
                // On the second occurrence, the entry from the first row is removed and the train
                // is blacklisted. Any third or later row for it is then skipped silently by the
                // check above.
                if(treniGiaCaricati.contains(trenoRif)) {
                    //Se presente segnalo l'errore, rimuovo eventuali dati presenti e inserisco il treno
                    //nella lista di quelli in errore (in questo modo non preoccuparsi in futuro)                    
                    ret.addErrore("Il treno numero " + parti[0] + " è presente più volte nel file di input, tutte le sue righe sono saltate");
                    //Rimuovo eventuali diagram assegnati
                    mapDiagram.remove(trenoRif);
                    treniInErrore.add(trenoRif);
                    continue;
                }
                //Indico che abbiamo gia trovato questo treno aggiungendolo al Set
                treniGiaCaricati.add(trenoRif);
                
                //Carico la composizione
                IDatiComposizione comp = null;
                
                //Se e' stata specificata, controllo di cosa si tratti
                if(parti.length == 3) {
                    //Cerco la composizione
                    for (IDatiComposizione comp1 : listaComposizioni) {
                        // Matching ignores case and trims only the file value. The first
                        // composition that matches wins.
                        if (comp1.getDescrizione(tipoCodiceScelto).toLowerCase().equals(parti[1].trim().toLowerCase())) {
                            comp = comp1;
                            break;
                        }
                    }
                    if(comp == null) {
                        ret.addErrore("La composizione " + parti[1] + " non corrisponde a nessuna composizione in questo scenario, riga saltata: " + riga );
                        continue;
                    }
                }
                else {                
                    // With only two fields the train's current composition, taken at index 1, is
                    // used. Any exception here counts as "not found" and the row is skipped.
                    try {
                        comp = interfaceOrario.getGestoreTreni().getComposizioneTreno(trenoRif, 1).getComposizione();
                    }
                    catch(Exception e) {
                        ret.addErrore("Non sono riuscito a trovare la composizione attuale del treno " + parti[0]);
                        continue;
                    }
                }
                
                //Cerco il diagram                
                int posizioneDiagram = parti.length - 1;
                
                
                // The diagram name is always the last field, at index 1 or 2 depending on whether
                // a composition was given.
                DatoDiagramSingolo dato = new DatoDiagramSingolo(comp, parti[posizioneDiagram].trim());
                
                //Se il diagram non esiste, i treni relativi vengono raccolti per
                //verificare in seguito che siano tutti dello stesso trainset
                boolean diagramEsiste = false;
                // Starts true so that a diagram not matching any existing rolling stock is
                // accepted.
                boolean diagramUguale = true;
                
                for (IDatiRotabile diagorig : listaDiagramOrigini) {
                    if (diagorig.getDescrizione().toLowerCase().equals(dato.getDescrizione().toLowerCase())) {
                        diagramEsiste = true;
                        // An existing diagram is accepted only if its ID equals the chosen
                        // composition's ID. On a mismatch the row is dropped, but the train stays
                        // in treniGiaCaricati, so a later row for it still counts as a duplicate.
                        if(diagorig.getID() != dato.getComposizione().getID()) {
                            ret.addErrore("Il treno "+parti[0]+" con materiale "+dato.getComposizione().getDescrizione(tipoCodiceScelto)+" non è associabile al diagram esistente "+diagorig.getDescrizione()
                            +", è associato al materiale "+diagorig.getDescrizione());
                            diagramUguale = false;
                        }
                        break;
                    }
                }

                if(!diagramUguale) continue;
                
                //Imposto il dato in lista
                mapDiagram.put(trenoRif, dato);
                
                // Only diagrams that do not exist yet are grouped here, for the same-composition
                // check after the loop.
                if(!diagramEsiste) {
                    if(!mapDiagramITreni.containsKey(dato.getDescrizione())) {
                        mapDiagramITreni.put(dato.getDescrizione(), new HashSet<>());
                    }
                    mapDiagramITreni.get(dato.getDescrizione()).add(trenoRif);
                }
            }                        
            
            //A questo punto ho tutti i treni da caricare ora cerco di capire 
            //quali sono i diagram da creare e segnalare eventuali errori
            
            for(TrenoRiferimento trenoRif : mapDiagram.keySet()) {
                DatoDiagramSingolo datoDiag = mapDiagram.get(trenoRif);
                
                // For trains not grouped under a new diagram, a warning is issued when the
                // composition from the file differs from the current one.
                if(!mapDiagramITreni.containsKey(datoDiag.getDescrizione())) {
                    //Se il treno ha al momento una composizione differente da quella indicata, segnalo un warning
                    IDatiComposizione comp = interfaceOrario.getGestoreTreni().getComposizioneTreno(trenoRif, 1).getComposizione();
                    IDatiComposizione nuovaComp = datoDiag.getComposizione();
                    if(comp != null && nuovaComp != null && !Objects.equals(comp, nuovaComp)) {
                        ret.addWarning("Il treno " + interfaceOrario.getGestoreTreni().getNumeroTreno(trenoRif) + " al momento è associato al materiale " + comp.getDescrizione(tipoCodiceScelto) + ", verrà riassociato al materiale " + nuovaComp.getDescrizione(tipoCodiceScelto));
                    }
                }
            }

            // Groups each new diagram's trains by the composition read from the file.
            for(String nomeDiagram : mapDiagramITreni.keySet()) {
                //Separo i vari treni in base al trainset relativo
                Map<IDatiComposizione,Set<TrenoRiferimento>> splitThisList = new HashMap<>();
                for(TrenoRiferimento trenoRif : mapDiagramITreni.get(nomeDiagram)) {
                    DatoDiagramSingolo datoTreno = mapDiagram.get(trenoRif);
                    if(datoTreno == null) continue;
                    IDatiComposizione comp = datoTreno.getComposizione();
                    if(!splitThisList.containsKey(comp)) splitThisList.put(comp, new HashSet<>());
                    splitThisList.get(comp).add(trenoRif);
                }

                // If a new diagram would span more than one composition, every train of that
                // diagram is removed from the map, and one error lists them all.
                if(splitThisList.size() > 1) {
                    //Caso di errore, per ogni lista associata ad ogni composizione non devo effettuare la modifica e dichiarare il motivo di questa operazione
                    String errore = "Non è possibile creare il diagram "+nomeDiagram+" poiché sono associati treni con materiali differenti:";
                    for(IDatiComposizione comp : splitThisList.keySet()) {
                        errore += " "+comp.getDescrizione(tipoCodiceScelto)+" associato ai treni";
                        for(TrenoRiferimento trenoRif : splitThisList.get(comp)) {
                            errore += " "+interfaceOrario.getGestoreTreni().getNumeroTreno(trenoRif)+",";
                            //Cancello i treni da non modificare
                            mapDiagram.remove(trenoRif);
                        }
                    }
                    ret.addErrore(errore);
                }
                else {
                    //Tutti hanno lo stesso trainset: lancio un warning dove dichiaro di creare il diagram
                    String trainset = null;
                    // The map has exactly one key here, so the loop just picks it up.
                    for(IDatiComposizione comp : splitThisList.keySet()) {
                        trainset = comp.getDescrizione(tipoCodiceScelto);
                    }
                    
                    ret.addWarning("Il diagram " + nomeDiagram + " non è attualmente presente e verrà creato, associato al trainset " + trainset);
                }
            }            
        }
        catch(Exception ex) {
            // Reading stops at the first exception; its message is reported as a single error.
            ex.printStackTrace();
            ret.addErrore("Si è verificata un'eccezione: " + ex.getMessage());
        }
        
        return ret;
    }
    
    void salva(TrenoBase trenoBase, InterfacciaOrario interfaceOrario) throws Exception {
        throw new Exception("Rivedere implementazione in Treno 3.2");
    }
}
