/*
 * Concrete balise whose supported train protection systems are those that support an unconditional
 * approach balise; the superclass constructor uses this test to seed declared systems from passing
 * routes.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

public class UnconditionalTrainProtectionBalise extends TrainProtectionBalise {

	public UnconditionalTrainProtectionBalise(MicroModel model, Vertex vertex) {
		super(model, vertex);
	}

	@Override
	protected boolean isTrainProtectionSystemSupported(TrainProtectionSystem trainProtectionSystem) {
		return trainProtectionSystem.isUnconditionalApproachBaliseSupported();
	}
}
