/*
 * Pairs a margin increase with a margin name and orders the pairs by increase, ascending, breaking
 * ties by name; a null argument ranks below any instance.
 */
package com.cymelia.orarioGrafico;

class AumentoMargine implements Comparable<AumentoMargine> {
	
	private int aumento;
	private String nomeMargine;
	
	public AumentoMargine(int aumento, String nomeMargine) {
		this.aumento = aumento;
		this.nomeMargine = nomeMargine;
	}

	public int getAumento() {
		return aumento;
	}

	public String getNomeMargine() {
		return nomeMargine;
	}

	@Override
	public int compareTo(AumentoMargine arg) {
		if(arg == null)
			return 1;
		
		if(this.aumento == arg.aumento)
			return nomeMargine.compareTo(arg.nomeMargine);
		else
			return aumento - arg.aumento;
	}
}
