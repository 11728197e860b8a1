package com.cyrilia.trilogy.commons.slf4j;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Layout;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import org.netbeans.api.io.InputOutput;

/**
 * Logback appender that writes each formatted event to a NetBeans output tab named after the
 * appender. ERROR events go to the error stream and all others to the standard stream.
 */
public class OutputWindowAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private Layout<ILoggingEvent> layout;

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    protected void append(ILoggingEvent eventObject) {
        // Passing false reuses an existing tab with this name instead of opening a new one for
        // each event.
        InputOutput io = InputOutput.get(getName(), false);
        if (eventObject.getLevel().isGreaterOrEqual(Level.ERROR)) {
            // The layout must be set through setLayout before the first event arrives.
            io.getErr().append(layout.doLayout(eventObject));
        } else {
            io.getOut().append(layout.doLayout(eventObject));
        }
    }

    public void setLayout(Layout<ILoggingEvent> layout) {
        this.layout = layout;
    }
}
