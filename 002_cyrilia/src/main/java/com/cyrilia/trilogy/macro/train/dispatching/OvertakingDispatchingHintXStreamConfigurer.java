/*
 * Maps the overtaking hint to an overtaking element and registers it as immutable; no attributes
 * are set up, since the class declares no fields.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class OvertakingDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("overtaking", OvertakingDispatchingHint.class);
        xStream.addImmutableType(OvertakingDispatchingHint.class, true);
    }

}
