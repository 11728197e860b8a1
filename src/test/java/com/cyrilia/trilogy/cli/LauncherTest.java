package com.cyrilia.trilogy.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LauncherTest {

    @Test
    void versionPrintsTheVersionFromVersionProperties() throws Exception {
        Properties props = new Properties();
        try ( InputStream in = Launcher.class.getResourceAsStream( "/version.properties" ) ) {
            props.load( in );
        }
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buffer, true ) );
        try {
            Launcher.main( new String[] { "-version" } );
        } finally {
            System.setOut( out );
        }
        assertEquals( props.getProperty( "trilogy.app.version.str" ), buffer.toString().trim() );
    }
}
