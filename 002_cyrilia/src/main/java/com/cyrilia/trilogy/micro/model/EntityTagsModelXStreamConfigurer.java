/*
 * Maps EntityTagsModel to an entityTags element with one entity element per map entry. Each entity
 * element holds tag elements whose code, display name and short description are written as
 * attributes.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class EntityTagsModelXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("entityTags", EntityTagsModel.class);
        // Each entry's key is taken from the entityType field of its value, so no separate key
        // element is written or read.
        xStream.addImplicitMap(EntityTagsModel.class, "tagsByClass", "entity", EntityTagsModel.EntityTags.class, "entityType");
        xStream.addImmutableType(EntityTagsModel.EntityTags.class, false);
        xStream.useAttributeFor(EntityTagsModel.EntityTags.class, "entityType");
        xStream.addImplicitCollection(EntityTagsModel.EntityTags.class, "tags");
        xStream.addImmutableType(EntityTag.class, false);
        xStream.alias("tag", EntityTag.class);
        xStream.useAttributeFor(EntityTag.class, "code");
        xStream.useAttributeFor(EntityTag.class, "displayName");
        xStream.useAttributeFor(EntityTag.class, "shortDescription");
    }
}
