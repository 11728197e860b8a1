/*
 * Declares the operations on the scenario's traction systems: creating one under a code type or as
 * a default, removing, listing, and returning the first.
 */
package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiSistemaTrazione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;

/**
 * The traction systems of the scenario.
 */
public interface SistemaTrazioneRepository {
	IDatiSistemaTrazione create(IDatiTipoCodice codice, String descrizione);
	IDatiSistemaTrazione createDefault(String descrizione);
	boolean remove(IDatiSistemaTrazione trazione);
	List<IDatiSistemaTrazione> getAll();
	IDatiSistemaTrazione getPrimo();
}
