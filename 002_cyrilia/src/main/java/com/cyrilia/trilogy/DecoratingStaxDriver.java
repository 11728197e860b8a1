/*
 * Extends XStream's StAX driver so that every StAX reader and writer it builds passes through a
 * chain of registered decorators, and so that chosen properties are pushed into the underlying
 * StAX factories. createInputFactory and createOutputFactory take the parent's factory and copy
 * the stored properties into it. They then return an anonymous factory that forwards each create
 * call to the parent's factory and hands the result to the matching decorate overload. The
 * decorate overloads fold that product through the decorators in the order they were added.
 * Properties are read only while a factory is being built, but the decorator list is read again on
 * every create call.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.io.naming.NameCoder;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.EventFilter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLReporter;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.util.XMLEventAllocator;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Extension to the standard StaxDriver that allows
 * for a decorator to modify objects in input or output.
 *
 * This driver also allows for setting features in the
 * factories used to instantiate readers and writers.
 */
class DecoratingStaxDriver extends StaxDriver {

    /**
     * Gets a WARNING when the parent factory rejects a stored property value, and a FINER entry
     * when the factory does not support the property name.
     */
    private static final Logger LOG = Logger.getLogger(DecoratingStaxDriver.class.getName());
    /**
     * Every decorate overload applies these in insertion order. The list is live, so a decorator
     * added after a factory was built still affects the readers and writers that factory creates
     * later.
     */
    private final List<StaxDriverDecorator> decorators = new ArrayList<>();
    /**
     * Insertion order is kept, so properties reach a factory in the order they were added. Putting
     * an existing name again replaces its value in place. The map is only read while a factory is
     * being built, so later additions never reach a factory that was already returned.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Each constructor only forwards to the matching StaxDriver constructor. Decorators and
     * properties start empty in every case.
     */
    public DecoratingStaxDriver() {
        super();
    }

    public DecoratingStaxDriver(QNameMap qnameMap) {
        super(qnameMap);
    }

    public DecoratingStaxDriver(QNameMap qnameMap, NameCoder nameCoder) {
        super(qnameMap, nameCoder);
    }

    public DecoratingStaxDriver(NameCoder nameCoder) {
        super(nameCoder);
    }

    public DecoratingStaxDriver(QNameMap qnameMap, XmlFriendlyReplacer replacer) {
        super(qnameMap, replacer);
    }

    public DecoratingStaxDriver(XmlFriendlyReplacer replacer) {
        super(replacer);
    }

    /**
     * A null decorator is accepted here, but any later decorate call then throws
     * NullPointerException when it reaches that entry.
     */
    public void addDecorator(final StaxDriverDecorator decorator) {
        decorators.add(decorator);
    }

    public void addProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Entries whose names already exist overwrite the stored values. The entries are copied into
     * this driver's own map; the given map is not kept.
     */
    public void addProperties(Map<String, Object> properties) {
        this.properties.putAll(properties);
    }

    /**
     * Folds the writer through the decorators. With A then B registered, the result is
     * B.decorate(A.decorate(stream)), so the last decorator added is the outermost wrapper. With
     * no decorators the stream comes back unchanged, and whatever one decorator returns is exactly
     * what the next one receives.
     */
    protected XMLStreamWriter decorate(XMLStreamWriter stream) {
        for (final StaxDriverDecorator decorator : decorators) {
            stream = decorator.decorate(stream);
        }
        return stream;
    }

    /**
     * Same fold as for stream writers, using each decorator's event-writer overload.
     */
    protected XMLEventWriter decorate(XMLEventWriter stream) {
        for (final StaxDriverDecorator decorator : decorators) {
            stream = decorator.decorate(stream);
        }
        return stream;
    }

    /**
     * Same fold for stream readers. The input wrapper also sends filtered stream readers through
     * here.
     */
    protected XMLStreamReader decorate(XMLStreamReader stream) {
        for (final StaxDriverDecorator decorator : decorators) {
            stream = decorator.decorate(stream);
        }
        return stream;
    }

    /**
     * Same fold for event readers, including those built over an existing stream reader or behind
     * a filter.
     */
    protected XMLEventReader decorate(XMLEventReader stream) {
        for (final StaxDriverDecorator decorator : decorators) {
            stream = decorator.decorate(stream);
        }
        return stream;
    }

    /**
     * Properties are set only on the parent's factory, and the wrapper returned below forwards its
     * property calls to that same object, so both report the same settings. An unsupported name is
     * logged at FINER and skipped, and a value rejected with IllegalArgumentException is logged at
     * WARNING. Either way, one bad entry stops neither the remaining entries nor the factory
     * build. In the log patterns, doubled apostrophes print a single quote around each argument.
     */
    @Override
    protected XMLInputFactory createInputFactory() {
        /*
         * Get the parent factory and populate its specific properties.
         */
        final XMLInputFactory baseFactory = super.createInputFactory();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            if (baseFactory.isPropertySupported(property.getKey())) {
                try {
                    baseFactory.setProperty(property.getKey(), property.getValue());
                }
                catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, "Error setting input factory property ''{0}'' to value ''{1}'': {2}", new Object[]{
                            property.getKey(), property.getValue(), ex.getMessage()});
                }
            } else {
                LOG.log(Level.FINER, "Unsupported input factory property ''{0}''", property.getKey());
            }
        }

        /*
         * Create an anonymous wrapper object that will decorate the object
         * created by the parent.
         */
        return new XMLInputFactory() {
            // Every create method here follows one pattern: build the reader with the parent's
            // factory, then pass the result through decorate. As a result, no reader from this
            // factory escapes the decorator chain.
            @Override
            public XMLStreamReader createXMLStreamReader(Reader rdr) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(rdr));
            }

            @Override
            public XMLStreamReader createXMLStreamReader(Source source) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(source));
            }

            @Override
            public XMLStreamReader createXMLStreamReader(InputStream in) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(in));
            }

            @Override
            public XMLStreamReader createXMLStreamReader(InputStream in, String encoding) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(in, encoding));
            }

            @Override
            public XMLStreamReader createXMLStreamReader(String systemId, InputStream in) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(systemId, in));
            }

            @Override
            public XMLStreamReader createXMLStreamReader(String systemId, Reader rdr) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamReader(systemId, rdr));
            }

            @Override
            public XMLEventReader createXMLEventReader(Reader rdr) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(rdr));
            }

            @Override
            public XMLEventReader createXMLEventReader(String systemId, Reader rdr) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(systemId, rdr));
            }

            // Only the resulting event reader is decorated. The stream reader passed in is used as
            // given, so if it came from this factory it already carries its own decorators.
            @Override
            public XMLEventReader createXMLEventReader(XMLStreamReader xsr) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(xsr));
            }

            @Override
            public XMLEventReader createXMLEventReader(Source source) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(source));
            }

            @Override
            public XMLEventReader createXMLEventReader(InputStream in) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(in));
            }

            @Override
            public XMLEventReader createXMLEventReader(InputStream in, String encoding) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(in, encoding));
            }

            @Override
            public XMLEventReader createXMLEventReader(String systemId, InputStream in) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventReader(systemId, in));
            }

            // The filtered reader is decorated again. So when xsr came from this factory, the
            // decorator chain wraps the reader on both sides of the filter.
            @Override
            public XMLStreamReader createFilteredReader(XMLStreamReader xsr, StreamFilter sf) throws XMLStreamException {
                return decorate(baseFactory.createFilteredReader(xsr, sf));
            }

            @Override
            public XMLEventReader createFilteredReader(XMLEventReader xer, EventFilter ef) throws XMLStreamException {
                return decorate(baseFactory.createFilteredReader(xer, ef));
            }

            // The configuration methods forward straight to the parent's factory without
            // decoration. A resolver, reporter or allocator set on the wrapper therefore governs
            // the readers that the parent builds.
            @Override
            public XMLResolver getXMLResolver() {
                return baseFactory.getXMLResolver();
            }

            @Override
            public void setXMLResolver(XMLResolver xr) {
                baseFactory.setXMLResolver(xr);
            }

            @Override
            public XMLReporter getXMLReporter() {
                return baseFactory.getXMLReporter();
            }

            @Override
            public void setXMLReporter(XMLReporter xr) {
                baseFactory.setXMLReporter(xr);
            }

            // Unlike the loop above, this passes the name on without checking isPropertySupported.
            // An unsupported or rejected property therefore reaches the caller as
            // IllegalArgumentException instead of a log entry.
            @Override
            public void setProperty(String name, Object value) throws IllegalArgumentException {
                baseFactory.setProperty(name, value);
            }

            @Override
            public Object getProperty(String name) throws IllegalArgumentException {
                return baseFactory.getProperty(name);
            }

            @Override
            public boolean isPropertySupported(String name) {
                return baseFactory.isPropertySupported(name);
            }

            @Override
            public void setEventAllocator(XMLEventAllocator xea) {
                baseFactory.setEventAllocator(xea);
            }

            @Override
            public XMLEventAllocator getEventAllocator() {
                return baseFactory.getEventAllocator();
            }
        };
    }

    /**
     * Same property copy and logging as createInputFactory, applied to the parent's output
     * factory. baseFactory is never reassigned, which lets the anonymous class below capture it.
     */
    @Override
    protected XMLOutputFactory createOutputFactory() {
        /*
         * Get the parent factory and populate its specific properties.
         */
        XMLOutputFactory baseFactory = super.createOutputFactory();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            if (baseFactory.isPropertySupported(property.getKey())) {
                try {
                    baseFactory.setProperty(property.getKey(), property.getValue());
                }
                catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, "Error setting output factory property ''{0}'' to value ''{1}'': {2}", new Object[]{
                            property.getKey(), property.getValue(), ex.getMessage()});
                }
            } else {
                LOG.log(Level.FINER, "Unsupported output factory property ''{0}''", property.getKey());
            }
        }

        /*
         * Create an anonymous wrapper object that will decorate the object
         * created by the parent.
         */
        return new XMLOutputFactory() {
            // Each writer method builds with the parent's factory and hands the result to
            // decorate. Only writer creation and the three property methods are overridden here.
            @Override
            public XMLStreamWriter createXMLStreamWriter(Writer writer) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamWriter(writer));
            }

            @Override
            public XMLStreamWriter createXMLStreamWriter(OutputStream out) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamWriter(out));
            }

            @Override
            public XMLStreamWriter createXMLStreamWriter(OutputStream out, String encoding) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamWriter(out, encoding));
            }

            @Override
            public XMLStreamWriter createXMLStreamWriter(Result result) throws XMLStreamException {
                return decorate(baseFactory.createXMLStreamWriter(result));
            }

            @Override
            public XMLEventWriter createXMLEventWriter(Result result) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventWriter(result));
            }

            @Override
            public XMLEventWriter createXMLEventWriter(OutputStream out) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventWriter(out));
            }

            @Override
            public XMLEventWriter createXMLEventWriter(OutputStream out, String encoding) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventWriter(out, encoding));
            }

            @Override
            public XMLEventWriter createXMLEventWriter(Writer writer) throws XMLStreamException {
                return decorate(baseFactory.createXMLEventWriter(writer));
            }

            // Forwarded without a support check, so an unsupported name or a rejected value
            // surfaces to the caller as IllegalArgumentException.
            @Override
            public void setProperty(String name, Object value) throws IllegalArgumentException {
                baseFactory.setProperty(name, value);
            }

            @Override
            public Object getProperty(String name) throws IllegalArgumentException {
                return baseFactory.getProperty(name);
            }

            @Override
            public boolean isPropertySupported(String name) {
                return baseFactory.isPropertySupported(name);
            }
        };
    }
}
