package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import org.openide.util.Lookup;

/**
 * Dispatching hints are polymorphic types. This class provides a "dispatchingHint" alias
 * for them, stores the hints of path entries as implicit collections, and serializes the
 * {@link DispatchingHints} enumeration values as a "hint" attribute, so that markup
 * can be like this:
 *
 * <dispatchingHint hint="CONFLICT_ON_EXIT" />
 *
 */
public class DispatchingHintXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        // Both the interface and the enum share the "dispatchingHint" alias; the default
        // implementation below picks the enum when reading the element.
        xStream.alias("dispatchingHint", DispatchingHint.class);
        xStream.alias("dispatchingHint", DispatchingHints.class);
        xStream.addImmutableType(DispatchingHint.class, true);
        xStream.addImmutableType(DispatchingHints.class, true);
        xStream.addDefaultImplementation(DispatchingHints.class, DispatchingHint.class);
        // Hints are written directly inside the entry as repeated elements with no wrapping
        // collection element; actual path entries use "actualDispatchingHint" for theirs.
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "dispatchingHints", "dispatchingHint", DispatchingHint.class);
        xStream.addImplicitCollection(MacroTrainActualPathEntry.class, "actualDispatchingHints", "actualDispatchingHint", DispatchingHint.class);

        // Let's serialize the dispatching hint enumerations as
        // attributes rather than classes or tags
        xStream.registerConverter(new Converter() {

            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {

                writer.addAttribute("hint", ((DispatchingHints)source).name());

            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

                // A missing or unknown "hint" value throws here: valueOf fails on null or on a
                // name that is not a constant.
                return DispatchingHints.valueOf(reader.getAttribute("hint"));

            }

            @Override
            public boolean canConvert(Class type) {

                return DispatchingHints.class.equals(type);

            }

        });

    }

}
