/*
 * Defines the PRINT_MODE Java2D rendering hint key, whose only accepted values are Boolean.
 */
package com.cymelia.orarioGrafico;

import java.awt.RenderingHints;

public class TrenoRenderingHintsKey extends RenderingHints.Key
{

private TrenoRenderingHintsKey(int k)
	{
		super(k);
	}

	@Override
	public boolean isCompatibleValue(Object val)
	{
		// A null value fails instanceof, so it is rejected.
		if(val instanceof Boolean)
		{
			return true;
		}
		return false;
	}
	
	
	public static final TrenoRenderingHintsKey PRINT_MODE = new TrenoRenderingHintsKey(1);
}
