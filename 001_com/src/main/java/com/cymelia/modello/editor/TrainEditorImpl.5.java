package com.cymelia.modello.editor;

import com.cymelia.modello.TimetableEditor;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TrainEditorImpl implements EditorTreni {
    private final TimetableEditor scenario;
    private static final Color defaultColor = Color.BLACK;

    @Override
    public boolean impostaFlag(TrenoRiferimento trenoref,int index,boolean flag)throws ErroreFamigliaNonValida{
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        // Valid indices are 2 to last passaggio minus 1. The first and last stops can never be
        // interpolated.
        if((index<=1)||(index>=percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato == flag) return true;	            
        scenario.periodicityEditor.notifyTrainChanged(trenoref);
    	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);                
        // A lock already held by the caller is reused and left held. Only a lock taken here is
        // released at the end, so nested edits join the outer rollback unit.
        boolean flag2 = scenario.lockManager.isLocked();
        if(!flag2) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        // An interpolated stop is first turned into a pass-through (TRANSITO), then flagged.
        // Clearing the flag leaves the passage type as it is.
        if(flag){
            impostaTipoPassaggio(trenoref,index,TipoPassaggio.TRANSITO,false);
            fermata.orarioInterpolato = true;
        }else{
            fermata.orarioInterpolato = false;
        }
        // Every successful path ends with the same sequence: store the route, mark the train as
        // edited and selected, refresh the cache, then release the lock if it was taken here.
        aggiungiPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!flag2) scenario.lockManager.unlock();	        
        return true;	        
    }

    @Override
    public boolean impostaFlagFermata(TrenoRiferimento trenoref, int index, boolean flag, int time)throws ErroreFamigliaNonValida{
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        
        // Index is 1-based. Index 1 is refused when the first stop is a departure, because that
        // stop has no arrival to set.
        if((index<=0)||(percorso.isEmpty())||((index==1) && (percorso.getFirst().tipoPassaggio.isPartenza()))||(index>percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato) return false;
       	scenario.periodicityEditor.notifyTrainChanged(trenoref);	            
        boolean flag2 = scenario.lockManager.isLocked();
        if(!flag2) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        
        // The new arrival time is made to hold: a departure earlier than it is raised to match,
        // and a missing departure or a transit copies the arrival. Interpolation then fills in the
        // dependent times.
        fermata.orarioInterpolato = false;
        if(flag){
        	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);
	        fermata.orarioInterpolato = false;
	        fermata.oraArrivo = time;
	        if((fermata.oraPartenza!=null) && (fermata.oraPartenza<fermata.oraArrivo))
	            fermata.oraPartenza = fermata.oraArrivo;
            if(fermata.oraPartenza == null || fermata.tipoPassaggio.isTransito())
                fermata.oraPartenza = fermata.oraArrivo;
	        TravelTimeInterpolator.interpolateRoute(scenario,percorso,true);
        }else{
        	
        	// Without flag, the whole train shifts by the difference between time and the current
        	// arrival, keeping every interval. Example: arrival 600 and time 615 move every stop
        	// by +15. Nothing happens when the arrival is null.
        	if(fermata.oraArrivo != null){
                int l=0;
                l = time - fermata.oraArrivo;
                DatiPercorsoLocalita fermata2;
                for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext();){
                 scenario.periodicityEditor.notifyLocationChanged((fermata2 = (DatiPercorsoLocalita)percorsoIterator.next()).idLocalita);
                 if(fermata2.oraArrivo != null)
                     fermata2.oraArrivo+=l;
                 if(fermata2.oraPartenza!=null)
                     fermata2.oraPartenza+=l;
                }
            } 
        }
        aggiungiPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!flag2) scenario.lockManager.unlock();
        return true;	            
    }
    
    @Override
    public boolean impostaFlagPassaggio(TrenoRiferimento trenoref,int index,boolean flag,int valore)throws ErroreFamigliaNonValida{	        
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) throw new IllegalArgumentException();
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();	        
        // The last stop is refused when it is an arrival, because it has no departure to set.
        if((index<=0)||(percorso.isEmpty())||((index==percorso.getLast().passaggio)&&(percorso.getLast().tipoPassaggio.isArrivo()))||(index>percorso.getLast().passaggio)) throw new IllegalArgumentException();
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.orarioInterpolato) return false;
       	scenario.periodicityEditor.notifyTrainChanged(trenoref);	            
        boolean flag2 = scenario.lockManager.isLocked();
        if(!flag2) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        // Mirror of the arrival case: an arrival later than the new departure is lowered to match,
        // and a missing arrival or a transit copies the departure.
        if(flag){
        	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);	                
            fermata.oraPartenza = valore;
            if((fermata.oraArrivo!=null)&&(fermata.oraPartenza<fermata.oraArrivo))
                fermata.oraArrivo = fermata.oraPartenza;
            if(fermata.oraArrivo == null || fermata.tipoPassaggio.isTransito())
                fermata.oraArrivo = fermata.oraPartenza;
            TravelTimeInterpolator.interpolateRoute(scenario,percorso,true);
        }else{
        	// Shifts the whole route by valore minus the current departure. Does nothing when the
        	// departure is null.
        	if(fermata.oraPartenza != null){
        		int l=0;
        		l = valore - fermata.oraPartenza;
                DatiPercorsoLocalita fermata1;
                for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext(); ){
                 scenario.periodicityEditor.notifyLocationChanged((fermata1 = (DatiPercorsoLocalita)percorsoIterator.next()).idLocalita);
                 if(fermata1.oraArrivo != null)
                     fermata1.oraArrivo+=l;
                 if(fermata1.oraPartenza!=null)
                     fermata1.oraPartenza+=l;
                }
            }
        }
        aggiungiPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!flag2) scenario.lockManager.unlock();
        return true;
    }

    @Override
    public boolean verificaIndice(TrenoRiferimento trenoref,int index){
        if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) throw new IllegalArgumentException();
       	// Here index is a time offset added to every non-null time, not a stop position.
       	scenario.periodicityEditor.notifyTrainShifted(trenoref);	            
        boolean flag2 = scenario.lockManager.isLocked();
        if(!flag2) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        DatiPercorsoLocalita fermata;
            for(Iterator<DatiPercorsoLocalita> percorsoIterator = percorso.iterator(); percorsoIterator.hasNext();){	            	
                fermata = percorsoIterator.next();
                if(fermata.oraArrivo != null) fermata.oraArrivo+=index;
                if(fermata.oraPartenza!=null) fermata.oraPartenza+=index;
            }
        aggiungiPercorso(trenoref,percorso);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!flag2) scenario.lockManager.unlock();
        return true;	            
    }	       
    
    @Override
    public boolean verificaSelezione(Set<TrenoRiferimento> trenivec,int index)throws ErroreParametro{
        if(!scenario.hasUnsavedData()) return false;
        // A zero shift changes nothing, so it returns without validating the selection or taking
        // the lock.
        if(index==0) return true;
        for(TrenoRiferimento t:trenivec)if((t==null)||(!t.isTrenoSingolo())) throw new IllegalArgumentException();
        
        boolean flag = scenario.lockManager.isLocked();
        if(!flag) scenario.lockManager.lock();
        
        for(TrenoRiferimento t:trenivec){
            scenario.periodicityEditor.notifyTrainShifted(t);
            scenario.lockManager.register(t);
            LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(t).getPercorsoTreno();
            for(Iterator<DatiPercorsoLocalita> it = percorso.iterator(); it.hasNext();){
                DatiPercorsoLocalita dpLocalita = it.next();
                if(dpLocalita.oraArrivo != null) dpLocalita.oraArrivo+=index;
                if(dpLocalita.oraPartenza!=null) dpLocalita.oraPartenza+=index;
            }
            aggiungiPercorso(t,percorso);
            scenario.trainCache.refresh(t,null);
            try{
            	// Each train is validated right after its shift. The first failure rolls back
            	// every registered change and refreshes the whole selection in the cache, not only
            	// the trains processed so far, before rethrowing.
            	scenario.routeEditor.validate(t);
            }catch(ErroreParametro e){
            	// annulla le modifiche e riallinea tutti i treni della selezione
            	scenario.lockManager.rollback();
            	for(TrenoRiferimento t1:trenivec) scenario.trainCache.refresh(t1,null);
            	throw e;
            }
        }
        // Trains are marked as edited and selected only after all of them pass validation.
        for(TrenoRiferimento t:trenivec){
            scenario.editedTrains.add(t);
            scenario.selectedTrains.add(t);
        }
        if(!flag) scenario.lockManager.unlock();
        return true;
    }
    
    @Override
    public void impostaFermataPartenza(TrenoRiferimento trenoref,int index,Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        // Index must be below size so that percorso.get(index) in the loop below is within range.
        // As a result, the last stop's arc can never be edited here.
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.periodicityEditor.notifyTrainChanged(trenoref);
    	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);                
    	boolean bloccoAttivo = scenario.lockManager.isLocked();
    	
        if(!bloccoAttivo) scenario.lockManager.lock();
	    scenario.lockManager.register(trenoref);

        // Change in the minimum running time of the arc: new value minus old, with null counted as
        // 0. Example: old 5, new 8 gives variazione 3; setting null with old 5 gives -5.
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaMinimo!=null)?fermata.datiPercorsoArco.tempoPercorrenzaMinimo:0);
        fermata.datiPercorsoArco.tempoPercorrenzaMinimo = value;

        int i=index;
        // Interpolated stops after this one are folded into the edited arc: each one's own minimum
        // time is subtracted from variazione and then cleared (null) or zeroed, so the total shift
        // accounts for time moved off those arcs. Example: variazione 3, next interpolated arc had
        // 2, so the net shift is 1. Relies on an entry at position index existing, which the index
        // < size check guarantees for the first step; the loop has no upper bound of its own.
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaMinimo==null?0:arco.tempoPercorrenzaMinimo;
            if(value==null) arco.tempoPercorrenzaMinimo = null;
            else arco.tempoPercorrenzaMinimo = 0;
        }
        
        // With propaga, every stop after the edited one moves later by variazione; otherwise this
        // stop and all earlier ones move earlier by the same amount, keeping the later schedule
        // fixed.
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
        		if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
        		if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
        	}
        }
                
        ricalcolaTempiArco(trenoref,index,true);
        aggiungiPercorso(trenoref,percorso);
        // A material-rotation constraint violation rolls back all changes registered under the
        // lock and throws. The lock is not released here, and the train is not marked as edited.
        if(scenario.collectionEditor.violatesConstraints(trenoref)){
        	scenario.lockManager.rollback();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));
        }
        
        // Only this variant resets the RTC calculation after the edit.
        resetCalcoloRTC(trenoref);
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!bloccoAttivo) scenario.lockManager.unlock();
    }
    
    @Override
    public void impostaFermataValida(TrenoRiferimento trenoref, int index, Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.periodicityEditor.notifyTrainChanged(trenoref);
    	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);                
        boolean bloccoAttivo = scenario.lockManager.isLocked();
        if(!bloccoAttivo) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        
        // Same delta rule as for the minimum time, applied to the additional running time.
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaAddizionale!=null)?fermata.datiPercorsoArco.tempoPercorrenzaAddizionale:0);
        fermata.datiPercorsoArco.tempoPercorrenzaAddizionale = value;

        int i=index;
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaAddizionale==null?0:arco.tempoPercorrenzaAddizionale;
            if(value==null) arco.tempoPercorrenzaAddizionale = null;
            else arco.tempoPercorrenzaAddizionale = 0;
        }
        
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
            }
        }
        
        ricalcolaTempiArco(trenoref,index,true);
        aggiungiPercorso(trenoref,percorso);
        if(scenario.collectionEditor.violatesConstraints(trenoref)){
        	scenario.lockManager.rollback();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));	                
        }
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!bloccoAttivo) scenario.lockManager.unlock();
    }
    
    @Override
    public void impostaFermataArrivo(TrenoRiferimento trenoref, int index, Integer value,boolean propaga)throws ErroreFamigliaNonValida,ErroreParametro{
    	if((trenoref==null) || (!trenoref.isTrenoSingolo()) || (!scenario.hasUnsavedData())) return;
        LinkedList<DatiPercorsoLocalita> percorso = scenario.trains.get(trenoref).getPercorsoTreno();
        if(percorso == null) return;
        if((index<1)||(index>=percorso.size())) return;
        DatiPercorsoLocalita fermata = percorso.get(index-1);
        if(fermata.datiPercorsoArco == null) return;
        if(fermata.orarioInterpolato) return;
       	scenario.periodicityEditor.notifyTrainChanged(trenoref);
    	scenario.periodicityEditor.notifyLocationChanged(fermata.idLocalita);                
        boolean bloccoAttivo = scenario.lockManager.isLocked();
        if(!bloccoAttivo) scenario.lockManager.lock();
        scenario.lockManager.register(trenoref);
        
        // Same delta rule as for the minimum time, applied to the supplementary running time.
        int variazione = (value==null?0:value)-((fermata.datiPercorsoArco!=null)&&(fermata.datiPercorsoArco.tempoPercorrenzaSupplementare!=null)?fermata.datiPercorsoArco.tempoPercorrenzaSupplementare:0);
        fermata.datiPercorsoArco.tempoPercorrenzaSupplementare = value;

        int i=index;
        for(;percorso.get(i).orarioInterpolato;i++){
            DatiPercorsoArco arco = percorso.get(i).datiPercorsoArco;
            variazione-=arco.tempoPercorrenzaSupplementare==null?0:arco.tempoPercorrenzaSupplementare;
            if(value==null) arco.tempoPercorrenzaSupplementare = null;
            else arco.tempoPercorrenzaSupplementare = 0;
        }
        
        if(propaga){
            for(i=index+1;i<=percorso.size();i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo+=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza+=variazione;
            }
        }else{
        	for(i=1;i<=index;i++){
                if(percorso.get(i-1).oraArrivo!=null) percorso.get(i-1).oraArrivo-=variazione;
                if(percorso.get(i-1).oraPartenza!=null) percorso.get(i-1).oraPartenza-=variazione;
            }
        }
          
        ricalcolaTempiArco(trenoref,index,true);
        aggiungiPercorso(trenoref,percorso);
        if(scenario.collectionEditor.violatesConstraints(trenoref)){
        	scenario.lockManager.rollback();
        	throw new ErroreParametro(scenario.messages.getString("Treni.erroreVincoloGiroMateriale"));	                
        }
       	scenario.editedTrains.add(trenoref);	            
        scenario.selectedTrains.add(trenoref);
        scenario.trainCache.refresh(trenoref,null);
        if(!bloccoAttivo) scenario.lockManager.unlock();
    }

}
