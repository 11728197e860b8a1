/*
 * Removes Trilogy's own switches from the command line, turns them into system properties, adds
 * jars to the class path and then starts Ant with the arguments that remain. main asks getBuildDir
 * for the build file's directory so that a lib folder beside it is included. Ant's Main is looked
 * up by name only after all jars have been added.
 */
package com.cyrilia.trilogy.cli;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.launch.Locator;

/**
 * Launches Trilogy from the command line through Ant.
 */
public class Launcher {

    static {
        // Mac OS X: no dock icon
        System.setProperty( "apple.awt.UIElement", "true" );
    }

    /**
     * Invoked from command line.
     * 
     * @param args the command line arguments
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
        // entries are removed below.
        List<String> argsList = new ArrayList<>( Arrays.asList( args ) );

        // Headless mode
        if ( argsList.contains( "-headless" ) ) {
            System.setProperty( "java.awt.headless", "true" );
            argsList.remove( "-headless" );
        }

        // Verbose mode
        if ( argsList.contains( "-verbose" ) || argsList.contains( "-v" ) ) {
            System.setProperty( "logback.configurationFile", "logback-verbose.xml" );
        }

        // Quiet mode
        if ( argsList.contains( "-quiet" ) || argsList.contains( "-silent" ) || argsList.contains( "-q" )
                || argsList.contains( "-S" ) ) {
            // Checked after verbose, so when both kinds of switch are given the quiet
            // configuration wins; neither switch is removed, so Ant receives them too.
            System.setProperty( "logback.configurationFile", "logback-quiet.xml" );
        }

        // Trilogy version
        if ( argsList.contains( "-version" ) ) {
            try {
                Properties props = new Properties();
                // A missing resource makes load throw a NullPointerException, which the catch
                // turns into the plain name.
                props.load( Launcher.class.getResourceAsStream( "/version.properties" ) );
                System.out.println( props.getProperty( "trilogy.app.version.str" ) );
            } catch ( IOException | RuntimeException ex ) {
                System.out.println( "Trilogy" );
            }
            return;
        }

        // Extra libs
        List<File> libDirs = new ArrayList<>();
        // The loop stops one short of the end so that a -lib always has a following path. Removing
        // the switch shifts the path to index i, and i-- after removing the path lets the next
        // entry be read at that same index; e.g. [-lib, a, -lib, b, x] leaves [x] with a and b
        // collected.
        for ( int i = 0; i < argsList.size() - 1; i++ ) {
            if ( argsList.get( i ).equals( "-lib" ) ) {
                argsList.remove( i );
                File libDir = new File( argsList.get( i ) );
                if ( !libDir.exists() ) {
                    System.err.println( "Invalid lib file or directory: " + libDir.getAbsolutePath() );
                    System.exit( 1 );
                }
                libDirs.add( libDir );
                argsList.remove( i );
                i--;
            }
        }

        // Lib folder
        File libDir = new File( getBuildDir( argsList ).getAbsoluteFile(), "lib" );
        if ( libDir.exists() && libDir.isDirectory() ) {
            libDirs.add( libDir );
        }

        // Append jars to classpath
        for ( File dir : libDirs ) {
            if ( dir.exists() ) {
                // Locator yields one URL for each jar found in a directory, or the file itself
                // when given a file.
                for ( URL locationURL : Locator.getLocationURLs( dir ) ) {
                    Agent.addClassPath( new File( Locator.fromURI( locationURL.toExternalForm() ) ) );
                }
            }
        }

        // Launch ANT
        Class<?> mainClass =
                Class.forName( "org.apache.tools.ant.Main", false, Thread.currentThread().getContextClassLoader() );
        Object mainInstance = mainClass.newInstance();
        Method startAntMethod =
                mainClass.getMethod( "startAnt", String[].class, Properties.class, ClassLoader.class );
        startAntMethod.invoke( mainInstance, argsList.toArray( new String[ argsList.size() ] ), null, null );
    }

    /**
     * Gets the build dir.
     * 
     * @param argsList the list of command args
     * @return the build dir
     */
    private static File getBuildDir( List<String> argsList ) {
        for ( int i = 0; i < argsList.size(); i++ ) {
            String arg = argsList.get( i );
            if ( arg.equals( "-buildfile" ) || arg.equals( "-file" ) || arg.equals( "-f" ) ) {
                // The first build file switch wins; e.g. -f build/main.xml resolves to the build
                // folder under the current directory, and any path that isn't an existing
                // directory resolves to its parent.
                File buildFile = new File( argsList.get( ++i ).replace( '/', File.separatorChar ) )
                        .getAbsoluteFile();
                return buildFile.isDirectory() ? buildFile : buildFile.getParentFile();
            }
        }
        return new File( "" );
    }

}
