package com.cymelia.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Reads an input stream, detects its encoding from the Byte Order Mark (BOM) at
 * the beginning of the stream, and produces a {@link Reader} instance with an
 * appropriate charset so the stream contents can be read.
 * 
 * A common issue with reading text files that have a BOM is that the BOM can
 * end up as an extra character at the beginning of the stream.
 * 
 * */
public class BomAwareReader extends BufferedReader {
    private final Charset charset;
    private final ByteOrderMark bom;

    private BomAwareReader(Reader reader, ByteOrderMark bom, Charset charset) {
        super(reader);
        this.bom = bom;
        this.charset = charset;
    }
    
    /**
     * Opens a file on the file system and returns a new {@link BomAwareReader}
     * for reading the contents from the file.
     */
    public static BomAwareReader open(String filePath)
            throws IOException {
        return open(new FileInputStream(filePath));
    }
    
    /**
     * Opens a file on the file system and returns a new {@link BomAwareReader}
     * for reading the contents from the file. If the file has no BOM, then the
     * {@code defaultCharset} will be used.
     */
    public static BomAwareReader open(String filePath, Charset defaultCharset)
            throws IOException {
        return open(new FileInputStream(filePath), defaultCharset);
    }
    
    /**
     * Opens a {@link File} on the file system and returns a new {@link BomAwareReader}
     * for reading the contents from the file.
     */
    public static BomAwareReader open(File file)
            throws IOException {
        return open(new FileInputStream(file));
    }

    /**
     * Opens a {@link File} on the file system and returns a new {@link BomAwareReader}
     * for reading the contents from the file. If the file has no BOM, then the 
     * {@code defaultCharset} will be used.
     */
    public static BomAwareReader open(File file, Charset defaultCharset)
            throws IOException {
        return open(new FileInputStream(file), defaultCharset);
    }

    /**
     * Opens an {@link InputStream} and returns a {@link BomAwareReader} for
     * reading the stream contents. The {@link Charset} used to decode the
     * stream will default to {@code Charset.defaultCharset()} and we'll try to
     * detect the encoding from the Byte Order Mark (BOM) in the file.
     */
    public static BomAwareReader open(InputStream stream)
            throws IOException {
        return open(stream, Charset.defaultCharset());
    }

    /**
     * Opens an {@link InputStream} and returns a {@link BomAwareReader} for
     * reading the stream contents. The {@link Charset} used to decode the
     * stream will default to {@code defaultCharset} and we'll try to detect the
     * encoding from the Byte Order Mark (BOM) in the file.
     */
    public static BomAwareReader open(InputStream stream, Charset defaultCharset)
            throws IOException {

        // commons-io has a handy BOMInputStream class
        BOMInputStream bomStream = new BOMInputStream(stream, false, ByteOrderMark.UTF_8,
                ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE,
                ByteOrderMark.UTF_32LE);
        // When no listed BOM is found, bom stays null and the reader uses defaultCharset.
        ByteOrderMark bom = null;
        String charsetStr = null;
        Charset charset = null;

        bom = bomStream.getBOM();
        charsetStr = bomStream.getBOMCharsetName();

        // if there's a BOM, we'll use it to determine the appropriate encoding
        // scheme
        charset = (charsetStr == null) ? defaultCharset : Charset.forName(charsetStr);
        // bomStream was built with include=false, so the BOM bytes are consumed and never reach
        // the decoded text.
        InputStreamReader streamReader = new InputStreamReader(bomStream, charset);
        
        // the stream reader instance is now positioned past the BOM (if any) so
        // wrap as a BomAwareReader instance to get buffering and some access to
        // BOM and charset data
        BomAwareReader trenoReader = new BomAwareReader(streamReader, bom, charset);

        return trenoReader;
    }

    
    /**
     * Gives the charset actually used: the one from the BOM, or else the supplied default.
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns null when the stream had no recognised BOM.
     */
    public ByteOrderMark getBom() {
        return bom;
    }

}
