package com.cymelia.fondamentali.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

// c'est implémenté l'algorithme de Diffie-Hellman 
public final class DiffieHellman
{
  private BigInteger p = null;         	// large prime number
  private BigInteger q = null;         	// generator
  private BigInteger priv = null;      	// private key
  private BigInteger pub_sended = null; // public key
  private BigInteger shared = null;    	// shared secret key
  
  public DiffieHellman(BigInteger p_input, BigInteger g_input) throws DiffieHellmanException
  {
		this(p_input, g_input, null); //private key will be generated.
  }
  /**
   * The prime and generator must be set before generatePrivateKey, because it reads them through
   * getters that throw when they are null.
   */
  public DiffieHellman(BigInteger p_input, BigInteger q_input, BigInteger priv_input) throws DiffieHellmanException
  {
		setPrime(p_input);
		setGenerator(q_input);
		if (priv_input!=null) setPrivateKey(priv_input);
		else generatePrivateKey();
		computePublicKey();
  }
  /*************************** Key generation routines **************************/
 // Synopsis: computes internal public key parameter based on the prime, generator, and private key already set.
// Preconditions: prime has been set using setPrime(BigInteger), generator has been set using setGenerator(BigInteger), private key has been set using setPrivateKey() (or using one of the constructors)
// Throws DiffieHellmanException if any of them is missing. Public key will be computed by this operation
  public void computePublicKey() throws DiffieHellmanException {
	if ((q==null) || (priv==null) || (p==null)) throw new DiffieHellmanException("P,Q and Key not generated");
	// Public value = q^priv mod p; with p=23, q=5 and priv=6 it is 5^6 mod 23 = 8.
	pub_sended=q.modPow(priv,p);
  }
 public BigInteger getPublicKey() throws DiffieHellmanException {
	if (pub_sended==null) throw new DiffieHellmanException("A public key has not yet been generated using a prior call to generateKeys()");
	return pub_sended;
  }
public void computeSecretKey2(BigInteger pub) {
	// Rejects null, values of 1 or less, and values of p-1 or more. The IllegalArgumentException
	// leaves any earlier shared secret unchanged.
	if (pub == null || p == null || priv == null
			|| pub.compareTo(BigInteger.ONE) <= 0
			|| pub.compareTo(p.subtract(BigInteger.ONE)) >= 0)
		throw new IllegalArgumentException("invalid public key; must be in the range 2..p-2");
	shared=pub.modPow(priv, p);
  }
  public BigInteger getSecretKey() throws DiffieHellmanException {
	if (shared==null) throw new DiffieHellmanException("A secret key has not yet been computed; call computeSecretKey()");
	return shared;
  }
  /*************************** Private property accessors ***************************/

  
  	public void setPrime (final BigInteger prime) throws DiffieHellmanException {
		// Only positivity is checked; primality is not tested.
		if(prime == null || prime.signum() <= 0)
			throw new DiffieHellmanException("invalid parameter; not a positive natural number or too small: should be a large natural number prime");
		
		p = prime;
  	}
  	public BigInteger getPrime () throws DiffieHellmanException {
		if(p == null)
			throw new DiffieHellmanException("No prime number has been set");
		return p;
  	}
  	public void setGenerator (final BigInteger g) throws DiffieHellmanException {
		if(g == null || g.compareTo(BigInteger.ONE) <= 0)
			throw new DiffieHellmanException("invalid parameter; not a positive natural number greater than 1");
		
		q = g;
 	}
  	public BigInteger getGenerator () throws DiffieHellmanException {
		if(q == null)
			throw new DiffieHellmanException("No generator number has been set");
		return q;
  	}
  	/**
  	 * Any non-null value is accepted, with no range check against the prime.
  	 */
  	public void setPrivateKey (final BigInteger privateKey) throws DiffieHellmanException {
		if(privateKey == null)
			throw new DiffieHellmanException("invalid parameter; not a positive natural number greater than 1");
		priv = privateKey;
  	}
  	/**
  	 * Generates a private key on first call if none is set, which throws unless the prime and
  	 * generator are already set.
  	 */
  	public BigInteger getPrivateKey () throws DiffieHellmanException {
		if(priv == null)
			generatePrivateKey();
		
		return priv;
  	}
 	
 protected void generatePrivateKey () throws DiffieHellmanException {
		priv = generateRandomNumber (this.getGenerator (), this.getPrime ());
  	}
  /******************************** Utility routines ****************************/
  // Synopsis: generates a random value for the private key
  // Preconditions: prime has been set using setPrime(BigInteger), generator has been set using setGenerator(BigInteger)
private BigInteger generateRandomNumber (final BigInteger generator, final BigInteger modulus) {
		SecureRandom randomGenerator = new SecureRandom ();
		// random decimal digits, one fewer than the modulus has (at least one)
		String builder="";
		// For a modulus of 1009 (4 digits) the loop adds 2 digits and the next line adds 1, giving
		// 0..999, which is below the modulus.
		for (int i = 1; i < modulus.toString().length()-1; i++) {
	        builder+=randomGenerator.nextInt(10);	      }
		builder+=randomGenerator.nextInt(10);
		return new BigInteger(builder);
  	} 
  }
