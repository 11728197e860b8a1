package com.cyrilia.trilogy.commons.slf4j.api;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.InputStream;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Applies a logback configuration read from the given stream to the active logger context, then
 * prints any errors or warnings that logback recorded. When SLF4J is not bound to logback, it only
 * prints a notice.
 */
public class Configurator {

    public static void configure(InputStream configFileInputStream) {
        ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
        if (iLoggerFactory instanceof LoggerContext) {
            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            try {
                JoranConfigurator configurator = new JoranConfigurator();
                configurator.setContext(lc);
                // Unlike the slf4j module Installer, this does not reset the context first.
                configurator.doConfigure(configFileInputStream);
            } catch (JoranException je) {
                // StatusPrinter will handle this
            }
            StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
        } else {
            System.out.println("Logback binding not found, the logger may not be fully configured");
        }
    }
}
