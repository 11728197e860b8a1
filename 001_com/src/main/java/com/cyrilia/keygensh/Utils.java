package com.cyrilia.keygensh;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class Utils {

    private static final String OFFLINE_MACHINE_FILE_NBPREF_KEY = "offline-machine-file";

    private static long lastNtpValue = 0;
    private static long lastNptRequestTime = 0;

    /**
     * Send a request to an internet NTP time server to get the current instant,
     * otherwise returns the local system clock
     *
     * @return the current instant
     */
    public static Instant getCurrentInstant() {

        // Do not ask to the NTP server at every call
        if (lastNtpValue > 0 && (System.currentTimeMillis() - lastNptRequestTime) < 1000 * 60 * 30) {

            // Uses the cached NTP time, advanced by the local time elapsed since that request.
            // Milliseconds are divided down to whole seconds. For example, a cache of 1,000,000 ms
            // plus 2,500 ms elapsed gives second 1002.
            return Instant.ofEpochSecond((lastNtpValue + (System.currentTimeMillis() - lastNptRequestTime)) / 1000);
        }

        // The receive can block for up to 5 s. After that it throws, and the method falls back to
        // the local clock captured on the next line.
        int timeout = 1000 * 5;
        String ntpServer = "it.pool.ntp.org";
        // This is the local clock value returned when any network step fails. The cache is then
        // left as it was.
        Date now = new Date();

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Set timeout
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpServer);
            byte[] buf = new NtpMessage().toByteArray();

            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            // Set the transmit timestamp *just* before sending the packet
            NtpMessage.encodeTimestamp(packet.getData(), 40,
                    (System.currentTimeMillis() / 1000.0) + 2208988800.0);
            socket.send(packet);

            // Get response
            packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);

            NtpMessage msg = new NtpMessage(packet.getData());

            // Converts the server's receive timestamp from NTP seconds to Unix milliseconds. The
            // network delay is not compensated.
            lastNtpValue = (long) ((msg.receiveTimestamp - (double) 2208988800L) * 1000.0);
            // Records when the cached value was taken. The 30-minute reuse window above is
            // measured from this time.
            lastNptRequestTime = System.currentTimeMillis();
            now = new Date(lastNtpValue);
        } catch (IOException e) {
            // Fall back to the local system clock
        } finally {
            // The socket is closed on both the success path and the failure path.
            if (socket != null) {
                socket.close();
            }
        }

        return now.toInstant();
    }

    /**
     * Exclude the wrapping "----- BEGIN LICENSE KEY -----" and
     * "----- END LICENSE KEY -----"
     *
     * @param licenseText the full license text
     * @return the license key, or an empty string if none is found
     */
    public static String extractLicenseKey(String licenseText) {
        String licenseKey = "";

        // All whitespace is removed first, so the markers become "-----BEGINLICENSEKEY-----" and
        // the "\\s?" parts match nothing. Text before the BEGIN marker is discarded.
        String[] pieces = licenseText.replaceAll("\\n|\\s", "").split("-+BEGIN\\s?LICENSE\\s?KEY-+");
        if (pieces != null && pieces.length > 1) {
            // Anything after the END marker is dropped. If there is no END marker, the whole rest
            // of the text counts as the key.
            pieces = pieces[1].split("-+END\\s?LICENSE\\s?KEY-+");
            if (pieces != null && pieces.length > 0) {
                licenseKey = pieces[0];
            }
        }

        return licenseKey;
    }

    /**
     * Returns the license text with all whitespace removed, the key removed, and every BEGIN/END
     * LICENSE KEY and MACHINE FILE marker stripped. The key is passed to replaceAll, so it is used
     * as a regular expression.
     */
    public static String extractLicenseData(String licenseText) {
        String licenseKey = extractLicenseKey(licenseText);
        return licenseText
                .replaceAll("\\n|\\s", "")
                .replaceAll(licenseKey, "")
                .replaceAll("-*BEGIN\\s?LICENSE\\s?KEY-*", "")
                .replaceAll("-*END\\s?LICENSE\\s?KEY-*", "")
                .replaceAll("-*BEGIN\\s?MACHINE\\s?FILE-*", "")
                .replaceAll("-*END\\s?MACHINE\\s?FILE-*", "");
    }

    /**
     * Used building blocks for hexadecimal representation of a binary data
     */
    private final static char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Decodes hexadecimal characters into bytes
     */
    public static byte[] decodeHex(char[] data) {

        // define byte array to hold the result
        byte[] out = new byte[data.length >> 1];
        int j = 0;

        // two characters forms the hex value.
        for (int i = 0; i < data.length; i++) {
            int v = Character.digit(data[i], 16) << 4;
            i++;
            v = v | Character.digit(data[i], 16);
            out[j++] = (byte) v;
        }
        return out;
    }

    /**
     * Used to build output as Hex
     */
    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length << 1];
        // two characters form the hex value.
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            // The mask and the unsigned shift keep the index in 0..15 even for negative bytes. For
            // example, byte -1 gives "ff".
            out[k++] = hexDigits[(0xF0 & data[i]) >>> 4];
            out[k++] = hexDigits[0x0F & data[i]];
        }
        return new String(out);
    }

    /**
     * Splits the string into 32-character chunks, hex-encodes each one, and joins them with "-".
     * An empty string has zero chunks, so the final substring call would receive -1.
     */
    private static String encodeHexFromString(String data) {
        int chunkSize = 32;
        String result = "";
        if (data == null) {
            return "";
        }

        int nrOfChunks = (int) Math.ceil(data.length() / (double) chunkSize);
        for (int i = 0; i < nrOfChunks; i++) {

            String substring = data.substring(i * chunkSize, Math.min((i + 1) * chunkSize, data.length()));
            // getBytes uses the platform charset, so a chunk can encode to more than 64 hex
            // characters.
            result += encodeHexString(substring.getBytes()) + "-";
        }

        // Strip last "-"
        return result.substring(0, result.length() - 1);
    }

    /**
     * This is the inverse of encodeHexFromString: each "-"-separated piece is decoded separately
     * and the results are concatenated.
     */
    private static String decodeHexFromString(String data) {
        String result = "";

        String[] pieces = data.split("-");
        byte[] hexString;

        for (String s : pieces) {
            hexString = Utils.decodeHex(s.toCharArray());
            result += new String(hexString);
        }

        return result;
    }

    public static void saveMachineFile(String machineFile, ProductLicense pl) {

        // Old chunks are always cleared first, so a shorter file never leaves stale trailing
        // chunks. A null file therefore acts as a pure delete.
        deleteMachineFile(pl);

        if (machineFile == null) {
            return;
        }

        int size = machineFile.length();
        // Preferences reject values longer than Preferences.MAX_VALUE_LENGTH (8192), so larger
        // files are stored in numbered chunks. For example, 20000 characters become keys .1, .2
        // and .3 holding 8192, 8192 and 3616 characters.
        int chunkSize = 8192;

        try {
            // Se il file è più grande del chunk size lo devo spezzare prima di salvarlo nelle prefs
            if (size > chunkSize) {

                int index = 1;
                int start = 0;
                while (start < size) {

                    if (size - start > chunkSize) {

                        int end = start + chunkSize;
                        String block = machineFile.substring(start, end);
                        // Keys start at 1 with no gaps, because readMachineFile stops at the first
                        // missing index.
                        pl.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + index++, block);
                        start += chunkSize;
                    } else {
                        String block = machineFile.substring(start);
                        pl.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + index++, block);
                        start = size;
                    }
                }
            } else {
                pl.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + ".1", machineFile);
            }
        } catch (IllegalArgumentException ex) {
            log(Level.SEVERE, "Could not save offline machine file file", ex);
        }

        try {
            pl.getPreferences().flush();
        } catch (BackingStoreException ex) {
            Logger.getLogger(ProductLicense.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void deleteMachineFile(ProductLicense pl) {

        // This path matches the one read by readLicenseDataFromMachineFile. The file counts as
        // present only if it is readable and writable.
        String path = System.getProperty("user.home") + File.separator + pl.getProductCode() + File.separator + "license.lic";
        File f = new File(path);
        if (isPresent(f)) {
            f.delete();
        }

        // Only chunk keys 1 to 80 are cleared, which covers files up to 80 × 8192 = 655360
        // characters.
        for (int i = 1; i < 81; i++) {
            pl.getPreferences().remove(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i);
        }
    }

    /**
     * Read the license info from the license file or, if missing, from the
     * current machine preferences...
     *
     * @param pl
     * @return true if a license was found and it was successfully processed
     */
    public static boolean readLicenseDataFromMachineFile(ProductLicense pl) {
        String machineFile = "";
        String licenseText = "";

        // The file on disk takes precedence over the chunks stored in preferences.
        String path = System.getProperty("user.home") + File.separator + pl.getProductCode() + File.separator + "license.lic";
        File f = new File(path);
        // Cerco il file della licenza su file system, in ~/productCode/license.lic
        if (isPresent(f)) {
            try (Scanner s = new Scanner(f)) {
                while (s.hasNextLine()) {
                    // Lines are joined without separators. This is harmless because the extraction
                    // methods strip all whitespace anyway.
                    machineFile += s.nextLine();
                }
            } catch (Exception ex) {
                LicenseLogger.log(ProductLicense.class.getName(), Level.SEVERE, "An error occurred while reading the license file!", ex);
                return false;
            }
        } else {
            machineFile = Utils.readMachineFile(pl.getPreferences());
        }

        // Se il machine file esiste già...
        if (!machineFile.isEmpty()) {
            licenseText = machineFile;
        } else {
            // No license data is present
            return false;
        }

        // The dongle setting is read before the license is replaced, so the new key and text are
        // applied under the same hardware-id mode.
        boolean useDongle = pl.isCustomHardwareIdUsed();
        pl.setLicenseKeyNoRequests(Utils.extractLicenseKey(licenseText), useDongle);
        pl.setLicenseTextNoRequests(Utils.extractLicenseData(licenseText), useDongle);
        pl.saveLicense();
        return true;
    }

    private static boolean isPresent(File f) {
        try {
            // Any SecurityException from the access checks is treated as the file being absent.
            return f.exists() && f.canRead() && f.canWrite();
        } catch (Exception ex) {
            return false;
        }
    }

    private static String readMachineFile(Preferences preferences) {

        String result = "";
        int index = 1;
        // Reads chunks .1, .2, and so on until the first missing index. If there are none, the
        // result is an empty string.
        String block = preferences.get(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + index, null);

        while (block != null) {

            result += block;
            index++;
            block = preferences.get(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + index, null);
        }

        return result;
    }

    public static String getUserHomeName() {

        String name = System.getProperty("user.home");
        try {
            // Only the last path element of the home directory is kept. The full path remains as a
            // fallback if that fails.
            name = new File(System.getProperty("user.home")).getName();
        } catch (Exception ex) {
            log(Level.WARNING, "User home name can not be resolved");
        }

        return name;
    }

    /**
     * Get the hostname
     *
     * @return the local host name, or "unknown" if it can not be resolved
     */
    public static String getHostName() {
        String hostname = "unknown";
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            log(Level.WARNING, "Hostname can not be resolved");
        }

        return hostname;
    }

    /**
     * Get the current public ip address, needs an internet connection...
     *
     * @return the current public ip address, or an empty string or null if an
     * error occurred
     */
    public static String getPublicIp() {
        String ip = "";
        try {
            URL whatismyip = new URL("http://checkip.amazonaws.com");
            BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));

            // The result is null when the response body is empty. The reader is not closed here.
            ip = in.readLine(); //you get the IP as a String
        } catch (IOException ex) {
            log(Level.WARNING, "Ip cannot be resolved");
        }

        return ip;
    }

    // Seed values for the dongle
    private final static int[] DONGLE_SEED = {0, 0};
    private final static int DONGLE_USER_CODE = 4013617;

    /**
     * Any Throwable, including errors from loading the dongle's native library, yields null.
     */
    public static String getDongleUUID(boolean logErrors) {
        try (Dongle hl = new Dongle(DONGLE_USER_CODE, DONGLE_SEED)) {
            return hl.getCustomHardwareId();
        } catch (Throwable t) {
            if (logErrors) {
                LicenseLogger.log(ProductLicense.class.getName(), Level.INFO, "Could not load dongle...");
            }
            return null;
        }
    }

    public static String getDongleUUID() {
        return getDongleUUID(true);
    }

    /**
     * Gets the non-empty machine serial numbers, sorted by priority
     *
     * @return the list of machine serial numbers
     */
    public static List<String> getMachineUUIDs() {

        // Sorts by priority string in ascending order, so the HDD serial ("1") comes first, then
        // the volume ("2"), then Ethernet ("3"). Null and empty serials are then removed.
        return Utils.getMachineUUIDInfo().stream().sorted().map(Serial::getSerialNumber).collect(Collectors.toList())
                .stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.toList());
    }

    private static String ethSerial = null;
    private static String hddSerial = null;
    private static String volumeSerial = null;

    /**
     * Each serial is looked up once and cached for the process. A source that returned null is
     * queried again on the next call.
     */
    public static List<Serial> getMachineUUIDInfo() {

        if (ethSerial == null) {
            ethSerial = HardwareID.getHardwareIDFromEthernetAddress();
        }

        if (volumeSerial == null) {
            volumeSerial = HardwareID.getHardwareIDFromVolumeSerialNumber();
        }

        if (hddSerial == null) {
            hddSerial = HardwareID.getHardwareIDFromHDDSerial();
        }

        // Priorities are compared as strings. This matches numeric order only while every priority
        // is a single character.
        return Arrays.asList(new Serial(ethSerial, "Ethernet address", "3"),
                new Serial(volumeSerial, "System disk volume UUID", "2"),
                new Serial(hddSerial, "HDD manufacturer serial number", "1"));
    }

    public static List<String> getMachineIds(boolean useDongle) throws NoMachineIdException {
        List<String> ids;
        if (useDongle) {
            // With a dongle, the list holds one element, which may be null. In that case the check
            // below throws.
            ids = Arrays.asList(Utils.getDongleUUID());
        } else {
            ids = Utils.getMachineUUIDs();
        }

        // An exception is thrown only when every id is null.
        if (!ids.stream().filter(x -> x != null).findAny().isPresent()) {
            throw new NoMachineIdException("Could not determine the " + (useDongle ? "Donge" : "Machine") + " ID!");
        }

        return ids;
    }

    public static void log(Level level, String msg) {
        LicenseLogger.log(ProductLicense.class.getName(), level, msg);
    }

    static void log(Level level, String msg, Exception ex) {
        LicenseLogger.log(ProductLicense.class.getName(), level, msg, ex);
    }

    static void log(Level level, String msg, Object... params) {
        LicenseLogger.log(ProductLicense.class.getName(), level, msg, params);
    }

    public static String toProperCase(String s) {
        // Returns the empty string and single characters upper-cased. A null argument throws.
        if (s.length() <= 1) {
            return s.toUpperCase();
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Decrypt an offline license contained in payload, using the license key
     * and a product id.
     *
     * @param licenseKey the license key
     * @param productId the product id
     * @param payload The encrypted payload that can be decrypted by the
     * combination of the above two params
     * @return the decrypted license
     * @throws NoSuchAlgorithmException
     */
    public static String decryptOfflineLicense(String licenseKey, String productId, String payload) throws IllegalStateException, InvalidCipherTextException, NoSuchAlgorithmException {

        // The payload format is "ciphertext.nonce.tag", each part Base64 encoded. Fewer than three
        // parts causes an ArrayIndexOutOfBoundsException.
        String cipherText = payload.split("\\.", 3)[0];
        String nonce = payload.split("\\.", 3)[1];
        String mac = payload.split("\\.", 3)[2];

        byte[] cipher = Base64.getDecoder().decode(cipherText);
        byte[] n = Base64.getDecoder().decode(nonce);
        byte[] m = Base64.getDecoder().decode(mac);
        String combination = licenseKey + productId;

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(combination.getBytes());
        // The AES-256 key is the SHA-256 digest of the license key concatenated with the product
        // id, encoded in the platform charset.
        byte[] key = sha.digest();

        // A 128-bit GCM tag is used, with no associated data.
        AEADParameters keyParam = new AEADParameters(new KeyParameter(key), 128, n, null);

        GCMBlockCipher gcmCipher = new GCMBlockCipher(new AESEngine());
        gcmCipher.init(false, keyParam);

        // GCM decryption expects the tag appended after the ciphertext, so the two arrays are
        // joined in that order.
        byte[] enc = new byte[cipher.length + m.length];
        System.arraycopy(cipher, 0, enc, 0, cipher.length);
        System.arraycopy(m, 0, enc, cipher.length, m.length);

        byte[] plainText = new byte[gcmCipher.getOutputSize(enc.length)];

        int outputLen = gcmCipher.processBytes(enc, 0, enc.length, plainText, 0);
        // doFinal checks the tag. A wrong key, nonce or tag makes it fail instead of returning
        // plaintext.
        gcmCipher.doFinal(plainText, outputLen);

        return new String(plainText);
    }

    /**
     * Given a date returns the the seconds time delta from now. The date is
     * expected either as an ISO 8601 instant or as a local date or date-time,
     * which is interpreted in the system default time zone
     *
     * @param date yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss or
     * yyyy-MM-dd'T'HH:mm:ssZ
     * @return the seconds time delta from now or Long.MIN_VALUE if the given
     * date is null or invalid
     */
    public static long getSecondsTill(String date) {
        // Long.MIN_VALUE marks an unusable date, so callers must test for it before using the
        // value as a delta.
        if (date == null || date.isEmpty()) {
            return Long.MIN_VALUE;
        }

        Long epochSecond = getEpochSecond(date);
        if (epochSecond == null) {
            return Long.MIN_VALUE;
        }

        // A negative result means the date is already in the past, measured against NTP time when
        // available.
        return epochSecond - Utils.getCurrentInstant().getEpochSecond();
    }

    /**
     * Given a date, either as an ISO 8601 instant or as a local date or
     * date-time interpreted in the system default time zone, returns the
     * number of seconds elapsed since January 1, 1970, 00:00:00 GMT
     *
     * @param date yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss or
     * yyyy-MM-dd'T'HH:mm:ssZ
     * @return null if date is null or invalid
     */
    public static Long getEpochSecond(String date) {
        // The formats are tried in order: an ISO instant such as "2024-01-01T00:00:00Z" matches
        // here first.
        try {
            Instant date2 = Instant.parse(date);
            return date2.getEpochSecond();
        } catch (Exception ex) {
        }

        try {
            LocalDate date2 = LocalDate.parse(date);
            // A date alone means midnight at the start of that day in the system default zone.
            return date2.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (Exception ex) {
        }

        try {
            LocalDateTime result = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").parse(date, LocalDateTime::from);
            return result.atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (Exception ex) {
        }

        try {
            // The parsed offset is ignored: the value is converted to LocalDateTime and placed in
            // the system zone instead.
            ZonedDateTime result = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").parse(date, LocalDateTime::from).atZone(ZoneId.systemDefault());
            return result.toEpochSecond();
        } catch (Exception ex) {
        }

        log(Level.SEVERE, "Could not parse date: " + date);

        return null;
    }

    public static Long getEpochSecond(Instant date) {
        try {
            // An Instant's epoch second does not depend on the zone. The catch applies only to a
            // null argument, which gives 0.
            Long result = date.atZone(ZoneId.systemDefault()).toEpochSecond();
            return result;
        } catch (Exception ex) {
            log(Level.SEVERE, "Could not convert instant to epoch: " + date);
            return 0L;
        }
    }

    public static class Serial implements Comparable<Serial> {
        private final String serialNumber;
        private final String name;
        private final String priority;

        public Serial(String serialNumber, String name, String priority) {
            this.serialNumber = serialNumber;
            this.name = name;
            this.priority = priority;
        }

        public String getSerialNumber() {
            // A null serial is reported as an empty string, which getMachineUUIDs filters out.
            if (serialNumber == null) {
                return "";
            }

            return serialNumber;
        }

        public String getName() {
            return name;
        }

        public String getPriority() {
            return priority;
        }

        @Override
        public int compareTo(Serial o) {
            // Comparison is lexicographic on the priority string, and a null priority throws.
            return this.priority.compareTo(o.getPriority());
        }
    }
}
