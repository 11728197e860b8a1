/*
 * Ant task that assembles a timetable and stores it as XML. It takes the regulations, rolling
 * stock and macro objects from project references and parses the index file into a mutable
 * timetable. It then loads every train resource, validates it and adds it as a train or a
 * template. After that it adds valid entries from the optional connections, dispatching rules and
 * constraints files. Finally it publishes the timetable under the output reference and writes an
 * immutable copy through the writer from AbstractStoreTask.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnections;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRules;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraints;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetableIndexModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

/**
 * Timetable store.
 */
public class TimetableAssemblerTask extends AbstractStoreTask {
    
     
    /**
     * Trains connections file.
     */
    private File connectionsFile;
    
    /**
     * Dispatching rules file.
     */
    private File dispatchingRulesFile;
        
    /**
     * Timetable constraint file.
     */
    private File timetableConstraintsFile;
        
    /**
     * Timetable index file.
     */
    private File indexFile;
    
    /**
     * Train resources collections.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    
    /**
     * Rolling stock reference key.
     */
    private String rollingStockReference;
    
    /**
     * Regulations reference key.
     */
    private String regulationsReference;
    
    /**
     * Macro reference key.
     */
    private String macroReference;
    
    /**
     * Timetable reference key.
     */
    private String outputReference;
    
    
    /**
     * Sets index file.
     * 
     * @param indexFile the index file.
     */
    public void setIndexFile(File indexFile) {
        this.indexFile = indexFile;
    }
    
    /**
     * Sets the connections list file.
     * 
     * @param connectionsFile the connections list file.
     */
    public void setConnectionsFile(File connectionsFile) {
        this.connectionsFile = connectionsFile;
    }
    
    /**
     * Sets the dispatching rules file.
     * 
     * @param dispatchingRulesFile the dispatching rules file.
     */
    public void setDispatchingRulesFile(File dispatchingRulesFile) {
        this.dispatchingRulesFile = dispatchingRulesFile;
    }
    
    /**
     * Sets the timetable constraint file.
     * 
     * @param timetableConstraintsFile the timetable constraint file.
     */
    public void setTimetableConstraintsFile(File timetableConstraintsFile) {
        this.timetableConstraintsFile = timetableConstraintsFile;
    }
    
    /**
     * Sets rolling stock reference key.
     * 
     * @param rollingStockReference the rolling stock reference key.
     */
    public void setRollingStockReference(final String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }
    
    /**
     * Sets regulations reference key.
     * 
     * @param regulationsReference the regulations reference key.
     */
    public void setRegulationsReference(final String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }
    
    /**
     * Sets macro reference key.
     * 
     * @param macroReference the macro reference key.
     */
    public void setMacroReference(final String macroReference) {
        this.macroReference = macroReference;
    }
    
    /**
     * Sets timetable reference key.
     * 
     * @param timetableReference the timetable reference key.
     */
    public void setTimetableReference(final String timetableReference) {
        // Same field as setOutputReference, so whichever of the two setters runs last decides the
        // key.
        this.outputReference = timetableReference;
    }
    
    /**
     * Sets output reference key.
     * 
     * @param timetableReference the output reference key.
     */
    public void setOutputReference(final String timetableReference) {
        this.outputReference = timetableReference;
    }
    
    /**
     * Adds train resources.
     * 
     * @param resourceCollection the resource collection.
     */
    public void add(ResourceCollection resourceCollection) {
        // Ant calls this once for each nested resource collection; collections are read in the
        // order they were added.
        resourceCollections.add(resourceCollection);
    }
    
    
    /**
     * Execute task.
     */
    @Override
    public void execute() {
               
        // Ant returns null for a key that has no reference; these three objects go into the lookup
        // that every serializer below hands to its converters.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        
        // Index serializer configured for the "text/timetable-index+xml" type.
        final XStream indexSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, trainsets), 
                getClass(), 
                new String[]{"text/timetable-index+xml"});
        // The index file is required: it is parsed directly and the resulting model seeds the
        // mutable timetable that all later steps add to.
        TimetableIndexModel scheduledTimetableIndex = (TimetableIndexModel) indexSerializer.fromXML(indexFile);
        MutableTimetable scheduledTimetable = MutableTimetable.create(scheduledTimetableIndex);

        
        
        final XStream trainSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, trainsets), 
                getClass().getClassLoader(), 
                MacroTrain.MIME_TYPES);
        
        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                try {
                    // Each resource is parsed and then checked for mandatory data; assertValid
                    // throws ValidationException, which logs the resource and aborts the build on
                    // the first bad train.
                    MacroTrain train = (MacroTrain) XStreamLoader.loadFromResource(trainSerializer, resource, getProject());
                    TimetableFilteringAssemblerTask.validateMandatoryTrainData(train).assertValid();
                    // Templates are told apart by runtime type and stored through their own
                    // method; all other trains go through addTrain.
                    if (train instanceof MacroTrainTemplate) {
                        scheduledTimetable.addTrainTemplate((MacroTrainTemplate) train);
                    } else {
                        scheduledTimetable.addTrain(train);
                    }
                } catch (ValidationException ex) {
                    log("Error reading " + resource.toString(), ex, Project.MSG_ERR);
                    throw new BuildException(ex);
                }
            }
        }
        
        
        
        // load trains connections
        if (connectionsFile != null && connectionsFile.exists()) {
            // This step runs only when the file is set and exists, and otherwise is skipped
            // without a message. The lookup also contains the timetable built so far, so
            // connections are parsed only after all trains have been added.
            final XStream connectionsSerializer = XStreamConfigurationSupport.create(
                    Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), 
                    getClass().getClassLoader(), 
                    MacroTrainsConnections.getMimeTypes());
            // The stream is closed automatically; a read failure is logged and aborts the build.
            try (InputStream connectionsInputStream = new FileInputStream(connectionsFile)) {
                final MacroTrainsConnections connections = (MacroTrainsConnections) connectionsSerializer.fromXML(connectionsInputStream);
                for (MacroTrainsConnection connection : connections) {
                    // Connections are checked with a predicate that accepts everything, and any
                    // that fail isValid are dropped without a message.
                    if (connection.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addConnection(connection);
                    }                
                }            
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        

        // load trains dispatching rules
        if (dispatchingRulesFile != null && dispatchingRulesFile.exists()) {
            // Same pattern as the connections step: optional file, timetable in the lookup, stream
            // closed automatically.
            final XStream dispatchingRulesSerializer = XStreamConfigurationSupport.create(
                    Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), 
                    getClass().getClassLoader(), 
                    MacroTrainsDispatchingRules.getMimeTypes());
            try (InputStream dispatchingRulesInputStream = new FileInputStream(dispatchingRulesFile)) {
                final MacroTrainsDispatchingRules connections = (MacroTrainsDispatchingRules) dispatchingRulesSerializer.fromXML(dispatchingRulesInputStream);
                for (MacroTrainsDispatchingRule dispatchingRule : connections) {
                    // Only rules that pass isValid are added; the others are dropped without a
                    // message.
                    if (dispatchingRule.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addDispatchingRule(dispatchingRule);
                    }                
                }            
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }

        // load timetable constraints
        if (timetableConstraintsFile != null && timetableConstraintsFile.exists()) {
            // Same pattern for timetable constraints, again with the timetable in the lookup.
            final XStream timetableConstraintsSerializer = XStreamConfigurationSupport.create(
                    Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), 
                    getClass().getClassLoader(), 
                    MacroTrainsTimetableConstraints.getMimeTypes());
            try (InputStream timetableConstraintsInputStream = new FileInputStream(timetableConstraintsFile)) {
                final MacroTrainsTimetableConstraints connections = (MacroTrainsTimetableConstraints) timetableConstraintsSerializer.fromXML(timetableConstraintsInputStream);
                for (MacroTrainsTimetableConstraint timetableConstraint : connections) {
                    // Constraints that fail isValid are dropped without a message.
                    if (timetableConstraint.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addTimetableConstraint(timetableConstraint);
                    }                
                }            
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }

        // The mutable timetable is registered before the file is written, so later tasks in the
        // build can reach it by this key even if writing fails.
        if (!Strings.isNullOrEmpty(outputReference)) {
            getProject().addReference(outputReference, scheduledTimetable);
        }
        
          
        // The output serializer's lookup leaves out the timetable, unlike the connection, rule and
        // constraint serializers.
        final XStream timetableSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, trainsets), 
                getClass().getClassLoader(), 
                Timetable.getMimeTypes());
        try (Writer distWriter = getOutputFileWriter()) {
            // An immutable copy is what gets written; the writer is closed automatically, and an
            // IOException aborts the build.
            timetableSerializer.toXML(scheduledTimetable.toImmutable(), distWriter);
            log("Timetable dist file saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }
        
    }

}
