/*
 * A single shared MicroRouteOverlap with fixed values: an empty path list, release time 0, trigger
 * TRAIN_STOP and type NONE. Because the constructor is private, getInstance() is the only way to
 * obtain it.
 */
package com.cyrilia.trilogy.micro.model;

import java.util.Collections;
import java.util.List;

public class EmptyMicroRouteOverlap implements MicroRouteOverlap {

	private static final EmptyMicroRouteOverlap INSTANCE = new EmptyMicroRouteOverlap();

	public static MicroRouteOverlap getInstance() {
		return INSTANCE;
	}

	private EmptyMicroRouteOverlap() {
	}

	@Override
	public List<MicroRouteOverlapPath> getPaths() {
		// Collections.emptyList() is immutable, so a caller that tries to add paths gets
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public Integer getReleaseTime() {
		return 0;
	}

	@Override
	public MicroRouteOverlapReleaseTrigger getReleaseTrigger() {
		return MicroRouteOverlapReleaseTrigger.TRAIN_STOP;
	}

	@Override
	public MicroRouteOverlapType getType() {
		return MicroRouteOverlapType.NONE;
	}

}
