/*
 * Forwards each action event, unchanged, to jComboBoxTipiCodice1ActionPerformed on the
 * ImportaInfrastrutturaTriesteTrasporti instance passed to the constructor.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure3 implements java.awt.event.ActionListener
{
    /**
     * Set once and final, so every event goes to the same owner.
     */
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure3(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jComboBoxTipiCodice1ActionPerformed(e);
    }
}
