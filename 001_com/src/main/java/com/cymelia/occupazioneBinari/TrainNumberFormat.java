package com.cymelia.occupazioneBinari;

import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.orarioGrafico.InterfacciaTreni;

/**
 * Enumeration Class che descrive la formattazione dei numeri 
 * di treno all'interno dei grafici di occupazione binari
 * (in particolare in base alla provenienza del treno)
 */
public enum TrainNumberFormat 
{
	COMPLETE, 			//Numero treno completo
	TRAIN_NUMBER, 		//Numero del treno
	TRAIN_GROUP, 		//Nome del treno fino al divisore
	COURSE,				//Corsa del treno
	NONE;   			//Nessun numero di treno

	/**
	 * Descrizione della formattazione del treno
	 * (chiave della risorsa che la descrive)
	 * @return Descrizione della formattazione del treno
	 */
	public String getResourceDescriptor() 
	{
		// Returns the resource key for each constant; the null after the switch is reached only if
		// a constant is added without a case.
		switch (this) 
		{
		case COMPLETE:
			return "TrainNumberFormat.Complete";
		case TRAIN_NUMBER:
			return "TrainNumberFormat.TrainNumber";
		case TRAIN_GROUP:
			return "TrainNumberFormat.TrainGroup";
		case COURSE:
			return "TrainNumberFormat.Course";
		case NONE:
			return "TrainNumberFormat.None";
		}
		return null;
	}

	/**
	 * Estrae il numero del treno
	 * @param timetable Riferimento all'orario
	 * @param idTreno Riferimento al treno
	 * @param passaggio Passaggio del treno per avere il numero treno
	 * @param divisore Stringa presente nel numero treno che, quando trovata, identifica
	 * 					divisione tra parte iniziale e finale del numero treno
	 * @return Numero treno
	 */
	public String getNumeroTrenoFormattato(InterfacciaTreni timetable, TrenoRiferimento idTreno, int passaggio, String divisore) 
	{
		//Se si parla dell'orario file
		if (timetable instanceof InterfacciaFile)
		{
			//Prendo direttamente il numero del treno
			if (this != NONE)
				return timetable.getNumeroTreno(idTreno);
			else
				return "";
		}//Se si parla dell'editor
		else if (timetable instanceof EditorTreni)
		{

			// Only the editor can return per-passage numbers, custom names and the course, so
			// every format except the plain number needs this cast.
			EditorTreni editorTreni = (EditorTreni)timetable;
			switch (this) 
			{
			case COMPLETE:
				return editorTreni.getNumeroTrenoAPassaggio(idTreno, passaggio);
			case TRAIN_NUMBER:
			case TRAIN_GROUP:
				String trainGroup = null;
				boolean flagTrovato = false;
				// TRAIN_GROUP on a non-single train returns the name cut at the first divisor, for
				// example "IC12/A" with "/" gives "IC12". An empty result is returned as it is and
				// is not turned into null.
				if (this == TRAIN_GROUP && !idTreno.isTrenoSingolo()) 
				{
					trainGroup = editorTreni.getNomeFamiglia(idTreno);
					if (divisore != null) 
					{
						if (!divisore.isEmpty()) 
						{
							int pos = trainGroup.indexOf(divisore);
							if (pos != -1) 
							{
								trainGroup = trainGroup.substring(0, pos);
							}
						}
					}
					return trainGroup;
				} 
				else 
				{
					// A custom name takes priority over the passage number only for non-single
					// trains; flagTrovato records that the passage number was used instead.
					if (!idTreno.isTrenoSingolo() && editorTreni.isNumeroTrenoMancante(idTreno)) 
					{
						trainGroup = editorTreni.getNomeFamiglia(idTreno);
					} 
					else 
					{
						trainGroup = editorTreni.getNumeroTrenoAPassaggio(idTreno, passaggio);
						flagTrovato = true;
					}
					if (trainGroup != null && divisore != null) 
					{
						if (!divisore.isEmpty()) 
						{
							int pos = trainGroup.indexOf(divisore);
							if (pos != -1) 
							{
								trainGroup = trainGroup.substring(0, pos);
							}
						}
					}
					// When a name was used, the tail of the full number after the name is
					// appended, for example name "IC12" and number "IC12-3" give "IC12-3" again
					// after the cut. The exception is printed and the cut name is kept if the
					// number is shorter than the name.
					if (!flagTrovato) 
					{
						try 
						{
							String couplingNumber = editorTreni.getNumeroTreno(idTreno);
							String nomeTreno = editorTreni.getNomeFamiglia(idTreno);
							String part = couplingNumber.substring(nomeTreno.length());
							trainGroup = trainGroup + part;
						} catch (StringIndexOutOfBoundsException ex) 
						{
							ex.printStackTrace();
						}
					}
					// An empty result is reported as null, the same as having no number.
					if (trainGroup == null || trainGroup.isEmpty()) 
					{
						trainGroup = null;
					}
					return trainGroup;
				}
			case COURSE:
				if (idTreno.isTrenoSingolo()) 
				{
					return editorTreni.getNumeroTrenoAPassaggio(idTreno, passaggio);
				}
				else 
				{
					// For non-single trains the course is the course mark from the editor; an
					// empty value becomes null.
					String course = editorTreni.getIndiceCorsa(idTreno);
					if (course != null && !course.isEmpty()) 
					{
						return course;
					} 
					else 
					{
						return null;
					}
				}
			case NONE:
				return null;
			}
		}
		//Altrimenti ritorno null
		return null;
	}
}
