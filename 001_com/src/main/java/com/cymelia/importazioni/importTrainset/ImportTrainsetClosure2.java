/*
 * Forwards every action event it receives to jButtonSelectFileActionPerformed on the
 * ImportTrainset it was built with.
 */
package com.cymelia.importazioni.importTrainset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportTrainsetClosure2 implements ActionListener {
	final private ImportTrainset trainset;

	ImportTrainsetClosure2(ImportTrainset trainset) {
		this.trainset = trainset;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		trainset.jButtonSelectFileActionPerformed(evt);
	}
}
