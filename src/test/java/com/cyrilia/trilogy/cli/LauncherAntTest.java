package com.cyrilia.trilogy.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the simulator as a person does, in its own JVM (Ant ends with System.exit), on a build file that
 * uses the simulator's Ant tasks through their antlib.
 */
class LauncherAntTest {

    @TempDir
    Path dir;

    @Test
    void runsABuildFileWithTheSimulatorsTasks() throws Exception {
        Path buildFile = dir.resolve( "build.xml" );
        Files.writeString( buildFile, "<project default=\"v\" xmlns:trilogy=\"antlib:com.cyrilia.trilogy.ant\">"
                + "<target name=\"v\"><trilogy:trilogyVersion property=\"ver\"/><echo message=\"ver=${ver}\"/></target>"
                + "</project>" );
        Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-cp",
                System.getProperty( "java.class.path" ), Launcher.class.getName(), "-f", buildFile.toString() )
                .redirectErrorStream( true ).start();
        String output = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
        assertEquals( 0, process.waitFor(), output );
        assertTrue( output.contains( "ver=1.0" ), output );
    }
}
