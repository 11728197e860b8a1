package com.cymelia.railml;

/**
 * Thread to run the export.
 *
 */
class ExportThread extends Thread
{

	/**the parent dialog.*/
	RailMLExportDialog dialog;
	
	/**
	 * Constructor with Dialog parameter.
	 * @param owner the owning dialog
	 * @param dialog the dialog that runs the export
	 */
	ExportThread(RailMLExportDialog owner, RailMLExportDialog dialog)
	{
		// Only the second dialog argument is kept; owner is never stored.
		this.dialog=dialog;
	}
	
	@Override
	public void run()
	{
		// The export runs off the event thread, so runExport's Swing calls are made from this
		// thread.
		this.dialog.runExport();
	}
}
