/*
 * Models a train protection balise that is only supported where the train protection system allows
 * conditional approach balises. Through WarningSignalTrait it links itself to the next MainSignal
 * ahead.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.function.Consumer;

public class ConditionalTrainProtectionBalise extends TrainProtectionBalise implements WarningSignalTrait<MainSignal> {
    public ConditionalTrainProtectionBalise(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    @Override
    protected boolean isTrainProtectionSystemSupported(TrainProtectionSystem trainProtectionSystem) {
        // The support decision rests entirely on the system's conditional approach balise flag.
        return trainProtectionSystem.isConditionalApproachBaliseSupported();
    }

    @Override
    public Class<MainSignal> getNextSignalClass() {
        return MainSignal.class;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);

        // Reports the next MainSignal ahead in addition to the objects the parent balise reports.
        applyToNextSignal(consumer);
    }
}
