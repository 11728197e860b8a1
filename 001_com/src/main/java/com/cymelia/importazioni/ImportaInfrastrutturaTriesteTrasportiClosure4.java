/*
 * Passes every received action event straight to jComboBoxTipiCodice2ActionPerformed on the owning
 * ImportaInfrastrutturaTriesteTrasporti instance.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure4 implements java.awt.event.ActionListener
{
    /**
     * Final owner reference; a null one would make actionPerformed throw NullPointerException.
     */
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure4(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jComboBoxTipiCodice2ActionPerformed(e);
    }
}
