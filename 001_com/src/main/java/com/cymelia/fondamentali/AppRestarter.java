package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Application Restarter
 */

public class AppRestarter {
    private static String[] arguments;

    /**
     * Registers a hook that relaunches this JVM with the same VM options and program arguments,
     * then exits. setArguments must be called first, or arguments.length throws and only an error
     * line is printed.
     */
    public static void restart(Runnable beforeRestart) {
        try {
            final StringBuffer cmd = command();

            // execute the command in a shutdown hook
            Runtime.getRuntime().addShutdownHook(new RestartHook(cmd));

            // Runs before exit, while the hook is registered but not yet started.
            if (beforeRestart != null)
                beforeRestart.run();

            System.exit(0);
        } catch (Exception e) {
            // something went wrong
            System.out.println("Error while trying to restart the application");
        }
    }

    /**
     * The command that starts this program again: java with the same VM options, the jar that
     * holds TrenoMain (by its file name, in the working directory) or the class path with TrenoMain
     * as main class, and the program arguments.
     */
    private static StringBuffer command() {
        String java = System.getProperty("java.home") + "/bin/java";
        List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        StringBuffer vmArgsOneLine = new StringBuffer();
        for (String arg : vmArguments) {
            // if it's the agent argument : we ignore it
            if (!arg.contains("-agentlib")) {
                vmArgsOneLine.append(arg);
                vmArgsOneLine.append(" ");
            }
        }
        // init the command to execute, add the vm args
        final StringBuffer cmd = new StringBuffer("\"" + java + "\" " + vmArgsOneLine);


        // Only the file name is kept, so "-jar" resolves the jar relative to the working
        // directory.
        String filename = new File(TrenoMain.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName();
        if (filename.endsWith(".jar")) {
            cmd.append("-jar " + new File(filename).getPath());
        } else {
            cmd.append("-cp \"" + System.getProperty("java.class.path") + "\" " + TrenoMain.class.getName());
        }
        // program arguments
        for (int i = 0; i < arguments.length; i++) {
            cmd.append(" ");
            cmd.append(arguments[i]);
        }
        return cmd;
    }

    public static void setArguments(String[] args) {
        arguments = args;
    }
}
