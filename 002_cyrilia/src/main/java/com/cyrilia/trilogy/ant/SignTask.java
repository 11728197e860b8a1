package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.GlobPatternMapper;

/**
 * Ant task that writes an RSA signature for each input resource, using a PKCS#8 private key in PEM
 * or DER format.
 */
public class SignTask extends Task {

    private final List<ResourceCollection> resourceCollections = new ArrayList<>();

    private File destDir;
    private File signatureFile;
    private Mapper mapper;
    private File privateKeyFile;
    private String privateKeyPassword;

    public void setDestDir(File destDir) {
        this.destDir = destDir;
    }


    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    /**
     * Each input file is added as its own collection, so giving two files trips the multiple-input
     * checks in execute.
     */
    public void setInputFile(File inputFile) {
        resourceCollections.add(new FileResource(inputFile));
    }

    public void setSignatureFile(File signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * This is an alias of setSignatureFile, and whichever setter runs last wins.
     */
    public void setOutputFile(File outputFile) {
        this.signatureFile = outputFile;
    }

    public Mapper createMapper() throws BuildException {
        if (this.mapper != null) {
            throw new BuildException("Cannot define more than one mapper", getLocation());
        }
        this.mapper = new Mapper(getProject());
        return this.mapper;
    }

    public void setPrivateKeyFile(File privateKeyFile) throws IOException, GeneralSecurityException {
        this.privateKeyFile = privateKeyFile;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    /**
     * An explicit signature file takes precedence over the mapper. Only the first name the mapper
     * produces is used, and mapped names are resolved under destDir.
     */
    private File calculateOutputFile(String inputFileName) {
        if (signatureFile != null) {
            return signatureFile;
        }
        if (mapper != null) {
            final FileNameMapper fileNameMapper = mapper.getImplementation();
            final String fileName = fileNameMapper.mapFileName(inputFileName)[0];
            return new File(destDir, fileName);
        }
        throw new BuildException("Please specify a mapper or a file");
    }

    @Override
    public void execute() throws BuildException {

        if (privateKeyFile == null) {
            throw new BuildException("No key file", getLocation());
        }

        // With neither a mapper nor a signature file set, a default mapper is installed that maps
        // each name to the same name plus ".sig". For example, "data.xml" becomes "data.xml.sig".
        if (mapper == null && this.signatureFile == null) {
            this.mapper = new Mapper(getProject());
            final GlobPatternMapper globPatternMapper = new GlobPatternMapper();
            globPatternMapper.setFrom("*");
            globPatternMapper.setTo("*.sig");
            this.mapper.add(globPatternMapper);
        }

        if (resourceCollections.isEmpty()) {
            throw new BuildException("No input file", getLocation());
        }

        // The default mapper above is installed whenever no signature file is given. This means
        // that past this point a null mapper implies a single explicit signature file.
        if (resourceCollections.size() > 1 && mapper == null) {
            throw new BuildException("Mapper is required for multiple input files", getLocation());
        }

        // Only the first collection is sized here, and that is enough because the check above
        // already rejects more than one collection without a mapper.
        if (resourceCollections.iterator().next().size() > 1 && mapper == null) {
            throw new BuildException("Mapper is required for multiple input files", getLocation());
        }

        if (this.destDir == null) {
            this.destDir = getProject().getBaseDir();
        }

        try {
            final PrivateKey privateKey = loadPrivateKey();

            // A failure on any resource fails the task, as does a failure to load the key.
            for (ResourceCollection resourceCollection : resourceCollections) {
                for (Resource resource : resourceCollection) {
                    try (
                        InputStream in = resource.getInputStream();
                        OutputStream out = new FileOutputStream(calculateOutputFile(resource.getName()));
                    ) {
                        RSAUtils.sign(in, out, privateKey);
                    } catch (Exception ex) {
                        throw new BuildException("Cannot sign file " + resource.getName() + ": " + ex.getMessage(), ex, getLocation());
                    }
                }
            }
        } catch (GeneralSecurityException | IOException ex) {
            throw new BuildException("Verify failed: " + ex.getMessage(), ex);
        }
    }

    private PrivateKey loadPrivateKey() throws IOException, GeneralSecurityException {
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePrivate(loadPrivateKeySpec());
    }

    private PKCS8EncodedKeySpec loadPrivateKeySpec() throws IOException, GeneralSecurityException {
        // A non-empty password means the key file holds an encrypted PKCS#8 structure. The PBE
        // algorithm and its parameters are read from that structure itself.
        if (!Strings.isNullOrEmpty(privateKeyPassword)) {
            final EncryptedPrivateKeyInfo encryptPKInfo = new EncryptedPrivateKeyInfo(loadPrivateKeyBytes());
            final Cipher cipher = Cipher.getInstance(encryptPKInfo.getAlgName());
            final SecretKeyFactory secFac = SecretKeyFactory.getInstance(encryptPKInfo.getAlgName());
            final Key pbeKey = secFac.generateSecret(new PBEKeySpec(privateKeyPassword.toCharArray()));
            cipher.init(Cipher.DECRYPT_MODE, pbeKey, encryptPKInfo.getAlgParameters());
            return encryptPKInfo.getKeySpec(cipher);
        }
        return new PKCS8EncodedKeySpec(loadPrivateKeyBytes());
    }

    private byte[] loadPrivateKeyBytes() throws IOException, GeneralSecurityException {
        final String ext = Files.getFileExtension(privateKeyFile.getName());
        if ("pem".equalsIgnoreCase(ext)) {
            // The PEM header and footer lines are stripped and the remaining base64 body is
            // decoded. Both "\n" and "\r" are removed, so either line ending style is accepted.
            final String content = Files.asCharSource(privateKeyFile, StandardCharsets.US_ASCII).read();
            final String base64 = content
                    .replaceAll("[\\r\\n]", "")
                    .replaceAll("-----BEGIN[^-]+KEY-----", "")
                    .replaceAll("-----END[^-]+KEY-----", "");
            return Base64.getDecoder().decode(base64);
        } else if ("der".equalsIgnoreCase(ext)) {
            return Files.asByteSource(privateKeyFile).read();
        }
        // The key format is chosen purely by file extension, compared without regard to case.
        throw new GeneralSecurityException("Unsupported key format: " + ext);
    }
}
