package com.cyrilia.trilogy.trenoconnector.trenolive;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;
import com.cyrilia.trilogy.trenoconnector.TrenoPowerSupply;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoScenario;
import com.cyrilia.trilogy.trenoconnector.TrenoSpeedType;
import com.cyrilia.trilogy.trenoconnector.TrenoTimetable;
import com.cyrilia.trilogy.trenoconnector.TrenoTrainset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.openide.util.Lookup;

/**
 * A TRENOLive connection.
 *
 * <p>This class implements the {@link TrenoConnection} to provide access to a TRENOLive installation via a REST
 * API.</p>
 * 
 */
public class TrenoLiveConnection implements TrenoConnection {
  /** TRENOLive connection parameter. */
  private final TrenoConnectionParameters parameters;

  /**
   * Constructs a new TRENOLive connection.
   *
   * @param parameters
   *          the connection parameter
   */
  public TrenoLiveConnection(TrenoConnectionParameters parameters) {
    // The parameters are read again on every call, so each request builds a fresh HTTPConnection
    // from the current URL and credentials. This class holds no connection state of its own.
    this.parameters = parameters;
  }

  @Override
  public Collection<TrenoProject> listProjects() {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    // A new serializer is built per call, configured only for the projects wrapper.
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoProjectsXStreamConfiguer())
        .build();
    // The fetched wrapper is unwrapped here, so callers get the list rather than the XML root
    // object.
    return httpConnection.<TrenoProjects>fetch("/projects/", TrenoProjects.class, modelSerializer).getProjects();
  }

  /**
   * Wrapper for a collection of projects retrieved from the TRENOLive API.
   *
   * <p>The backend provides the project collection wrapped into a unique <code>projects</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoProjects {
    /** The projects. */
    private final List<TrenoProject> projects = new ArrayList<>();

    /**
     * Returns the projects.
     *
     * @return the projects
     */
    public List<TrenoProject> getProjects() {
      // The field is final and initialized, but XStream may create the object without running the
      // initializer, leaving it null when the response has no project elements. The null check
      // turns that case into an empty list.
      return projects == null ? Collections.<TrenoProject>emptyList() : projects;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoProjects} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoProject} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoProjectsXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("projects", TrenoProjects.class);
      // The items appear directly under the root as "project" elements, with no intermediate
      // element for the list field.
      xStream.addImplicitCollection(TrenoProjects.class, "projects", "project", TrenoProject.class);
      xStream.useAttributeFor(TrenoProject.class, "code");
      xStream.useAttributeFor(TrenoProject.class, "name");
      xStream.useAttributeFor(TrenoProject.class, "lastCommonDataEdit");
    }
  }




  @Override
  public Collection<TrenoScenario> listScenarios(TrenoProject project) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoScenariosXStreamConfiguer())
        .build();
    return httpConnection.<TrenoScenarios>fetch("/projects/" + project.getCode() + "/scenarios/", TrenoScenarios.class, modelSerializer).getScenarios();
  }

  /**
   * Wrapper for a collection of scenarios retrieved from the TRENOLive API.
   *
   * <p>The backend provides the scenario collection wrapped into a unique <code>scenarios</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoScenarios {
    /** The scenarios. */
    private final List<TrenoScenario> scenarios = new ArrayList<>();

    /**
     * Returns the scenarios.
     *
     * @return the scenarios
     */
    public List<TrenoScenario> getScenarios() {
      // This guards against a null list when XStream creates the object without the field
      // initializer, for example when no scenario elements are present.
      return scenarios == null ? Collections.<TrenoScenario>emptyList() : scenarios;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoScenarios} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoScenario} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoScenariosXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("scenarios", TrenoScenarios.class);
      xStream.addImplicitCollection(TrenoScenarios.class, "scenarios", "scenario", TrenoScenario.class);
      xStream.useAttributeFor(TrenoScenario.class, "code");
      xStream.useAttributeFor(TrenoScenario.class, "name");
      xStream.useAttributeFor(TrenoScenario.class, "startDate");
      xStream.useAttributeFor(TrenoScenario.class, "endDate");
      xStream.useAttributeFor(TrenoScenario.class, "scenarioCreation");
      xStream.useAttributeFor(TrenoScenario.class, "lastInfrastructureEdit");
      xStream.useAttributeFor(TrenoScenario.class, "lastTimetableEdit");
    }
  }



  @Override
  public Collection<TrenoRegister> listRegisters(TrenoProject project) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoRegistersXStreamConfiguer())
        .build();
    // the first register is always the default register that is not included in the project register list
    Collection<TrenoRegister> registers = new ArrayList<>();
    // The default register is added first and ahead of the fetched ones, so callers can rely on it
    // being the first element of the returned collection.
    registers.add(TrenoRegister.getDefault());

    // the registers provided by the TRENOLive endpoint
    registers.addAll(httpConnection
        .<TrenoRegisters>fetch("/projects/" + project.getCode() + "/registers/", TrenoRegisters.class, modelSerializer).getRegisters());

    return registers;
  }

  /**
   * Wrapper for a collection of registers retrieved from the TRENOLive API.
   *
   * <p>The backend provides the register collection wrapped into a unique <code>registers</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoRegisters {
    /** The registers. */
    private final List<TrenoRegister> registers = new ArrayList<>();

    /**
     * Returns the registers.
     *
     * @return the registers
     */
    public List<TrenoRegister> getRegisters() {
      // This guards against a null list when XStream creates the object without the field
      // initializer.
      return registers == null ? Collections.<TrenoRegister>emptyList() : registers;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoRegisters} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoRegister} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoRegistersXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("registers", TrenoRegisters.class);
      xStream.addImplicitCollection(TrenoRegisters.class, "registers", "register", TrenoRegister.class);
      xStream.useAttributeFor(TrenoRegister.class, "code");
      xStream.useAttributeFor(TrenoRegister.class, "name");
      xStream.useAttributeFor(TrenoRegister.class, "mandatory");
    }
  }


  @Override
  public Collection<TrenoSpeedType> listSpeedTypes(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoSpeedTypesXStreamConfiguer())
        .build();
    // Unlike the projects, scenarios and registers paths, this path has no trailing slash.
    return httpConnection.<TrenoSpeedTypes>fetch("/projects/" + project.getCode() + "/speedtypes", TrenoSpeedTypes.class, modelSerializer).getSpeedTypes();
  }

  /**
   * Wrapper for a collection of speed types retrieved from the TRENOLive API.
   *
   * <p>The backend provides the speed type collection wrapped into a unique <code>speedTypes</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoSpeedTypes {
    /** The speed types. */
    private final List<TrenoSpeedType> speedTypes = new ArrayList<>();

    /**
     * Returns the speed types.
     *
     * @return the speed types
     */
    public List<TrenoSpeedType> getSpeedTypes() {
      // This guards against a null list when XStream creates the object without the field
      // initializer.
      return speedTypes == null ? Collections.<TrenoSpeedType>emptyList() : speedTypes;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoSpeedTypes} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoSpeedType} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoSpeedTypesXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("speedTypes", TrenoSpeedTypes.class);
      xStream.addImplicitCollection(TrenoSpeedTypes.class, "speedTypes", "speedType", TrenoSpeedType.class);
      xStream.useAttributeFor(TrenoSpeedType.class, "uuid");
      xStream.useAttributeFor(TrenoSpeedType.class, "code");
      xStream.useAttributeFor(TrenoSpeedType.class, "name");
    }
  }

  @Override
  public Collection<TrenoPowerSupply> listPowerSupplies(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoPowerSuppliesXStreamConfiguer())
        .build();
    // Unlike the projects, scenarios and registers paths, this path has no trailing slash.
    return httpConnection.<TrenoPowerSupplies>fetch("/projects/" + project.getCode() + "/powersupplies", TrenoPowerSupplies.class, modelSerializer).getPowerSupplies();
  }

  /**
   * Wrapper for a collection of power supplies retrieved from the TRENOLive API.
   *
   * <p>The backend provides the power supply collection wrapped into a unique <code>powerSupplies</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoPowerSupplies {
    /** The power supplies. */
    private final List<TrenoPowerSupply> powerSupplies = new ArrayList<>();

    /**
     * Returns the power supplies.
     *
     * @return the power supplies
     */
    public List<TrenoPowerSupply> getPowerSupplies() {
      // This guards against a null list when XStream creates the object without the field
      // initializer.
      return powerSupplies == null ? Collections.<TrenoPowerSupply>emptyList() : powerSupplies;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoPowerSupplies} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoPowerSupply} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoPowerSuppliesXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("powerSupplies", TrenoPowerSupplies.class);
      xStream.addImplicitCollection(TrenoPowerSupplies.class, "powerSupplies", "powerSupply", TrenoPowerSupply.class);
      xStream.useAttributeFor(TrenoPowerSupply.class, "uuid");
      xStream.useAttributeFor(TrenoPowerSupply.class, "code");
      xStream.useAttributeFor(TrenoPowerSupply.class, "name");
    }
  }

  @Override
  public Collection<TrenoTrainset> listTrainsets(TrenoProject project, TrenoRegister codeRegister, TrenoRegister nameRegister, boolean skipUnusedTrainsets) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());
    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoTrainsetsXStreamConfiguer())
        .build();
    // The boolean is sent as the literal "true" or "false" query value.
    return httpConnection
        .<TrenoTrainsets>fetch("/projects/" + project.getCode() + "/trainsets/?skipUnusedTrainsets=" + skipUnusedTrainsets, TrenoTrainsets.class, modelSerializer)
        .getTrainsets();
  }

  /**
   * Wrapper for a collection of trainsets retrieved from the TRENOLive API.
   *
   * <p>The backend provides the trainsets collection wrapped into a unique <code>trainsets</code> object. This object
   * cannot be directly mapped into java since it does not provide accessors for the collection part. Therefore we
   * first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoTrainsets {
    /** The trainsets. */
    private final List<TrenoTrainset> trainsets = new ArrayList<>();

    /**
     * Returns the trainsets.
     *
     * @return the trainsets
     */
    public List<TrenoTrainset> getTrainsets() {
      // This guards against a null list when XStream creates the object without the field
      // initializer.
      return trainsets == null ? Collections.<TrenoTrainset>emptyList() : trainsets;
    }
  }

  /**
   * Custom XML mapper configurator for the {@link TrenoTrainsets} wrapper object.
   *
   * <p>In addition to the normal attribute mapping we need to flatten out the implicit {@link TrenoTrainset} collection
   * (implicit collections are a specialty of XStream that remove the collection item from the XML but instead use the
   * XML item sequence to infer collection item size).</p>
   */
  public static class TrenoTrainsetsXStreamConfiguer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
      xStream.alias("trainsets", TrenoTrainsets.class);
      xStream.addImplicitCollection(TrenoTrainsets.class, "trainsets", "trainset", TrenoTrainset.class);
      xStream.useAttributeFor(TrenoTrainset.class, "uuid");
      xStream.useAttributeFor(TrenoTrainset.class, "code");
      xStream.useAttributeFor(TrenoTrainset.class, "name");
      xStream.useAttributeFor(TrenoTrainset.class, "speedType");
    }
  }

  @Override
  public void loadMacro(TrenoProject project, TrenoScenario scenario, TrenoRegister codeRegister, TrenoRegister nameRegister, File outputDir) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    // open the stream to the macro.zip endpoint
    String url = String.format("/projects/%s/scenarios/%s/macro.zip", project.getCode(), scenario.getCode());
    // The register selection travels as a query string appended to the path, and is empty when
    // both registers are null or default.
    url = url + createQueryString(codeRegister, nameRegister);
    try (InputStream inputStream = httpConnection.inputStream(url);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

      // unzip the content into the target directory
      byte[] buf = new byte[1024];
      for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
        String fileName = zipEntry.getName();
        // Every entry goes through resolveEntryFile before anything is written, so an entry that
        // escapes outputDir aborts the whole download. Files already extracted before that entry
        // stay on disk.
        File newFile = resolveEntryFile(outputDir, fileName);
        System.out.println("Unzipping to " + newFile.getAbsolutePath());
        // Creates the entry's parent directories, because a zip may list a file before, or
        // without, any directory entry for its folder. A directory entry itself is only created
        // as a directory.
        if (zipEntry.isDirectory()) {
          newFile.mkdirs();
          continue;
        }
        new File(newFile.getParent()).mkdirs();
        try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
          int len;
          // ZipInputStream.read returns -1 at the end of the current entry, not at the end of the
          // archive, so this loop copies exactly one entry per pass of the outer loop.
          while ((len = zipInputStream.read(buf)) > 0) {
            fileOutputStream.write(buf, 0, len);
          }
        }
        // Closing the entry skips any unread data, so the next getNextEntry starts at the
        // following entry.
        zipInputStream.closeEntry();
      }
    } catch (IOException ex) {
      // IOExceptions, including the path check from resolveEntryFile, are wrapped unchecked, with
      // the cause kept, because the interface method declares no checked exception.
      throw new RuntimeException("Failed to load macro: " + ex.getLocalizedMessage(), ex);
    }
  }

  @Override
  public boolean isSimulationSupported()
  {
    return true;
  }

  @Override
  public List<TrenoTimetable> listTimetables(TrenoProject project, TrenoScenario scenario,
      TrenoRegister codeRegister, TrenoRegister nameRegister)
  {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    XStream modelSerializer = XStreamConfigurationSupport
        .builder()
        .withCaller(this)
        .withConfigurer(new TrenoSimulationsXStreamConfiguer())
        .build();

    return httpConnection.<TrenoTimetables>fetch("/projects/" + project.getCode() + "/scenarios/" + scenario.getCode() + "/timetables/", TrenoTimetables.class, modelSerializer).getTimetables();
  }

  /**
   * Wrapper for a collection of timetables (timetables) retrieved from the TRENOLive API.
   *
   * <p>The backend provides the list of timetables wrapped into a unique <code>timetables</code> object.
   * This object cannot be directly mapped into java since it does not provide accessors for the collection part.
   * Therefore we first map the XML response into this object and then unpack the collection and return it.</p>
   */
  public static class TrenoTimetables
  {
    private final List<TrenoTimetable> timetables = new ArrayList<>();

    public List<TrenoTimetable> getTimetables()
    {
      // This guards against a null list when XStream creates the object without the field
      // initializer.
      return timetables == null ? Collections.<TrenoTimetable>emptyList() : timetables;
    }
  }

  /**
   * Configures XStream for the timetables wrapper, flattening the "timetable" elements into its
   * list and mapping the timetable fields from XML attributes.
   */
  public static class TrenoSimulationsXStreamConfiguer implements XStreamConfigurer
  {
    @Override
    public void configure(XStream xStream, Lookup lkp)
    {
      xStream.alias("timetables", TrenoTimetables.class);
      xStream.addImplicitCollection(TrenoTimetables.class, "timetables", "timetable", TrenoTimetable.class);
      xStream.useAttributeFor(TrenoTimetable.class, "code");
      xStream.useAttributeFor(TrenoTimetable.class, "name");
      xStream.useAttributeFor(TrenoTimetable.class, "description");
      xStream.useAttributeFor(TrenoTimetable.class, "stochastic");
      xStream.useAttributeFor(TrenoTimetable.class, "startDate");
      xStream.useAttributeFor(TrenoTimetable.class, "startTime");
      xStream.useAttributeFor(TrenoTimetable.class, "duration");
      xStream.useAttributeFor(TrenoTimetable.class, "area");
      // The field "area" is read from, and written to, the XML attribute named "simulationArea".
      // This alias must stay paired with the useAttributeFor line above.
      xStream.aliasAttribute(TrenoTimetable.class, "area", "simulationArea");
    }
  }

  @Override
  public void loadTimetable(TrenoProject project, TrenoScenario scenario, TrenoRegister codeRegister,
      TrenoRegister nameRegister, String simulationCode, File outputDir)
  {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    // open the stream to the timetable.zip endpoint
    String url = String.format("/projects/%s/scenarios/%s/timetables/%s/timetable.zip", project.getCode(), scenario.getCode(), simulationCode);
    // The register selection travels as a query string appended to the path, and is empty when
    // both registers are null or default.
    url = url + createQueryString(codeRegister, nameRegister);
    try (InputStream inputStream = httpConnection.inputStream(url);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

      // unzip the content into the target directory
      byte[] buf = new byte[1024];
      for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry())
      {
        String fileName = zipEntry.getName();
        // Every entry goes through resolveEntryFile before anything is written, so an entry that
        // escapes outputDir aborts the whole download. Files already extracted before that entry
        // stay on disk.
        File newFile = resolveEntryFile(outputDir, fileName);
        System.out.println("Unzipping to " + newFile.getAbsolutePath());
        // Creates the entry's parent directories, because a zip may list a file before, or
        // without, any directory entry for its folder.
        if (zipEntry.isDirectory())
        {
          newFile.mkdirs();
          continue;
        }
        new File(newFile.getParent()).mkdirs();
        try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
          int len;
          // ZipInputStream.read returns -1 at the end of the current entry, so this loop copies
          // exactly one entry.
          while ((len = zipInputStream.read(buf)) > 0)
          {
            fileOutputStream.write(buf, 0, len);
          }
        }
        zipInputStream.closeEntry();
      }
    } catch (IOException ex) {
      // IOExceptions, including the path check from resolveEntryFile, are wrapped unchecked with
      // the cause kept.
      throw new RuntimeException("Failed to load timetable: " + ex.getLocalizedMessage(), ex);
    }
  }

  @Override
  public void storeResults(TrenoProject project, TrenoScenario scenario, String timetableCode, String simulationCode, final File inputFile) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    // open the stream to the results.zip endpoint
    String url = String.format("/projects/%s/scenarios/%s/timetables/%s/simulations/%s/results.zip", project.getCode(), scenario.getCode(), timetableCode, simulationCode);

    // The callback streams the file body into the request. The checked IOException is rethrown
    // unchecked because the lambda cannot throw it.
    httpConnection.outputStream(url, out -> {
      try (InputStream fIn = new FileInputStream(inputFile)) {
        byte[] buf = new byte[1024];
        int len;
        while ((len = fIn.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
      catch (IOException ex) {
        throw new RuntimeException("Failed to store results: " + ex.getLocalizedMessage(), ex);
      }
    });
  }

  @Override
  public boolean isRunningTimeCalculationSupported() {
    return true;
  }

  @Override
  public void storeMicroModel(TrenoProject project, TrenoScenario scenario, String microModelCode, final File inputFile) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    // open the stream to the micro.zip endpoint
    String url = String.format("/projects/%s/scenarios/%s/micros/%s/micro.zip", project.getCode(), scenario.getCode(), microModelCode);

    // The callback streams the file body into the request, and read failures are rethrown
    // unchecked.
    httpConnection.outputStream(url, out -> {
      try (InputStream fIn = new FileInputStream(inputFile)) {
        byte[] buf = new byte[1024];
        int len;
        while ((len = fIn.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
      catch (IOException ex) {
        throw new RuntimeException("Failed to store micro model: " + ex.getLocalizedMessage(), ex);
      }
    });
  }

  @Override
  public void storeRollingStock(TrenoProject project, String rollingStockCode, final File inputFile) {
    HTTPConnection httpConnection = new HTTPConnection(parameters.getUrl(), parameters.getUsername(), parameters.getPassword());

    // open the stream to the rollingstock.zip endpoint
    String url = String.format("/projects/%s/rollingstocks/%s/rollingstock.zip", project.getCode(), rollingStockCode);

    // The callback streams the file body into the request, and read failures are rethrown
    // unchecked.
    httpConnection.outputStream(url, out -> {
      try (InputStream fIn = new FileInputStream(inputFile)) {
        byte[] buf = new byte[1024];
        int len;
        while ((len = fIn.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
      catch (IOException ex) {
        throw new RuntimeException("Failed to store rolling stock: " + ex.getLocalizedMessage(), ex);
      }
    });
  }

  /**
   * Resolves the target file of a zip entry and ensures it lies within the output directory.
   *
   * @param outputDir
   *          the output directory
   * @param fileName
   *          the zip entry name
   * @return the target file
   * @throws IOException
   *           if the entry would be written outside of the output directory
   */
  private static File resolveEntryFile(File outputDir, String fileName) throws IOException {
    // Builds the target path by joining the output directory and the raw entry name, so names such
    // as "../x" or "a/../../x" are kept as given and only resolved by the canonical path check
    // below.
    File newFile = new File(outputDir + File.separator + fileName);
    String basePath = outputDir.getCanonicalPath();
    // The separator is appended so that a sibling directory sharing the prefix does not pass the
    // check. For example, with base "/out", the path "/out2/x" would pass a bare
    // startsWith("/out") test but fails against "/out/". A root base already ends with the
    // separator, so it is used as is.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    // Canonical paths resolve "..", "." and symbolic links before the comparison. An entry whose
    // resolved path equals the base directory itself also fails, because it lacks the trailing
    // separator.
    if (!newFile.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("Zip entry is outside of the target directory: " + fileName);
    }
    return newFile;
  }

  /**
   * Create the query string to transport the code and name register settings.
   *
   * @param codeRegister
   *          the code register
   * @param nameRegister
   *          the name register
   * @return the query string if necessary (either explicit name register or code register selected), empty otherwise
   */
  private String createQueryString(TrenoRegister codeRegister, TrenoRegister nameRegister) {
    // The "?" prefix is added only when at least one parameter is present. With no parameters,
    // setEmptyValue makes toString return "" instead of "?".
    StringJoiner query = new StringJoiner("&", "?", "");
    query.setEmptyValue("");

    // add optional code and name register
    if (codeRegister != null && !codeRegister.getCode().equals("<default>")) {
      query.add("codeRegister=" + codeRegister.getCode());
    }
    if (nameRegister != null && !nameRegister.getCode().equals("<default>")) {
      query.add("nameRegister=" + nameRegister.getCode());
    }

    return query.toString();
  }
}
