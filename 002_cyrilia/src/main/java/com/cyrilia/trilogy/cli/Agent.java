package com.cyrilia.trilogy.cli;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.jar.JarFile;

/**
 * Java agent that appends jars to the running class path. Started before {@link Launcher} through
 * the jar's {@code Launcher-Agent-Class} entry (or {@code -javaagent}).
 */
public class Agent {

    private static Instrumentation instrumentation;

    public static void premain( String args, Instrumentation inst ) {
        // premain serves -javaagent; agentmain serves the jar's Launcher-Agent-Class entry, which
        // the JVM calls before main.
        instrumentation = inst;
    }

    public static void agentmain( String args, Instrumentation inst ) {
        instrumentation = inst;
    }

    /**
     * Appends a jar to the system class loader's search path.
     *
     * @param file the jar
     * @throws IOException if the jar cannot be opened
     */
    public static void addClassPath( File file ) throws IOException {
        if ( instrumentation == null ) {
            throw new IllegalStateException( "Agent not loaded: start Trilogy with java -jar or -javaagent" );
        }
        // The JarFile stays open for as long as the class loader may search it.
        instrumentation.appendToSystemClassLoaderSearch( new JarFile( file ) );
    }
}
