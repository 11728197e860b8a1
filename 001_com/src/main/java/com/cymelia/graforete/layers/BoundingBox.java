package com.cymelia.graforete.layers;

import com.cymelia.graforete.EastNorthing;

/**
 * 
 * Rappresenta la "Bounding Box", ossia il rettangolo lat/lon della superficie terrestre che "contiene" le coordinate geografiche di un oggetto.
 * 
 *
 */
public class BoundingBox
{
	public double north, south, east, west;

	@Override
	public String toString()
	{
		return north+"-"+west+"/"+south+"-"+east;
	}
	
	
	/**
	 * @return l'EastNorthing della posizione centrale del rettangolo
	 */
	public EastNorthing posizioneCentrale()
	{
		double x = (east+west)/2;
		double y = (south+north)/2;
		return new EastNorthing(x,y);
	}

}
