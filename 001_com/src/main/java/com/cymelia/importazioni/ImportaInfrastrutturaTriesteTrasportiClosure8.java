/*
 * Routes each action event it receives, without change, to jComboBoxTipoArcoActionPerformed on the
 * stored ImportaInfrastrutturaTriesteTrasporti instance.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure8 implements java.awt.event.ActionListener
{
    /**
     * Set only in the constructor and never reassigned.
     */
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure8(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jComboBoxTipoArcoActionPerformed(e);
    }
}
