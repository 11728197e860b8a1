/*
 * Ant task that builds a rolling stock from regulations, engine, wagon and trainset XML resources
 * and writes it to the inherited output file. Regulations are read first and passed through a
 * lookup to every later serializer. Engines and wagons are added next, and trainsets come last,
 * because their serializer also receives the rolling stock built so far. When
 * rollingStockReference is set, the result is also registered as a project reference for later
 * tasks.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.engines.Engine;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class RollingStockAssemblerTask extends AbstractStoreTask {
	/**
	 * Nested element holding the resource collections of engine files; Wagons and Trainsets below
	 * have the same shape.
	 */
	public static final class Engines {
		private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

		public Engines() {
		}
		
		public void add(ResourceCollection resourceCollection) {
			resourceCollections.add(resourceCollection);
		}		
	}
	
	public static final class Wagons {
		private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

		public Wagons() {
		}
		
		public void add(ResourceCollection resourceCollection) {
			resourceCollections.add(resourceCollection);
		}
	}
	
	public static final class Trainsets {
		private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

		public Trainsets() {
		}
		
		public void add(ResourceCollection resourceCollection) {
			resourceCollections.add(resourceCollection);
		}
	}
	
	private Engines engines;
	private Wagons wagons;
	private Trainsets trainsets;
	private File regulationsFile;
	private String rollingStockReference;
	
	public RollingStockAssemblerTask() {
	}

	public void setRegulationsFile(File regulationsFile) {
		this.regulationsFile = regulationsFile;
	}

	/**
	 * Replaces any earlier engines element, so only the last one is read; addWagons and
	 * addTrainsets behave the same way.
	 */
	public void addEngines(Engines engines) {
		this.engines = engines;
	}

	public void addWagons(Wagons wagons) {
		this.wagons = wagons;
	}

	public void addTrainsets(Trainsets trainsets) {
		this.trainsets = trainsets;
	}

	public void setRollingStockReference(String rollingStockReference) {
		this.rollingStockReference = rollingStockReference;
	}

	@Override
	public void execute() {
		XStream regulationsSerializer = XStreamConfigurationSupport.create(
				Lookup.EMPTY, this.getClass().getClassLoader(),
				Regulations.getMimeTypes());
		// No up-to-date check here: every run reparses all inputs and rewrites the output.
		Regulations regulations = (Regulations)regulationsSerializer.fromXML(regulationsFile);
		RollingStock rollingStock = new RollingStock();
		// Engine and wagon deserialization get only the regulations as context.
		XStream engineSerializer = XStreamConfigurationSupport.create(
			Lookups.fixed(regulations), this.getClass().getClassLoader(),
			new String[] { "text/engine+xml" });
		for (ResourceCollection resourceCollection : engines.resourceCollections)
			for (Resource resource : resourceCollection) {
				Engine engine = (Engine)XStreamLoader.loadFromResource(
				engineSerializer, resource, getProject());
				rollingStock.addEngine(engine);
			}
		// One serializer handles both wagon MIME types.
		XStream wagonSerializer = XStreamConfigurationSupport.create(
			Lookups.fixed(regulations), this.getClass().getClassLoader(),
			new String[] { "text/pwagon+xml", "text/fwagon+xml" });
		for (ResourceCollection resourceCollection : wagons.resourceCollections)
			for (Resource resource : resourceCollection) {
				Wagon wagon = (Wagon)XStreamLoader.loadFromResource(
				wagonSerializer, resource, getProject());
				rollingStock.addWagon(wagon);
			}
		// Trainsets load last, so this serializer sees a rolling stock that already holds every
		// engine and wagon from the loops above.
		XStream trainsetSerializer = XStreamConfigurationSupport.create(
			Lookups.fixed(rollingStock, regulations), this.getClass().getClassLoader(),
			new String[] { "text/trainset+xml" });
		for (ResourceCollection resourceCollection : trainsets.resourceCollections)
			for (Resource resource : resourceCollection) {
				Trainset trainset = (Trainset)XStreamLoader.loadFromResource(
				trainsetSerializer, resource, getProject());
				rollingStock.addTrainset(trainset);
			}
		XStream rollingStockSerializer = XStreamConfigurationSupport.create(
				Lookups.fixed(regulations),
				this.getClass().getClassLoader(), RollingStock.getMimeTypes());
		// An IOException is logged and rethrown, so the reference below is added only after a
		// successful write.
		try (Writer distWriter = getOutputFileWriter()) {
			rollingStockSerializer.toXML(rollingStock, distWriter);
			log("RollingStock dist File saved");
		} catch (IOException ex) {
			log(ex, Project.MSG_ERR);
			throw new BuildException(ex);
		}
		// Registers the same object that was written, so a later task, such as
		// ProcessSimulationResultsTask through its rollingStockReference, can fetch it without
		// reparsing.
		if (!Strings.isNullOrEmpty(rollingStockReference))
			getProject().addReference(rollingStockReference, rollingStock);
	}

}
