/*
 * Keeps a snapshot of a model's UUID, name and relative path so other code can refer to that
 * model. Identity depends only on the UUID, and update refreshes the name and path.
 */
package com.cyrilia.trilogy.micro.model;

import java.util.Objects;

/**
 * Represents a reference to a MicroModel.
 */
public final class MicroModelReference {
	private final String modelUUID;
	private String name;
	private String relativePath;

	public MicroModelReference(MicroModel model) {
		modelUUID = model.getUUID();
		name = model.getName();
		relativePath = model.getRelativePath();
	}

	public String getModelUUID() {
		return modelUUID;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns true only when something changed. For example, if the model moved from a/x to b/x,
	 * the path is copied and true is returned. If name and path already match, nothing is written.
	 */
	public boolean update(MicroModel microModel) {
		if (name.equals(microModel.getName()) && relativePath.equals(microModel.getRelativePath())) {
			return false;
		}
		name = microModel.getName();
		relativePath = microModel.getRelativePath();
		return true;
	}

	public String getRelativePath() {
		return relativePath;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Only the UUID is hashed, matching equals, so references to one model with stale names
		// still hash and compare equal.
		hash = 31 * hash + Objects.hashCode(this.modelUUID);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MicroModelReference other = (MicroModelReference) obj;
		if (!Objects.equals(this.modelUUID, other.modelUUID)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return relativePath;
	}

}
