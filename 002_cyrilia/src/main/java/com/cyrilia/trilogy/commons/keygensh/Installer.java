/*
 * Prepares native dependencies when the module is validated. It first loads a platform-specific
 * native library named by getLibraryFilename and is64bit, then stores the absolute path of
 * diskid32.exe in HardwareID. Both steps locate files through the installed module when one owns
 * this class, and otherwise use paths under src/main/libs relative to the working directory.
 */
package com.cyrilia.trilogy.commons.keygensh;

import com.cyrilia.keygensh.HardwareID;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.InstalledFileLocator;
import org.openide.modules.ModuleInfo;
import org.openide.modules.ModuleInstall;
import org.openide.modules.Modules;
import org.openide.util.BaseUtilities;

public class Installer extends ModuleInstall {

    @Override
    public void validate() {
        // getLibraryFilename runs outside the try, so on an unsupported OS validate throws
        // IllegalStateException, which the NetBeans module system treats as a refusal to load the
        // module.
        String libraryPathResource = "modules/lib/" + getLibraryFilename();
        try {
            // Load Matrix
            ModuleInfo module = Modules.getDefault().ownerOf(Installer.class);
            // A null owner means the class is not running inside the module system, so the
            // development path is used instead.
            if (module != null) {
                // Running as an installed module
                File libFile = InstalledFileLocator.getDefault().locate(
                        libraryPathResource,
                        module.getCodeNameBase(),
                        false);
                System.load(libFile.getAbsolutePath());
            } else {
                // Running in IDE (dev/test)
                File libFile = new File("src/main/libs/" + getLibraryFilename());
                System.load(libFile.getAbsolutePath());
            }
        } catch (UnsatisfiedLinkError e) {
            // Only a failed System.load is caught and logged; validation then carries on with the
            // diskid32 step.
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Unable to load library [{0}]", libraryPathResource);
        }

        // Load diskid32
        libraryPathResource = "modules/lib/diskid32.exe";
        try {
            ModuleInfo module = Modules.getDefault().ownerOf(Installer.class);
            if (module != null) {
                // Running as an installed module
                File libFile = InstalledFileLocator.getDefault().locate(
                        "modules/lib/diskid32.exe",
                        module.getCodeNameBase(),
                        false);
                // Only the path is recorded here; nothing is loaded.
                HardwareID.diskid32Location = libFile.getAbsolutePath();
            } else {
                // Running in IDE (dev/test)
                File libFile = new File("src/main/libs/diskid32.exe");
                HardwareID.diskid32Location = libFile.getAbsolutePath();
            }
        } catch (UnsatisfiedLinkError e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Unable to load library [{0}]", libraryPathResource);
        }
    }

    private static String getLibraryFilename() {
        if (BaseUtilities.isMac()) {
            return "libmxmac260.dylib";
        } else if (BaseUtilities.isUnix()) {
            if (is64bit()) {
                return "libmxlin64.so";
            } else {
                return "libmxlin.so";
            }
        } else if (BaseUtilities.isWindows()) {
            if (is64bit()) {
                // On Windows, mapLibraryName adds the platform suffix, so this returns, for
                // example, matrix64.dll.
                return System.mapLibraryName("matrix64");
            } else {
                return System.mapLibraryName("matrix32");
            }
        } else {
            throw new IllegalStateException("OS not supported");
        }
    }

    private static boolean is64bit() {
        String[] systemProperties = {
                "sun.arch.data.model", // Oracle JRE
                "com.ibm.vm.bitmode", // IBM JRE
                "os.arch"}; // Potentially everything else
        for (String systemProperty : systemProperties) {
            String byteModel = System.getProperty(systemProperty);
            if (byteModel != null) {
                // The first property that is set decides. A value of 64 or amd64 counts as 64-bit
                // and 32 or x86 does not. If no property is set the result is false, which selects
                // the 32-bit name.
                return byteModel.indexOf("64") >= 0;
            }
        }
        return false;
    }
}
