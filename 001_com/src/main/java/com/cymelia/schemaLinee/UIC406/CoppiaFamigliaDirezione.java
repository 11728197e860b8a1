package com.cymelia.schemaLinee.UIC406;

import java.util.Objects;

/**
 * Ordered key pairing two family-direction entries; (a, b) and (b, a) are different keys.
 */
public class CoppiaFamigliaDirezione 
{
	private final FamigliaDirezione famigliaDirezione1;
	private final FamigliaDirezione famigliaDirezione2;


	public CoppiaFamigliaDirezione
	(
		FamigliaDirezione fd1, 
		FamigliaDirezione fd2
	) 
	{
		this.famigliaDirezione1 = fd1;
		this.famigliaDirezione2 = fd2;
	}
	
	public FamigliaDirezione getFamigliaDirezione1() 
	{
		return this.famigliaDirezione1;
	}

	public FamigliaDirezione getFamigliaDirezione2() 
	{
		return this.famigliaDirezione2;
	}

	/**
	 * Equal when both members are equal in the same order; null members are allowed.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		
		if (obj == null) 
		{
			return false;
		}
		
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		
		final CoppiaFamigliaDirezione other = (CoppiaFamigliaDirezione) obj;
		
		if (!Objects.equals(this.famigliaDirezione1, other.famigliaDirezione1)) 
		{
			return false;
		}
		
		if (!Objects.equals(this.famigliaDirezione2, other.famigliaDirezione2)) 
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() 
	{
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.famigliaDirezione1);
		hash = 97 * hash + Objects.hashCode(this.famigliaDirezione2);
		return hash;
	}
}
