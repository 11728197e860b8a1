package com.cymelia.fondamentali;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            // A quoted part (the java path, the class path) is one word, passed on without its
            // quotes: Runtime.exec(String) would keep them, and on Linux then finds no program.
            List<String> words = new ArrayList<>();
            Matcher word = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(command);
            while (word.find()) {
                words.add(word.group(1) != null ? word.group(1) : word.group());
            }
            Runtime.getRuntime().exec(words.toArray(new String[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
