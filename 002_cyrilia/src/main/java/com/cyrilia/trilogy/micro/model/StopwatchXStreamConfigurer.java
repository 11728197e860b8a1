/*
 * Sets up XStream for Stopwatch so it is written as a "stopwatch" element, with its name,
 * trainPosition and action stored as XML attributes instead of child elements.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StopwatchXStreamConfigurer implements XStreamConfigurer
{
    @Override
    public void configure(XStream xStream, Lookup lookup)
    {
        xStream.alias("stopwatch", Stopwatch.class);
        xStream.useAttributeFor(Stopwatch.class, "name");
        xStream.useAttributeFor(Stopwatch.class, "trainPosition");
        xStream.useAttributeFor(Stopwatch.class, "action");
    }
}
