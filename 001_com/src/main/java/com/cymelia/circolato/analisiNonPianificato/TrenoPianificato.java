/*
 * Models a planned train as its ordered stops and cuts its run into consecutive stop-to-stop
 * slices. Each slice becomes a pair of time bands, widened by a margin after departure, and is
 * handed to a callback together with the train set and date. Stops must be added in travel order,
 * since slicing walks the list by position.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class TrenoPianificato {

	private final TrenoRiferimento idTreno;
	private final String numeroTreno;
	private final IDatiCategoriaTreno categoria;

	private final List<TrenoPianificatoPassaggio> passaggi = new ArrayList<>();

	public TrenoPianificato(TrenoRiferimento idTreno, String numeroTreno, IDatiCategoriaTreno categoria) {
		this.idTreno = idTreno;
		this.numeroTreno = numeroTreno;
		this.categoria = categoria;
	}

	public TrenoRiferimento getIdTreno() {
		return idTreno;
	}

	public String getNumeroTreno() {
		return numeroTreno;
	}

	public IDatiCategoriaTreno getCategoria() {
		return categoria;
	}

	/**
	 * Matches stations by reference and throws NoSuchElementException when the train does not stop
	 * there.
	 */
	public TrenoPianificatoPassaggio getPassaggioAt(DatiLocalita stazione) {
		for (TrenoPianificatoPassaggio p : passaggi)
			if (p.getStation() == stazione)
				return p;
		throw new NoSuchElementException();
	}

	public boolean add(TrenoPianificatoPassaggio e) {
		return passaggi.add(e);
	}

	public void slice(ReportInputTrainSet trainSet, LocalDate date, Duration margine, DatiLocalita origin,
			DatiLocalita destination, SliceCallback callback) {
		// Finds the first stop at origin by reference. If origin is absent, the index runs past
		// the end and get throws IndexOutOfBoundsException.
		int startIndex = 0;
		for (; passaggi.get(startIndex).getStation() != origin; startIndex++)
			;

		final int seconds = (int) margine.getSeconds();

		// Emits one slice per adjacent pair of stops from origin onward and stops after the pair
		// that reaches destination; if destination is never met, it runs to the last stop. For
		// example, stops A, B, C, D with origin B and destination C yield only B to C.
		for (int index = startIndex; index < passaggi.size() - 1; index++) {
			final TrenoPianificatoPassaggio from = passaggi.get(index);
			final TrenoPianificatoPassaggio to = passaggi.get(index + 1);
			callback.onSlice(trainSet, createBand(from, seconds), createBand(to, seconds), date);
			if (to.getStation().equals(destination))
				break;
		}
	}

	/**
	 * The band runs from arrival to departure plus the margin. Arrival 3600, departure 3720 and a
	 * 300 second margin give a band from 3600 to 4020.
	 */
	public MovingTimeBand createBand(TrenoPianificatoPassaggio from, int seconds) {
		return new MovingTimeBand(from.getStation(), from.getIndex(), from.getArrivalTime(),
				from.getDepartureTime() + seconds);
	}
}
