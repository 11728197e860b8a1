/*
 * Writes the dispatching settings of each station found in a Micro project reference to a UTF-8
 * CSV file, optionally gzip-compressed. It walks every micro model's stations that link to a macro
 * station. For each, it writes the station configuration's bean properties, then an Enabled row
 * for each algorithm available for the station type, followed by that algorithm's configuration
 * properties when it is enabled. Last comes one row per macro line showing whether dispatching is
 * enabled there. Every row uses the same five columns, after the file header comments and a
 * column-name record.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Charsets;
import com.cyrilia.trilogy.FileHeaderProvider;
import com.cyrilia.trilogy.common.csv.DefaultCSVFormat;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.items.MicroStation;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ExportDispatcherSettingsTask extends Task {

    private String microReference;
    private File outputFile;
    private boolean compress;

    public void setMicroReference(String microReference) {
        this.microReference = microReference;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * With compress set, ".gz" is appended to the absolute path, so out.csv becomes <absolute
     * dir>/out.csv.gz. Without a file the task fails.
     */
    private File calculateOutputFile() {
        if (outputFile != null) {
            if (compress) {
                return new File(outputFile.getAbsolutePath() + ".gz");
            }
            return outputFile;
        }

        throw new BuildException("Please specify a file");
    }

    /**
     * Text is encoded as UTF-8 and, when compressing, passes through gzip before reaching the
     * file; closing the returned writer closes the whole chain.
     */
    protected Writer createWriter() throws IOException {
        File outputFile = calculateOutputFile();
        if (compress) {
            return new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(outputFile)), Charsets.UTF_8));
        }

        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), Charsets.UTF_8));
    }

    @Override
    public void execute() throws BuildException {
        // If the reference is missing, the null is only noticed when getMicroModels is called,
        // which throws NullPointerException.
        Micro micro = (Micro) getProject().getReference(microReference);

        // The header from FileHeaderProvider is written as comment lines ahead of the column
        // names.
        CSVFormat csvFormat = DefaultCSVFormat.getDefaultCSVFormat().withHeaderComments(FileHeaderProvider.getDefault().getHeader());
        // try-with-resources closes the printer, writer and file, which also writes the gzip
        // trailer when compressing.
        try (CSVPrinter csvPrinter = new CSVPrinter(createWriter(), csvFormat)) {
            csvPrinter.printRecord("stationCode", "stationName", "algorithmDisplayName", "propertyDisplayName", "propertyValue");
            for (MicroModel microModel : micro.getMicroModels()) {
                for (MicroStation microStation : microModel.getItems(MicroStation.class)) {
                    MacroStation macroStation = microStation.getMacroStation();
                    // Micro stations without a macro station have no code or name and are skipped.
                    if (macroStation == null) {
                        continue;
                    }

                    String stationCode = macroStation.getCode();
                    String stationDisplayName = macroStation.getName();
                    StationDispatchingConfiguration dispatchingConfiguration = microStation.getDispatchingConfiguration();
                    printBeanProperties(csvPrinter, dispatchingConfiguration, stationCode, stationDisplayName, "Station configuration");

                    // Lists every algorithm available for the station type, so disabled ones still
                    // appear with Enabled set to false.
                    for (DispatchingAlgorithm algorithm : DispatchingAlgorithm.getAvailableAlgorithms(macroStation.getStationType())) {
                        algorithm.getName();
                        String algorithmDisplayName = algorithm.getDisplayName();
                        boolean enabled = dispatchingConfiguration.isAlgorithmEnabled(algorithm);
                        csvPrinter.printRecord(stationCode, stationDisplayName, algorithmDisplayName, "Enabled", enabled);
                        // Configuration properties are exported only for enabled algorithms.
                        if (enabled) {
                            DispatchingAlgorithmConfiguration algorithmConfiguration = dispatchingConfiguration.getConfiguration(algorithm);
                            printBeanProperties(csvPrinter, algorithmConfiguration, stationCode, stationDisplayName, algorithmDisplayName);
                        }
                    }

                    for (MacroLine line : macroStation.getLines()) {
                        // One row per line of the station, with the line's display name in the
                        // property column.
                        csvPrinter.printRecord(stationCode, stationDisplayName, "Enabled on lines", line.getDisplayName(), dispatchingConfiguration.isEnabledOnLine(line));
                    }
                }
            }
        } catch (IOException ex) {
            // I/O failures are rethrown as an unchecked RuntimeException, not as a BuildException.
            throw new RuntimeException("I/O Error", ex);
        }
    }

    /**
     * Writes one row per bean property of the given object, which is either a station
     * configuration or an algorithm configuration. Introspection includes properties inherited up
     * to Object, so a "class" row is written too.
     */
    private void printBeanProperties(CSVPrinter csvPrinter, Object algorithmConfiguration, String stationCode, String stationDisplayName, String algorithmDisplayName) throws IOException {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(algorithmConfiguration.getClass());

            List<PropertyDescriptor> propertyDescriptors = new ArrayList<>(Arrays.asList(beanInfo.getPropertyDescriptors()));
            // Properties whose "order" descriptor value is an Integer sort ascending, and the rest
            // go last under MAX_VALUE. List.sort is stable, so ties keep their introspection
            // order.
            propertyDescriptors.sort(Comparator.comparing(descriptor -> {
                Object order = descriptor.getValue("order");
                if (order instanceof Integer) {
                    return (Integer) order;
                }
                return Integer.MAX_VALUE;
            }));

            for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                String propertyDisplayName = propertyDescriptor.getDisplayName();
                Object propertyValue = propertyDescriptor.getReadMethod().invoke(algorithmConfiguration);
                csvPrinter.printRecord(stationCode, stationDisplayName, algorithmDisplayName, propertyDisplayName, propertyValue);
            }
        } catch (IntrospectionException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            // A reflection failure is logged and ends this object's rows early; the export goes on
            // with the next item.
            log(ex, Project.MSG_ERR);
        }
    }

}
