/*
 * Reads Treno project databases on a PostgreSQL server and turns them into catalogue objects and
 * macro model files. listProjects connects to the server's "postgres" database to list the other
 * databases, then opens each one to check its version row. The other listing methods open the
 * database named by the project code. loadMacro runs a fixed series of SQL resources in order,
 * filling maps keyed by database id that later steps look up. It then writes the model, corridors
 * and simulation areas as XStream XML into the output directory. The connection parameters are the
 * only state kept between calls.
 */
package com.cyrilia.trilogy.trenoconnector.treno3;

import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableSet;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.MacroImpl;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridor;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroModel;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationSide;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;
import com.cyrilia.trilogy.trenoconnector.TrenoPowerSupply;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoScenario;
import com.cyrilia.trilogy.trenoconnector.TrenoSpeedType;
import com.cyrilia.trilogy.trenoconnector.TrenoTrainset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Treno3Connection implements TrenoConnection {

    /**
     * Used only to warn about non-contiguous edges; import progress goes to standard output and
     * invalid corridors to standard error.
     */
    private final Logger logger = LoggerFactory.getLogger(Treno3Connection.class);

    /*
     * Set login timeout and load the PostgreSQL driver
     */
    static {
        // DriverManager's login timeout is global to the JVM, so this five-second limit applies to
        // every connection opened here and elsewhere.
        DriverManager.setLoginTimeout(5);
        try {
            // Loading the class registers the PostgreSQL JDBC driver with DriverManager. An
            // exception thrown from a static initializer makes class initialization fail, so a
            // missing driver stops the class from being used at all.
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("PostgreSQL Driver not available");
        }
    }
    /**
     * Skips template databases, databases that refuse connections and the "postgres" maintenance
     * database itself. Each remaining name is tried as a project code.
     */
    private static final String DATABASE_LIST_QUERY = "SELECT datname as database_name FROM pg_database WHERE datistemplate IS FALSE AND datallowconn IS TRUE AND datname!='postgres';";
    /**
     * The one parameter is bound to TRENO_ID_PROGRAMMA. Only the first returned row is read,
     * giving the version string and the timestamp of the last common-data edit.
     */
    private static final String DATABASE_VERSION_QUERY = "SELECT \"IDVersione\", \"UltimoEditingDatiComuni\" FROM \"tblVersioni\" WHERE (\"IDProgramma\"=?);";
    /**
     * The correlated subquery adds the newest timetable-version timestamp for each scenario. It
     * yields NULL when a scenario has no timetable versions, and listScenarios then uses the
     * creation time.
     */
    private static final String SCENARIO_LIST_QUERY = "select *, (select max(\"Timestamp\") from \"tblVersioniOrario\" where \"tblVersioniOrario\".\"IDScenario\" = \"tblScenario\".\"IDScenario\") as \"UltimoEditingOrario\" from \"tblScenario\";";
    /**
     * Every code type in the project; listRegisters reads only Descrizione and Obbligatorio from
     * each row.
     */
    private static final String REGISTER_LIST_QUERY = "select * from \"tblTipoCodice\"";
    /**
     * Value bound to IDProgramma in the version query.
     */
    private static final int TRENO_ID_PROGRAMMA = 9;
    /**
     * IDVersione values accepted by listProjects and getProject; a database with any other version
     * string is left out or rejected.
     */
    private static final Set<String> TRENO_SUPPORTED_VERSIONS = ImmutableSet.of("3.2", "3.3");

    private final TrenoConnectionParameters parameters;

    public Treno3Connection(TrenoConnectionParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public Collection<TrenoProject> listProjects() {
        List<TrenoProject> projects = new ArrayList<>();
        // The catalogue query needs a database to connect to, so the fixed "postgres" database is
        // used rather than a project database.
        String url = String.format("jdbc:postgresql://%s/%s", parameters.getUrl(), "postgres");
        try (Connection con = DriverManager.getConnection(url, parameters.getUsername(), parameters.getPassword());
                PreparedStatement stmt = con.prepareStatement(DATABASE_LIST_QUERY);
                ResultSet res = stmt.executeQuery()) {
            // For each listed database a second connection is opened while this result set is
            // still open, so two connections are held at once during the loop.
            while (res.next()) {
                String projectCode = res.getString("database_name");
                // The database name serves as both code and name; getProject builds the same
                // pairing from the code, so both methods describe a project the same way.
                String projectName = res.getString("database_name");
                String projectDescription = null;
                String projectUrl = String.format("jdbc:postgresql://%s/%s", parameters.getUrl(), projectCode);
                // A failed connection or query on one database (no rights, no tblVersioni table,
                // and so on) is swallowed so that one unusable database does not stop the listing.
                try (Connection projectConnection = DriverManager.getConnection(projectUrl, parameters.getUsername(), parameters.getPassword());
                        PreparedStatement versionStatement = projectConnection.prepareStatement(DATABASE_VERSION_QUERY)) {
                    versionStatement.setInt(1, TRENO_ID_PROGRAMMA);
                    try (ResultSet versionResults = versionStatement.executeQuery()) {
                        // Only the first version row counts; a database whose version query
                        // returns no row is left out.
                        if (versionResults.next()) {
                            String versionId = versionResults.getString("IDVersione");
                            Instant lastCommonDataEdit = Optional.ofNullable(versionResults.getTimestamp("UltimoEditingDatiComuni"))
                                    .map(Timestamp::toInstant)
                                    .orElse(null);
                            // Both conditions must hold. For example, IDVersione "3.2" with a NULL
                            // UltimoEditingDatiComuni is skipped, and "3.1" with a timestamp is
                            // skipped too.
                            if (lastCommonDataEdit != null && TRENO_SUPPORTED_VERSIONS.contains(versionId))
                                projects.add(new TrenoProject(projectCode, projectName, projectDescription, lastCommonDataEdit));
                        }
                    } catch (SQLException ignored) {
                        // Project not available, just skip
                    }
                } catch (SQLException ignored) {
                    // Project not available, just skip
                }
            }
        } catch (SQLException ex) {
            // Only a failure on the "postgres" connection or the catalogue query reaches the
            // caller, and it is wrapped in an unchecked exception carrying just the message.
            throw new RuntimeException("PostgreSQL connection failed: " + ex.getLocalizedMessage());
        }
        return projects;
    }


    @Override
    public TrenoProject getProject(String projectCode) {
        // Connects straight to the database named by the code, without consulting the catalogue as
        // listProjects does.
        String url = String.format("jdbc:postgresql://%s/%s", parameters.getUrl(), projectCode);
        try (Connection con = DriverManager.getConnection(url, parameters.getUsername(), parameters.getPassword());
                PreparedStatement versionStatement = con.prepareStatement(DATABASE_VERSION_QUERY)) {
            versionStatement.setInt(1, TRENO_ID_PROGRAMMA);
            try (ResultSet res = versionStatement.executeQuery()) {
                if (res.next()) {
                    String projectName = projectCode;
                    String projectDescription = null;
                    String versionId = res.getString("IDVersione");
                    Instant lastCommonDataEdit = Optional.ofNullable(res.getTimestamp("UltimoEditingDatiComuni"))
                            .map(Timestamp::toInstant)
                            .orElse(null);
                    // Applies the same version and timestamp filter as listProjects, so a project
                    // returned there is also accepted here while its data is unchanged.
                    if (lastCommonDataEdit != null && TRENO_SUPPORTED_VERSIONS.contains(versionId))
                        return new TrenoProject(projectCode, projectName, projectDescription, lastCommonDataEdit);
                }
            } catch (SQLException ignored) {
                // Project not available
            }
        } catch (SQLException ignored) {
            // Project not available
        }
        // Reached when there is no version row, the version is unsupported, the timestamp is NULL,
        // or any SQLException occurs, including a failed connection. All of these are reported the
        // same way, as an unknown project.
        throw new IllegalArgumentException("Unknown project: " + projectCode);
    }

    /**
     * List scenarios for given project
     *
     * @param project Project
     */
    @Override
    public Collection<TrenoScenario> listScenarios(TrenoProject project) {
        Collection<TrenoScenario> scenarios = new ArrayList<>();
        // The project code is the database name, as listProjects set it.
        String url = String.format("jdbc:postgresql://%s/%s", parameters.getUrl(), project.getCode());
        try (Connection con = DriverManager.getConnection(url, parameters.getUsername(), parameters.getPassword());
                PreparedStatement stmt = con.prepareStatement(SCENARIO_LIST_QUERY);) {
            try (ResultSet res = stmt.executeQuery();) {
                while (res.next()) {
                    String scenarioCode = res.getString("Descrizione");
                    // Descrizione is both code and name. loadMacro passes scenario.getCode() on to
                    // TrenoDBConnection, so this description is what identifies the scenario
                    // there.
                    String scenarioName = res.getString("Descrizione");
                    String scenarioDescription = res.getString("Commento");
                    LocalDate startDate = res.getDate("DataInizio").toLocalDate();
                    LocalDate endDate = res.getDate("DataFine").toLocalDate();
                    Instant scenarioCreation = res.getTimestamp("Creazione").toInstant();
                    Instant lastInfrastructureEdit = res.getTimestamp("UltimoEditingInfrastruttura").toInstant();
                    // Uses the subquery's latest timetable edit. When the scenario has no
                    // timetable versions the column is NULL, and the creation instant is used
                    // instead.
                    Instant lastTimetableEdit = Optional.ofNullable(res.getTimestamp("UltimoEditingOrario"))
                            .map(Timestamp::toInstant)
                            .orElse(scenarioCreation);
                    scenarios.add(new TrenoScenario(scenarioCode, scenarioName, scenarioDescription, startDate, endDate,
                            scenarioCreation, lastInfrastructureEdit, lastTimetableEdit));
                }
            }
        } catch (SQLException ex) {
            // Any SQL failure, from connecting or from reading a row, becomes an unchecked
            // exception carrying only the message text.
            throw new RuntimeException("Database error: " + ex.getMessage());
        }
        return scenarios;
    }

    /**
     * List registers for given project
     *
     * @param project Project
     */
    @Override
    public Collection<TrenoRegister> listRegisters(TrenoProject project) {
        Collection<TrenoRegister> registers = new ArrayList<>();
        String url = String.format("jdbc:postgresql://%s/%s", parameters.getUrl(), project.getCode());
        try (Connection con = DriverManager.getConnection(url, parameters.getUsername(), parameters.getPassword());
                PreparedStatement stmt = con.prepareStatement(REGISTER_LIST_QUERY);) {
            try (ResultSet res = stmt.executeQuery();) {
                while (res.next()) {
                    // Descrizione is the register's code. loadMacro and the list methods pass this
                    // code to TrenoDBConnection, which resolves it back to a numeric code type id.
                    String registerCode = res.getString("Descrizione");
                    String registerName = res.getString("Descrizione");
                    String registerDescription = null;
                    // By the JDBC contract, getBoolean returns false for SQL NULL, so a register
                    // with no Obbligatorio value counts as not mandatory.
                    boolean mandatory = res.getBoolean("Obbligatorio");
                    registers.add(new TrenoRegister(registerCode, registerName, registerDescription, mandatory));
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException("Database error: " + ex.getMessage());
        }
        return registers;
    }

    @Override
    public void loadMacro(TrenoProject project, TrenoScenario scenario, TrenoRegister codeRegister, TrenoRegister nameRegister, File outputDir) {
        // All database access below goes through this helper, which receives the project database,
        // the scenario description and the two register codes.
        TrenoDBConnection dbConnection = new TrenoDBConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword(), project.getCode(), scenario.getCode(), codeRegister.getCode(), nameRegister.getCode());
        dbConnection.withNewConnection(connection -> {
            // The two register codes and the scenario are resolved to numeric ids once here, and
            // these ids are the parameters of every import query below.
            int codeTypeNameId = dbConnection.getCodeTypeNameId(connection);
            int nameTypeNameId = dbConnection.getNameTypeNameId(connection);
            int scenarioId = dbConnection.getScenarioId(connection);

            // The maps link database ids to the model objects already created. Each later step
            // looks up its foreign keys in them, so the imports must run in this order: lines,
            // line tracks, stations, station tracks, edges, edge tracks, corridors, simulation
            // areas.
            Map<Integer, MacroLine> linesById = new HashMap<>();
            Map<Integer, MacroLineTrack> lineTracksById = new HashMap<>();
            final MacroModel macroModel = new MacroModel();

            /*
             * Import lines
             */
            System.out.println("Importing lines");
            // linee.sql takes positional parameters in the order code type id, name type id,
            // scenario id.
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("linee.sql"),
                    query -> {
                        query.params(p -> {
                            p.setInt(1, codeTypeNameId);
                            p.setInt(2, nameTypeNameId);
                            p.setInt(3, scenarioId);
                        });
                        query.withResults(r -> {
                            int idLinea = r.getInt("IDLinea");
                            String uuid = r.getString("UUID");
                            String code = r.getString("Code");
                            String name = r.getString("Name");
                            MacroLine line = new MacroLine(macroModel, code, name, uuid);
                            linesById.put(idLinea, line);
                            // The line is both registered in the model and indexed by IDLinea so
                            // that line tracks and edges can find it.
                            macroModel.addLine(line);
                        });
                    }
            );
            System.out.println("Importing line tracks");
            // Line tracks need their line to be loaded already; each row's IDLinea is looked up in
            // linesById from the previous step.
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("binarilinea.sql"),
                    query -> {
                        query.params(p -> {
                            p.setInt(1, codeTypeNameId);
                            p.setInt(2, nameTypeNameId);
                            p.setInt(3, scenarioId);
                        });
                        query.withResults(r -> {
                            int idBinarioLinea = r.getInt("IDBinarioLinea");
                            int idLinea = r.getInt("IDLinea");
                            String code = r.getString("Code");
                            String name = r.getString("Name");
                            MacroLine line = linesById.get(idLinea);
                            MacroLineTrack lineTrack = line.addLineTrack(code, name);
                            // The track is indexed by IDBinarioLinea, the key that the edge-track
                            // and corridor-track rows refer to.
                            lineTracksById.put(idBinarioLinea, lineTrack);
                        });
                    }
            );

            /*
             * Import stations
             */
            Map<Integer, MacroStation> stationsByIdLocalita = new HashMap<>();
            System.out.println("Importing stations");
            // localita.sql uses named parameters, so values are bound by name rather than by
            // position, unlike the neighbouring queries.
            dbConnection.withNamedParametersQuery(connection, Treno3Connection.class.getResourceAsStream("localita.sql"),
                    query -> {
                        query.params(p -> {
                            p.setInt("codeTypeNameId", codeTypeNameId);
                            p.setInt("nameTypeNameId", nameTypeNameId);
                            p.setInt("scenarioId", scenarioId);
                        });
                        query.withResults(r -> {
                            int idLocalita = r.getInt("IDLocalita");
                            String uuid = r.getString("UUID");
                            MacroStation station = new MacroStation(macroModel, uuid);
                            station.setCode(r.getString("Code"));
                            station.setName(r.getString("Name"));
                            station.setLatitude(r.getDouble("Latitudine"));
                            station.setLongitude(r.getDouble("Longitudine"));
                            // An unknown or null TipoLocalita code makes convertStationType throw,
                            // which ends the whole import.
                            station.setStationType(convertStationType(r.getString("TipoLocalita")));
                            station.setLoadFactor(r.getString("StationLoadFactor"));
                            station.setStationGroup(r.getString("StationGroup"));
                            macroModel.addStation(station);
                            // Stations are indexed by IDLocalita for station tracks, edges and
                            // simulation-area membership.
                            stationsByIdLocalita.put(idLocalita, station);
                        });
                    }
            );

            /*
             * Import station tracks
             */
            System.out.println("Importing station tracks");
            // binaristazione.sql takes only two parameters, the code type id and then the scenario
            // id; no name register is used.
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("binaristazione.sql"),
                    query -> {
                        query.params(p -> {
                            p.setInt(1, codeTypeNameId);
                            p.setInt(2, scenarioId);
                        });
                        query.withResults(r -> {
                            int stationId = r.getInt("IDLocalita");
                            String stationTrackName = r.getString("Nome");
                            String stationTrackUUID = r.getString("UUID");
                            double length = r.getDouble("Lunghezza");
                            // A non-positive length is stored as null, so 0.0 becomes null while
                            // 350.0 stays 350.0.
                            stationsByIdLocalita.get(stationId).addStationTrack(stationTrackName, stationTrackUUID, length <= 0.0 ? null : length);
                        });
                    }
            );

            /*
             * Import edges and edge tracks
             */
            System.out.println("Importing edges");
            // Edges are indexed by IDTratta so that edge tracks and corridor edges can find them.
            Map<Integer, MacroEdge> edgesById = new HashMap<>();
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("tratte.sql"),
                    query -> {
                        query.params(p -> p.setInt(1, scenarioId));
                        query.withResults(r -> {
                            MacroStation from = stationsByIdLocalita.get(r.getInt("IDProvenienza"));
                            MacroStation to = stationsByIdLocalita.get(r.getInt("IDDestinazione"));
                            MacroLine line = linesById.get(r.getInt("IDLinea"));

                            // Checks that this edge starts where the line currently ends. For
                            // example, after an edge from A to B, an edge from C to D logs a
                            // warning because B is not C. The comparison is by identity, which
                            // works because each station exists once in stationsByIdLocalita. The
                            // edge is added either way.
                            if (!line.getEdges().isEmpty() && line.getTo() != from)
                                logger.warn("Edges not contiguous on line {}", line.getCode());

                            int idTratta = r.getInt("IDTratta");
                            // The length is read as an int, so any fractional part in the column
                            // is dropped.
                            int length = r.getInt("Lunghezza");
                            MacroEdge edge = line.addEdge(from, to);
                            edge.setLength(length);
                            edgesById.put(idTratta, edge);
                        });
                    }
            );
            System.out.println("Importing edge tracks");
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("binaritratta.sql"),
                    query -> {
                        query.params(p -> p.setInt(1, scenarioId));
                        query.withResults(r -> {
                            String edgeTrackUUID = r.getString("UUID");
                            MacroLineTrack lineTrack = lineTracksById.get(r.getInt("IDBinarioLinea"));
                            MacroEdge edge = edgesById.get(r.getInt("IDTratta"));
                            // If reading either side column raises an SQLException, the edge track
                            // is still added, with both sides null.
                            try {
                                MacroStationSide sideFrom = MacroStationSide.fromString(r.getString("LatoProvenienza"));
                                MacroStationSide sideTo = MacroStationSide.fromString(r.getString("LatoDestinazione"));
                                edge.addEdgeTrack(lineTrack, edgeTrackUUID, sideFrom, sideTo);
                            } catch (SQLException ex2) {
                                edge.addEdgeTrack(lineTrack, edgeTrackUUID, null, null);
                            }
                        });
                    }
            );

            /*
             * Import corridors
             */
            System.out.println("Importing corridors");
            Map<Integer, MacroCorridor> corridorsById = new HashMap<>();
            Map<Integer, Map<Integer, MacroCorridorEdge>> corridorEdgesById = new HashMap<>();
            // Collects the ids of corridors whose track data cannot be resolved; these corridors
            // are dropped before saving.
            Set<Integer> invalidCorridors = new HashSet<>();
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("corridoi.sql"),
                    query -> {
                        query.params(p -> p.setInt(1, scenarioId));
                        query.withResults(r -> {
                            int corridorID = r.getInt("IDCorridoio");
                            String corridorUUID = r.getString("UUID");
                            String corridorName = r.getString("NomeCorridoio");
                            MacroCorridor corridor = new MacroCorridor(corridorName, corridorUUID);
                            corridorsById.put(corridorID, corridor);
                            // An empty per-corridor map is created with each corridor, so later
                            // rows can be indexed first by corridor id and then by edge id.
                            corridorEdgesById.put(corridorID, new HashMap<>());
                        });
                    }
            );
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("trattecorridoi.sql"),
                    query -> {
                        query.params(p -> p.setInt(1, scenarioId));
                        query.withResults(r -> {
                            int corridorID = r.getInt("IDCorridoio");
                            int edgeId = r.getInt("IDTratta");
                            boolean backward = r.getBoolean("DirezioneInversa");
                            MacroEdge edge = edgesById.get(edgeId);
                            // The corridor edge records whether it runs against the edge's
                            // direction and is kept under its IDTratta for the track step that
                            // follows.
                            MacroCorridorEdge corridorEdge = corridorsById.get(corridorID).addEdge(edge, backward);
                            corridorEdgesById.get(corridorID).put(edgeId, corridorEdge);
                        });
                    }
            );
            // Each row names a corridor, an edge and a line track. The edge track is found on the
            // line track's own line, between the stations at the two ends of the corridor edge.
            dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("binaritrattecorridoi.sql"),
                    query -> {
                        query.params(p -> p.setInt(1, scenarioId));
                        query.withResults(r -> {
                            int corridorID = r.getInt("IDCorridoio");
                            int edgeId = r.getInt("IDTratta");
                            int lineTrackId = r.getInt("IDBinarioLinea");
                            try {
                                MacroLineTrack lineTrack = lineTracksById.get(lineTrackId);
                                Map<Integer, MacroCorridorEdge> corridorEdges = corridorEdgesById.get(corridorID);
                                MacroCorridorEdge corridorEdge = corridorEdges.get(edgeId);
                                MacroEdgeTrack edgeTrack = lineTrack
                                        .getMacroLine()
                                        .getMacroEdgeTrack(new Pair<>(corridorEdge.getFrom().getMacroStation(), corridorEdge.getTo().getMacroStation()), lineTrack);
                                corridorEdge.addEdgeTrack(edgeTrack);
                            } catch (Exception ex2) {
                                invalidCorridors.add(corridorID);
                            }
                        });
                    }
            );

            if (!invalidCorridors.isEmpty()) {
                System.err.println("Invalid corridor(s) not imported: " + invalidCorridors.stream().map(i -> i.toString()).collect(Collectors.joining(", ")));
            }
            // Removing ids from keySet removes the entries from the map itself, so invalid
            // corridors are not written out below.
            corridorsById.keySet().removeAll(invalidCorridors);

            /*
             * Import simulation areas
             */
            System.out.println("Importing simulation areas");
            Map<Integer, MacroSimulationArea> simulationAreasById = new HashMap<>();
            // Reads IDVersione from tblVersioni without the IDProgramma filter that the version
            // query uses, and uses it to choose which simulation-area tables to read.
            String trenoVersion = dbConnection.firstResult(connection, "SELECT \"IDVersione\" FROM \"tblVersioni\"", TrenoDBConnection.emptyStatement(), TrenoDBConnection.singleString());
            // For version "3.1" the set-simulation tables are used; for any other version the
            // area-simulation tables are used.
            if (trenoVersion.equals("3.1")) {
                // Treno 3.1
                dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("setsimulazione.sql"),
                        query -> {
                            query.params(p -> p.setInt(1, scenarioId));
                            query.withResults(r -> {
                                int simulationAreaId = r.getInt("IDSetSimulazione");
                                String simulationAreaDescription = r.getString("Descrizione");
                                // These rows carry no UUID, so a random one is generated, and each
                                // export gives the same area a different UUID.
                                MacroSimulationArea simulationArea = new MacroSimulationArea(simulationAreaDescription, UUID.randomUUID().toString());
                                simulationAreasById.put(simulationAreaId, simulationArea);
                            });
                        }
                );
                dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("localitasetsimulazione.sql"),
                        query -> {
                            query.params(p -> p.setInt(1, scenarioId));
                            query.withResults(r -> {
                                int simulationAreaId = r.getInt("IDSetSimulazione");
                                int stationId = r.getInt("IDLocalita");
                                MacroSimulationArea simulationArea = simulationAreasById.get(simulationAreaId);
                                MacroStation station = stationsByIdLocalita.get(stationId);
                                // Station membership rows rely on both the area and the station
                                // having been imported above.
                                simulationArea.addStation(station);
                            });
                        }
                );
            } else {
                // Treno 3.2+
                dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("areasimulazione.sql"),
                        query -> {
                            query.params(p -> p.setInt(1, scenarioId));
                            query.withResults(r -> {
                                int simulationAreaId = r.getInt("IDAreaSimulazione");
                                String simulationAreaDescription = r.getString("Descrizione");
                                String uuid = r.getString("UUID");
                                // In this layout the UUID comes from the database, so it stays the
                                // same across exports.
                                MacroSimulationArea simulationArea = new MacroSimulationArea(simulationAreaDescription, uuid);
                                simulationAreasById.put(simulationAreaId, simulationArea);
                            });
                        }
                );
                dbConnection.withQuery(connection, Treno3Connection.class.getResourceAsStream("localitaareasimulazione.sql"),
                        query -> {
                            query.params(p -> p.setInt(1, scenarioId));
                            query.withResults(r -> {
                                int simulationAreaId = r.getInt("IDAreaSimulazione");
                                int stationId = r.getInt("IDLocalita");
                                MacroSimulationArea simulationArea = simulationAreasById.get(simulationAreaId);
                                MacroStation station = stationsByIdLocalita.get(stationId);
                                simulationArea.addStation(station);
                            });
                        }
                );
            }

            /*
             * Save macro file
             */
            XStream modelSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), new String[]{"text/macromodel+xml"});
            // The model is written to "default.macro" as UTF-8 XML. FileOutputStream replaces any
            // existing file of that name.
            try {
                try (OutputStream destOutputStream = new FileOutputStream(new File(outputDir, "default.macro"));
                        OutputStreamWriter destWriter = new OutputStreamWriter(destOutputStream, "UTF-8");) {
                    modelSerializer.toXML(macroModel, destWriter);
                }
            } catch (IOException ex) {
                // A write failure stops the export before any corridor or simulation-area file is
                // written.
                throw new RuntimeException(ex);
            }

            /*
             * Save corridors
             */
            XStream corridorSerializer = XStreamConfigurationSupport.create(Lookups.fixed(new MacroImpl(macroModel)), getClass().getClassLoader(), new String[]{"text/corridor+xml"});
            // The corridor serializer, unlike the model serializer, is given a lookup that holds a
            // MacroImpl over the same model. Each surviving corridor goes to "<name>.corridor",
            // with the name passed through normalizeFileName.
            for (MacroCorridor corridor : corridorsById.values()) {
                String corridorFileName = normalizeFileName(corridor.getName());
                // Two corridors whose normalized names match write the same file, and the one
                // written later replaces the earlier one. The write order follows the HashMap
                // iteration order.
                try ( OutputStream destOutputStream = new FileOutputStream(new File(outputDir, corridorFileName + ".corridor"));
                        OutputStreamWriter destWriter = new OutputStreamWriter(destOutputStream, "UTF-8");) {
                    corridorSerializer.toXML(corridor, destWriter);
                } catch (IOException ex) {
                    // A failure stops the loop, and files already written stay in the output
                    // directory.
                    throw new RuntimeException(ex);
                }
            }

            /*
             * Save simarea
             */
            XStream simulationAreaSerializer = XStreamConfigurationSupport.create(Lookups.fixed(new MacroImpl(macroModel)), getClass().getClassLoader(), new String[]{"text/simarea+xml"});
            // Simulation areas are written the same way as corridors, to "<name>.simarea", with
            // the same rule for duplicate names.
            for (MacroSimulationArea simulationArea : simulationAreasById.values()) {
                String simulationAreaFileName = normalizeFileName(simulationArea.getName());
                try ( OutputStream destOutputStream = new FileOutputStream(new File(outputDir, simulationAreaFileName + ".simarea"));
                        OutputStreamWriter destWriter = new OutputStreamWriter(destOutputStream, "UTF-8");) {
                    simulationAreaSerializer.toXML(simulationArea, destWriter);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
    }

    @Override
    public Collection<TrenoSpeedType> listSpeedTypes(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister) {
        // No scenario is needed for this catalogue data, so the scenario code is null.
        TrenoDBConnection dbConnection = new TrenoDBConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword(), project.getCode(), null, codeRegister.getCode(), nameRegister.getCode());
        return dbConnection.withNewConnection(connection -> {
            Collection<TrenoSpeedType> speedTypes = new ArrayList<>();
            int codeTypeNameId = dbConnection.getCodeTypeNameId(connection);
            int nameTypeNameId = dbConnection.getNameTypeNameId(connection);
            // The first callback binds parameters, code type id first and name type id second, to
            // match the placeholders in SPEED_TYPE_LIST_QUERY. The second callback handles each
            // row.
            dbConnection.withResults(connection, SPEED_TYPE_LIST_QUERY, (ps) -> {
                ps.setInt(1, codeTypeNameId);
                ps.setInt(2, nameTypeNameId);
            }, (r) -> {
                String uuid = r.getString("UUID");
                String code = r.getString("Code");
                String name = r.getString("Name");
                String description = null;
                speedTypes.add(new TrenoSpeedType(uuid, code, name, description));
            });
            // The collection filled by the row callback is returned through withNewConnection.
            return speedTypes;
        });
    }

    @Override
    public Collection<TrenoPowerSupply> listPowerSupplies(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister) {
        // Works like listSpeedTypes, with the traction-system query and no scenario.
        TrenoDBConnection dbConnection = new TrenoDBConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword(), project.getCode(), null, codeRegister.getCode(), nameRegister.getCode());
        return dbConnection.withNewConnection(connection -> {
            Collection<TrenoPowerSupply> powerSupplies = new ArrayList<>();
            int codeTypeNameId = dbConnection.getCodeTypeNameId(connection);
            int nameTypeNameId = dbConnection.getNameTypeNameId(connection);
            // The parameter order again follows the placeholders: code type id first, then name
            // type id.
            dbConnection.withResults(connection, POWER_SUPPLIES_LIST_QUERY, (ps) -> {
                ps.setInt(1, codeTypeNameId);
                ps.setInt(2, nameTypeNameId);
            }, (r) -> {
                String uuid = r.getString("UUID");
                String code = r.getString("Code");
                String name = r.getString("Name");
                String description = null;
                powerSupplies.add(new TrenoPowerSupply(uuid, code, name, description));
            });
            return powerSupplies;
        });
    }

    @Override
    public Collection<TrenoTrainset> listTrainsets(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister, boolean skipUnusedFormations) {
        // Works like the other catalogue lists, but reads from a SQL resource with named
        // parameters.
        TrenoDBConnection dbConnection = new TrenoDBConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword(), project.getCode(), null, codeRegister.getCode(), nameRegister.getCode());
        return dbConnection.withNewConnection(connection -> {
            Collection<TrenoTrainset> trainsets = new ArrayList<>();
            int codeTypeNameId = dbConnection.getCodeTypeNameId(connection);
            int nameTypeNameId = dbConnection.getNameTypeNameId(connection);
            // When skipUnusedFormations is true, composizioniInUso.sql is read; otherwise
            // composizioni.sql.
            dbConnection.withNamedParametersQuery(connection, Treno3Connection.class.getResourceAsStream(skipUnusedFormations ? "composizioniInUso.sql" : "composizioni.sql"),
                    query -> {
                        query.params(p -> {
                            p.setInt("codeTypeNameId", codeTypeNameId);
                            p.setInt("nameTypeNameId", nameTypeNameId);
                        });
                        query.withResults(r -> {
                            String uuid = r.getString("UUID");
                            String code = r.getString("Code");
                            String name = r.getString("Name");
                            String description = null;
                            // The speed type is kept as the UUID string returned in the
                            // SpeedTypeUUID column rather than as a TrenoSpeedType object.
                            String speedType = r.getString("SpeedTypeUUID");
                            trainsets.add(new TrenoTrainset(uuid, code, name, description, speedType));
                        });
                    }
            );
            return trainsets;
        });
    }

    /**
     * Maps the four known three-letter codes to StationType values. Any other string throws
     * IllegalArgumentException, and a null string makes the switch throw NullPointerException.
     */
    private StationType convertStationType(String t) {
        switch (t) {
            case "HAL":
                return StationType.Halt;
            case "JUN":
                return StationType.Junction;
            case "STA":
                return StationType.Station;
            case "OTH":
                return StationType.Other;
            default:
                throw new IllegalArgumentException("Invalid station type: " + t);
        }
    }

    /**
     * Code prefers the code register's description, then the name register's, then 'Unknown'; Name
     * takes them in the opposite order. For example, a speed type with only a name-register entry
     * "X" gets Code "X" and Name "X". Both joins are LEFT joins, so every tblRango row is
     * returned.
     */
    private static final String SPEED_TYPE_LIST_QUERY
            = "SELECT\n"
            + "    \"tblRango\".\"IDRango\",\n"
            + "    \"UUID\",\n"
            + "    COALESCE(\"tblRangoCodiceCode\".\"Descrizione\", \"tblRangoCodiceName\".\"Descrizione\", 'Unknown') as \"Code\",\n"
            + "    COALESCE(\"tblRangoCodiceName\".\"Descrizione\", \"tblRangoCodiceCode\".\"Descrizione\", 'Unknown') as \"Name\"\n"
            + "FROM \"tblRango\"\n"
            + "LEFT join \"tblRangoCodice\" \"tblRangoCodiceCode\" on (\"tblRango\".\"IDRango\" = \"tblRangoCodiceCode\".\"IDRango\" and \"tblRangoCodiceCode\".\"IDTipoCodice\" = ?)\n"
            + "LEFT join \"tblRangoCodice\" \"tblRangoCodiceName\" on (\"tblRango\".\"IDRango\" = \"tblRangoCodiceName\".\"IDRango\" and \"tblRangoCodiceName\".\"IDTipoCodice\" = ?)";

    /**
     * Follows the same pattern as the speed type query: the two LEFT joins on the same code table,
     * the same COALESCE fallback order, and parameter order code type id then name type id.
     */
    private static final String POWER_SUPPLIES_LIST_QUERY
            = "SELECT\n"
            + "    \"tblSistemaTrazione\".\"IDSistemaTrazione\",\n"
            + "    \"UUID\",\n"
            + "    COALESCE(\"tblSistemaTrazioneCodiceCode\".\"Descrizione\", \"tblSistemaTrazioneCodiceName\".\"Descrizione\", 'Unknown') as \"Code\",\n"
            + "    COALESCE(\"tblSistemaTrazioneCodiceName\".\"Descrizione\", \"tblSistemaTrazioneCodiceCode\".\"Descrizione\", 'Unknown') as \"Name\"\n"
            + "FROM \"tblSistemaTrazione\"\n"
            + "LEFT join \"tblSistemaTrazioneCodice\" \"tblSistemaTrazioneCodiceCode\" on (\"tblSistemaTrazione\".\"IDSistemaTrazione\" = \"tblSistemaTrazioneCodiceCode\".\"IDSistemaTrazione\" and \"tblSistemaTrazioneCodiceCode\".\"IDTipoCodice\" = ?)\n"
            + "LEFT join \"tblSistemaTrazioneCodice\" \"tblSistemaTrazioneCodiceName\" on (\"tblSistemaTrazione\".\"IDSistemaTrazione\" = \"tblSistemaTrazioneCodiceName\".\"IDSistemaTrazione\" and \"tblSistemaTrazioneCodiceName\".\"IDTipoCodice\" = ?)";

    /**
     * Characters that cannot appear in file names on common file systems.
     */
    private final static String INVALID_FILENAME_CHARS = "\\/:*?\"<>|";
    /**
     * The matcher is precomputed once, since it is used for every corridor and simulation-area
     * file name.
     */
    private final static CharMatcher INVALID_FILENAME_CHAR_MATCHER = CharMatcher.anyOf(INVALID_FILENAME_CHARS).precomputed();

    /**
     * collapseFrom replaces each run of listed characters with a single underscore, so "A/B:C"
     * becomes "A_B_C" and "A//B" becomes "A_B".
     */
    private static String normalizeFileName(String s) {
        return INVALID_FILENAME_CHAR_MATCHER.collapseFrom(s, '_');
    }

}
