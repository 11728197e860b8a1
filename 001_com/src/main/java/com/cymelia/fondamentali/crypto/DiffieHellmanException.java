/*
 * Checked exception DiffieHellman throws for missing or invalid parameters.
 */
package com.cymelia.fondamentali.crypto;

public class DiffieHellmanException extends Exception
{
	public DiffieHellmanException()
	{
		super();
	}

	public DiffieHellmanException(String message)
	{
		super(message);
	}
}
