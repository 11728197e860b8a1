/*
 * Concatenates tab-separated timetable analyzer tables from all nested resource collections into
 * one tab-separated output with a fixed header row, and stamps each data row with a leading Source
 * value. Each input's first row is read as its header and is not copied. The Source value comes
 * from the source attribute or, when that is null or empty and output is enabled, from the output
 * file's name.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class MergeTimetableAnalyzerDataTask extends AbstractStoreTask {

    private String source;

    private final List<ResourceCollection> resourceCollections = new ArrayList<>();

    public void setSource(String source) {
        this.source = source;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }
    
    /**
     * Returns false as soon as any collection yields one resource, so collections are not walked
     * in full; returns true when there are no collections or all of them are empty.
     */
    private boolean isEmpty() {
        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() throws BuildException {
        // Checked before the output writer is opened, so nothing is written when there is nothing
        // to merge.
        if (isEmpty()) {
            System.out.println("Nothing to merge");
            return;
        }

        if (Strings.isNullOrEmpty(source) && isOutputEnabled()) {
            source = getOutputFile().getName();
        }

        try (final CSVPrinter out = new CSVPrinter(getOutputFileWriter(), CSVFormat.TDF)) {
            out.printRecord("Source", "Day", "Train folder", "Train bundle", "Train number", "Pass", "Movement", "Station", "Outgoing line",
                    "Planned track", "Actual track", "Planned arrival time", "Planned departure time", "Actual arrival time", "Actual departure time",
                    "Arrival delay", "Departure delay", "Interpolated", "Sim area entry/exit", "Service code"
            );
            for (ResourceCollection resourceCollection : resourceCollections) {
                for (Resource resource : resourceCollection) {
                    // A resource that fails to read fails the build.
                    try (Reader reader = new InputStreamReader(getInputStream(resource), StandardCharsets.UTF_8);
                            CSVParser csvParser = new CSVParser(reader, CSVFormat.TDF.withFirstRecordAsHeader())
                    ) {
                        for (CSVRecord csvRecord : csvParser) {
                            Map<String, String> csvRecordMap = new LinkedHashMap<>();
                            // Putting Source first fixes its slot at the front of the linked map.
                            // If the input also has a Source column, putAll overwrites the value
                            // in place and the next line restores the task's value without moving
                            // it.
                            csvRecordMap.put("Source", source);
                            csvRecordMap.putAll(csvRecord.toMap());
                            csvRecordMap.put("Source", source);
                            // Cells are written in map order and are not matched by name to the
                            // header row above, so inputs must list their columns in that header's
                            // order after Source.
                            out.printRecord(csvRecordMap.values());
                        }
                    } catch (IOException ex) {
                        throw new BuildException(ex);
                    }
                }
            }
        } catch (IOException ex) {
            throw new BuildException(ex);
        }
    }

}
