/*
 * Relays each action event, with no filtering, to jButtonAnnullaActionPerformed on the
 * ImportaInfrastrutturaTriesteTrasporti instance it was built with.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure5 implements java.awt.event.ActionListener
{
    /**
     * Fixed at construction; the listener holds no other state.
     */
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure5(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jButtonAnnullaActionPerformed(e);
    }
}
