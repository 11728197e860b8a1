package com.cyrilia.trilogy.ant.groovy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.codehaus.groovy.control.customizers.ImportCustomizer;

/**
 * Import customizer that can be copied, with single-name shortcuts, and whose methods return it
 * for chaining.
 */
public class GroovyImportCustomizer extends ImportCustomizer {

    /**
     * Every import added, in order, so that a copy can add the same ones.
     */
    private final List<Consumer<GroovyImportCustomizer>> added = new ArrayList<>();

    /**
     * Above zero while a call is in progress, so imports the superclass adds through other public
     * methods are recorded once.
     */
    private int depth;

    public GroovyImportCustomizer() {
    }

    public GroovyImportCustomizer(GroovyImportCustomizer original) {
        // Replaying the recorded calls on the new instance rebuilds the same imports in the same
        // order.
        for (Consumer<GroovyImportCustomizer> addition : new ArrayList<>(original.added)) {
            addition.accept(this);
        }
    }

    private GroovyImportCustomizer record(Consumer<GroovyImportCustomizer> addition, Runnable call) {
        // Only the outermost call is recorded. Replaying it repeats any nested calls the
        // superclass makes, so recording those as well would add each import twice in a copy.
        if (depth == 0) {
            added.add(addition);
        }
        depth++;
        try {
            call.run();
        } finally {
            // Decremented in finally, so a call that throws cannot leave depth above zero and
            // silently stop all later recording.
            depth--;
        }
        return this;
    }

    @Override
    public GroovyImportCustomizer addImport(String alias, String className) {
        return record(c -> c.addImport(alias, className), () -> super.addImport(alias, className));
    }

    @Override
    public GroovyImportCustomizer addStaticImport(String className, String fieldName) {
        return record(c -> c.addStaticImport(className, fieldName), () -> super.addStaticImport(className, fieldName));
    }

    @Override
    public GroovyImportCustomizer addStaticImport(String alias, String className, String fieldName) {
        return record(c -> c.addStaticImport(alias, className, fieldName), () -> super.addStaticImport(alias, className, fieldName));
    }

    @Override
    public GroovyImportCustomizer addImports(String... imports) {
        return record(c -> c.addImports(imports), () -> super.addImports(imports));
    }

    @Override
    public GroovyImportCustomizer addStarImports(String... packageNames) {
        return record(c -> c.addStarImports(packageNames), () -> super.addStarImports(packageNames));
    }

    @Override
    public GroovyImportCustomizer addStaticStars(String... classNames) {
        return record(c -> c.addStaticStars(classNames), () -> super.addStaticStars(classNames));
    }

    /**
     * Static imports of several fields of one class.
     */
    public GroovyImportCustomizer addStaticImport(String className, String... fieldNames) {
        // Each field goes through the recorded addStaticImport, so a copy gets one entry per
        // field; no field names adds nothing.
        for (String fieldName : fieldNames) {
            addStaticImport(className, fieldName);
        }
        return this;
    }

    public GroovyImportCustomizer addImport(String className) {
        // The single-name shortcuts delegate to the varargs methods, which do the recording.
        return addImports(className);
    }

    public GroovyImportCustomizer addStarImport(String packageName) {
        return addStarImports(packageName);
    }

    public GroovyImportCustomizer addStaticStar(String className) {
        return addStaticStars(className);
    }

}
