/*
 * Applies dispatcher settings from a CSV table to the micro stations of a set of serialized micro
 * models, then writes each model back in place. execute first reads all CSV rows into memory. It
 * then builds one XStream serializer bound to the referenced macro and regulations, and uses it
 * both to load and to save each resource. For each station linked to a macro station, the rows
 * with that station's code are grouped by their algorithm column and applied in three passes:
 * station-level bean properties, per-line enabling, and per-algorithm properties.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.common.csv.DefaultCSVFormat;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.openide.util.Exceptions;
import org.openide.util.lookup.Lookups;

public class ImportDispatcherSettingsTask extends Task {

    /**
     * Ant project reference ids, resolved through getProject().getReference only when execute
     * runs, so an earlier task must already have registered the referenced objects.
     */
    private String regulationsReference;
    private String macroReference;
    /**
     * CSV source, which may be gzip-compressed; createReader reads it once at the start of
     * execute.
     */
    private File inputFile;
    /**
     * Micro model resources to update, filled by add for each nested resource collection and
     * processed in the order they were added.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * Ant calls this once for each nested resource collection, such as a fileset, so several
     * collections can be combined in one task.
     */
    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    /**
     * Throws a BuildException when no reference id was given; an id that is set but not registered
     * in the project yields null rather than an error.
     */
    private Regulations getRegulations() {
        if (regulationsReference != null) {
            return (Regulations) getProject().getReference(regulationsReference);
        } else {
            throw new BuildException("Required attributes 'regulationsReference' or 'regulationsFile' are missing in " + getTaskName() + " task");
        }
    }

    private Macro getMacro() {
        if (macroReference != null) {
            return (Macro) getProject().getReference(macroReference);
        } else {
            throw new BuildException("Required attributes 'macroReference' or 'macroFile' are missing in " + getTaskName() + " task");
        }
    }

    /**
     * Gzip decompression is chosen by the .gz file-name suffix alone, not by the file contents; no
     * charset is passed, so the platform default charset applies.
     */
    protected Reader createReader() throws IOException {
        if (inputFile.getName().endsWith(".gz")) {
            return new InputStreamReader(new GZIPInputStream(new FileInputStream(inputFile)));
        } else {
            return new InputStreamReader(new FileInputStream(inputFile));
        }
    }

    /**
     * One CSV row held as raw strings; a value is converted only when it matches a bean property
     * in execute.
     */
    private static class DispatcherSetting {

        private final String stationCode;
        private final String algorithmDisplayName;
        private final String propertyDisplayName;
        private final String propertyValue;

        public DispatcherSetting(String stationCode, String algorithmDisplayName, String propertyDisplayName, String propertyValue) {
            this.stationCode = stationCode;
            this.algorithmDisplayName = algorithmDisplayName;
            this.propertyDisplayName = propertyDisplayName;
            this.propertyValue = propertyValue;
        }

        public String getStationCode() {
            return stationCode;
        }

        public String getAlgorithmDisplayName() {
            return algorithmDisplayName;
        }

        public String getPropertyDisplayName() {
            return propertyDisplayName;
        }

        public String getPropertyValue() {
            return propertyValue;
        }

    }

    @Override
    public void execute() throws BuildException {
        // The macro is resolved before the regulations, so a missing macroReference is the error
        // reported first.
        Macro macro = getMacro();
        Regulations regulations = getRegulations();

        List<DispatcherSetting> dispatcherSettings = new ArrayList<>();
        // The first record is taken as the header, so the file must name the columns stationCode,
        // algorithmDisplayName, propertyDisplayName and propertyValue; each later record becomes
        // one DispatcherSetting.
        CSVFormat csvFormat = DefaultCSVFormat.getDefaultCSVFormat().withFirstRecordAsHeader();
        try (CSVParser csvParser = new CSVParser(createReader(), csvFormat)) {
            for (CSVRecord csvRecord : csvParser) {
                dispatcherSettings.add(new DispatcherSetting(
                        csvRecord.get("stationCode"), csvRecord.get("algorithmDisplayName"),
                        csvRecord.get("propertyDisplayName"), csvRecord.get("propertyValue")));
            }
        } catch (IOException ex) {
            // A read failure aborts the task as an unchecked exception before any model is loaded
            // or written.
            throw new RuntimeException("I/O Error", ex);
        }

        // One serializer serves all resources, with the macro and regulations supplied in its
        // lookup; the same instance later writes each model back, so output and input share one
        // configuration.
        XStream microModelSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations),
                getClass().getClassLoader(), "text/micro+xml");

        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {

                // Each resource is loaded, fully updated and written before the next one is read.
                MicroModel microModel = (MicroModel) XStreamLoader.loadFromResource(microModelSerializer, resource, getProject());

                for (MicroStation microStation : microModel.getItems(MicroStation.class)) {

                    MacroStation macroStation = microStation.getMacroStation();

                    // Stations without a macro station have no code to match against the CSV, so
                    // they are left untouched, including their algorithm enable flags.
                    if (macroStation == null) {
                        continue;
                    }

                    String stationCode = macroStation.getCode();

                    StationDispatchingConfiguration dispatchingConfiguration = microStation.getDispatchingConfiguration();

                    // Rebuilt for each station by scanning every row. Example: rows (ST1, Station
                    // configuration, ...), (ST1, Enabled on lines, ...) and (ST2, ...) give
                    // station ST1 a map with two keys. A station with no rows gets an empty map,
                    // which the pass below turns into disabling every available algorithm.
                    Map<String, List<DispatcherSetting>> settingsByAlgorithm
                            = dispatcherSettings.stream()
                            .filter(s -> s.getStationCode().equals(stationCode))
                            .collect(Collectors.groupingBy(s -> s.getAlgorithmDisplayName()));

                    // The reserved algorithm name Station configuration targets properties of the
                    // station's own dispatching configuration bean rather than those of an
                    // algorithm.
                    if (settingsByAlgorithm.containsKey("Station configuration")) {
                        try {
                            List<DispatcherSetting> stationSettings = settingsByAlgorithm.get("Station configuration");
                            BeanInfo beanInfo = Introspector.getBeanInfo(dispatchingConfiguration.getClass());
                            // Each setting is compared by display name against every descriptor,
                            // so a setting that names no existing property is ignored without
                            // notice.
                            List<PropertyDescriptor> propertyDescriptors = new ArrayList<>(Arrays.asList(beanInfo.getPropertyDescriptors()));
                            for (DispatcherSetting stationSetting : stationSettings) {
                                for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                                    if (propertyDescriptor.getDisplayName().equals(stationSetting.getPropertyDisplayName())) {
                                        try {
                                            Class<?> propertyType = propertyDescriptor.getPropertyType();

                                            String propertyValueStr = stationSetting.getPropertyValue();
                                            // These conversion rules are shared with the algorithm
                                            // pass below. An empty or missing value writes null.
                                            // An enum property takes the constant whose toString
                                            // equals the text and is left unchanged if none
                                            // matches. Any other type is parsed by the JavaBeans
                                            // PropertyEditor found for it.
                                            if (Strings.isNullOrEmpty(propertyValueStr)) {
                                                propertyDescriptor.getWriteMethod().invoke(dispatchingConfiguration, propertyType.cast(null));
                                            } else if (propertyType.isEnum()) {
                                                for (Object enumConstant : propertyType.getEnumConstants()) {
                                                    if (enumConstant.toString().equals(propertyValueStr)) {
                                                        propertyDescriptor.getWriteMethod().invoke(dispatchingConfiguration, enumConstant);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                PropertyEditor propertyEditor = PropertyEditorManager.findEditor(propertyType);
                                                propertyEditor.setAsText(propertyValueStr);
                                                Object propertyValue = propertyEditor.getValue();
                                                propertyDescriptor.getWriteMethod().invoke(dispatchingConfiguration, propertyValue);
                                            }
                                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                                            // Reflection failures are printed and skipped, so the
                                            // remaining settings and stations are still applied.
                                            Exceptions.printStackTrace(ex);
                                        }
                                    }
                                }
                            }
                        } catch (IntrospectionException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }

                    // In these rows the property column holds a line display name and the value
                    // holds a boolean flag. Only lines served by this macro station are updated;
                    // rows naming other lines are ignored.
                    if (settingsByAlgorithm.containsKey("Enabled on lines")) {

                        List<DispatcherSetting> linesSettings = settingsByAlgorithm.get("Enabled on lines");

                        for (MacroLine line : macroStation.getLines()) {
                            for (DispatcherSetting lineSetting : linesSettings) {
                                if (lineSetting.getPropertyDisplayName().equals(line.getDisplayName())) {
                                    // Boolean.parseBoolean yields true only for the text true in
                                    // any letter case, so TRUE enables the line while yes or 1
                                    // disables it.
                                    dispatchingConfiguration.setEnabledOnLine(line, Boolean.parseBoolean(lineSetting.getPropertyValue()));
                                }
                            }
                        }
                    }

                    // Only the algorithms available for this station type are visited, so CSV
                    // groups naming any other algorithm have no effect.
                    for (DispatchingAlgorithm dispatchingAlgorithm : DispatchingAlgorithm.getAvailableAlgorithms(macroStation.getStationType())) {
                        DispatchingAlgorithmConfiguration algorithmConfiguration
                                = microStation.getDispatchingConfiguration().getConfiguration(dispatchingAlgorithm);
                        if (settingsByAlgorithm.containsKey(dispatchingAlgorithm.getDisplayName())) {
                            try {
                                BeanInfo beanInfo = Introspector.getBeanInfo(algorithmConfiguration.getClass());
                                List<PropertyDescriptor> propertyDescriptors = new ArrayList<>(Arrays.asList(beanInfo.getPropertyDescriptors()));

                                List<DispatcherSetting> algorithmSettings = settingsByAlgorithm.get(dispatchingAlgorithm.getDisplayName());
                                for (DispatcherSetting algorithmSetting : algorithmSettings) {
                                    String propertyValueStr = algorithmSetting.getPropertyValue();
                                    // Enabled is handled as a pseudo-property through setEnabled
                                    // rather than bean introspection, and follows the same
                                    // parseBoolean rule as the line flags.
                                    if (algorithmSetting.getPropertyDisplayName().equals("Enabled")) {
                                        algorithmConfiguration.setEnabled(Boolean.parseBoolean(propertyValueStr));
                                        continue;
                                    }
                                    for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                                        if (propertyDescriptor.getDisplayName().equals(algorithmSetting.getPropertyDisplayName())) {
                                            try {
                                                Class<?> propertyType = propertyDescriptor.getPropertyType();

                                                // The conversion is the same as in the station
                                                // configuration pass, applied here to the
                                                // algorithm's configuration bean.
                                                if (Strings.isNullOrEmpty(propertyValueStr)) {
                                                    propertyDescriptor.getWriteMethod().invoke(algorithmConfiguration, propertyType.cast(null));
                                                } else if (propertyType.isEnum()) {
                                                    for (Object enumConstant : propertyType.getEnumConstants()) {
                                                        if (enumConstant.toString().equals(propertyValueStr)) {
                                                            propertyDescriptor.getWriteMethod().invoke(algorithmConfiguration, enumConstant);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    PropertyEditor propertyEditor = PropertyEditorManager.findEditor(propertyType);
                                                    propertyEditor.setAsText(propertyValueStr);
                                                    Object propertyValue = propertyEditor.getValue();
                                                    propertyDescriptor.getWriteMethod().invoke(algorithmConfiguration, propertyValue);
                                                }
                                            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                                                Exceptions.printStackTrace(ex);
                                            }
                                        }
                                    }
                                }
                            } catch (IntrospectionException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        } else {
                            // An available algorithm with no rows for this station is switched
                            // off, so for every station the CSV reaches it acts as the complete
                            // list of enabled algorithms.
                            algorithmConfiguration.setEnabled(false);
                        }
                    }

                }

                // File-backed resources are written through a temporary file; other resources are
                // overwritten through their own output stream.
                FileResource fileResource = resource.as(FileResource.class);
                if (fileResource != null) {

                    File file = fileResource.getFile();

                    try {
                        // Temp file next to the target so the rename stays on the same file system
                        File tempFile = File.createTempFile(file.getName(), "", file.getParentFile());

                        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8)) {
                            microModelSerializer.toXML(microModel, writer);
                        }
                        // The target is deleted before the rename so the temporary file can take
                        // its name. A write failure earlier in this block leaves the original file
                        // in place.
                        file.delete();
                        tempFile.renameTo(file);
                    } catch (IOException ex) {
                        log(ex, Project.MSG_ERR);
                        // Any write error stops the whole task, while resources already processed
                        // keep their new content.
                        throw new BuildException("Error writing " + resource.getName(), ex);
                    }

                } else {
                    try (OutputStreamWriter writer = new OutputStreamWriter(resource.getOutputStream(), StandardCharsets.UTF_8)) {
                        microModelSerializer.toXML(microModel, writer);
                    } catch (IOException ex) {
                        log(ex, Project.MSG_ERR);
                        throw new BuildException("Error writing " + resource.getName(), ex);
                    }
                }
            }
        }
    }

}
