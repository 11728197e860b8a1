/*
 * Resolves no trainsets: every uuid lookup is empty and the list is empty. As a result the
 * inherited override lookup also gives empty and both isInUse methods give false.
 */
package com.cyrilia.trilogy.rollingstock;

import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class EmptyTrainsetsResolver implements TrainsetsResolver {

    public static final TrainsetsResolver INSTANCE = new EmptyTrainsetsResolver();

    @Override
    public Optional<Trainset> getTrainset(String uuid) {
        return Optional.empty();
    }

    @Override
    public Collection<Trainset> getTrainsets() {
        return Collections.emptySet();
    }
}
