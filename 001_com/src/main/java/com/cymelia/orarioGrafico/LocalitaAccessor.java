/*
 * Tween accessor that lets the tween engine read and write one value of a LocalitaOrarioGrafico,
 * its real-time height, whatever the tween type. A null target reads as 0 and ignores writes.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.tween.TweenAccessor;

class LocalitaAccessor implements TweenAccessor<LocalitaOrarioGrafico> 
{
	final LayerContenutoOrarioGrafico grafico;
	
    LocalitaAccessor(LayerContenutoOrarioGrafico grafico) 
    {
		this.grafico = grafico;
	}

	@Override
    public int getValues(final LocalitaOrarioGrafico target, final int type, final float[] returnValues) 
    {
		if (target == null)
		{
			returnValues[0] = 0;
			return 1;
		}
		returnValues[0] = (float) target.getAltezzaTempoReale();
		return 1;
    }
    
    @Override
    public void setValues(final LocalitaOrarioGrafico target, final int type, final float[] newValues) 
    {
        if (target == null) 
        {
            return;
        }
        target.setAltezzaTempoReale(newValues[0]);
    }
}
