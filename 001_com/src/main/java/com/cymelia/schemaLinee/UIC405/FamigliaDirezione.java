/*
 * Describes one family travelling one way over a stretch of its path, given as at least two
 * consecutive passage records. It turns that stretch into the list of arc ids crossed: forward ids
 * in normal direction, and inverse ids read backward otherwise. It also counts the family's trains
 * of matching direction whose timetable passages cover the stretch and whose departure or arrival
 * time of day falls in a set of daily windows. Identity rests only on family id and direction.
 */
package com.cymelia.schemaLinee.UIC405;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TimeInterval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FamigliaDirezione {
	private final int idFamiglia;
	private final List<DatiFamigliaPercorsoLocalita> partePercorso;
	private final boolean direzioneNormale;

	public FamigliaDirezione(int idFamiglia, List<DatiFamigliaPercorsoLocalita> partePercorso, boolean direzioneNormale) {
		// Two records are the minimum: the first and last give the passage range, and a single
		// record would cross no arc.
		Preconditions.checkArgument(partePercorso.size() > 1);
		this.idFamiglia = idFamiglia;
		this.partePercorso = partePercorso;
		this.direzioneNormale = direzioneNormale;
	}

	public int getIDFamiglia() {
		return idFamiglia;
	}

	public int getDaPassaggio() {
		return partePercorso.get(0).passaggio;
	}

	public int getAPassaggio() {
		return partePercorso.get(partePercorso.size() - 1).passaggio;
	}

	public boolean isDirezioneNormale() {
		return direzioneNormale;
	}

	/**
	 * In normal direction the arc leaving each record is taken except the last record's, since
	 * that arc leads past the stretch; e.g. records P1,P2,P3 with arcs a1,a2,a3 give [a1,a2].
	 * Otherwise the list is walked backward, the last record is skipped and inverse ids are taken,
	 * giving [inverse of a2, inverse of a1].
	 */
	public List<Integer> getArchiAttraversati() {
		final List<Integer> archi = new ArrayList<>();

		if (direzioneNormale) {
			for (final Iterator<DatiFamigliaPercorsoLocalita> it = partePercorso.iterator(); it.hasNext();) {
				final DatiFamigliaPercorsoLocalita dato = it.next();

				if (dato.datiFamigliaPercorsoArco != null && it.hasNext())
					archi.add(dato.datiFamigliaPercorsoArco.idArco);
			}
		}
		else {
			boolean prima = true;
			for (final DatiFamigliaPercorsoLocalita dato : Lists.reverse(partePercorso)) {
				if (dato.datiFamigliaPercorsoArco != null && !prima)
					archi.add(dato.datiFamigliaPercorsoArco.idArcoInverso);
				prima = false;
			}
		}

		return archi;
	}

	/**
	 * Returns 0 when no windows are given; a train adds at most one even when several daily
	 * windows match it.
	 */
	public int calcolaNumeroCorse(InterfacciaOrario timetable, TimeInterval considerazioneVincoli) {
		if (considerazioneVincoli == null)
			return 0;

		int nCorse = 0;

		// conto i treni che sono passati nel nodo per quella direzione e quel segmento
		for (final TrenoRiferimento treno : timetable.getFamilyIndex().getTrains(getIDFamiglia())) {
			// Outbound trains count only for normal direction and return trains only for the
			// other; the stretch's passage range must lie within the train's first and last
			// passage.
			if (treno.isTrenoAndata() && direzioneNormale
					&& timetable.getPassages().hasPassages(treno)
					&& getDaPassaggio() >= timetable.getPassages().getFirstPassage(treno)
					&& getAPassaggio() <= timetable.getPassages().getLastPassage(treno)) {
				/*
				 * Il treno passa nel nodo tra il primo e l'ultimo passaggio della localita'
				 */
				List<DatiPercorsoLocalita> percorso = timetable.getPassages().getPassageList(treno);
				// One is subtracted from the index returned for each passage before using it as a
				// list position; departure is read at the stretch start and arrival at the stretch
				// end.
				DatiPercorsoLocalita daLocalita = percorso.get(timetable.getPassages().getPassageIndex(treno, getDaPassaggio()) - 1);
				DatiPercorsoLocalita aLocalita = percorso.get(timetable.getPassages().getPassageIndex(treno, getAPassaggio()) - 1);

				AtomicBoolean matchEffettuato = new AtomicBoolean(false);

				// la corsa conta se parte o arriva, nell'ora del giorno, dentro una delle finestre giornaliere
				considerazioneVincoli.forEachDay((dayOfWeekOffset, startTimeInDay, endTimeInDay) -> {
					// Times are reduced modulo 86400 to a second of the day, so 90000 becomes
					// 3600; departure is tested with inclusive bounds, arrival with exclusive
					// ones.
					if ((daLocalita.oraPartenza != null && daLocalita.oraPartenza % 86400 >= startTimeInDay
							&& daLocalita.oraPartenza % 86400 <= endTimeInDay)
							|| (aLocalita.oraArrivo != null && aLocalita.oraArrivo % 86400 > startTimeInDay
							&& aLocalita.oraArrivo % 86400 < endTimeInDay))
						matchEffettuato.set(true);
				});

				if (matchEffettuato.get())
					nCorse++;

			}
			if (treno.isTrenoRitorno() && !direzioneNormale
					&& timetable.getPassages().hasPassages(treno)
					&& getDaPassaggio() >= timetable.getPassages().getFirstPassage(treno)
					&& getAPassaggio() <= timetable.getPassages().getLastPassage(treno)) {
				/*
				 * Il treno passa nel nodo tra il primo e l'ultimo passaggio della localita'
				 */
				List<DatiPercorsoLocalita> percorso = timetable.getPassages().getPassageList(treno);
				DatiPercorsoLocalita daLocalita = percorso.get(timetable.getPassages().getPassageIndex(treno, getDaPassaggio()) - 1);
				DatiPercorsoLocalita aLocalita = percorso.get(timetable.getPassages().getPassageIndex(treno, getAPassaggio()) - 1);

				AtomicBoolean matchEffettuato = new AtomicBoolean(false);

				// la corsa conta se parte o arriva, nell'ora del giorno, dentro una delle finestre giornaliere
				considerazioneVincoli.forEachDay((dayOfWeekOffset, startTimeInDay, endTimeInDay) -> {
					if ((daLocalita.oraPartenza != null && daLocalita.oraPartenza % 86400 >= startTimeInDay
							&& daLocalita.oraPartenza % 86400 <= endTimeInDay)
							|| (aLocalita.oraArrivo != null && aLocalita.oraArrivo % 86400 > startTimeInDay
							&& aLocalita.oraArrivo % 86400 < endTimeInDay))
						matchEffettuato.set(true);
				});

				if (matchEffettuato.get())
					nCorse++;
			}
		}
		return nCorse;
	}

	/**
	 * Hash and equality use only family id and direction, so two instances over different
	 * stretches of the same family and direction are equal and replace each other as map keys.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 37 * hash + this.idFamiglia;
		hash = 37 * hash + (this.isDirezioneNormale() ? 1 : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FamigliaDirezione other = (FamigliaDirezione) obj;
		if (idFamiglia != other.idFamiglia) {
			return false;
		}
		if (isDirezioneNormale() != other.isDirezioneNormale()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return idFamiglia + " " + isDirezioneNormale() + " #" + partePercorso.get(0).idLocalita + " #" + partePercorso.get(partePercorso.size() - 1).idLocalita;
	}
}
