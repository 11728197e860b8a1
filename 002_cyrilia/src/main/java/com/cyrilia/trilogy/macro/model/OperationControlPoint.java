package com.cyrilia.trilogy.macro.model;

/**
 * Interface for a generic Operation Control Point, that is either a model station or track.
 */
public interface OperationControlPoint {

	public abstract MacroStation getMacroStation();

	public abstract String getOCPDescription();
	
	public abstract String getCode();

	/**
	 * Each implementation defines its own match rule, and the relation need not be symmetric.
	 */
	public boolean matches(OperationControlPoint other);

}
