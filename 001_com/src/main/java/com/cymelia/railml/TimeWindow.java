package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.Set;

/**
 * Data needed by the railml export thread.
 *
 */
public class TimeWindow
{
	/**List of trains will be output.*/
	Set<TrenoRiferimento> trains;
	
	/**export file.*/
	File outputFile;
	
	/**rollingstock file.*/
	File rollingstockFile;
	
	/**the timetable.*/
	TrenoBase trenoBase;
	
	/**code types used for codes, names, station tracks and descriptions.*/
	IDatiTipoCodice codeType, nameCodeType, stationTrackCodeType, descriptionCodeType;
	
	/**use the code types specified above?*/
	boolean useCodeTypes;
	
	/**export tracks.*/
	boolean exportTracks;
	
	/**export stations.*/
	boolean exportStations;
	
	/**export signals.*/
	boolean exportSignals;
	
	/**export the timetables.*/
	boolean exportTimetables;
	
	/**export the lines.*/
	boolean exportLines;
	
	/**the dialog that calls the export.*/
	RailMLExportDialog dialog;
	
	boolean trenoExtensions;
	
	boolean includeDesignators;
	
	boolean resolvePlatforms;
	
	boolean useArcNames;
	
	/**
	 * Constructor.
	 * @param dialog the dialog that runs the export
	 */
	protected TimeWindow(final RailMLExportDialog dialog)
	{
	}
}
