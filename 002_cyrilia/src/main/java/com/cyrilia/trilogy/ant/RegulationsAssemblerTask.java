/*
 * Ant task that combines a speed-type XML file and a power-supply XML file into one regulations
 * object and writes it as XML to the inherited output file. Each input is read by its own XStream
 * set up for one MIME type, and the output serializer uses the regulations MIME types.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.model.RegulationsImpl;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplies;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypes;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.util.FileUtils;
import org.openide.util.Lookup;

public class RegulationsAssemblerTask extends AbstractStoreTask {
	private File speedTypesFile;
	private File powerSuppliesFile;
	private final FileUtils fileUtils = FileUtils.getFileUtils();
	
	public RegulationsAssemblerTask() {
	}

	public void setSpeedTypesFile(File speedTypesFile) {
		this.speedTypesFile = speedTypesFile;
	}

	public void setPowerSuppliesFile(File powerSuppliesFile) {
		this.powerSuppliesFile = powerSuppliesFile;
	}

	@Override
	public void execute() {
		if (speedTypesFile == null)
			throw new BuildException("speedTypesFile not set");
		if (powerSuppliesFile == null)
			throw new BuildException("powerSuppliesFile not set");
		// Skips work only when the output is newer than both inputs; FileUtils.isUpToDate returns
		// false if the output does not exist, so a first run always writes.
		if (fileUtils.isUpToDate(speedTypesFile, getOutputFile())
				&& fileUtils.isUpToDate(powerSuppliesFile, getOutputFile())) {
			log("Dist file already up to date");
			return;
		}
		// Lookup.EMPTY: these inputs are read with no context objects.
		XStream speedTypesSerializer = XStreamConfigurationSupport.create(
				Lookup.EMPTY, this.getClass().getClassLoader(),
				new String[] { "text/speedtypes+xml" });
		SpeedTypes speedTypes = (SpeedTypes)speedTypesSerializer.fromXML(speedTypesFile);
		XStream powerSuppliesSerializer = XStreamConfigurationSupport.create(
				Lookup.EMPTY, this.getClass().getClassLoader(),
				new String[] { "text/powersupplies+xml" });
		PowerSupplies powerSupplies = (PowerSupplies)powerSuppliesSerializer.fromXML(powerSuppliesFile);
		Regulations regulations = new RegulationsImpl(speedTypes, powerSupplies);
		XStream reguationsSerializer = XStreamConfigurationSupport.create(
				Lookup.EMPTY, this.getClass().getClassLoader(),
				Regulations.getMimeTypes());
		// An IOException is logged and rethrown as BuildException so the build fails;
		// try-with-resources closes the writer in both cases.
		try (Writer distWriter = getOutputFileWriter()) {
			reguationsSerializer.toXML(regulations, distWriter);
			log("Regulations dist file saved");
		} catch (IOException ex) {
			log(ex, Project.MSG_ERR);
			throw new BuildException(ex);
		}
	}
}
