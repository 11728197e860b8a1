package com.cyrilia.trilogy.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrilia.trilogy.ant.RSAUtils;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.routeclass.EntryInOccupiedBlockRouteClassConfiguration;
import com.cyrilia.trilogy.simulator.CallbackSupport;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.PredictorSimLevelCrossing;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.interlocking.ExpiringInterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.PriorityQueueScheduler;
import com.cyrilia.trilogy.simulator.train.RouteAllocationListenerProxy;
import com.cyrilia.trilogy.simulator.train.RouteAllocationVerifierRegistrar;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.undo.UndoRedoSupport;
import com.google.common.base.VerifyException;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the simulator's jobs as a person does: the Launcher in its own JVM on a build file, on the small
 * model files of src/test/resources/sim. XStream needs java.util opened on Java 17.
 */
class SimulatorJobsTest {

    private static final String REGULATIONS = "<t:regulationsAssembler speedTypesFile='${d}/speedtypes.xml'"
            + " powerSuppliesFile='${d}/powersupplies.xml' outputFile='${o}/regulations.xml'/>"
            + "<t:loadRegulations regulationsFile='${o}/regulations.xml' regulationsReference='reg'/>";
    private static final String MACRO = "<t:macroAssembler macroModelFile='${d}/macromodel.xml' outputFile='${o}/macro.xml'>"
            + "<fileset dir='${d}' includes='*.simarea'/></t:macroAssembler>"
            + "<t:loadMacro macroFile='${o}/macro.xml' regulationsReference='reg' macroReference='macro'/>";
    private static final String MICRO = "<t:microAssembler macroReference='macro' regulationsReference='reg'"
            + " microIndexFile='${d}/micro.index' outputFile='${o}/micro.xml'><fileset dir='${d}' includes='*.micro'/>"
            + "</t:microAssembler>"
            + "<t:loadMicro microFile='${o}/micro.xml' macroReference='macro' regulationsReference='reg' microReference='micro'/>";
    private static final String ROLLING_STOCK = "<t:rollingStockAssembler regulationsFile='${o}/regulations.xml'"
            + " outputFile='${o}/rollingstock.xml'><engines><fileset dir='${d}' includes='*.engine'/></engines>"
            + "<wagons><fileset dir='${d}' includes='*.wagon'/></wagons>"
            + "<trainsets><fileset dir='${d}' includes='*.trainset'/></trainsets></t:rollingStockAssembler>"
            + "<t:loadRollingStock rollingStockFile='${o}/rollingstock.xml' regulationsReference='reg' rollingStockReference='rs'/>";
    private static final String TIMETABLE = "<t:timetableAssembler indexFile='${d}/timetable.index' macroReference='macro'"
            + " regulationsReference='reg' rollingStockReference='rs' outputFile='${o}/timetable.xml'>"
            + "<fileset dir='${d}' includes='*.train'/></t:timetableAssembler>"
            + "<t:loadTimetable timetableFile='${o}/timetable.xml' macroReference='macro' regulationsReference='reg'"
            + " rollingStockReference='rs' timetableReference='tt'/>";

    /** The micro model of src/test/resources/sim/run (signals and routes from Alpha to Beta) and the simulation timetable. */
    private static final String SIMULATION = "<t:microAssembler macroReference='macro' regulationsReference='reg'"
            + " microIndexFile='${d}/run/micro.index' outputFile='${o}/micro.xml'><fileset dir='${d}/run' includes='*.micro'/>"
            + "</t:microAssembler>"
            + "<t:loadMicro microFile='${o}/micro.xml' macroReference='macro' regulationsReference='reg' microReference='micro'/>"
            + "<t:loadSimulationSettings settingsFile='${d}/sim.settings' macroReference='macro' settingsReference='settings'/>"
            + "<t:timetableFilteringLoader timetableReference='tt' settingsReference='settings' rollingStockReference='rs'"
            + " regulationsReference='reg' macroReference='macro' simulationTimetableReference='stt'/>";

    @TempDir
    Path dir;

    @Test
    void utilities() throws Exception {
        Files.createDirectories( dir.resolve( "out" ) );
        Files.createDirectories( dir.resolve( "runs/run_004" ) );
        Files.writeString( dir.resolve( "data.txt" ), "to be signed" );
        KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
        generator.initialize( 2048 );
        KeyPair keyPair = generator.generateKeyPair();
        Files.writeString( dir.resolve( "key.pem" ), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getEncoder().encodeToString( keyPair.getPrivate().getEncoded() ) + "\n-----END PRIVATE KEY-----\n" );

        String output = run( "<t:uniqueDirectory name='unique' location='${basedir}/out'/><echo>unique=${unique}</echo>"
                + "<t:expandTemplate propertyName='expanded' template='run_&lt;seq ###&gt;' destinationDir='${basedir}/runs'/>"
                + "<echo>expanded=${expanded}</echo>"
                + "<t:resolve name='resolved' location='a/../b'/><echo>resolved=${resolved}</echo>"
                + "<t:stopwatch property='elapsed'><sleep milliseconds='20'/></t:stopwatch><echo>elapsed=${elapsed}</echo>"
                + "<path id='p.one' path='/tmp'/><t:clearReference reference='p.one'/>"
                + "<t:dumpReference reference='p.one' level='warning'/>"
                + "<t:sign inputFile='${basedir}/data.txt' privateKeyFile='${basedir}/key.pem'/>" );

        assertTrue( output.contains( "unique=" + dir.resolve( "out-001" ) ), output );
        assertTrue( output.contains( "expanded=run_005" ), output );
        assertTrue( output.contains( "resolved=" + dir.toRealPath().resolve( "b" ) ), output );
        assertTrue( output.matches( "(?s).*elapsed=\\d{2,}.*" ), output );
        assertTrue( output.contains( "Reference 'p.one': null" ), output );
        assertTrue( RSAUtils.verify( Files.readAllBytes( dir.resolve( "data.txt" ) ),
                Files.readAllBytes( dir.resolve( "data.txt.sig" ) ), keyPair.getPublic() ), output );
    }

    @Test
    void regulations() throws Exception {
        String output = run( REGULATIONS + "<t:dumpReference reference='reg' level='warning'/>" );
        assertTrue( output.contains( "Reference 'reg': com.cyrilia.trilogy.regulations.model.RegulationsImpl" ), output );
        String dist = Files.readString( dir.resolve( "out/regulations.xml" ) );
        assertTrue( dist.contains( "<speedType uuid=\"st-pass\" name=\"Passenger\"" ), dist );
        assertTrue( dist.contains( "<defaultPowerSupply reference=\"ps-3kv\"" ), dist );
    }

    @Test
    void macroModel() throws Exception {
        String output = run( REGULATIONS + MACRO + "<t:dumpReference reference='macro' level='warning'/>" );
        assertTrue( output.contains( "Reference 'macro': com.cyrilia.trilogy.macro.MacroImpl" ), output );
        String dist = Files.readString( dir.resolve( "out/macro.xml" ) );
        assertTrue( dist.contains( "<station id=\"2\" uuid=\"st-b\" name=\"Beta\"" ), dist );
        assertTrue( dist.contains( "<uuid>sa-1</uuid>" ), dist );
    }

    @Test
    void microModel() throws Exception {
        String output = run( REGULATIONS + MACRO + MICRO
                + "<t:validateMicroModel macroReference='macro' regulationsReference='reg' microReference='micro'"
                + " property='invalid'/><echo>invalid=${invalid}</echo>" );
        assertTrue( output.contains( "Micro dist File saved" ), output );
        assertTrue( output.contains( "CheckForDuplicateEdges" ), output );
        // The small model has a station track with no station track joint: the validators find it.
        assertTrue( output.contains( "Station track without station track joint: AAA/1" ), output );
        assertTrue( output.contains( "invalid=true" ), output );
        String dist = Files.readString( dir.resolve( "out/micro.xml" ) );
        assertTrue( dist.contains( "<edge id=\"7\" name=\"E1\"" ), dist );
    }

    @Test
    void rollingStock() throws Exception {
        String output = run( REGULATIONS + ROLLING_STOCK + "<t:storeRollingStock rollingStockReference='rs'"
                + " regulationsReference='reg' rollingStockFile='${o}/stored.xml'/>" );
        assertTrue( output.contains( "RollingStock dist File saved" ), output );
        String stored = Files.readString( dir.resolve( "out/stored.xml" ) );
        assertTrue( stored.contains( "<trainset uuid=\"ts-1\" name=\"TS1\"" ), stored );
        assertTrue( stored.contains( "Coach" ) && stored.contains( "Loco" ), stored );
    }

    @Test
    void timetable() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:storeTimetable timetableReference='tt' timetableFile='${o}/stored.xml' macroReference='macro'"
                + " regulationsReference='reg' rollingStockReference='rs'/><t:debugTimetable timetableReference='tt'/>"
                + "<t:loadSimulationSettings settingsFile='${d}/sim.settings' macroReference='macro' settingsReference='settings'/>"
                + "<t:timetableFilteringLoader timetableReference='tt' settingsReference='settings' rollingStockReference='rs'"
                + " regulationsReference='reg' macroReference='macro' simulationTimetableReference='stt'/>"
                + "<t:dumpReference reference='stt' level='warning'/>" );
        assertTrue( output.contains( "First train of sequence: 101" ), output );
        assertTrue( output.contains( "Reference 'stt': com.cyrilia.trilogy.simulation.SimulationTimetableImpl" ), output );
        String stored = Files.readString( dir.resolve( "out/stored.xml" ) );
        assertTrue( stored.contains( "trainNumber=\"101\"" ) && stored.contains( "arrivalTime=\"29100\"" ), stored );
    }

    @Test
    void deterministicSimulation() throws Exception {
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + "<t:deterministicSimulator microReference='micro'"
                + " simulationTimetableReference='stt' settingsReference='settings' actualTimetableReference='att'"
                + " logFile='${o}/simulation.log'/><t:storeDeterministicData inputReference='att' outputFile='${o}/actual.xml'/>" );
        String actual = Files.readString( dir.resolve( "out/actual.xml" ) );
        // Train 101 leaves Alpha at 08:00 (28800 s) and runs the 2.2 km to Beta, due at 29100 s.
        Matcher arrival = Pattern.compile( "stationCode=\"BBB\"[^>]*>\\s*<actualData [^>]*actualArrival=\"(\\d+)\"" ).matcher( actual );
        assertTrue( arrival.find(), actual );
        int seconds = Integer.parseInt( arrival.group( 1 ) );
        assertTrue( seconds > 28800 + 60 && seconds < 29100, actual );
    }

    @Test
    void simulationResultsAsCsv() throws Exception {
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + "<t:deterministicSimulator microReference='micro'"
                + " simulationTimetableReference='stt' settingsReference='settings' logFile='${o}/simulation.log'>"
                + "<t:csvTrainActualTimetableOutput file='${o}/train.csv'/><t:csvDelayAtDestinationOutput file='${o}/delays.csv'/>"
                + "</t:deterministicSimulator>" );
        String train = Files.readString( dir.resolve( "out/train.csv" ) );
        assertTrue( train.startsWith( "station,plannedTrack,actualTrack,type,plannedArrival,actualArrival," ), train );
        assertTrue( train.contains( "\nAAA,1,1,Stop,,08:00:00,,08:00:00,08:00:00,00:00:00," ), train );
        assertTrue( train.matches( "(?s).*\nBBB,1,1,Stop,08:05:00,08:0[1-4]:\\d\\d,-00:0\\d:\\d\\d,.*" ), train );
        String delays = Files.readString( dir.resolve( "out/delays.csv" ) );
        assertTrue( delays.matches( "(?s)trainNumber,trainDate,trainKey,destinationStation,delay\\R101,2024-03-04,101@2024-03-04,BBB,-\\d+\\R" ), delays );
    }

    @Test
    void runningTimeCalculation() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + SIMULATION.substring( 0, SIMULATION.indexOf( "<t:loadSimulationSettings" ) )
                + "<t:runningTimeCalculator trainResource='${d}/t101.train' regulationsReference='reg' macroReference='macro'"
                + " microReference='micro' rollingStockReference='rs' logFile='${o}/rtc.log' errorProperty='rtc.error'"
                + " failFast='true'/><echo>error=${rtc.error}</echo>" );
        // The task names itself after the train it read, and fails unless the train arrives at its destination.
        assertTrue( output.contains( "[t:runningTimeCalculator 101]" ), output );
        assertTrue( output.contains( "error=${rtc.error}" ), output );
    }

    @Test
    void timetableTransformations() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadTimetableTransformations outputReference='tr'><fileset dir='${d}' includes='*.transformations'/>"
                + "</t:loadTimetableTransformations><t:transformTimetable inputReference='tt' transformationsReference='tr'"
                + " outputReference='filtered' macroReference='macro' regulationsReference='reg' rollingStockReference='rs'/>"
                + "<t:storeTransformations inputReference='tr' outputFile='${o}/stored.xml'/>"
                + "<t:debugTimetable timetableReference='tt'/><echo>filtered:</echo><t:debugTimetable timetableReference='filtered'/>" );
        // Only trains matching 999 are kept: train 101 is in the timetable and no longer in the filtered one.
        assertTrue( output.matches( "(?s).*First train of sequence: 101.*filtered:(?!.*First train).*" ), output );
        String stored = Files.readString( dir.resolve( "out/stored.xml" ) );
        assertTrue( stored.contains( "<filterTrains><trainMatcher expression=\"999\">" ), stored );
    }

    @Test
    void dispatcherSettings() throws Exception {
        Files.createDirectories( dir.resolve( "models" ) );
        Files.copy( Path.of( getClass().getResource( "/sim/m1.micro" ).toURI() ), dir.resolve( "models/m1.micro" ) );
        Files.writeString( dir.resolve( "settings.csv" ),
                "stationCode,algorithmDisplayName,propertyDisplayName,propertyValue\nAAA,Terminal station algorithm,Enabled,true\n" );
        run( REGULATIONS + MACRO + "<t:importDispatcherSettings inputFile='${basedir}/settings.csv' macroReference='macro'"
                + " regulationsReference='reg'><fileset dir='${basedir}/models' includes='*.micro'/></t:importDispatcherSettings>"
                + MICRO.replace( "<fileset dir='${d}' includes='*.micro'/>", "<fileset dir='${basedir}/models' includes='*.micro'/>" )
                + "<t:exportDispatcherSettings microReference='micro' outputFile='${o}/exported.csv'/>" );
        String exported = Files.readString( dir.resolve( "out/exported.csv" ) );
        assertTrue( exported.contains( "AAA,Alpha,Terminal station algorithm,Enabled,true" ), exported );
        assertTrue( exported.contains( "AAA,Alpha,Crossing area,Enabled,false" ), exported );
    }

    @Test
    void groovyScripts() throws Exception {
        String output = run( REGULATIONS + "<t:groovyScript failOnError='true'><reference name='regulations' reference='reg'/>"
                + "<property name='greeting' value='hello'/>"
                + "println 'groovy: ' + greeting + ' ' + regulations.speedTypeResolver.root.name</t:groovyScript>" );
        assertTrue( output.contains( "groovy: hello All" ), output );
    }

    @Test
    void drivingPolicies() throws Exception {
        run( REGULATIONS + "<t:drivingPoliciesAssembler regulationsReference='reg' outputFile='${o}/policies.xml'>"
                + "<fileset dir='${d}' includes='*.drivingpolicy'/></t:drivingPoliciesAssembler>"
                + "<t:loadDrivingPolicies file='${o}/policies.xml' regulationsReference='reg' drivingPoliciesReference='dp'/>"
                + "<t:storeDrivingPolicies drivingPoliciesReference='dp' regulationsReference='reg' outputFile='${o}/stored.xml'/>" );
        String stored = Files.readString( dir.resolve( "out/stored.xml" ) );
        assertTrue( stored.contains( "<drivingPolicy speedType=\"All\"><defaultStopPointDistance value=\"10.0\">" ), stored );
    }

    @Test
    void distributionsIncidentsAmendments() throws Exception {
        String output = run( REGULATIONS
                + "<t:loadDistributions distributionsFile='${d}/late.distributions' distributionsReference='dist'/>"
                + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${d}' includes='*.incidents'/></t:incidentsAssembler>"
                + "<t:loadIncidents file='${o}/incidents.xml' regulationsReference='reg' incidentsReference='inc'/>"
                + "<t:loadAmendments regulationsReference='reg' amendmentsReference='am'>"
                + "<fileset dir='${d}' includes='*.amendments'/></t:loadAmendments>"
                + "<t:dumpReference referencePrefix='' level='warning'/>" );
        assertTrue( output.contains( "Reference 'dist': com.cyrilia.trilogy.simulation.stochastic.distr.NameBasedDistributions" ), output );
        assertTrue( output.contains( "Reference 'inc': com.cyrilia.trilogy.simulation.incidents.IncidentsModelList" ), output );
        assertTrue( output.contains( "Reference 'am': com.cyrilia.trilogy.simulation.amendments.AmendmentsModelList" ), output );
        String incidents = Files.readString( dir.resolve( "out/incidents.xml" ) );
        assertTrue( incidents.contains( "<configuration class=\"initialDelayConfiguration\" trainExpression=\"101\" initialDelay=\"120\">" ), incidents );
    }

    @Test
    void importFromTheTimetableProgramsDatabase() throws Exception {
        String database = "trilogy_import_" + ProcessHandle.current().pid();
        try ( Connection server = connect( "postgres" ) ) {
            server.createStatement().execute( "CREATE DATABASE " + database );
        }
        try {
            try ( Connection connection = connect( database ) ) {
                connection.createStatement().execute( resource( "/com/cymelia/db/v9/V1__Schema.sql" ) );
                connection.createStatement().execute( resource( "/sim/treno-db.sql" ) );
            }
            String connection = "<connection url='localhost:5432' username='postgres' password='' project='" + database
                    + "' scenario='S1' codeRegister='Code' nameRegister='Name'/>";
            String output = run( "<t:importTrenoMacro destDir='${o}'>" + connection + "</t:importTrenoMacro>"
                    + "<t:macroAssembler macroModelFile='${o}/default.macro' outputFile='${o}/macro.xml'>"
                    + "<fileset dir='${o}' includes='*.simarea'/></t:macroAssembler>"
                    + "<t:importSpeedTypes outputFile='${o}/speedtypes.xml' rootSpeedType='ALL'>" + connection + "</t:importSpeedTypes>"
                    + "<t:importPowerSupplies outputFile='${o}/powersupplies.xml'>" + connection + "</t:importPowerSupplies>"
                    + REGULATIONS.replace( "${d}", "${o}" )
                    + "<t:importTrenoRollingStock destDir='${o}' regulationsFile='${o}/regulations.xml'"
                    + " skipUnusedFormations='false'>" + connection + "</t:importTrenoRollingStock>" );
            assertTrue( output.contains( "Importing simulation areas" ), output );
            String macro = Files.readString( dir.resolve( "out/macro.xml" ) );
            assertTrue( macro.contains( "uuid=\"st-b\" name=\"Beta\" code=\"BBB\"" ), macro );
            assertTrue( macro.contains( "<track id=\"8\" uuid=\"et-1\" sideFrom=\"RIGHT\" sideTo=\"LEFT\">" ), macro );
            assertTrue( macro.contains( "<uuid>sa-1</uuid>" ), macro );
            String regulations = Files.readString( dir.resolve( "out/regulations.xml" ) );
            assertTrue( regulations.contains( "<speedType uuid=\"st-fast\" name=\"FAST\"" ), regulations );
            assertTrue( regulations.contains( "<powerSupply uuid=\"ps-3kv\" autonomous=\"false\" name=\"3kV\">" ), regulations );
            String trainset = Files.readString( dir.resolve( "out/TS9.trainset" ) );
            assertTrue( trainset.contains( "<trainset uuid=\"ts-9\" name=\"TS9\" speedType=\"st-root\">" ), trainset );
        } finally {
            try ( Connection server = connect( "postgres" ) ) {
                server.createStatement().execute( "DROP DATABASE IF EXISTS " + database );
            }
        }
    }

    /**
     * A connection to the local PostgreSQL server the timetable program uses (trust authentication); the test is
     * skipped without one.
     */
    private static Connection connect( String database ) {
        try {
            return DriverManager.getConnection( "jdbc:postgresql://localhost:5432/" + database, "postgres", "" );
        } catch ( SQLException ex ) {
            Assumptions.abort( "No PostgreSQL at localhost:5432: " + ex.getMessage() );
            return null;
        }
    }

    private String resource( String name ) throws Exception {
        try ( InputStream in = getClass().getResourceAsStream( name ) ) {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }

    /**
     * Runs the build file made of the given tasks with the Launcher and returns its output; the build must succeed.
     * Properties: d the test data, o an output folder.
     */
    private String run( String tasks ) throws Exception {
        Path data = Path.of( getClass().getResource( "/sim/speedtypes.xml" ).toURI() ).getParent();
        Path buildFile = dir.resolve( "build.xml" );
        Files.writeString( buildFile, "<project default='all' xmlns:t='antlib:com.cyrilia.trilogy.ant'>"
                + "<property name='d' location='" + data + "'/><property name='o' location='${basedir}/out'/>"
                + "<target name='all'><mkdir dir='${o}'/>" + tasks + "</target></project>" );
        Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-cp", System.getProperty( "java.class.path" ),
                Launcher.class.getName(), "-f", buildFile.toString() ).redirectErrorStream( true ).start();
        String output = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
        assertEquals( 0, process.waitFor(), output );
        assertTrue( output.contains( "BUILD SUCCESSFUL" ), output );
        assertFalse( output.contains( "Exception" ), output );
        return output;
    }

    /**
     * The simulation timetable of SIMULATION with the stochastic initial delay of late.csv ("late" of late.distributions)
     * on train 101 at Alpha.
     */
    private static final String STOCHASTIC = "<t:loadSimulationTimetableTransformations outputReference='str'>"
            + "<t:assignStochasticDistributions file='${d}/late.csv'/></t:loadSimulationTimetableTransformations>"
            + SIMULATION.replace( " simulationTimetableReference='stt'/>",
                    " simulationTimetableTransformationsReference='str' simulationTimetableReference='stt'/>" )
            + "<t:loadDistributions distributionsFile='${d}/late.distributions' distributionsReference='dist'/>";

    /** One run of a stochastic simulation: the run's timetable drawn from the distributions, then simulated. */
    private static final String RUN = "<t:loadStochasticTimetable simulationTimetableReference='stt' distributionsReference='dist'"
            + " runKey='@{runKey}' stochasticTimetableReference='stt-@{runKey}'/>"
            + "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt-@{runKey}'"
            + " settingsReference='settings' actualTimetableReference='att-@{runKey}' logFile='${o}/simulation-@{runKey}.log'>";

    @Test
    void stochasticSimulation() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + STOCHASTIC
                + "<t:stochasticSimulation runsCount='2' logFile='${o}/runs.log'><body>" + RUN + "</t:deterministicSimulator>"
                + "</body></t:stochasticSimulation>"
                + "<t:processSimulationResults simulationTimetableReference='stt' actualTimetableReferencePrefix='att-'>"
                + "<t:simulationResultsAggregatorProcessor outputReference='results'/></t:processSimulationResults>"
                + "<t:storeStochasticData inputReference='results' outputFile='${o}/stochastic.xml'/>"
                + "<t:storeStochasticDataAsCSV inputReference='results' outputFile='${o}/stochastic.csv'/>" );
        assertTrue( output.contains( "Stochastic simulation completed, 2 successful runs, 0 failed runs." ), output );
        String runs = Files.readString( dir.resolve( "out/runs.log" ) );
        assertTrue( runs.matches( "(?s)index;set;run;.*\\R1;;001;\\d+;[\\d:]+;true;\\R2;;002;\\d+;[\\d:]+;true;\\R;;total;.*" ), runs );
        // Each run draws its own initial delay at Alpha (planned departure 28800 s) and arrives at Beta later for it.
        String stochastic = Files.readString( dir.resolve( "out/stochastic.xml" ) );
        Matcher departure = Pattern.compile( "<actualData runKey=\"(00[12])\" runIndex=\"\\d\" actualArrival=\"28800\" actualDeparture=\"(\\d+)\"" )
                .matcher( stochastic );
        assertTrue( departure.find() && departure.group( 1 ).equals( "001" ), stochastic );
        int first = Integer.parseInt( departure.group( 2 ) );
        assertTrue( departure.find() && departure.group( 1 ).equals( "002" ), stochastic );
        int second = Integer.parseInt( departure.group( 2 ) );
        assertTrue( first > 28800 && second > 28800 && first != second, stochastic );
        String csv = Files.readString( dir.resolve( "out/stochastic.csv" ) );
        assertTrue( csv.startsWith( "trainNumber,courseDate,bundleFolder,bundleName,trainset,category,entryIndex,stationCode,runKey," ), csv );
        assertEquals( 5, csv.split( "\\R" ).length, csv );
        assertTrue( csv.contains( ",1,BBB,002," ), csv );
    }

    @Test
    void stochasticResultsProcessing() throws Exception {
        // Two sets of two runs, as when the runs are shared out: runs 1-2 and 3-4, each run's results in its own folder.
        String sets = "";
        for ( int set = 1; set <= 2; set++ ) {
            sets += "<t:stochasticSimulation runsCount='2' setKey='" + set + "' logFile='${o}/set-" + set + ".log'><body>"
                    + "<mkdir dir='${o}/runs/@{runIndex}'/>" + RUN.replace( "runKey='@{runKey}'", "runKey='@{runKey}' runIndex='@{runIndex}'" )
                            .replace( "-@{runKey}", "-@{runIndex}" )
                    + "<t:csvDelayAtDestinationOutput file='${o}/runs/@{runIndex}/delays.csv'/></t:deterministicSimulator>"
                    + "<t:processSimulationResults simulationTimetableReference='stt' actualTimetableReference='att-@{runIndex}'>"
                    + "<t:simulationResultsAggregatorProcessor outputReference='results-@{runIndex}'/></t:processSimulationResults>"
                    + "<t:storeStochasticDataAsBinary inputReference='results-@{runIndex}' compress='true'"
                    + " outputFile='${o}/runs/@{runIndex}/results.bin.gz'/></body></t:stochasticSimulation>";
        }
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + STOCHASTIC + sets
                + "<t:mergeStochasticSimulationLogs outputFile='${o}/runs.log'><fileset dir='${o}' includes='set-*.log'/>"
                + "</t:mergeStochasticSimulationLogs>"
                + "<t:mergeCSVFiles destDir='${o}'><fileset dir='${o}/runs' includes='*/delays.csv'/><mapper type='flatten'/>"
                + "</t:mergeCSVFiles>"
                + "<t:mergeBinaryStochasticData outputFile='${o}/merged.bin.gz' compress='true'>"
                + "<fileset dir='${o}/runs' includes='*/results.bin.gz'/></t:mergeBinaryStochasticData>"
                + "<t:loadStochasticData inputFile='${o}/merged.bin.gz' timetableReference='stt' outputReference='merged'/>"
                + "<t:storeStochasticDataAsCSV inputReference='merged' outputFile='${o}/merged.csv'/>" );
        assertFalse( output.contains( "Nothing to merge" ), output );
        String runs = Files.readString( dir.resolve( "out/runs.log" ) );
        assertTrue( runs.matches( "(?s)index;set;run;wallTimeMS;wallTime;successful;error\\R1;1;001;\\d+;[\\d:]+;true;\\R"
                + "2;1;002;.*\\R3;2;001;.*\\R4;2;002;.*\\R\"\";;total;\\d+;[\\d:]+;true;\\R" ), runs );
        // The delays of the four runs under one header.
        String delays = Files.readString( dir.resolve( "out/delays.csv" ) );
        assertTrue( delays.matches( "(?s)trainNumber,trainDate,trainKey,destinationStation,delay\\R"
                + "(101,2024-03-04,101@2024-03-04,BBB,-?\\d+\\R){4}" ), delays );
        // The binary results of the four runs merged and read back: each run at both stations.
        String merged = Files.readString( dir.resolve( "out/merged.csv" ) );
        assertEquals( 9, merged.split( "\\R" ).length, merged );
        assertTrue( merged.contains( ",0,AAA,00001," ) && merged.contains( ",1,BBB,00004," ), merged );
    }

    @Test
    void groovyReportsAndListeners() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION
                + "<t:groovySimulationListenersConfiguration configurationReference='listeners'>"
                + "import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainMovementEvent\n"
                + "eventListener(SimTrainMovementEvent.EventType.ARRIVAL) { train, entry, point, time, delay ->"
                + " println 'listener: ' + train.key + ' at ' + point + ' at ' + (time as int) }"
                + "</t:groovySimulationListenersConfiguration>"
                + "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt' settingsReference='settings'"
                + " actualTimetableReference='att' logFile='${o}/simulation.log'>"
                + "<t:groovySimulationListeners configurationReference='listeners'/></t:deterministicSimulator>"
                + "<t:groovyReportConfiguration><property name='title' value='Arrivals'/>"
                + "println 'report: ' + title + ' of ' + simulationTimetable.courses.size() + ' train(s)'\n"
                + "for (timetable in stochasticTimetables) { timetable.actualCourses.each { println 'report: ' + it.key } }"
                + "</t:groovyReportConfiguration>"
                + "<t:processSimulationResults simulationTimetableReference='stt' actualTimetableReference='att'>"
                + "<t:groovyReportSimulatorResultsProcessor/></t:processSimulationResults>"
                + "<t:postRunScript><reference name='actual' reference='att'/>"
                + "println 'post-run: ' + actual.actualCourses.size() + ' train(s)'</t:postRunScript>" );
        assertTrue( output.contains( "listener: 101@2024-03-04 at AAA/1 (Alpha - Station) at 28800" ), output );
        assertTrue( output.matches( "(?s).*listener: 101@2024-03-04 at BBB/1 \\(Beta - Station\\) at 28\\d{3}\\R.*" ), output );
        assertTrue( output.contains( "report: Arrivals of 1 train(s)" ), output );
        assertTrue( output.contains( "report: 101@2024-03-04" ), output );
        assertTrue( output.contains( "post-run: 1 train(s)" ), output );
    }

    @Test
    void simulationStateSending() throws Exception {
        // A viewer in the simulator's process, receiving the state through the in-process bridge.
        String viewer = "<t:groovyScript failOnError='true'>"
                + "import com.cyrilia.trilogy.simulation.InProcessSimulationStateBridge\n"
                + "def received = new java.util.concurrent.ConcurrentSkipListSet()\n"
                + "project.addReference('received', received)\n"
                + "InProcessSimulationStateBridge.registerStateReceiver('viewer', { payload -> received.add(payload.class.simpleName);"
                + " if (payload.respondsTo('getEntitiesUpdate')) { payload.entitiesUpdate.each { received.add(it.newState.class.simpleName) };"
                + " payload.snapshotsUpdate.each { received.add(it.snapshot.class.simpleName) } } }"
                + " as InProcessSimulationStateBridge.StateReceiver)</t:groovyScript>";
        String print = "<t:groovyScript failOnError='true'><reference name='received' reference='received'/>"
                + "println 'received: ' + received; received.clear()</t:groovyScript>";
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + viewer
                + "<t:simulationStateOutputConfiguration><t:trainPositionOutput/></t:simulationStateOutputConfiguration>"
                + "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt' settingsReference='settings'"
                + " logFile='${o}/simulation.log'><t:simulationStateOutput><t:inProcessSender simulationId='viewer' fastest='true'/>"
                + "<t:zipFileSimulationStateWriter outputFile='${o}/state.zip' keyFrameInterval='60'/><t:trainStateOutput/>"
                + "</t:simulationStateOutput></t:deterministicSimulator>" + print
                + "<t:stateSender reference='sender'><t:inProcessSender simulationId='viewer' fastest='true'/></t:stateSender>"
                + "<t:stochasticSimulation runsCount='2' stateSenderReference='sender'><body><echo>run @{runKey}</echo></body>"
                + "</t:stochasticSimulation>" + print );
        // The simulation's state: begin, updates of the train's state and snapshots of its position (the configured
        // output), end.
        assertTrue( output.contains( "received: [SimulationBeginEvent, SimulationEndEvent, SimulationStateUpdate,"
                + " SimulationTrainPositionDTO, SimulationTrainStateDTO]" ), output );
        // The stochastic simulation's progress.
        assertTrue( output.contains( "received: [StochasticSimulationBeginEvent, StochasticSimulationEndEvent,"
                + " StochasticSimulationRunDoneEvent, StochasticSimulationRunStartingEvent]" ), output );
        try ( java.util.zip.ZipFile zip = new java.util.zip.ZipFile( dir.resolve( "out/state.zip" ).toFile() ) ) {
            assertTrue( zip.getEntry( "frame_28800.bin" ) != null && zip.size() >= 2, zip.stream().toList().toString() );
        }
    }

    @Test
    void microTimestampExport() throws Exception {
        run( REGULATIONS + MACRO + "<copy todir='${o}/models'><fileset dir='${d}/run'/></copy>"
                + "<t:fixMicroIndex microIndexFile='${o}/models/micro.index' macroReference='macro' regulationsReference='reg'>"
                + "<fileset dir='${o}/models' includes='*.micro'/></t:fixMicroIndex>"
                + "<t:exportMicroTimestamp microIndexFile='${o}/models/micro.index' microTimestampFile='${o}/timestamps.csv'"
                + " macroReference='macro' regulationsReference='reg'/>" );
        long modified = Files.getLastModifiedTime( dir.resolve( "out/models/line.micro" ) ).toMillis();
        String timestamps = Files.readString( dir.resolve( "out/timestamps.csv" ) );
        assertTrue( timestamps.startsWith( "uuid;timestamp;code;name\n" ), timestamps );
        assertTrue( timestamps.contains( "st-a;" + modified + ";AAA;Alpha\n" ), timestamps );
        assertTrue( timestamps.contains( "st-b;" + modified + ";BBB;Beta\n" ), timestamps );
    }

    @Test
    void incidentsActOnTheRun() throws Exception {
        // The same run without and with the incidents of late.incidents: train 101 held 120 s at Alpha.
        String simulate = "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt'"
                + " settingsReference='settings' actualTimetableReference='%1$s' logFile='${o}/%1$s.log'>%2$s"
                + "</t:deterministicSimulator><t:storeDeterministicData inputReference='%1$s' outputFile='${o}/%1$s.xml'/>";
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION
                + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${d}' includes='*.incidents'/></t:incidentsAssembler>"
                + "<t:loadIncidents file='${o}/incidents.xml' regulationsReference='reg' incidentsReference='inc'/>"
                + String.format( simulate, "plain", "" )
                + String.format( simulate, "late", "<t:referenceSimulationContextProvider reference='inc'/>" ) );
        assertEquals( arrivalAtBeta( "plain.xml" ) + 120, arrivalAtBeta( "late.xml" ) );
    }

    @Test
    void timetableImportAndMicroExportThroughTheWebService() throws Exception {
        // The stand-in web service serves the folder "service", which the build fills first: the lists of
        // sim/trenolive and the timetable T1 (timetable.index and t101.train) as timetable.zip.
        Files.createDirectories( dir.resolve( "service" ) );
        com.sun.net.httpserver.HttpServer server = trenolive.TrenoLiveServer.start( 0, dir.resolve( "service" ) );
        try {
            String url = "url='http://localhost:" + server.getAddress().getPort() + "' username='u' password='p'"
                    + " project='P1' scenario='S1'";
            run( "<copy todir='${basedir}/service'><fileset dir='${d}/trenolive'/></copy>"
                    + "<zip destfile='${basedir}/service/projects/P1/scenarios/S1/timetables/T1/timetable.zip'>"
                    + "<fileset dir='${d}' includes='t101.train,timetable.index'/></zip>"
                    + "<t:importTrenoTimetable destDir='${o}/imported' simulationName='T1'><importParameters " + url
                    + " codeRegister='Code' nameRegister='Name'/></t:importTrenoTimetable>"
                    + "<zip destfile='${o}/micro.zip'><fileset dir='${d}/run'/></zip>"
                    + "<t:exportMicroToTreno microCode='M1' inputFile='${o}/micro.zip'><exportParameters " + url
                    + "/></t:exportMicroToTreno>" );
        } finally {
            server.stop( 0 );
        }
        assertEquals( resource( "/sim/t101.train" ), Files.readString( dir.resolve( "out/imported/t101.train" ) ) );
        assertTrue( Files.exists( dir.resolve( "out/imported/timetable.index" ) ) );
        assertEquals( -1L, Files.mismatch( dir.resolve( "out/micro.zip" ),
                dir.resolve( "service/projects/P1/scenarios/S1/micros/M1/micro.zip" ) ) );
    }

    @Test
    void departureTimeTransformation() throws Exception {
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadTimetableTransformations outputReference='tr'><fileset dir='${d}/departure' includes='*.transformations'/>"
                + "</t:loadTimetableTransformations><t:transformTimetable inputReference='tt' transformationsReference='tr'"
                + " outputReference='shifted' macroReference='macro' regulationsReference='reg' rollingStockReference='rs'/>"
                + "<t:storeTimetable timetableReference='shifted' timetableFile='${o}/shifted.xml' macroReference='macro'"
                + " regulationsReference='reg' rollingStockReference='rs'/>" );
        // Train 101 (08:00 from Alpha, 08:05 at Beta) shifted to leave at 08:10.
        String shifted = Files.readString( dir.resolve( "out/shifted.xml" ) );
        assertTrue( shifted.contains( "departureTime=\"29400\"" ) && shifted.contains( "arrivalTime=\"29700\"" ), shifted );
    }

    @Test
    void simulationLogFile() throws Exception {
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + "<t:deterministicSimulator"
                + " microReference='micro' simulationTimetableReference='stt' settingsReference='settings'"
                + " logFile='${o}/logs/simulation.log'/>" );
        String log = Files.readString( dir.resolve( "out/logs/simulation.log" ) );
        assertTrue( log.contains( "INFO  c.c.t.s.train.StandardSimTrain - " ) && log.contains( "Train stopped" ), log );
        // The console at INFO without -verbose.
        assertFalse( output.contains( " DEBUG " ), output );
    }

    /** The actual arrival of train 101 at Beta in the actual timetable stored in the given file of out. */
    private int arrivalAtBeta( String file ) throws Exception {
        String actual = Files.readString( dir.resolve( "out" ).resolve( file ) );
        Matcher arrival = Pattern.compile( "stationCode=\"BBB\"[^>]*>\\s*<actualData [^>]*actualArrival=\"(\\d+)\"" ).matcher( actual );
        assertTrue( arrival.find(), actual );
        return Integer.parseInt( arrival.group( 1 ) );
    }

    @Test
    void speedRestrictionSignalsSlowTheRun() throws Exception {
        // sim/restriction is the line of sim/run with a 10 m/s restriction (SR10) over the 1,400 m from 200 m into E2
        // to its cancellation (SC10) 600 m into E2b.
        String simulate = "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt'"
                + " settingsReference='settings' actualTimetableReference='%1$s' logFile='${o}/%1$s.log'/>"
                + "<t:storeDeterministicData inputReference='%1$s' outputFile='${o}/%1$s.xml'/>";
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + String.format( simulate, "plain" )
                + SIMULATION.replace( "${d}/run", "${d}/restriction" ) + String.format( simulate, "restricted" ) );
        // The 1,400 m take 140 s at 10 m/s, under 50 s at the plain run's 30 m/s; braking and the train's 70 m add some.
        int slower = arrivalAtBeta( "restricted.xml" ) - arrivalAtBeta( "plain.xml" );
        assertTrue( slower >= 90 && slower < 150, "slower by " + slower + " s" );
    }

    @Test
    void duplicateTrainRenamedBySedWithEmptyReplacement() throws Exception {
        // Train 101 duplicated an hour later, its copy named by deleting the leading 1: "01".
        Files.writeString( dir.resolve( "dup.transformations" ), "<com.cyrilia.trilogy.timetable.transform.SerializableTimetableTransformations>"
                + "<priority>0</priority><transformations><duplicateTrain offset='3600' newTrainNumber='s/^1//'>"
                + "<trainMatcher expression='101'/></duplicateTrain></transformations>"
                + "</com.cyrilia.trilogy.timetable.transform.SerializableTimetableTransformations>" );
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadTimetableTransformations outputReference='tr'><fileset dir='${basedir}' includes='*.transformations'/>"
                + "</t:loadTimetableTransformations><t:transformTimetable inputReference='tt' transformationsReference='tr'"
                + " outputReference='doubled' macroReference='macro' regulationsReference='reg' rollingStockReference='rs'/>"
                + "<t:storeTimetable timetableReference='doubled' timetableFile='${o}/doubled.xml' macroReference='macro'"
                + " regulationsReference='reg' rollingStockReference='rs'/>" );
        String doubled = Files.readString( dir.resolve( "out/doubled.xml" ) );
        assertTrue( doubled.contains( "trainNumber=\"101\"" ) && doubled.contains( "trainNumber=\"01\"" )
                && doubled.contains( "departureTime=\"32400\"" ), doubled );
    }

    @Test
    void expandTemplateNumbersPastTheRunsOfItsArg() throws Exception {
        Files.createDirectories( dir.resolve( "runs/big_004" ) );
        String output = run( "<t:expandTemplate propertyName='expanded' template='&lt;arg&gt;_&lt;seq ###&gt;' arg='big'"
                + " destinationDir='${basedir}/runs'/><echo>expanded=${expanded}</echo>"
                + "<t:expandTemplate propertyName='first' template='run_&lt;seq ###&gt;' destinationDir='${basedir}/new'/>"
                + "<echo>first=${first}</echo>" );
        // The next number past big_004, and the first one in a folder not made yet.
        assertTrue( output.contains( "expanded=big_005" ), output );
        assertTrue( output.contains( "first=run_001" ), output );
    }

    @Test
    void mergedAnalyzerDataStartsWithTheSource() throws Exception {
        Files.writeString( dir.resolve( "a.tsv" ), "Day\tTrain number\tStation\n0\t101\tAAA\n" );
        run( "<t:mergeTimetableAnalyzerData source='S1' outputFile='${o}/merged.tsv'>"
                + "<fileset dir='${basedir}' includes='a.tsv'/></t:mergeTimetableAnalyzerData>" );
        String merged = Files.readString( dir.resolve( "out/merged.tsv" ) );
        assertTrue( merged.contains( "\nS1\t0\t101\tAAA" ), merged );
    }

    @Test
    void parallelRunsOnFewProcessors() throws Exception {
        String output = run( "<t:stochasticSimulation runsCount='2' parallel='true' threadCountPerProcessor='0.01'>"
                + "<body><echo>run @{runKey}</echo></body></t:stochasticSimulation>" );
        assertTrue( output.contains( "Stochastic simulation completed, 2 successful runs, 0 failed runs." ), output );
    }

    @Test
    void incidentsFromAListOfReferences() throws Exception {
        String simulate = "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt'"
                + " settingsReference='settings' actualTimetableReference='%1$s' logFile='${o}/%1$s.log'>%2$s"
                + "</t:deterministicSimulator><t:storeDeterministicData inputReference='%1$s' outputFile='${o}/%1$s.xml'/>";
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION
                + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${d}' includes='*.incidents'/></t:incidentsAssembler>"
                + "<t:loadIncidents file='${o}/incidents.xml' regulationsReference='reg' incidentsReference='inc'/>"
                + String.format( simulate, "plain", "" )
                + String.format( simulate, "late", "<t:referenceSimulationContextProvider references='reg, inc'/>" ) );
        assertEquals( arrivalAtBeta( "plain.xml" ) + 120, arrivalAtBeta( "late.xml" ) );
    }

    @Test
    void transformsWithoutModelReferences() throws Exception {
        // The filter of only999.transformations needs no regulations, rolling stock or macro model.
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadTimetableTransformations outputReference='tr'><fileset dir='${d}' includes='*.transformations'/>"
                + "</t:loadTimetableTransformations><t:transformTimetable inputReference='tt' transformationsReference='tr'"
                + " outputReference='filtered'/><t:debugTimetable timetableReference='tt'/><echo>filtered:</echo>"
                + "<t:debugTimetable timetableReference='filtered'/>" );
        assertTrue( output.matches( "(?s).*First train of sequence: 101.*filtered:(?!.*First train).*" ), output );
    }

    @Test
    void groovyGroupsAndFiltersTrains() throws Exception {
        // Train 101 runs from AAA to BBB in 5 minutes.
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:groovyScript failOnError='true'><reference name='timetable' reference='tt'/>"
                + "println 'groups: ' + timetable.groupBy('destination').collectEntries { k, v -> [k, v*.trainNumber] }\n"
                + "println 'under ten minutes: ' + timetable.count('runtime &lt; 0:10:00')</t:groovyScript>" );
        assertTrue( output.contains( "groups: [BBB:[101]]" ), output );
        assertTrue( output.contains( "under ten minutes: 1" ), output );
    }

    @Test
    void groovyCallsFunctionsWithoutResult() throws Exception {
        String output = run( "<t:groovyScript failOnError='true'><function name='greet' cacheable='true'>"
                + "<attribute name='who'/><sequential><echo>hello @{who}</echo></sequential></function>"
                + "<antBinding name='answer' property='answer'/>"
                + "println 'result: ' + greet('world')</t:groovyScript><echo>answer=[${answer}]</echo>" );
        assertTrue( output.contains( "hello world" ) && output.contains( "result: null" ), output );
        assertTrue( output.contains( "answer=[]" ), output );
    }

    @Test
    void coursesAMonthAfterTheStartRunOnTheirDay() throws Exception {
        // A simulation of 33 days from 2024-03-04: the course of 2024-04-05 runs 32 days after the first.
        Files.writeString( dir.resolve( "month.settings" ), resource( "/sim/sim.settings" ).replace( "PT3H", "P33D" ) );
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadSimulationSettings settingsFile='${basedir}/month.settings' macroReference='macro' settingsReference='settings'/>"
                + "<t:timetableFilteringLoader timetableReference='tt' settingsReference='settings' rollingStockReference='rs'"
                + " regulationsReference='reg' macroReference='macro' simulationTimetableReference='stt'/>"
                + "<t:groovyScript failOnError='true'><reference name='stt' reference='stt'/>"
                + "def course = stt.courses.find { it.key == '101@2024-04-05' }\n"
                + "println 'course: ' + course.trainPath.firstEntry.departureTime + ' day ' + course.dayIndex</t:groovyScript>" );
        assertTrue( output.contains( "course: " + ( 28800 + 32 * 86400 ) + " day 32" ), output );
    }

    @Test
    void timeWindowOverMidnightFiltersTrains() throws Exception {
        // Train 101 leaves Alpha at 08:00, outside the window from 22:00 to 02:00: the filter drops it.
        Files.writeString( dir.resolve( "night.transformations" ), resource( "/sim/only999.transformations" )
                .replace( "expression=\"999\"", "expression=\"departure between 22:00:00 and 02:00:00\"" ) );
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + "<t:loadTimetableTransformations outputReference='tr'><fileset dir='${basedir}' includes='*.transformations'/>"
                + "</t:loadTimetableTransformations><t:transformTimetable inputReference='tt' transformationsReference='tr'"
                + " outputReference='filtered' macroReference='macro' regulationsReference='reg' rollingStockReference='rs'/>"
                + "<t:debugTimetable timetableReference='tt'/><echo>filtered:</echo><t:debugTimetable timetableReference='filtered'/>" );
        assertTrue( output.matches( "(?s).*First train of sequence: 101.*filtered:(?!.*First train).*" ), output );
    }

    @Test
    void saturdaysOnlyScheduleSkipsSunday() throws Exception {
        // Train 102 runs on Saturdays only ("SO"); the simulation covers Saturday 2024-03-09 and Sunday 2024-03-10.
        Files.writeString( dir.resolve( "t102.train" ), resource( "/sim/t101.train" )
                .replace( "<train trainNumber=\"101\">", "<schedule trainNumber=\"102\">" )
                .replace( "</train>", "<operatingPeriod class=\"weekly\" fromDate=\"2024-01-01\" toDate=\"2024-12-31\""
                        + " daysOfWeek=\"SO\"/></schedule>" ) );
        Files.writeString( dir.resolve( "weekend.settings" ), resource( "/sim/sim.settings" )
                .replace( "2024-03-04", "2024-03-09" ).replace( "PT3H", "P1DT3H" ) );
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE.replace( "<fileset dir='${d}'", "<fileset dir='${basedir}'" )
                + "<t:loadSimulationSettings settingsFile='${basedir}/weekend.settings' macroReference='macro' settingsReference='settings'/>"
                + "<t:timetableFilteringLoader timetableReference='tt' settingsReference='settings' rollingStockReference='rs'"
                + " regulationsReference='reg' macroReference='macro' simulationTimetableReference='stt'/>"
                + "<t:groovyScript failOnError='true'><reference name='stt' reference='stt'/>"
                + "println 'courses: ' + stt.courses*.key</t:groovyScript>" );
        assertTrue( output.contains( "courses: [102@2024-03-09]" ), output );
    }

    @Test
    void duplicateEdgesToAPlainVertexAreReported() throws Exception {
        // sim/dup: the switch vertex 5 is joined by E10 and E11 to vertex 3 of a diamond crossing (no switch), whose id is
        // the lower.
        String output = run( REGULATIONS + MACRO + MICRO.replace( "${d}", "${d}/dup" )
                + "<t:validateMicroModel macroReference='macro' regulationsReference='reg' microReference='micro'/>" );
        assertTrue( output.contains( "Duplicate edges between #5 and #3" ), output );
    }

    @Test
    void trafficLightEventsAcrossTwoDailyCycles() throws Exception {
        // sim/tl is the line of sim/run with a traffic light; its daily cycles are written latest first: green/yellow/red
        // 80/10/30 s from 00:00, and 60/10/20 s from 28885 s, while the first cycle shows yellow.
        String output = run( REGULATIONS + MACRO + MICRO.replace( "${d}", "${d}/tl" ) + "<t:groovyScript failOnError='true'>"
                + "<reference name='micro' reference='micro'/>"
                + "import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight\n"
                + "def light = micro.microModels.collectMany { it.getItems(TrafficLight) }[0]\n"
                + "println 'events: ' + light.getEventsBetween(28800, 28960).collect()</t:groovyScript>" );
        assertTrue( output.contains( "events: [YELLOW@28880, GREEN@28885, YELLOW@28945, RED@28955]" ), output );
    }

    @Test
    void stationTrackJointOfAnEarlierModelClearsItsTrack() throws Exception {
        // sim/twomodels: Alpha is in both micro models; the joint of its track 1 is in the first one.
        String output = run( REGULATIONS + MACRO + MICRO.replace( "${d}", "${d}/twomodels" )
                + "<t:validateMicroModel macroReference='macro' regulationsReference='reg' microReference='micro'"
                + " property='invalid'/><echo>invalid=${invalid}</echo>" );
        assertFalse( output.contains( "Station track without station track joint" ), output );
        assertTrue( output.contains( "invalid=${invalid}" ), output );
    }

    @Test
    void regulationsInTheirNamespaceLoad() throws Exception {
        run( REGULATIONS );
        Path file = dir.resolve( "out/regulations.xml" );
        Files.writeString( file, Files.readString( file )
                .replace( "<regulations ", "<regulations xmlns=\"http://cyrilia.com/schema/1/regulations\" " ) );
        String output = run( "<t:loadRegulations regulationsFile='${o}/regulations.xml' regulationsReference='reg'/>"
                + "<t:dumpReference reference='reg' level='warning'/>" );
        assertTrue( output.contains( "Reference 'reg': com.cyrilia.trilogy.regulations.model.RegulationsImpl" ), output );
    }

    @Test
    void namespacedSpeedTypesFile() throws Exception {
        // The speed types of sim/speedtypes.xml in their namespace, whose root element is speedtypes.
        Files.writeString( dir.resolve( "speedtypes.xml" ), resource( "/sim/speedtypes.xml" )
                .replace( "<speedTypes>", "<speedtypes xmlns=\"http://schemas.example/schema/1/speedtypes\">" )
                .replace( "</speedTypes>", "</speedtypes>" ) );
        run( REGULATIONS.replace( "${d}/speedtypes.xml", "${basedir}/speedtypes.xml" ) );
        String dist = Files.readString( dir.resolve( "out/regulations.xml" ) );
        assertTrue( dist.contains( "<speedType uuid=\"st-pass\" name=\"Passenger\"" ), dist );
    }

    @Test
    void violetCarreStopsTheTrain() throws Exception {
        String output = run( "<t:groovyScript failOnError='true'>"
                + "def fr = new com.cyrilia.trilogy.regulations.signalling.systems.FRSignallingSystem()\n"
                + "println 'indication: ' + fr.getSignalIndication(fr.carreViolet, null, null, null)</t:groovyScript>" );
        assertTrue( output.contains( "indication: Stop at signal" ), output );
    }

    @Test
    void publishedDepartureDelayAtTheOrigin() throws Exception {
        // late.incidents holds train 101 at Alpha for 120 s; Alpha is its origin, with no arrival.
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION
                + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${d}' includes='*.incidents'/></t:incidentsAssembler>"
                + "<t:loadIncidents file='${o}/incidents.xml' regulationsReference='reg' incidentsReference='inc'/>"
                + "<t:deterministicSimulator microReference='micro' simulationTimetableReference='stt' settingsReference='settings'"
                + " actualTimetableReference='att' logFile='${o}/simulation.log'>"
                + "<t:referenceSimulationContextProvider references='reg, inc'/></t:deterministicSimulator>"
                + "<t:groovyScript failOnError='true'><reference name='att' reference='att'/>"
                + "import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor\n"
                + "def late = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate('published departure delay >= 120')\n"
                + "println 'late: ' + att.actualCourses[0].actualPath.entries.findAll { late.test(it) }*.stationCode</t:groovyScript>" );
        assertTrue( output.contains( "late: [AAA]" ), output );
    }

    @Test
    void driverPersonalityOfAnOlderTimetableLoads() throws Exception {
        // Performances written before the list of distributions: only the driver personality distribution, no list.
        String load = TIMETABLE.substring( TIMETABLE.indexOf( "<t:loadTimetable " ) );
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE.replace( load, "" ) + "<replace file='${o}/timetable.xml'"
                + " token='&lt;performances ' value='&lt;performances class=\"distributionsAwarePerformances\""
                + " delayedThreshold=\"300\" earlyThreshold=\"300\" driverPersonalityDistribution=\"late\" '/>" + load
                + "<t:storeTimetable timetableReference='tt' timetableFile='${o}/stored.xml' macroReference='macro'"
                + " regulationsReference='reg' rollingStockReference='rs'/>" );
        String stored = Files.readString( dir.resolve( "out/stored.xml" ) );
        assertTrue( stored.contains( "type=\"PERSONALITY\" trainStatus=\"ANY\"" ), stored );
    }

    @Test
    void negativeDepartureInaccuracyIsValid() throws Exception {
        // A negative departure inaccuracy asks for an immediate departure.
        Files.writeString( dir.resolve( "early.incidents" ), "<incidents nextId=\"2\"><instance id=\"1\" template=\"departureInaccuracy\""
                + " title=\"Early 101\" enabled=\"true\"><configuration class=\"departureInaccuracyConfiguration\""
                + " trainExpression=\"101\" entryExpression=\"AAA\" departureInaccuracy=\"-60\"/></instance></incidents>" );
        run( REGULATIONS + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${basedir}' includes='*.incidents'/></t:incidentsAssembler>" );
        String incidents = Files.readString( dir.resolve( "out/incidents.xml" ) );
        assertTrue( incidents.contains( "departureInaccuracy=\"-60\"" ), incidents );
    }

    /** Loads the simulation timetable with the simulation timetable transformations of the *.transformations in basedir. */
    private static final String TRANSFORMED = "<t:loadSimulationTimetableTransformations outputReference='str'>"
            + "<fileset dir='${basedir}' includes='*.transformations'/></t:loadSimulationTimetableTransformations>"
            + SIMULATION.replace( " simulationTimetableReference='stt'/>",
                    " simulationTimetableTransformationsReference='str' simulationTimetableReference='stt'/>" );

    @Test
    void changeTrainsetPassesAnEntryWithoutTrainset() throws Exception {
        // Train 101 has no trainset at Alpha: the change from TS1 leaves that entry as it is.
        Files.writeString( dir.resolve( "t101.train" ), resource( "/sim/t101.train" )
                .replaceFirst( "\\s*<trainset uuid=\"ts-1\" name=\"TS1\"/>", "" ) );
        Files.writeString( dir.resolve( "ts.transformations" ), "<transformations priority='0'>"
                + "<changeTrainset oldTrainset='TS1' newTrainset='TS1'/></transformations>" );
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE.replace( "<fileset dir='${d}'", "<fileset dir='${basedir}'" )
                + TRANSFORMED + "<t:groovyScript failOnError='true'><reference name='stt' reference='stt'/>"
                + "println 'trainsets: ' + stt.courses[0].trainPath.entries*.trainset*.name</t:groovyScript>" );
        assertTrue( output.contains( "trainsets: [null, TS1]" ), output );
    }

    @Test
    void percentileRunWithAnEarlyPerformanceDelta() throws Exception {
        // The acceleration of train 101 when early less a uniform 0-20 delta, taken at the run's percentile.
        Files.writeString( dir.resolve( "p.transformations" ), "<transformations priority='0'>"
                + "<assignPerformancesDistribution performanceType='ACCELERATION' delayStatus='EARLY'>"
                + "<distributionSpecification class='uniform' min='0' max='20'/></assignPerformancesDistribution></transformations>" );
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + TRANSFORMED
                + "<t:loadDeterministicDistributions distributionsReference='dist' percentile='25'/>"
                + RUN.replace( "@{runKey}", "1" ) + "</t:deterministicSimulator>"
                + "<t:storeDeterministicData inputReference='att-1' outputFile='${o}/actual.xml'/>" );
        int arrival = arrivalAtBeta( "actual.xml" );
        assertTrue( arrival > 28800 + 60 && arrival < 29100, "arrival " + arrival );
    }

    @Test
    void ruleWithACallbackKeepsItsExpiration() {
        // A rule holding a train until 02:00, cut short to expire at 01:00; adding a callback must keep the 01:00.
        InterlockingRule rule = InterlockingRuleBuilder.rule( null, InterlockingRuleBuilder.Event.ENTER, 7200 )
                .withExpiration( 3600 ).withCallback( callbacks -> { } );
        assertEquals( 3600.0, ( (ExpiringInterlockingRule) rule ).getExpirationTime() );
    }

    @Test
    void predictorLevelCrossingOpensOnlyWhenTheTrainLeftEveryEdge() {
        // A train on both edges of the crossing frees the first at 100 s and the second at 200 s: with an auto-raise
        // delay of 10 s the opening starts at 210 s, not at 110 s.
        LevelCrossing crossing = new LevelCrossing( (MicroModel) null );
        crossing.setAutoRaiseDelay( 10 );
        PriorityQueueScheduler scheduler = new PriorityQueueScheduler();
        List<Object> events = new ArrayList<>();
        PredictorSimLevelCrossing predictor = new PredictorSimLevelCrossing( crossing, scheduler, null, events::add );
        InvocationHandler identity = ( proxy, method, args ) -> method.getName().equals( "hashCode" )
                ? System.identityHashCode( proxy ) : method.getName().equals( "equals" ) ? proxy == args[0] : null;
        ClassLoader loader = getClass().getClassLoader();
        SimTrain train = (SimTrain) Proxy.newProxyInstance( loader, new Class<?>[] { SimTrain.class }, identity );
        SimEdge first = (SimEdge) Proxy.newProxyInstance( loader, new Class<?>[] { SimEdge.class }, identity );
        SimEdge second = (SimEdge) Proxy.newProxyInstance( loader, new Class<?>[] { SimEdge.class }, identity );
        predictor.occupied( first, 50, train );
        predictor.occupied( second, 60, train );
        predictor.freed( first, 100, train );
        scheduler.step( 150 );
        predictor.freed( second, 200, train );
        scheduler.step( 300 );
        List<Double> openings = events.stream().filter( SimLevelCrossingOpeningSequenceStartedEvent.class::isInstance )
                .map( e -> ( (SimLevelCrossingOpeningSequenceStartedEvent) e ).getTime() ).collect( Collectors.toList() );
        assertEquals( List.of( 210.0 ), openings );
    }

    @Test
    void mechanicalPowerOfEachStepOfTheStart() throws Exception {
        run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION + "<t:deterministicSimulator microReference='micro'"
                + " simulationTimetableReference='stt' settingsReference='settings' logFile='${o}/simulation.log'>"
                + "<t:csvTrainStepsOutput file='${o}/steps.csv'/></t:deterministicSimulator>" );
        // Train 101 accelerates from Alpha at 08:00: each step's power is its speed (km/h in the file) times its effort.
        for ( String line : Files.readAllLines( dir.resolve( "out/steps.csv" ) ).subList( 1, 12 ) ) {
            String[] step = line.split( "," );
            assertEquals( Double.parseDouble( step[1] ) / 3.6 * Double.parseDouble( step[3] ), Double.parseDouble( step[4] ), 1e-6, line );
        }
    }

    @Test
    void rootSpeedTypeFoundByItsCodeThroughTheWebService() throws Exception {
        // sim/trenolive-speedtypes: the web service lists the speed types R (name Root) and F (name Fast); the root is given by its code.
        com.sun.net.httpserver.HttpServer server = trenolive.TrenoLiveServer.start( 0, dir.resolve( "service" ) );
        try {
            run( "<copy todir='${basedir}/service'><fileset dir='${d}/trenolive'/><fileset dir='${d}/trenolive-speedtypes'/></copy>"
                    + "<t:importSpeedTypes outputFile='${o}/speedtypes.xml' rootSpeedType='R'><connection url='http://localhost:"
                    + server.getAddress().getPort() + "' username='u' password='p' project='P1' codeRegister='Code' nameRegister='Name'/></t:importSpeedTypes>" );
        } finally {
            server.stop( 0 );
        }
        String speedTypes = Files.readString( dir.resolve( "out/speedtypes.xml" ) );
        assertTrue( speedTypes.contains( "uuid=\"st-root\" name=\"Root\"" ), speedTypes );
    }

    @Test
    void timetableZipWithAFolderEntry() throws Exception {
        // The timetable.zip holds the folder entry "folder/" before the files inside it.
        com.sun.net.httpserver.HttpServer server = trenolive.TrenoLiveServer.start( 0, dir.resolve( "service" ) );
        try {
            run( "<copy todir='${basedir}/service'><fileset dir='${d}/trenolive'/></copy>"
                    + "<zip destfile='${basedir}/service/projects/P1/scenarios/S1/timetables/T1/timetable.zip'>"
                    + "<zipfileset dir='${d}' includes='t101.train,timetable.index' prefix='folder'/></zip>"
                    + "<t:importTrenoTimetable destDir='${o}/imported' simulationName='T1'><importParameters url='http://localhost:"
                    + server.getAddress().getPort() + "' username='u' password='p' project='P1' scenario='S1' codeRegister='Code' nameRegister='Name'/>"
                    + "</t:importTrenoTimetable>" );
        } finally {
            server.stop( 0 );
        }
        assertEquals( resource( "/sim/t101.train" ), Files.readString( dir.resolve( "out/imported/folder/t101.train" ) ) );
    }

    @Test
    void filesLoadOnlyTheJdkTypesTheSimulatorWrites() throws Exception {
        // An engine's tractive efforts are written as a linked-hash-map; a file naming another JDK type, a locale, is refused.
        String output = run( "<t:groovyScript failOnError='true'>"
                + "def xStream = com.cyrilia.trilogy.XStreamConfigurationSupport.create(org.openide.util.Lookup.EMPTY, getClass().classLoader)\n"
                + "for (xml in ['&lt;linked-hash-map/>', '&lt;locale>it&lt;/locale>']) {\n"
                + "  try { println 'loaded ' + xStream.fromXML(xml).getClass().name } catch (e) { println 'refused, ' + (e.class.simpleName - 'Exception') } }"
                + "</t:groovyScript>" );
        assertTrue( output.contains( "loaded java.util.LinkedHashMap" ), output );
        assertTrue( output.contains( "refused, ForbiddenClass" ), output );
    }

    @Test
    void trainFoundByItsFullKeyAmongCoursesOfOneNumber() {
        MutableTimetable timetable = MutableTimetable.createDefault();
        LocalDate first = LocalDate.of( 2024, 1, 1 );
        timetable.addTrain( new MacroTrainCourse( new MacroTrain( "101" ), first, first ) );
        timetable.addTrain( new MacroTrainCourse( new MacroTrain( "101" ), first.plusDays( 1 ), first ) );
        assertEquals( "101@2024-01-02", timetable.getTrainByKey( "101", "2024-01-02" ).get().getKey() );
    }

    @Test
    void firstSpeedOfAnOccupiedBlockEntryIsUndone() {
        // The speed starts unset; setting it and undoing the change must leave it unset again.
        var configuration = new EntryInOccupiedBlockRouteClassConfiguration( "entryInOccupiedBlock", null );
        List<PropertyChangeEvent> changes = new ArrayList<>();
        configuration.addPropertyChangeListener( changes::add );
        configuration.setProceedAspectSequenceSpeed( 40.0 );
        ( (UndoRedoSupport.UndoableEvent) changes.get( 0 ) ).undo();
        assertNull( configuration.getProceedAspectSequenceSpeed() );
    }

    @Test
    void routeStillAllocatedAtTheKillFailsTheVerifier() {
        // A train holding a route when it is killed must fail the verification the registrar attaches at its spawn.
        RouteAllocationListenerProxy routes = new RouteAllocationListenerProxy();
        List<SimTrain.SimTrainEventListener> listeners = new ArrayList<>();
        ClassLoader loader = getClass().getClassLoader();
        SimTrain train = (SimTrain) Proxy.newProxyInstance( loader, new Class<?>[] { SimTrain.class }, ( proxy, method, args ) -> {
            if ( method.getName().equals( "addEventListener" ) ) {
                listeners.add( (SimTrain.SimTrainEventListener) args[0] );
            }
            return method.getName().equals( "lookup" ) ? routes : null;
        } );
        SimRoute route = (SimRoute) Proxy.newProxyInstance( loader, new Class<?>[] { SimRoute.class },
                ( proxy, method, args ) -> method.getName().equals( "hashCode" ) ? 1 : method.getName().equals( "equals" ) ? proxy == args[0] : null );
        new RouteAllocationVerifierRegistrar().spawned( train, 0 );
        routes.routeAllocated( 10, route, train );
        assertThrows( VerifyException.class, () -> listeners.forEach( l -> l.killed( train, 20 ) ) );
    }

    @Test
    void allConnectionsArrivedAtTheTimeTheDepartureIsKnown() throws Exception {
        // Train 101 spawns at Alpha at 08:00 held 120 s by late.incidents: its departure time is known at once, at 08:00.
        String output = run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE + SIMULATION
                + "<t:incidentsAssembler regulationsReference='reg' outputFile='${o}/incidents.xml'>"
                + "<fileset dir='${d}' includes='*.incidents'/></t:incidentsAssembler>"
                + "<t:loadIncidents file='${o}/incidents.xml' regulationsReference='reg' incidentsReference='inc'/>"
                + "<t:groovySimulationListenersConfiguration configurationReference='listeners'>"
                + "eventListener(com.cyrilia.trilogy.simulator.train.journal.events.SimTrainMovementEvent) { e ->"
                + " println 'movement: ' + e.eventType + ' at ' + e.stationCode + ' at ' + (e.time as int) }"
                + "</t:groovySimulationListenersConfiguration><t:deterministicSimulator microReference='micro'"
                + " simulationTimetableReference='stt' settingsReference='settings' logFile='${o}/simulation.log'>"
                + "<t:referenceSimulationContextProvider references='reg, inc'/>"
                + "<t:groovySimulationListeners configurationReference='listeners'/></t:deterministicSimulator>" );
        assertTrue( output.contains( "movement: ALL_CONNECTIONS_ARRIVED at AAA at 28800" ), output );
    }

    @Test
    void routeReferenceMatchesOnlyInItsOwnModel() throws Exception {
        // Route A1-B0 of sim/run, asked about with its own model and with another model (uuid mm-other).
        String output = run( REGULATIONS + MACRO + MICRO.replace( "${d}", "${d}/run" ) + "<t:groovyScript failOnError='true'>"
                + "<reference name='micro' reference='micro'/>"
                + "def model = micro.microModels[0], route = model.routes.find { it.name == 'A1-B0' }\n"
                + "def ref = new com.cyrilia.trilogy.micro.model.MicroRouteReference(route)\n"
                + "def other = [getUUID: { 'mm-other' }, getName: { 'Other' }] as com.cyrilia.trilogy.UUIDIdentifiable\n"
                + "println 'own: ' + ref.isReferenceOf(model, route) + ', other: ' + ref.isReferenceOf(other, route)</t:groovyScript>" );
        assertTrue( output.contains( "own: true, other: false" ), output );
    }

    @Test
    void microPathIsTakenOnlyFromItsFirstLineTrack() throws Exception {
        // sim/run with the micro path A1-B1 (routes A1-B0, B0-B1) from line track T1: a path from A1 to Beta track 1 over
        // micro paths alone is found for a train on T1, not for one on no line track.
        String output = run( REGULATIONS + MACRO + MICRO.replace( "${d}", "${d}/run" ) + "<t:groovyScript failOnError='true'>"
                + "<reference name='micro' reference='micro'/>"
                + "import com.cyrilia.trilogy.micro.model.MicroPath\n"
                + "def model = micro.microModels[0], routes = model.routes.sort { it.name }, a1 = routes[0].startingSignal\n"
                + "def t1 = a1.macroStation.edges[0].edgeTracks[0], beta1 = routes[1].endingSignal.findMacroStationTrack().get()\n"
                + "model.addPath(new MicroPath(model, 'A1-B1', routes, 0)).firstLineTrack = t1\n"
                + "def pathsOnly = [accept: { it instanceof MicroPath }, getUnsatisfiedPredicateDescription: { '' }]"
                + " as com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate\n"
                + "println 'found: ' + [t1, null].collect { a1.findPath([new com.cyrilia.trilogy.macro.model.PathElement("
                + "a1.macroStation, beta1, it)], pathsOnly) != null }</t:groovyScript>" );
        assertTrue( output.contains( "found: [true, false]" ), output );
    }

    @Test
    void cancelServiceKeepsAZeroConnectionTime() throws Exception {
        // The empty trains of the cancelled 101 connect with no time at all; a file without the time takes 60 s.
        Files.writeString( dir.resolve( "cancel.amendments" ), "<amendments nextId='3'>"
                + "<instance id='1' template='cancelService' title='Cancel 101' enabled='true'><configuration class='cancelService'"
                + " trainExpression='101' outboundEmptyTrainTemplateName='E1' inboundEmptyTrainTemplateName='E2' connectionTime='0'/>"
                + "</instance><instance id='2' template='cancelService' title='Old' enabled='true'><configuration"
                + " class='cancelService' trainExpression='101' outboundEmptyTrainTemplateName='E1' inboundEmptyTrainTemplateName='E2'/>"
                + "</instance></amendments>" );
        String output = run( REGULATIONS + "<t:loadAmendments regulationsReference='reg' amendmentsReference='am'>"
                + "<fileset dir='${basedir}' includes='*.amendments'/></t:loadAmendments>"
                + "<t:groovyScript failOnError='true'><reference name='am' reference='am'/>"
                + "println 'connection times: ' + am.instances*.configuration*.connectionTime</t:groovyScript>" );
        assertTrue( output.contains( "connection times: [0, 60]" ), output );
    }

    @Test
    void oneShotCallbackAddedWhileFiringRunsAtTheNextFire() {
        // A one-shot callback registers, while it runs, another one to be called at the next fire.
        CallbackSupport.NoArguments callbacks = new CallbackSupport.NoArguments();
        List<String> calls = new ArrayList<>();
        callbacks.registerCallbackOnce( () -> {
            calls.add( "first" );
            callbacks.registerCallbackOnce( () -> calls.add( "next" ) );
        } );
        callbacks.fireCallbacks();
        callbacks.fireCallbacks();
        assertEquals( List.of( "first", "next" ), calls );
    }

    @Test
    void reroutingTakesATemplateNameThatIsNoTrainExpression() {
        var configuration = new com.cyrilia.trilogy.simulation.amendments.templates.rerouting.ReroutingWithTemplateAmendmentConfiguration();
        configuration.setTemplateName( "Empty AAA-BBB" );
        assertEquals( "Empty AAA-BBB", configuration.getTemplateName() );
    }

    @Test
    void listenerFailingAtTheLastStepFailsTheSimulation() {
        // Train 101 arrives at Beta in the simulation's last step, where a step listener then fails.
        AssertionError failure = assertThrows( AssertionError.class, () -> run( REGULATIONS + MACRO + ROLLING_STOCK + TIMETABLE
                + SIMULATION + "<t:groovySimulationListenersConfiguration configurationReference='listeners'>def arrived = false\n"
                + "eventListener(com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent) { arrived = true }\n"
                + "eventListener(com.cyrilia.trilogy.simulator.events.SimStepEvent) { if (arrived) throw new IllegalStateException('listener failed') }"
                + "</t:groovySimulationListenersConfiguration><t:deterministicSimulator microReference='micro'"
                + " simulationTimetableReference='stt' settingsReference='settings' logFile='${o}/simulation.log'>"
                + "<t:groovySimulationListeners configurationReference='listeners'/></t:deterministicSimulator>" ) );
        assertTrue( failure.getMessage().contains( "BUILD FAILED" ) && failure.getMessage().contains( "Simulation aborted: listener failed" ),
                failure.getMessage() );
    }

    @Test
    void signingAFileThatIsNotThereFailsTheBuild() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
        generator.initialize( 2048 );
        Files.writeString( dir.resolve( "key.pem" ), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getEncoder().encodeToString( generator.generateKeyPair().getPrivate().getEncoded() ) + "\n-----END PRIVATE KEY-----\n" );
        AssertionError failure = assertThrows( AssertionError.class,
                () -> run( "<t:sign inputFile='${basedir}/missing.txt' privateKeyFile='${basedir}/key.pem'/>" ) );
        assertTrue( failure.getMessage().contains( "BUILD FAILED" ) && failure.getMessage().contains( "Cannot sign file missing.txt" ),
                failure.getMessage() );
    }
}
