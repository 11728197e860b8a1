package com.cymelia.scenari;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCommentoLinea;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Differenze trovate confrontando i commenti di linea di due archi, per commento: i messaggi
 * dell'elenco, i commenti da applicare a ciascun arco e la priorita' (colore) di ciascun arco.
 */
class MessaggiConfrontoArchi {

	Map<DatiCommentoLinea, LinkedList<String>> messaggi = new HashMap<>();
	Map<DatiCommentoLinea, Map<DatiArco, String>> messaggi2 = new HashMap<>();
	Map<DatiCommentoLinea, Map<Integer, Integer>> priorita = new HashMap<>();

	/**
	 * Tiene solo le differenze trovate anche nell'altro confronto: un commento che coincide in uno
	 * dei due versi di percorrenza non e' una differenza.
	 */
	void intersezione(MessaggiConfrontoArchi altro) {
		// DatiCommentoLinea has no equals, so retainAll keeps only keys that are the very same
		// instances in both maps.
		messaggi.keySet().retainAll(altro.messaggi.keySet());
		// All three maps are filtered by the other's messaggi keys.
		messaggi2.keySet().retainAll(altro.messaggi.keySet());
		priorita.keySet().retainAll(altro.messaggi.keySet());
	}
}
