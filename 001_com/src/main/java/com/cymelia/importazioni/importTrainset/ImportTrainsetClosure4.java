/*
 * Forwards every action event it receives to jButtonSaveTemplateActionPerformed on the
 * ImportTrainset it was built with.
 */
package com.cymelia.importazioni.importTrainset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportTrainsetClosure4 implements ActionListener {
	final private ImportTrainset trainset;

	ImportTrainsetClosure4(ImportTrainset trainset) {
		super();
		this.trainset = trainset;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		trainset.jButtonSaveTemplateActionPerformed(evt);
	}
}
