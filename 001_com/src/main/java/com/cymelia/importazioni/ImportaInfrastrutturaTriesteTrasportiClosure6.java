/*
 * Hands each action event it receives to jComboBoxTipoLocalitaActionPerformed on the stored
 * ImportaInfrastrutturaTriesteTrasporti instance.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure6 implements java.awt.event.ActionListener
{
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure6(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        // The reference is kept unchanged for as long as the listener is registered.
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jComboBoxTipoLocalitaActionPerformed(e);
    }
}
