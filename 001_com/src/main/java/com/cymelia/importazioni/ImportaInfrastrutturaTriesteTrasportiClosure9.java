/*
 * Runs importa on its own thread, then clears the owner's thread field and calls sblocca, whether
 * importa returns or throws.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure9 extends Thread
{
    final ImportaInfrastrutturaTriesteTrasporti adaptee;

    ImportaInfrastrutturaTriesteTrasportiClosure9(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
    @Override
    public void run()
    {
		try
		{
			adaptee.importa();
		}
		finally
		{
			adaptee.thread = null;
			adaptee.sblocca();
		}
    }
}
