package com.cymelia.famiglieImportExport;

/**
 * Piazzamento di un treno della famiglia nel file esportato: passaggio e nome del binario
 * (null se il piazzamento non indica un binario).
 */
public class XSDatiPercorsoPiazzamento {

	private int passaggio;
	private String nomeBinario;

	/**
	 * Set only here; XStream reads and writes the fields by name, so renaming one breaks existing
	 * files.
	 */
	public XSDatiPercorsoPiazzamento(int passaggio, String nomeBinario) {
		this.passaggio = passaggio;
		this.nomeBinario = nomeBinario;
	}

	public int getPassaggio() {
		return passaggio;
	}

	public String getNomeBinario() {
		return nomeBinario;
	}
}
