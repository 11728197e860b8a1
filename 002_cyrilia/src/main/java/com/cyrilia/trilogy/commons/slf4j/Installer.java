package com.cyrilia.trilogy.commons.slf4j;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import org.openide.modules.ModuleInstall;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * At module start-up, rebuilds logback's configuration. When SLF4J is bound to logback, the
 * context is reset and run again through logback's default configuration lookup, and any errors or
 * warnings recorded are printed.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
        if (iLoggerFactory instanceof LoggerContext) {
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            // print any status messages (warnings, etc) encountered in logback config
            lc.reset();
            // Because of the reset, autoConfig starts from an empty context rather than adding to
            // the earlier setup.
            try {
                new ContextInitializer(lc).autoConfig();
            } catch (JoranException e) {
                // configuration errors are recorded in the context status and printed below
            }
            StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
        } else {
            System.out.println("Logback binding not found, the logger may not be fully configured");
        }
    }
}
