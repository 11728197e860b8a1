package com.cymelia.automaticTimetabling;

/**
 * A composition of a train group, valid from the given passage of the group's route.
 */
public class XSAutoTTComposizioneFamiglia
{
	/**
	 * Field names double as XML element names, so renaming one changes the files' content.
	 */
	private int daPassaggio;
	private String composizione;

	public XSAutoTTComposizioneFamiglia(int daPassaggio, String composizione)
	{
		this.daPassaggio = daPassaggio;
		this.composizione = composizione;
	}

	public int getDaPassaggio()
	{
		return daPassaggio;
	}

	public String getComposizione()
	{
		return composizione;
	}
}
