/*
 * Reads the serialized time series of one train on one day from a zip archive and writes each
 * series out as a semicolon-separated CSV file in the working directory. execute resolves the
 * archive and, for each class in TRAIN_DTO_CLASSES, builds the entry name and hands the entry
 * stream to writeCsvFile. writeCsvFile reads pairs of a double timestamp and an object, and turns
 * each pair into one row. Columns come from makeFieldMappingMap, which reflects over the class's
 * declared fields and gives each one a FieldTypeHandler. The header and the rows walk the same
 * name-sorted map, so the columns line up. Both trainId and date must be set before execute runs.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.simulation.state.MacroStationReference;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeDirectionReference;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReservationDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainSignalPassDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainStateDTO;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.openide.util.Exceptions;

public class CsvExportEntityTimeSeriesTask extends Task {

    /**
     * Used when no zipArchive attribute is given; a relative File like this resolves against the
     * JVM working directory.
     */
    static final String FILE_DEFAULT_ZIPARCHIVE = "timeseries.zip";
    /**
     * Cell text for a null field value under the default handler.
     */
    static final String CSV_EMPTY_PLACEHOLDER = "";
    static final String CSV_SEPARATOR = ";";
    static final String CSV_EOL = "\n";

    /**
     * Pairs a reflected field with the handler that turns its value into CSV cells; the reflected
     * field is made accessible in makeFieldMappingMap.
     */
    static class FieldMappingEntry {
        Field field;
        FieldTypeHandler fieldTypeHandler;

        public FieldMappingEntry(Field field, FieldTypeHandler fieldHandler) {
            this.field = field;
            this.fieldTypeHandler = fieldHandler;
        }
    }

    /**
     * Maps one field to a fixed set of columns. exposedColumnValues must return exactly as many
     * values as exposedColumns, in the same order, or the rows drift against the header.
     */
    interface FieldTypeHandler {

        List<String> exposedColumns();
        List<String> exposedColumnValues(Object value);

    }

    /**
     * One shared pattern for parsing the date attribute and for formatting both the zip entry
     * names and the CSV file names, so all three agree.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sets the order in which entries are read and CSV files are written; the archive needs one
     * entry for each class.
     */
    static final Class<?>[] TRAIN_DTO_CLASSES = new Class<?>[] {SimulationTrainStateDTO.class, SimulationTrainSignalPassDTO.class, SimulationTrainReservationDTO.class};

    /**
     * Keyed by exact field type; makeFieldMappingMap matches with containsKey on the declared
     * type, so a subtype falls through to the default toString handler.
     */
    Map<Class<?>, FieldTypeHandler> fieldTypeHandlersMap;

    String trainId = null;
    public void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    Date date = null;
    File zipArchive;

    /**
     * Parses with the default time zone, giving midnight of that day; only the day part is used
     * later, when the date is reformatted.
     */
    public void setDate(String date) throws ParseException {
        this.date = DATE_FORMAT.parse(date);
    }
    public void setZipArchive(File zipArchive) {
        this.zipArchive = zipArchive;
    }

    /**
     * Registers handlers for the reference types that the DTO classes hold as fields; each one
     * exposes selected attributes as columns instead of one toString column.
     */
    public CsvExportEntityTimeSeriesTask() {
        this.fieldTypeHandlersMap = new HashMap<>();
        this.fieldTypeHandlersMap.put(SimulationEdgeDirectionReference.class, new FieldTypeHandler() {

            @Override
            public List<String> exposedColumns() {
                return Arrays.asList("direction");
            }

            @Override
            public List<String> exposedColumnValues(Object value) {
                SimulationEdgeDirectionReference typedValue = (SimulationEdgeDirectionReference)value;
                return Arrays.asList(typedValue.getDirection().toString());
            }
        });

        this.fieldTypeHandlersMap.put(MacroTrainPathEdgeTrackReference.class, new FieldTypeHandler() {

            @Override
            public List<String> exposedColumns() {
                return Arrays.asList("key", "macroEdgeTrackUUID");
            }

            @Override
            public List<String> exposedColumnValues(Object value) {
                MacroTrainPathEdgeTrackReference typedValue = (MacroTrainPathEdgeTrackReference)value;
                // nullToEmpty keeps both cells present when the key or UUID is null, so the column
                // count stays fixed.
                return Arrays.asList(Strings.nullToEmpty(typedValue.getKey()), Strings.nullToEmpty(typedValue.getMacroEdgeTrackUUID()));
            }
        });

        this.fieldTypeHandlersMap.put(SimulationSignalReference.class, new FieldTypeHandler() {

            @Override
            public List<String> exposedColumns() {
                return Arrays.asList("name");
            }

            @Override
            public List<String> exposedColumnValues(Object value) {
                SimulationSignalReference typedValue = (SimulationSignalReference)value;
                return Arrays.asList(Strings.nullToEmpty(typedValue.getName()));
            }
        });

        this.fieldTypeHandlersMap.put(OperationControlPointReference.class, new FieldTypeHandler() {

            @Override
            public List<String> exposedColumns() {
                return Arrays.asList("stationTrackUUID");
            }

            @Override
            public List<String> exposedColumnValues(Object value) {
                OperationControlPointReference typedValue = (OperationControlPointReference)value;
                return Arrays.asList(Strings.nullToEmpty(typedValue.getStationTrackUUID()));
            }
        });

        // Fields of this type add no columns at all, so they are absent from both the header and
        // the rows.
        this.fieldTypeHandlersMap.put(MacroStationReference.class, new FieldTypeHandler() {

            @Override
            public List<String> exposedColumns() {
                return Collections.emptyList();
            }

            @Override
            public List<String> exposedColumnValues(Object value) {
                return Collections.emptyList();
            }
        });
    }

    @Override
    public void execute() {
        // A missing attribute throws NullPointerException from Guava rather than a BuildException.
        Preconditions.checkNotNull(trainId);
        Preconditions.checkNotNull(date);

        if (zipArchive == null) {
            log("zipArchive attribute not set, defaulting to: " + FILE_DEFAULT_ZIPARCHIVE);
            zipArchive = new File(FILE_DEFAULT_ZIPARCHIVE);
        }
        // Checked after the fallback, so the default archive must exist too; failure throws
        // IllegalArgumentException.
        Preconditions.checkArgument(zipArchive.exists());
        Preconditions.checkArgument(zipArchive.canRead());

        // The archive stays open until all three series have been exported.
        try (ZipFile zipFile = new ZipFile(zipArchive)) {
            for (Class<?> dtoClass : TRAIN_DTO_CLASSES) {
                String entryName = makeEntryName(dtoClass, trainId, date);
                log("dump entity " + entryName);

                ZipEntry zipEntry = zipFile.getEntry(entryName);
                InputStream zipInputStream = zipFile.getInputStream(zipEntry);
                writeCsvFile(zipInputStream, dtoClass);
            }
        } catch (IOException | IllegalAccessException ex) {
            Exceptions.printStackTrace(ex);
            log(ex.getMessage(), ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }

    }

    /**
     * Writes to a name such as "<yyyy-MM-dd>_T1_SimulationTrainStateDTO.csv" in the working
     * directory; FileOutputStream replaces an existing file. The header is written before any
     * input is read, so an empty series still yields a header-only file.
     */
    private void writeCsvFile(final InputStream zipInputStream, Class<?> dtoClass) throws IllegalAccessException, FileNotFoundException, IOException {
        final TreeMap<String, FieldMappingEntry> fieldMap = makeFieldMappingMap(dtoClass);
        final String csvFilename = String.format("%s_%s_%s.csv", DATE_FORMAT.format(date), trainId, dtoClass.getSimpleName());

        log("writing out file " +csvFilename);
        try (FileOutputStream streamOut = new FileOutputStream(csvFilename);
             PrintWriter csvWriter = new PrintWriter(streamOut)) {

            writeCsvHeader(csvWriter, fieldMap);

            // Closing the ObjectInputStream also closes the zip entry stream that it wraps.
            try (ObjectInputStream objectInputStream = new ObjectInputStream(zipInputStream)) {

                // reads (timestamp, update) pairs until the end of the stream
                while (true) {
                    // The loop ends only when readDouble or readObject throws EOFException, which
                    // the catch below treats as normal completion.
                    Double timeStamp = objectInputStream.readDouble();
                    Object update = objectInputStream.readObject();

                    writeCsvRow(csvWriter, timeStamp, fieldMap, update);
                }
            } catch (ClassNotFoundException ex) {
                log(ex.getClass().getSimpleName() + " in ObjectInputStream");
                throw new RuntimeException(ex);
            } catch (EOFException ex) {
                log("input EOF reached");
            }
        }
    }

    /**
     * The header is "timeStamp" followed by each field's columns in field-name order. For example,
     * fields "signal" (SimulationSignalReference) and "speed" give "timeStamp;name;speed".
     */
    private void writeCsvHeader(final PrintWriter csvWriter, final TreeMap<String, FieldMappingEntry> fieldMap) {
        List<String> fields = new ArrayList<>();
        fields.add("timeStamp");

        fieldMap.navigableKeySet().forEach(fieldName -> {
            fields.addAll(fieldMap.get(fieldName).fieldTypeHandler.exposedColumns());
        });

        csvWriter.print(String.join(CSV_SEPARATOR, fields));
        csvWriter.print(CSV_EOL);
    }

    /**
     * Produces the cells in the same field order as writeCsvHeader, so each cell falls under its
     * column.
     */
    private void writeCsvRow(PrintWriter csvWriter, Double timeStamp, final TreeMap<String, FieldMappingEntry> fieldHandlerMap, Object obj) throws IllegalAccessException {
        List<String> fieldValues = Lists.newArrayList();
        // Double.toString gives 12.5 as "12.5", but from 10^7 upward it switches to scientific
        // form, e.g. "1.0E7".
        fieldValues.add(timeStamp.toString());

        for (String fieldName : fieldHandlerMap.navigableKeySet()) {
            FieldMappingEntry mappingEntry = fieldHandlerMap.get(fieldName);
            // Works because makeFieldMappingMap called setAccessible on every field.
            // getDeclaredFields also returns static fields, which get a column here and read the
            // same value on every row.
            final Object fieldValue = mappingEntry.field.get(obj);

            final List<String> columnValues = mappingEntry.fieldTypeHandler.exposedColumnValues(fieldValue);
            fieldValues.addAll(columnValues);
        }

        csvWriter.print(String.join(CSV_SEPARATOR, fieldValues));
        csvWriter.print(CSV_EOL);
    }

    /**
     * Builds a new map per call, with the field name as key; inherited fields are not included
     * because only declared fields are read.
     */
    private TreeMap<String, FieldMappingEntry> makeFieldMappingMap(Class<?> dtoClass) {
        TreeMap<String, FieldMappingEntry> result = new TreeMap<>();

        for (Field field : dtoClass.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Class<?> fieldType = field.getType();

            // Exact-type lookup into the handlers registered in the constructor.
            if (this.fieldTypeHandlersMap.containsKey(fieldType)) {
                result.put(fieldName, new FieldMappingEntry(field, this.fieldTypeHandlersMap.get(fieldType)));
            } else {
                // The default handler captures fieldName, so its single header column carries the
                // field's own name.
                result.put(fieldName, new FieldMappingEntry(field, new FieldTypeHandler() {

                    @Override
                    public List<String> exposedColumns() {
                        return Arrays.asList(fieldName);
                    }

                    @Override
                    public List<String> exposedColumnValues(Object value) {
                        return Arrays.asList(value != null ? value.toString() : CSV_EMPTY_PLACEHOLDER);
                    }
                }));
            }
        }

        return result;
    }

    /**
     * For trainId "T1" and SimulationTrainStateDTO this gives
     * "series_train_T1_<yyyy-MM-dd>_SimulationTrainStateDTO.bin".
     */
    private static String makeEntryName(Class<?> aDtoClass, final String aEntityId, Date aDate) {
        final String formatted = DATE_FORMAT.format(aDate);
        return String.format("series_train_%s_%s_%s.bin", aEntityId, formatted, aDtoClass.getSimpleName());
    }
}
