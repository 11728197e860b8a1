/*
 * Synchronizes a directory of .trainset files with the trainsets a TRENO connection lists. execute
 * first scans the destination tree, reads only the uuid and name attributes of each file's
 * trainset element, and indexes them by UUID; it then fetches the TRENO trainsets for the
 * configured project and its code and name registers. A TRENO trainset whose UUID has no local
 * file is written as a new file, with a speed type resolved from the regulations file. One whose
 * code differs from the local name has its file moved to a path built from the code. Local files
 * whose UUID TRENO does not list are left as they are.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.CharMatcher;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoTrainset;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Ant task for importing rolling stock parameters from TRENO catalogs.
 * 
 * <p>The task configuration requires a set of connection parameters describing where and how to connect to TRENO
 * service and a set of additional parameters describing which data to import and how to interpret TRENO codes. The
 * remaining parameters are optional.</p>
 */
public class ImportTrenoRollingStockTask extends Task {

  /**
   * Shared by createConnection and createImportParameters; each call replaces it with a fresh
   * instance, so only the element created last is seen by execute.
   */
  private TrenoImportParameters importParameters;
  /**
   * Root scanned recursively for existing trainsets; new and renamed files are placed directly in
   * it, not in subdirectories.
   */
  private File destDir;
  /**
   * Regulations XML read in createTrainset to resolve speed types, so it is only opened when at
   * least one new trainset is created.
   */
  private File regulationsFile;
  /**
   * Passed unchanged to listTrainsets; defaults to true.
   */
  private boolean skipUnusedFormations = true;

  /**
   * Sets the destination directory where the output is placed.
   * 
   * @param destDir destination directory
   */
  public void setDestDir(File destDir) {
    this.destDir = destDir;
  }

  /**
   * Creates connection parameters. This is the same as {@link #createImportParameters()}.
   * 
   * @return embedded connection parameters
   */
  public TrenoImportParameters createConnection() {
    importParameters = new TrenoImportParameters();
    return importParameters;
  }

  /**
   * Creates import parameters. This is the same as {@link #createConnection()}.
   * 
   * @return embedded import parameters
   */
  public TrenoImportParameters createImportParameters() {
    importParameters = new TrenoImportParameters();
    return importParameters;
  }

  public void setRegulationsFile(File regulationsFile) {
    this.regulationsFile = regulationsFile;
  }

  public void setSkipUnusedFormations(boolean skipUnusedFormations) {
    this.skipUnusedFormations = skipUnusedFormations;
  }

  @Override
  public void execute() throws BuildException {
    // Checked first so a missing nested element fails before the directory is scanned or a
    // connection is opened.
    if (importParameters == null) {
      throw new BuildException("import parameters not found");
    }

    try {
      // The ** glob crosses directory boundaries, so any path ending in .trainset matches at any
      // depth below destDir.
      PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**.trainset");

      Path destDirPath = destDir.toPath();

      // Files.walk also yields destDir itself and its subdirectories, hence the regular-file
      // filter before the glob.
      List<Path> trainsetFiles =
          Files.walk(destDirPath).filter(entry -> Files.isRegularFile(entry)).filter(path -> matcher.matches(path))
              .collect(Collectors.toList());

      Map<Path, Trainset> trainsetsByPath = new HashMap<>();
      for (Path trainsetFile : trainsetFiles) {
        // Every file is parsed before TRENO is contacted; a file with malformed XML or no trainset
        // element throws IllegalArgumentException and stops the task.
        Trainset trainset = parseTrainset(trainsetFile);
        trainsetsByPath.put(trainsetFile, trainset);
      }

      Map<String, Path> trainsetPathByUUID = new HashMap<>();
      Map<String, String> trainsetNameByUUID = new HashMap<>();

      // If two files share a UUID, the one visited last in HashMap order wins in both maps and the
      // other takes no part in this run.
      for (Map.Entry<Path, Trainset> entry : trainsetsByPath.entrySet()) {
        trainsetPathByUUID.put(entry.getValue().getUUID(), entry.getKey());
        trainsetNameByUUID.put(entry.getValue().getUUID(), entry.getValue().getName());
      }

      TrenoConnection trenoConnection = TrenoConnection.createConnection(importParameters);
      TrenoProject project = trenoConnection.getProject(importParameters.getProject());
      TrenoRegister codeRegister = trenoConnection.getRegister(project, importParameters.getCodeRegister());
      TrenoRegister nameRegister = trenoConnection.getRegister(project, importParameters.getNameRegister());
      Collection<TrenoTrainset> trenoTrainsets =
          trenoConnection.listTrainsets(project, codeRegister, nameRegister, skipUnusedFormations);

      // Three cases per TRENO trainset: an unknown UUID creates a file, a known UUID with a
      // different code moves its file, a matching code does nothing. Example: local name "IC 2/3"
      // and TRENO code "IC 2-3" move the file to "IC 2-3.trainset".
      for (TrenoTrainset trenoTrainset : trenoTrainsets) {
        String uuid = trenoTrainset.getUuid();
        String trenoCode = trenoTrainset.getCode();
        String speedTypeUuid = trenoTrainset.getSpeedType();
        Path existingTrainsetFile = trainsetPathByUUID.get(uuid);

        if (existingTrainsetFile == null) {
          log("Saving new trainset: " + trenoCode, Project.MSG_INFO);
          // Two codes that normalize to the same name resolve to the same path, and the later
          // write overwrites the earlier file.
          Path newTrainsetPath = destDirPath.resolve(normalizeFileName(trenoCode) + ".trainset");
          createTrainset(newTrainsetPath, trenoCode, uuid, speedTypeUuid);

        } else if (!trenoCode.equals(trainsetNameByUUID.get(uuid))) {
          // The comparison uses the name attribute read from the file, not the file name, so a
          // file whose name attribute already equals the code stays where it is.
          log("Renaming trainset: from " + trainsetNameByUUID.get(uuid) + " to " + trenoCode, Project.MSG_INFO);
          Path newTrainsetPath = destDirPath.resolve(normalizeFileName(trenoCode) + ".trainset");
          // REPLACE_EXISTING in renameTrainset means a file already at the target path is
          // overwritten.
          renameTrainset(existingTrainsetFile, newTrainsetPath, trenoCode);
        }
      }
    } catch (IOException ex) {
      // I/O failures fail the build; runtime exceptions from parsing
      // or writing still propagate.
      throw new BuildException("Error", ex);
    }
  }

  /**
   * Builds a trainset from the TRENO UUID and code, sets its speed type and writes it as UTF-8
   * XML. The regulations are deserialized from regulationsFile on each call, and the resulting
   * instance is then passed in the trainset serializer's lookup context.
   */
  private void createTrainset(Path path, String name, String uuid, String speedTypeUUID) {
    Trainset trainset = new Trainset(uuid, name);

    XStream regulationsSerializer =
        XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
    Regulations regulations = (Regulations) regulationsSerializer.fromXML(regulationsFile);
    // Resolves the speed type UUID reported by TRENO against the regulations just loaded.
    SpeedType speedType = regulations.getSpeedTypeResolver().fromUUID(speedTypeUUID);
    trainset.setSpeedType(speedType);

    XStream trainsetSerializer =
        XStreamConfigurationSupport.create(Lookups.fixed(regulations), getClass().getClassLoader(),
            new String[] {"text/trainset+xml"});

    try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
      trainsetSerializer.toXML(trainset, writer);
    } catch (IOException ex) {
      throw new IllegalArgumentException("Invalid trainset file", ex);
    }
  }

  /**
   * Moves the existing file to newPath, replacing any file already there; an I/O failure surfaces
   * as IllegalArgumentException rather than BuildException.
   */
  private void renameTrainset(Path oldPath, Path newPath, String name) {
    try {
      Files.move(oldPath, newPath, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new IllegalArgumentException("Cannot rename trainset", ex);
    }
  }

  /**
   * Streams the file with StAX and returns at the first element whose local name is trainset, so
   * the rest of the document is never read. Missing uuid or name attributes become empty strings;
   * reaching the end without such an element, or any XML or I/O error, throws
   * IllegalArgumentException.
   */
  private Trainset parseTrainset(Path path) {
    try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      XMLStreamReader xmlStreamReader = XML_INPUT_FACTORY.createXMLStreamReader(reader);
      // The current event is examined before next(), so START_DOCUMENT is seen first and the
      // reader advances only past events that are not the trainset start element.
      while (xmlStreamReader.hasNext()) {
        switch (xmlStreamReader.getEventType()) {
          case XMLStreamReader.START_ELEMENT:
            if (xmlStreamReader.getName().getLocalPart().equals("trainset")) {
              String name = "";
              String uuid = "";
              // Attributes are matched by local name, so a namespace prefix on uuid or name is
              // ignored; other attributes fall through the switch.
              for (int i = 0; i < xmlStreamReader.getAttributeCount(); i++) {
                switch (xmlStreamReader.getAttributeLocalName(i)) {
                  case "uuid":
                    uuid = xmlStreamReader.getAttributeValue(i);
                    break;
                  case "name":
                    name = xmlStreamReader.getAttributeValue(i);
                    break;
                }
              }
              return new Trainset(uuid, name);
            }
        }
        xmlStreamReader.next();
      }
    } catch (IOException | XMLStreamException ex) {
      throw new IllegalArgumentException("Invalid trainset file", ex);
    }

    throw new IllegalArgumentException("Invalid trainset file");
  }

  /**
   * One factory instance serves every parseTrainset call.
   */
  private final static XMLInputFactory XML_INPUT_FACTORY = createInputFactory();

  // DTDs and external entities are not needed to read trainset headers
  private static XMLInputFactory createInputFactory() {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    return factory;
  }

  private final static String INVALID_FILENAME_CHARS = "\\/:*?\"<>|";
  private final static CharMatcher INVALID_FILENAME_CHAR_MATCHER =
      CharMatcher.anyOf(INVALID_FILENAME_CHARS).precomputed();

  /**
   * Replaces each run of consecutive characters from INVALID_FILENAME_CHARS with a single
   * underscore: "A/B" becomes "A_B", and "A:/B" also becomes "A_B".
   */
  private static String normalizeFileName(String s) {
    return INVALID_FILENAME_CHAR_MATCHER.collapseFrom(s, '_');
  }
}
