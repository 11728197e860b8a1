/*
 * Describes a single Groovy import as an Ant nested element. Ant sets the type, class, package,
 * alias and field attributes through the setters. configure then checks that the set of attributes
 * fits the chosen import kind and passes the import to a GroovyImportCustomizer.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Preconditions;

public class GroovyImport {

    private GroovyImportType importType = GroovyImportType.regularImport;

    private String className;
    private String packageName;
    private String alias;
    private String field;

    /**
     * Both the full constant name and the name without its "Import" suffix are accepted, so
     * "static" and "staticImport" both select staticImport. Matching is case-sensitive, and any
     * other value throws IllegalArgumentException.
     */
    public void setType(String typeName) {
        for (GroovyImportType importType: GroovyImportType.values()) {
            if (importType.name().equals(typeName) || importType.name().equals(typeName + "Import")) {
                this.importType = importType;
                return;
            }
        }
        throw new IllegalArgumentException("Unknown groovy import type: " + typeName);
    }

    public void setClass(String className) {
        this.className = className;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Call this only after all attributes are set. Each checkState failure throws
     * IllegalStateException with the message for the combination that broke the rule.
     */
    public void configure(GroovyImportCustomizer importCustomizer) {
        switch (importType) {
            case regularImport:
                Preconditions.checkState(className != null && !className.isEmpty(), "className must be present for regular imports");
                Preconditions.checkState(field == null, "field cannot be present for regular imports");

                // For example, package "java.util" and class "List" give "java.util.List". Without
                // a package, className must already be fully qualified. alias may be null.
                if (packageName != null && !packageName.isEmpty())
                    importCustomizer.addImport(alias, packageName + "." + className); else
                    importCustomizer.addImport(alias, className);
                break;

            case starImport:
                Preconditions.checkState(packageName != null && !packageName.isEmpty(), "packageName must be present for star imports");
                Preconditions.checkState(className == null, "className cannot be present for star imports");
                Preconditions.checkState(field == null, "field cannot be present for star imports");

                importCustomizer.addStarImport(packageName);
                break;

            case staticImport:
                Preconditions.checkState(className != null && !className.isEmpty(), "className must be present for static imports");
                Preconditions.checkState(field != null && !field.isEmpty(), "field must be present for static imports");
                // Because a package is rejected here, className has to carry the fully qualified
                // name of the class whose field is imported.
                Preconditions.checkState(packageName == null, "packageName cannot be present for static imports");

                importCustomizer.addStaticImport(alias, className, field);
                break;

            // packageName is neither checked nor used for static star imports, so a package set on
            // this kind of import has no effect.
            case staticStarImport:
                Preconditions.checkState(className != null && !className.isEmpty(), "className must be present for static star imports");
                Preconditions.checkState(field == null, "field cannot be present for static star imports");

                importCustomizer.addStaticStar(className);
                break;
        }
    }


    /**
     * setType matches against these constant names, so renaming a constant changes which attribute
     * values Ant accepts.
     */
    public static enum GroovyImportType {

        regularImport,
        staticImport,
        staticStarImport,
        starImport

    }

}
