package com.cymelia.fondamentali;

import java.io.IOException;

/**
 * Shutdown hook that starts the prepared command while the JVM is exiting.
 */
final class RestartHook extends Thread {
    final  StringBuffer command;

    RestartHook(StringBuffer cmd) {
        command = cmd;
    }

    @Override
    public void run() {
        try {
            Runtime.getRuntime().exec(command.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
