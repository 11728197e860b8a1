/*
 * Keeps display tags grouped under an entity type string and answers which tags apply to a type.
 * The map and each type's group are created on the first addTag for that type, so lookups before
 * any tag is added return an empty list. Lookup by Class gathers the tags of the class itself,
 * then of its interfaces, then of its superclass chain. Each type is matched by its simple name.
 */
package com.cyrilia.trilogy.micro.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityTagsModel {
    public static final String MIME_TYPE = "text/micro-tags+xml";
    /**
     * Stays null until the first addTag, so every reader checks for null before use.
     */
    private Map<String, EntityTags> tagsByClass;

    public void addTag(String entityType, String code, String displayName, String shortDescription) {
        if (tagsByClass == null) {
            tagsByClass = new HashMap<>();
        }
        if (!tagsByClass.containsKey(entityType)) {
            tagsByClass.put(entityType, new EntityTags(entityType));
        }
        tagsByClass.get(entityType).addTag(code, displayName, shortDescription);
    }

    public List<EntityTag> getTags(String classAlias) {
        // Returns the group's own backing list when the alias is known, and an immutable empty
        // list otherwise.
        return tagsByClass != null && tagsByClass.containsKey(classAlias) ? tagsByClass.get(classAlias).getTags() : Collections.<EntityTag>emptyList();
    }

    public Iterable<EntityTag> getTags(Class<?> cls) {
        List<EntityTag> tags = new ArrayList<>();
        addTagsForClass(cls, tags);
        return tags;
    }

    /**
     * Visits the class, then each interface depth-first, then the superclass, adding tags in that
     * order. A type reached by more than one path adds its tags each time. For example, if B
     * extends A and both implement I, then I's tags appear twice.
     */
    private void addTagsForClass(Class<?> cls, List<EntityTag> tags) {
        tags.addAll(getTags(getClassAlias(cls)));
        for (Class<?> interfce : cls.getInterfaces()) {
            addTagsForClass(interfce, tags);
        }
        Class<?> superclass = cls.getSuperclass();
        if (superclass != null) {
            addTagsForClass(superclass, tags);
        }
    }

    /**
     * Uses the simple name, so same-named classes in different packages share one tag group.
     */
    private String getClassAlias(Class cls) {
        return cls.getSimpleName();
    }

    public static class EntityTags {
        private final String entityType;
        private final List<EntityTag> tags = new ArrayList<>();

        public EntityTags(String entityType) {
            this.entityType = entityType;
        }

        public String getEntityType() {
            return entityType;
        }

        public List<EntityTag> getTags() {
            return tags;
        }

        public void addTag(String code, String displayName, String shortDescription) {
            tags.add(new EntityTag(code, displayName, shortDescription));
        }
    }
}
