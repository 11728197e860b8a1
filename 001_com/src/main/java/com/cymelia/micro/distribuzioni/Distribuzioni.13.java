package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.CollectionFilterComboModel;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.TimeInterval;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JTextField;

/**
 * Window that selects the trains active in a time slice of the scenario, filtered by area and by
 * timetable collection.
 */
public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {
	private ResourceBundle testi;
	private TrenoBase trenoBase;
	
	//Model
	private AreaComboBoxModel areaSimulazioneModel;
	private CollectionFilterComboModel orarioCollezioniComboBoxModel;

	//Widget per questa finestra
	private DatePicker datePickerData;
	private JTextField jTextOraInizio;
	private JTextField jTextDurata;

	//Interfaccce agli altri moduli
	private TimetableInterface interfacciaOrario;
	
	/** Costruisce la lista di tutti i treni attivi nella finestra di tempo' */
	private Set<TrenoRiferimento> getTreniAttiviDaParametriFinestra() {
		//controlla che le ore siano valide: ora di inizio fra 0 e 23, durata positiva
		if(this.jTextOraInizio.getText().isEmpty() || this.jTextDurata.getText().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", 2);		
			return null;
		}
	    try {
	    	int oraInizio = Integer.parseInt(this.jTextOraInizio.getText());
	    	int durata = Integer.parseInt(this.jTextDurata.getText());
	    	// Start hour must lie in 0..23 and duration be at least 1; on any failure the user is
	    	// warned and null is returned.
	    	if(oraInizio<0 || oraInizio>=24 || durata <=0) 
				{
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", 2);		
				return null;
				}
	    }
	    catch(NumberFormatException exception2) {
	    	Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", 2);		
			return null;
	    }
	    
		TimeInterval intervalloValido;
		try {
			// The raw field texts are passed, not the parsed ints; the checks above only guarantee
			// they parse, e.g. start "22" with duration "5" passes and may cross midnight.
			intervalloValido = this.trenoBase.scenario.timeIntervalForDateAndHours(
					this.datePickerData.getDate(),
					this.jTextOraInizio.getText(),
					this.jTextDurata.getText());
		} 
		catch (Exception err) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.erroreTimeIntervalGenerico"),err.getMessage()), "", 2);		
			return null;
		}
		// With no area selected the set stays empty and is passed to the finder as is.
		final Set<Integer> tratteValide = new HashSet<Integer>();
		if(areaSimulazioneModel.getSelectedArea()!=null)
			tratteValide.addAll(areaSimulazioneModel.getSelectedArea().localitaComprese);
		Set<TrenoRiferimento> subset = new HashSet<TrenoRiferimento>();
		final Set<Integer> collezioniValide = orarioCollezioniComboBoxModel.selectedCollectionIds();
		for(TrenoRiferimento treno : this.interfacciaOrario.getTrainFinder().findTrains(
				intervalloValido,
				tratteValide
				)) {
			//occorre controllare che il treno abbia una collezione
			if(this.interfacciaOrario.getCollectionRegistry().hasCollection(treno)) {
				Integer collezione = this.interfacciaOrario.getCollectionRegistry().getCollezioneTreno(treno);
				// A null selection means no explicit choice: only trains whose collection is
				// currently visible are kept.
				if(collezioniValide==null) {
					if(this.interfacciaOrario.getCollectionVisibility().isCollectionVisible(collezione))
						subset.add(treno);
				}
				else {
					//evita di comparire se la collezione non è fra quelle scelte
					if(collezioniValide.isEmpty() || collezioniValide.contains(collezione)) {
						subset.add(treno);
					}
				}
			}
		}		
		// Null means invalid input; an empty set means valid input with no matching trains.
		return subset;
	}
}
