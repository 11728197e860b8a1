package com.cyrilia.trilogy;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Support class to provide a complete configured XStream instance. This class
 * provides static methods to create new {@link XStream} instances properly
 * configured. The {@link #addProperty(java.lang.String, java.lang.Object) } and
 * related methods allow to set defaults properties for all XStream instances
 * created by this class.
 *
 */
public class XStreamConfigurationSupport {
  private static String header = FileHeaderProvider.getDefault().getHeader();
  private static final Map<String, Object> DEFAULT_PROPERTIES = new LinkedHashMap<>();

  static {
    DEFAULT_PROPERTIES.put("com.ctc.wstx.maxAttributeSize", 4 * 1024 * 1024);
  }

  /**
   * Define a new header for all created XStream instances.
   *
   * @param header the header
   */
  public static void setHeader(String header) {
    XStreamConfigurationSupport.header = header;
  }

  /**
   * Adds a new property to the list of defaults for all XStream instances
   * created by this class.
   *
   * @param name the property name
   * @param value the property value
   */
  public static void addProperty(String name, Object value) {
    DEFAULT_PROPERTIES.put(name, value);
  }

  /**
   * Adds a new set of properties to the list of defaults for all XStream
   * instances created by this class.
   *
   * @param properties the properties
   */
  public static void addProperties(Map<String, Object> properties) {
    DEFAULT_PROPERTIES.putAll(properties);
  }

  /**
   * Create a new {@link XStream} instance configured with the passed lookup and
   * specific configurer objects.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param classLoader the class loader
   * @param qNameMapConfigurers the configurers to be applied to the XStream
   * instance
   * @param xStreamConfigurers additional configurers to be applied to the
   * XStream instance
   * @return a new XStream instance
   */
  public static XStream create(
          Lookup lookup, ClassLoader classLoader,
          Collection<? extends QNameMapConfigurer> qNameMapConfigurers,
          Collection<? extends XStreamConfigurer> xStreamConfigurers) {
    return create(lookup, classLoader, false, qNameMapConfigurers, xStreamConfigurers);
  }

  /**
   * Create a new {@link XStream} instance configured with the passed lookup and
   * specific configurer objects.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param classLoader the class loader
   * @param indent true if the output should be indented, false otherwise
   * @param qNameMapConfigurers the configurers to be applied to the XStream
   * instance
   * @param xStreamConfigurers additional configurers to be applied to the
   * XStream instance
   * @return a new XStream instance
   */
  public static XStream create(
          Lookup lookup, ClassLoader classLoader, boolean indent,
          Collection<? extends QNameMapConfigurer> qNameMapConfigurers,
          Collection<? extends XStreamConfigurer> xStreamConfigurers) {
    QNameMap qmap = new QNameMap();
    for (QNameMapConfigurer qNameMapConfigurer : Lookup.getDefault().lookupAll(QNameMapConfigurer.class)) {
      qNameMapConfigurer.registerQNames(qmap, lookup);
    }
    for (QNameMapConfigurer qNameMapConfigurer : qNameMapConfigurers) {
      qNameMapConfigurer.registerQNames(qmap, lookup);
    }

    StaxDriver driver = createDriver(qmap, indent, header);

    XStream xStream = createXStream(driver, classLoader);
    for (XStreamConfigurer xStreamConfigurer : Lookup.getDefault().lookupAll(XStreamConfigurer.class)) {
      xStreamConfigurer.configure(xStream, lookup);
    }
    for (XStreamConfigurer xStreamConfigurer : xStreamConfigurers) {
      xStreamConfigurer.configure(xStream, lookup);
    }

    return xStream;
  }

  /**
   * Create a new {@link XStream} instance for specific mime types and
   * configured with the passed lookup object.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param callerClass the caller class
   * @param mimeTypes the mime types
   * @return a new XStream instance
   */
  public static XStream create(Lookup lookup, Class<?> callerClass, String... mimeTypes) {
    return create(lookup, callerClass.getClassLoader(), false, mimeTypes);
  }

  /**
   * Create a new {@link XStream} instance for specific mime types and
   * configured with the passed lookup object.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param callerClass the caller class
   * @param indent true if the output should be indented, false otherwise
   * @param mimeTypes the mime types
   * @return a new XStream instance
   */
  public static XStream create(Lookup lookup, Class<?> callerClass, boolean indent, String... mimeTypes) {
    return create(lookup, callerClass.getClassLoader(), indent, mimeTypes);
  }

  /**
   * Create a new {@link XStream} instance for specific mime types and
   * configured with the passed lookup object.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param classLoader the class loader
   * @param mimeTypes the mime types
   * @return a new XStream instance
   */
  public static XStream create(Lookup lookup, ClassLoader classLoader, String... mimeTypes) {
    return create(lookup, classLoader, false, mimeTypes);
  }

  /**
   * Create a new {@link XStream} instance for specific mime types and
   * configured with the passed lookup object.
   *
   * @param lookup the lookup object to be used to configure the instance
   * @param classLoader the class loader
   * @param indent true if the output should be indented, false otherwise
   * @param mimeTypes the mime types
   * @return a new XStream instance
   */
  public static XStream create(Lookup lookup, ClassLoader classLoader, boolean indent, String... mimeTypes) {
    QNameMap qmap = new QNameMap();
    for (QNameMapConfigurer qNameMapConfigurer : Lookup.getDefault().lookupAll(QNameMapConfigurer.class)) {
      qNameMapConfigurer.registerQNames(qmap, lookup);
    }
    for (String mimeType : mimeTypes) {
      for (QNameMapConfigurer qNameMapConfigurer : Lookups.forPath("Loaders/" + mimeType + "/Configurers").lookupAll(QNameMapConfigurer.class)) {
        qNameMapConfigurer.registerQNames(qmap, lookup);
      }
    }

    List<ClassLoader> providedClassLoaders = new ArrayList<>();
    for (String mimeType : mimeTypes) {
      for (XStreamClassLoaderProvider classLoaderProvider : Lookups.forPath("Loaders/" + mimeType + "/Configurers")
              .lookupAll(XStreamClassLoaderProvider.class)) {
        providedClassLoaders.add(classLoaderProvider.getClassLoader());
      }
    }

    ClassLoader actualClassLoader = classLoader;
    if (!providedClassLoaders.isEmpty()) {
      CompositeClassLoader compositeClassLoader = new CompositeClassLoader();
      compositeClassLoader.add(classLoader);
      for (ClassLoader providedClassLoader : providedClassLoaders) {
        compositeClassLoader.add(providedClassLoader);
      }

      actualClassLoader = compositeClassLoader;
    }

    StaxDriver driver = createDriver(qmap, indent, FileHeaderProvider.getDefault().getHeader(), Collections.emptyMap());

    XStream xStream = createXStream(driver, actualClassLoader);
    for (XStreamConfigurer xStreamConfigurer : Lookup.getDefault().lookupAll(XStreamConfigurer.class)) {
      xStreamConfigurer.configure(xStream, lookup);
    }
    for (String mimeType : mimeTypes) {
      configureMimeType(mimeType, xStream, lookup);
    }

    return xStream;
  }

  private static void configureMimeType(String mimeType, XStream xStream, Lookup lookup) {
    for (XStreamConfigurer xStreamConfigurer : Lookups.forPath("Loaders/" + mimeType + "/Configurers").lookupAll(XStreamConfigurer.class)) {
      xStreamConfigurer.configure(xStream, lookup);

      if (xStreamConfigurer instanceof XStreamConfigurerWithDependencies) {
        XStreamConfigurerWithDependencies xStreamConfigurerWithDependencies = (XStreamConfigurerWithDependencies) xStreamConfigurer;
        for (String dependency : xStreamConfigurerWithDependencies.getDependencies()) {
          configureMimeType(dependency, xStream, lookup);
        }
      }
    }
  }

  private static StaxDriver createDriver(QNameMap qmap, boolean indent, String header) {
    return createDriver(qmap, indent, header, Collections.emptyMap());
  }

  private static StaxDriver createDriver(QNameMap qmap, boolean indent, String header, Map<String, Object> properties) {
    DecoratingStaxDriver driver = new DecoratingStaxDriver(qmap);

    if (indent) {
      driver.addDecorator(new IndentingStaxDriverDecorator());
    }

    if (header != null && !header.isEmpty()) {
      driver.addDecorator(new CommentHeaderStaxDriverDecorator(header));
    }

    driver.addProperties(DEFAULT_PROPERTIES);
    driver.addProperties(properties);

    return driver;
  }

  //Common xStream creation method
  private static XStream createXStream(HierarchicalStreamDriver driver, ClassLoader classLoader) {
    XStream xStream = new XStream(driver);
    configureSecurity(xStream);
    xStream.setClassLoader(classLoader);
    return xStream;
  }

  //Common XStream security method
  private static void configureSecurity(XStream xStream) {
    XStream.setupDefaultSecurity(xStream);
    xStream.addPermission(NoTypePermission.NONE);
    xStream.addPermission(NullPermission.NULL);
    xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    xStream.allowTypeHierarchy(Collection.class);
    xStream.allowTypesByWildcard(new String[]{"com.cyrilia.**"});
    // The JDK types the simulator's files name: strings in collections and maps, and the maps themselves
    xStream.allowTypes(new Class<?>[]{String.class, HashMap.class, LinkedHashMap.class, TreeMap.class, EnumMap.class});
  }

  /**
   * Creates a new builder for XStream instances
   *
   * @return a new builder instance
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder object for XStream instances
   */
  public static class Builder {
    private final Set<XStreamConfigurer> xStreamConfigurers = new LinkedHashSet<>();
    private final Set<QNameMapConfigurer> qNameMapConfigurers = new LinkedHashSet<>();
    private final Set<XStreamClassLoaderProvider> classLoaderProviders = new LinkedHashSet<>();
    private ClassLoader classLoader = Builder.class.getClassLoader();
    private Lookup context = Lookup.EMPTY;
    private final List<Object> contextContent = new ArrayList<>();
    private boolean indent;
    private String header = FileHeaderProvider.getDefault().getHeader();
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Adds new specific prebuilt configurers
     * @param xStreamConfigurer configurer
     * @return the current builder instance
     */
    public Builder withConfigurer(XStreamConfigurer xStreamConfigurer) {
      xStreamConfigurers.add(xStreamConfigurer);

      if (xStreamConfigurer instanceof QNameMapConfigurer) {
        qNameMapConfigurers.add((QNameMapConfigurer) xStreamConfigurer);
      }
      if (xStreamConfigurer instanceof XStreamConfigurerWithDependencies) {
        for (String dependentMimeType : ((XStreamConfigurerWithDependencies) xStreamConfigurer).getDependencies()) {
          for (XStreamConfigurer dependentXStreamConfigurer : Lookups.forPath("Loaders/" + dependentMimeType + "/Configurers")
                  .lookupAll(XStreamConfigurer.class)) {
            xStreamConfigurers.add(dependentXStreamConfigurer);
          }
        }
      }
      return this;
    }
    
    /**
     * Adds details to the QName mapper for tags using namespaces.
     * @param qNameMapConfigurer qname mapper
     * @return current builder instance
     */
    public Builder withConfigurer(QNameMapConfigurer qNameMapConfigurer) {
      qNameMapConfigurers.add(qNameMapConfigurer);
      return this;
    }
    
    /**
     * The lookup object to be passed to the configurers
     * @param context the lookup object
     * @return current builder instance
     */
    public Builder withContext(Lookup context) {
      this.context = context;
      return this;
    }
    
    /**
     * Use an object as a lookup context
     * @param context the object
     * @return current builder instance
     */
    public Builder withContext(Object context) {
      contextContent.add(context);
      return this;
    }
    
    /**
     * Sets the class loader to be used to find bound classes
     * @param classLoader the class loader
     * @return current builder instance
     */
    public Builder withClassLoader(ClassLoader classLoader) {
      this.classLoader = classLoader;
      return this;
    }

    /**
     * Sets the class loader of a specific calling class
     * @param callerClass the caller class
     * @return the current builder instance
     */
    public Builder withCallerClass(Class<?> callerClass) {
      classLoader = callerClass.getClassLoader();
      return this;
    }

    /**
     * Sets the class loader of a specific caller instance
     * @param caller the caller instance
     * @return the current builder instance
     */
    public Builder withCaller(Object caller) {
      classLoader = caller.getClass().getClassLoader();
      return this;
    }

    /**
     * Set the comment header for the generated XML (if created).
     * @param header the comment header
     * @return the current builder instance
     */
    public Builder withHeader(String header) {
      this.header = header;
      return this;
    }
    
    /**
     * Sets special configurers and class loaders associated with a mime type
     * @param mimeType the mime type
     * @return current builder instance
     */
    public Builder withMimeType(String mimeType) {
      for (QNameMapConfigurer qNameMapConfigurer : Lookups.forPath("Loaders/" + mimeType + "/Configurers")
              .lookupAll(QNameMapConfigurer.class)) {
        qNameMapConfigurers.add(qNameMapConfigurer);
      }
      for (XStreamConfigurer xStreamConfigurer : Lookups.forPath("Loaders/" + mimeType + "/Configurers")
              .lookupAll(XStreamConfigurer.class)) {
        xStreamConfigurers.add(xStreamConfigurer);

        if (xStreamConfigurer instanceof XStreamConfigurerWithDependencies) {
          for (String dependentMimeType : ((XStreamConfigurerWithDependencies) xStreamConfigurer).getDependencies()) {
            for (XStreamConfigurer dependentXStreamConfigurer : Lookups.forPath("Loaders/" + dependentMimeType + "/Configurers")
                    .lookupAll(XStreamConfigurer.class)) {
              xStreamConfigurers.add(dependentXStreamConfigurer);
            }
          }
        }
      }
      for (XStreamClassLoaderProvider xStreamClassLoaderProvider : Lookups.forPath("Loaders/" + mimeType + "/Configurers")
              .lookupAll(XStreamClassLoaderProvider.class)) {
        classLoaderProviders.add(xStreamClassLoaderProvider);
      }

      return this;
    }

    /**
     * Sets special configurers and class loaders associated with several mime types
     * @param mimeTypes the mime types
     * @return current builder instance
     */
    public Builder withMimeTypes(String... mimeTypes) {
      for (String mimeType : mimeTypes) {
        withMimeType(mimeType);
      }
      return this;
    }

    /**
     * Generated XML will be indented
     * @return current builder instance
     */
    public Builder indent() {
      indent = true;
      return this;
    }

    /**
     * Flag to indent or not the generated XML
     * @param indent indent flag
     * @return current builder instance
     */
    public Builder withIndent(boolean indent) {
      this.indent = indent;
      return this;
    }

    /**
     * Sets a new property for new XStream instances. This values will be used
     * for all XStream instances created with this builder instance. To apply
     * changes to an individual XStream instance, a specific configurer must be
     * defined.
     *
     * @param name the parameter name
     * @param value the parameter value
     * @return current builder instance
     */
    public Builder withProperty(String name, Object value) {
      properties.put(name, value);
      return this;
    }

    /**
     * Sets a new set of properties for new XStream instances.The description of
     * {@link #withProperty(java.lang.String, java.lang.Object)} applies to all
     * parameters in the properties object.
     *
     * @param properties the properties
     * @return current builder instance
     */
    public Builder withProperties(Map<String, Object> properties) {
      this.properties.putAll(properties);
      return this;
    }

    /**
     * Sets the maximum attribute size for a new XStream instance.
     * @param size the maximum allowed size
     * @return current builder instance
     */
    public Builder withMaximumAttributeSize(int size) {
      return withProperty("com.ctc.wstx.maxAttributeSize", size);
    }

    private Lookup createLookup() {
      if (contextContent.isEmpty()) {
        return context;
      } else {
        if (context == Lookup.EMPTY) {
          return Lookups.fixed(contextContent.toArray());
        }
        return new ProxyLookup(context, Lookups.fixed(contextContent.toArray()));
      }
    }

    /**
     * Create a new XStream instance with the configuration parameters
     * @return the new XStream instance
     */
    public XStream build() {
      Lookup lookup = createLookup();

      QNameMap qmap = new QNameMap();
      for (QNameMapConfigurer qNameMapConfigurer : Lookup.getDefault().lookupAll(QNameMapConfigurer.class)) {
        qNameMapConfigurer.registerQNames(qmap, lookup);
      }
      for (QNameMapConfigurer qNameMapConfigurer : qNameMapConfigurers) {
        qNameMapConfigurer.registerQNames(qmap, lookup);
      }

      StaxDriver driver = createDriver(qmap, indent, header, properties);

      ClassLoader actualClassLoader = classLoader;
      if (!classLoaderProviders.isEmpty()) {
        CompositeClassLoader compositeClassLoader = new CompositeClassLoader();
        compositeClassLoader.add(classLoader);
        for (XStreamClassLoaderProvider classLoaderProvider : classLoaderProviders) {
          compositeClassLoader.add(classLoaderProvider.getClassLoader());
        }

        actualClassLoader = compositeClassLoader;
      }

      XStream xStream = createXStream(driver, actualClassLoader);
      for (XStreamConfigurer xStreamConfigurer : Lookup.getDefault().lookupAll(XStreamConfigurer.class)) {
        xStreamConfigurer.configure(xStream, lookup);
      }
      for (XStreamConfigurer xStreamConfigurer : xStreamConfigurers) {
        xStreamConfigurer.configure(xStream, lookup);
      }

      return xStream;
    }
  }
}
