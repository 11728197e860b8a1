/*
 * Maps AlternateTracksDispatchingHint to an "alternateTracks" element for XStream. The guard
 * expression, preferred track and alternate tracks are stored as attributes, and the last two are
 * renamed "preferred" and "alternates".
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class AlternateTracksDispatchingHintXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("alternateTracks", AlternateTracksDispatchingHint.class);
        xStream.useAttributeFor(AlternateTracksDispatchingHint.class, "guardExpression");
        xStream.useAttributeFor(AlternateTracksDispatchingHint.class, "alternateStationTrackNames");
        xStream.aliasAttribute(AlternateTracksDispatchingHint.class, "alternateStationTrackNames", "alternates");
        xStream.useAttributeFor(AlternateTracksDispatchingHint.class, "preferredStationTrackName");
        xStream.aliasAttribute(AlternateTracksDispatchingHint.class, "preferredStationTrackName", "preferred");
        // Lets the alternate track list sit in a single attribute as one comma-separated string.
        xStream.registerLocalConverter(AlternateTracksDispatchingHint.class,
                                       "alternateStationTrackNames",
                                       new StringCollectionCommaSeparatedConverter());
        // Registers the class as immutable with XStream, with the flag set so its instances can
        // still be referenced.
        xStream.addImmutableType(AlternateTracksDispatchingHint.class, true);

    }

}
