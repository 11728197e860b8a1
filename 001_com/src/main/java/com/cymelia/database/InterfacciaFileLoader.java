/*
 * Guava cache loader that builds an InterfacciaFile for each requested File, passing the owning
 * TimetableEditor and true.
 */
package com.cymelia.database;

import com.google.common.cache.CacheLoader;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.io.File;

class InterfacciaFileLoader extends CacheLoader<File, InterfacciaFile> {

	final TimetableEditor owner;

	InterfacciaFileLoader(TimetableEditor owner) {
		this.owner = owner;
	}

	@Override
	public InterfacciaFile load(final File idtreno) {
		return new InterfacciaFile(idtreno, owner, true);
	}

}
