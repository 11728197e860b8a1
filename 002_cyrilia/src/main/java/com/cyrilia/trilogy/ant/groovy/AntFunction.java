/*
 * Turns an Ant macro definition into a Groovy closure, so a script can call the macro like a
 * function and get a value back. createClosure builds the closure once and adds a "result"
 * attribute. That attribute's value is a unique name; the macro body stores its output under it as
 * a reference or property, and the closure reads it back after running a MacroInstance. Arguments
 * that can't be written as attribute text go through temporary project references, which are
 * cleared when the call ends. With cacheable set, results are reused per argument map for a short
 * time.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import groovy.lang.Closure;
import groovy.lang.GString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.tools.ant.property.LocalProperties;
import org.apache.tools.ant.taskdefs.MacroDef;
import org.apache.tools.ant.taskdefs.MacroInstance;

public class AntFunction extends MacroDef {

  /**
   * Shared by every call of this function so each generated name is distinct, e.g.
   * function.copy.ref.src.5 and then function.copy.ref.src.6.
   */
  private final AtomicInteger counter = new AtomicInteger();
  private String functionName;
  /**
   * Read only when the closure is first built, so it must be set before the first createClosure
   * call.
   */
  private boolean cacheable = false;

  private Closure<?> closure;

  @Override
  public void setName(String name) {
    functionName = name;
    super.setName(name);
  }

  public String getFunctionName() {
    return functionName;
  }

  /**
   * Builds once and then returns the same closure, which also keeps the "result" attribute from
   * being added a second time.
   */
  public Closure<?> createClosure() {
    if (closure == null) {
      closure = doCreateClosure();
    }

    return closure;
  }

  private Closure<?> doCreateClosure() {

    Attribute resultAttribute = new Attribute();
    resultAttribute.setName("result");

    // Adds the attribute through which the macro receives the name to store its output under.
    addConfiguredAttribute(resultAttribute);

    if (cacheable) {
      return new CachingAntFunctionClosure();
    } else {
      return new AntFunctionClosure();
    }
  }

  /**
   * Sets whether this function is cacheable or not. If it is, results for the same parameters
   * are reused for a short time instead of invoking the function again.
   *
   * @param cacheable
   *          whether it should be cached or not
   */
  public void setCacheable(boolean cacheable) {
    this.cacheable = cacheable;
  }

  private class AntFunctionClosure extends Closure<Object> {

    public AntFunctionClosure() {
      super(null);
    }

    /**
     * Runs the macro once with named arguments and returns what it stored under the result name: a
     * reference if there is one, else a property value, else null.
     */
    protected Object doCall(final Map<String, Object> arguments) {
      final MacroInstance macroInstance = createMacroInstance();

      final String resultReferenceName = createReferenceName("result");

      macroInstance.setDynamicAttribute("result", resultReferenceName);

      final List<String> referencesToClear = new ArrayList<>();

      if (arguments != null) {
        // Attribute names are matched ignoring case, so a script argument Src fills attribute src.
        final Map<String, Object> caseInsensitiveArguments = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveArguments.putAll(arguments);
        for (Object attributeObject : getAttributes()) {
          Attribute attribute = (Attribute) attributeObject;
          String attributeName = attribute.getName();

          Object argument = caseInsensitiveArguments.get(attributeName);

          // Missing or null arguments and any caller-supplied result are left unset, so the
          // generated result name can't be overridden.
          if (attributeName.equals("result") || argument == null) {
            continue;
          }

          if (argument instanceof File) {
            macroInstance.setDynamicAttribute(attributeName, ((File) argument).getAbsolutePath());
          } else if (argument instanceof String) {
            String stringValue = (String) argument;

            // An empty string sets nothing, the same as passing no value.
            if (!stringValue.isEmpty()) {
              macroInstance.setDynamicAttribute(attributeName, (String) argument);
            }
          } else if (argument instanceof GString) {
            GString stringValue = (GString) argument;

            if (!stringValue.toString().isEmpty()) {
              macroInstance.setDynamicAttribute(attributeName, ((GString) argument).toString());
            }
          } else if (argument instanceof Boolean) {
            macroInstance.setDynamicAttribute(attributeName, ((Boolean) argument).toString());
          } else if (argument instanceof Number) {
            macroInstance.setDynamicAttribute(attributeName, ((Number) argument).toString());
          } else if (argument instanceof Collection) {
            // Each element becomes its own reference and the attribute receives their names joined
            // by commas, e.g. function.f.ref.srcs.3,function.f.ref.srcs.4.
            Collection<?> referenceCollection = (Collection<?>) argument;
            StringJoiner referenceNames = new StringJoiner(",");
            for (Object reference : referenceCollection) {
              String referenceName = createReferenceName(attributeName);

              referencesToClear.add(referenceName);

              getProject().addReference(referenceName, reference);

              referenceNames.add(referenceName);
            }
            macroInstance.setDynamicAttribute(attributeName, referenceNames.toString());
          } else {
            // Any other object is passed by reference, with the attribute holding only the
            // generated name.
            String referenceName = createReferenceName(attributeName);

            referencesToClear.add(referenceName);

            getProject().addReference(referenceName, argument);

            macroInstance.setDynamicAttribute(attributeName, referenceName);
          }
        }
      }

      try {
        // Opens a local-property scope around the macro; the finally block closes it even when the
        // macro throws.
        LocalProperties.get(getProject()).enterScope();

        macroInstance.execute();

        // A reference wins over a property of the same name.
        Object reference = getProject().getReference(resultReferenceName);

        if (reference != null) {
          return reference;
        } else {
          return getProject().getProperty(resultReferenceName);
        }
      } finally {
        // Every generated name, the result's and each argument's, is cleared whether the macro
        // succeeded or failed.
        clearReference(resultReferenceName);

        for (String reference : referencesToClear) {
          clearReference(reference);
        }

        LocalProperties.get(getProject()).exitScope();
      }
    }

    /**
     * The map is read as named keys only when every key, lowercased, is an attribute name;
     * otherwise it counts as the first positional value. The values after it fill attributes in
     * declaration order, e.g. attributes [src, dest, result] and call ([dest:'x'], 'a') give
     * {dest:'x', src:'a'}. More values than attributes make getAttributes().get throw.
     */
    protected Object doCall(final Object... args) {
      // A leading map holds named arguments; any following values fill attributes by position
      if (args.length > 0 && args[0] instanceof Map) {
        Map<String, Object> namedArgs = (Map<String, Object>) args[0];

        Set<String> attributesNames = new HashSet<>();

        for (Object attributeObject : getAttributes()) {
          Attribute attribute = (Attribute) attributeObject;
          attributesNames.add(attribute.getName());
        }

        Set<String> namedArgsNames = new HashSet<>();
        for (String namedArgName : namedArgs.keySet()) {
          namedArgsNames.add(namedArgName.toLowerCase());
        }

        if (attributesNames.containsAll(namedArgsNames)) {
          Map<String, Object> argsMap = new HashMap<>(namedArgs);

          for (int i = 1; i < args.length; i++) {
            Object argument = args[i];

            Attribute attribute = getAttributes().get(i - 1);
            String attributeName = attribute.getName();

            argsMap.put(attributeName, argument);
          }

          return doCall(argsMap);
        }
      }

      Map<String, Object> argsMap = new HashMap<>();

      for (int i = 0; i < args.length; i++) {
        Object argument = args[i];

        Attribute attribute = getAttributes().get(i);
        String attributeName = attribute.getName();

        argsMap.put(attributeName, argument);
      }

      return doCall(argsMap);

    }

    private MacroInstance createMacroInstance() {
      final MacroInstance macroInstance = new MacroInstance();
      macroInstance.setProject(getProject());
      macroInstance.setOwningTarget(getOwningTarget());
      macroInstance.setMacroDef(AntFunction.this);

      return macroInstance;
    }

    /**
     * Covers both maps because the macro may have stored the result as a reference or as a
     * property.
     */
    private void clearReference(String referenceName) {
      getProject().getReferences().remove(referenceName);
      getProject().getProperties().remove(referenceName);
    }

    private String createReferenceName(String name) {
      return "function." + getFunctionName() + ".ref." + name + "." + counter.incrementAndGet();
    }
  }

  /**
   * Positional calls are cached too, because doCall(Object...) ends in doCall(Map), which this
   * class overrides.
   */
  private class CachingAntFunctionClosure extends AntFunctionClosure {
    private CachingAntFunctionClosure() {
    }

    /** Stands in the cache for a call that returned no result. */
    private final Object noResult = new Object();

    /**
     * Values are soft and expire 15 seconds after last access. A Guava loader may not return null,
     * hence the noResult marker. A failure from the macro is not stored and reaches the caller
     * wrapped in UncheckedExecutionException.
     */
    private final LoadingCache<Map<String, Object>, Object> cache = CacheBuilder.newBuilder()
        .softValues().expireAfterAccess(15, TimeUnit.SECONDS)
        .build(new CacheLoader<Map<String, Object>, Object>() {
          @Override
          public Object load(Map<String, Object> arguments) throws Exception {
            Object result = CachingAntFunctionClosure.super.doCall(arguments);
            return result == null ? noResult : result;
          }
        });

    @Override
    protected Object doCall(Map<String, Object> arguments) {
      // Equal argument maps share an entry: two calls with {src:'a'} within 15 seconds run the
      // macro once, unless the value was collected.
      Object value = cache.getUnchecked(arguments);
      return value == noResult ? null : value;
    }
  }

  @Override
  public String toString() {
    return "Function " + functionName;
  }
}
