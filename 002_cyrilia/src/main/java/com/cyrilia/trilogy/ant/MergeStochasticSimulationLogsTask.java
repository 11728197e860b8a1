/*
 * Merges semicolon-separated run logs into one log ordered by index, with one summed total row.
 * Each input is read with its first row as the header. Rows whose run column is "total" add their
 * wallTimeMS to a running sum. All other rows are stored in a TreeMap by integer index, so the
 * output is in ascending index order and a later row with the same index replaces an earlier one.
 * The output gets a fixed header, then the kept rows, then a single total row.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.SecondsAsTime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class MergeStochasticSimulationLogsTask extends AbstractStoreTask {

    private final List<ResourceCollection> resourceCollections = new ArrayList<>();

    public void add(final ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    private boolean isEmpty() {
        for (final ResourceCollection resourceCollection : this.resourceCollections) {
            for (final Resource resource : resourceCollection) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() throws BuildException {
        if (this.isEmpty()) {
            // With no inputs, this message goes to standard output rather than the Ant log, and no
            // output file is written.
            System.out.println("Nothing to merge");
            return;
        }

        final Map<Integer, CSVRecord> records = new TreeMap<>();
        // Summed as a long, but each total is parsed with Integer.parseInt, so each input's value
        // must fit in an int.
        long wallTime = 0;

        for (final ResourceCollection resourceCollection : this.resourceCollections) {
            for (final Resource resource : resourceCollection) {
                try (final Reader reader = new InputStreamReader(getInputStream(resource), StandardCharsets.UTF_8)) {
                    try (final CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT.withFirstRecordAsHeader().withDelimiter(';'))) {

                        for (final CSVRecord csvRecord : csvParser) {
                            if (!"total".equals(csvRecord.get("run"))) {
                                // A non-numeric index throws NumberFormatException, which is not
                                // caught here and ends execute.
                                records.put(Integer.parseInt(csvRecord.get("index")), csvRecord);
                            } else {
                                wallTime += Integer.parseInt(csvRecord.get("wallTimeMS"));
                            }
                        }

                    }
                } catch (IOException ex) {
                    throw new BuildException(ex);
                }
            }
        }

        try (final CSVPrinter out = new CSVPrinter(getOutputFileWriter(), CSVFormat.DEFAULT.withFirstRecordAsHeader().withDelimiter(';'))) {

            // The header line is printed explicitly, so the columns of the kept rows must be in
            // this order.
            out.printRecord("index", "set", "run", "wallTimeMS", "wallTime", "successful", "error");
            out.printRecords(records.values());

            // Example: input totals of 1500 and 2700 ms sum to 4200, and the integer division
            // passes 4 seconds to SecondsAsTime; successful is always true on this row.
            out.printRecord("", "", "total", wallTime, SecondsAsTime.toString(wallTime / 1000), true, "");

        } catch (IOException ex) {
            throw new BuildException(ex);
        }


    }


}
