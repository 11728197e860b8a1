/*
 * Delegates every action event, as received, to jComboBoxGestoreActionPerformed on the
 * ImportaInfrastrutturaTriesteTrasporti instance supplied at construction.
 */
package com.cymelia.importazioni;

class ImportaInfrastrutturaTriesteTrasportiClosure7 implements java.awt.event.ActionListener
{
    /**
     * Final, so the target of the forwarded events never changes.
     */
    final ImportaInfrastrutturaTriesteTrasporti adaptee;
	
    ImportaInfrastrutturaTriesteTrasportiClosure7(ImportaInfrastrutturaTriesteTrasporti adaptee)
    {
        this.adaptee = adaptee;
    }
    
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
    {
        adaptee.jComboBoxGestoreActionPerformed(e);
    }
}
