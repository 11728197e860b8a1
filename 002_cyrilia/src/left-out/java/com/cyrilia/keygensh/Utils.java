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

	// Machine file preferences key
	private final static String OFFLINE_MACHINE_FILE_NBPREF_KEY = "offline-machine-file";

	// Cache of the last time received from the ntp server
	private static long lastNtpValue = 0;
	private static long lastNptRequestTime = 0;

	/**
	 * Get current time from an ntp server
	 * It uses a cache mechanism to reduce requests
	 * @return Instant - the TS of the current time
	 */
	public static Instant getCurrentInstant(){
		long maxCachedNtpTime = 1000*60*30; // 30 minutes in ms
		if(lastNtpValue > 0 && System.currentTimeMillis()-lastNptRequestTime < maxCachedNtpTime) {
			// Inside the 30 minute window no request is sent. The cached NTP time is advanced by
			// the local time elapsed since it was fetched. For example, 1000000 ms cached plus
			// 2500 ms elapsed gives epoch second 1002.
			return Instant.ofEpochSecond((lastNtpValue+(System.currentTimeMillis()-lastNptRequestTime))/1000);
		}
		int timeout = 5000; // 5 sec
		String ntpUrl = "it.pool.ntp.org";
		Date date = new Date();
		DatagramSocket socket = null;

		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(ntpUrl);
			byte[] buf = new NtpMessage().toByteArray();
			// Port 123 is the standard NTP port.
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);

			//  Set the transmit timestamp *just* before sending the packet
			NtpMessage.encodeTimestamp(packet.getData(), 40, (System.currentTimeMillis() / 1000.0) + 2208988800.0);
			socket.send(packet);

			//  Get response
			packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			NtpMessage msg = new NtpMessage(packet.getData());
			// NTP counts seconds from 1900, so the 1970 offset is removed before converting to
			// milliseconds. The offset is added the same way when the request timestamp is
			// encoded.
			lastNtpValue = (long) ((msg.receiveTimestamp - 2208988800L) * 1000);
			// The cache is only refreshed on success. After a failure the next call tries the
			// server again.
			lastNptRequestTime = System.currentTimeMillis();
			date = new Date(lastNtpValue);

		} catch (IOException ex) {
			// Fall back to the local time
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// If the request fails, this is the local time taken before the request was sent.
		return date.toInstant();
	}


	/**
	 * Extract the license key from license blob
	 * @param data license blob
	 * @return the license key
	 */
	public static String extractLicenseKey(String data) {
		String result = "";
		// All whitespace is removed first, so the markers are matched as "BEGINLICENSEKEY". The
		// optional \s in the pattern also accepts the spaced form.
		String line = data.replaceAll("\\n|\\s", "");
		String[] keyPartBegin = line.split("-+BEGIN\\s?LICENSE\\s?KEY-+");
		// Without a BEGIN marker, the result is the empty string.
		if (keyPartBegin != null && keyPartBegin.length > 1) {
			String[] keyPartEnd = keyPartBegin[1].split("-+END\\s?LICENSE\\s?KEY-+");
			if (keyPartEnd != null && keyPartEnd.length > 0) {
				result = keyPartEnd[0];
			}
		}
		return result;
	}

	/**
	 * Extract the license data from the license blob
	 * @param data license blob
	 * @return the license data
	 */
	public static String extractLicenseData(String data) {
		String licenseKey = extractLicenseKey(data);
		String result = data
				.replaceAll("\\n|\\s", "")
				.replaceAll(licenseKey, "")
				.replaceAll("-*BEGIN\\s?LICENSE\\s?KEY-*", "")
				.replaceAll("-*END\\s?LICENSE\\s?KEY-*", "")
				.replaceAll("-*BEGIN\\s?MACHINE\\s?FILE-*", "")
				.replaceAll("-*END\\s?MACHINE\\s?FILE-*", "");

		return result;
	}


	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	 /**
	 * Converts an array of characters representing hexadecimal values into an array of bytes of those same values. The
	 * returned array will be half the length of the passed array, as it takes two characters to represent any given
	 * byte. An exception is thrown if the passed char array has an odd number of elements.
	 *
	 * @param data An array of characters containing hexadecimal digits
	 * @return A byte array containing binary data decoded from the supplied char array.
	 *
	 */
	public static byte[] decodeHex(char[] data) {
		int l = data.length;
		byte[] out = new byte[l >> 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; j < l; i++) {
			// Each pair of hex chars builds one byte: high nibble first, then low.
			int f = Character.digit(data[j], 16) << 4;
			j++;
			f = f | Character.digit(data[j], 16);
			j++;
			out[i] = (byte) f;
		}
		return out;
	}

	/**
	 * Converts an array of bytes into a string of characters representing the hexadecimal values of each byte in order.
	 * The returned string will be double the length of the passed array, as it takes two characters to represent any
	 * given byte.
	 * @param data a byte[] to convert to Hex characters
	 * @return A String containing hexadecimal characters
	 */
	public static String encodeHexString(byte[] data) {
		int l = data.length;
		char[] out = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Masking before the shift stops the sign of negative bytes spilling into the index.
			// For example, byte 0xAB gives "a" and then "b".
			out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
			out[j++] = HEX_DIGITS[0x0F & data[i]];
		}
		return new String(out);
	}

	/**
	 * Converts a string into an array of characters representing the hexadecimal values of each byte in order.
	 * Breaks into blocks of 64 chars to facilitate copy/paste
	 * @param data String to convert in Hex characters
	 * @return Hex in String
	 */
	private static String encodeHexFromString(String data) {
		int maxChars = 32;
		String hex = "";
		if (data == null) {
			return "";
		}
		// Breaks into 32 chars blocks
		for(int i=0; i<Math.ceil((double)data.length()/(double)maxChars); i++) {
			String part = data.substring((i*maxChars), Math.min(((i+1)*maxChars), data.length()));
			hex += encodeHexString(part.getBytes()) + "-";
		}
		// This drops the trailing "-" left by the loop.
		hex = hex.substring(0, hex.length()-1);
		
		return hex;
	}
	
	private static String decodeHexFromString(String hex) {
		String result = "";
		// Splitting on "-" reverses the block joining done by encodeHexFromString.
		String[] parts = hex.split("-");
		for(String part : parts) {
			result += new String(decodeHex(part.toCharArray()));
		}

		return result;
	}

	/**
	 * Save the machine file data to the license preferences so product can find the data
	 * @param licenseData with blob 
	 * @param license a ProductLicense whose preferences store the data
	 */
	public static void saveMachineFile(String licenseData, ProductLicense license) {
		// Old chunks are cleared first. readMachineFile concatenates chunks until the first
		// missing index, so leftover chunks from a longer earlier blob would otherwise be
		// appended.
		deleteMachineFile(license);
		if(licenseData == null){
			return;
		}

		int i = 1;
		int size = licenseData.length();
		try {

			// Preferences rejects values longer than MAX_VALUE_LENGTH, so large blobs are split
			// into numbered chunks starting at 1. For example, with a limit of 8192, a 20000 char
			// blob is stored as 8192, 8192 and 3616 chars.
			if(size > Preferences.MAX_VALUE_LENGTH ){
				int idx = 0;
				while(idx < size) {
					if(size-idx > Preferences.MAX_VALUE_LENGTH){
						license.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i, licenseData.substring(idx, idx+Preferences.MAX_VALUE_LENGTH));
						idx += Preferences.MAX_VALUE_LENGTH;
					} else {
						license.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i, licenseData.substring(idx));
						idx = size;
					}
					i++;
				}
			} else {
				license.getPreferences().put(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i, licenseData);
			}
		} catch (IllegalArgumentException ex ) {
			log(Level.SEVERE, "Could not save offline machine file file", ex);
		}
		try {
			// Flushing pushes the chunks to the backing store now, so they survive the process
			// ending.
			license.getPreferences().flush();
		} catch (BackingStoreException ex) {
			Logger.getLogger(ProductLicense.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Delete the machine file from the user home directory and the license preferences
	 * @param license a ProductLicense whose machine file is deleted
	 */
	public static void deleteMachineFile(ProductLicense license) {
		String licenseFilePath = System.getProperty("user.home") + File.separator + license.getProductCode() + File.separator + "license.lic";
		File file = new File(licenseFilePath);
		if (isPresent(file)) {
			file.delete();
		}

		// Chunks 1 to 80 are removed. Chunk numbers above 80 are not cleared.
		for(int i = 1; i < 81; i ++) { // Max 80 chunks
			license.getPreferences().remove(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i);
		}
	}

	/**
	 * Read the data from machine file and register them on the runtime LicenseData
	 * @param license
	 * @return true if license data was found
	 */
	public static boolean readLicenseDataFromMachineFile(ProductLicense license) {
		String licenseFilePath = System.getProperty("user.home") + File.separator + license.getProductCode() + File.separator + "license.lic";
		String data = "";
		File file = new File(licenseFilePath);
		// A readable and writable license file in the user home takes precedence over the chunks
		// stored in preferences.
		if (isPresent(file)) {
			try (Scanner reader = new Scanner(file)) {
				while (reader.hasNextLine()) {
					// Lines are joined without separators. This is harmless because the extract
					// methods strip all whitespace anyway.
					data += reader.nextLine();
				}
			} catch (Exception e) {
				LicenseLogger.log(ProductLicense.class.getName(), Level.SEVERE, "An error occurred while reading the license file!", e);
				return false;
			}
		} else {
			data = readMachineFile(license.getPreferences());
		}

		// Empty data means there is neither a file nor any chunks, so no license is set.
		if (data.isEmpty()) {
			return false;
		}

		boolean useDongle = license.isCustomHardwareIdUsed();
		
		license.setLicenseKeyNoRequests(extractLicenseKey(data), useDongle);
		license.setLicenseTextNoRequests(extractLicenseData(data), useDongle);
		license.saveLicense();

		return true;
	}

	private static boolean isPresent(File file) {
		try {
			// A file counts as present only if it can be both read and written. Security errors
			// count as absent.
			return file.exists() && file.canRead() && file.canWrite();
		} catch (Exception ex) {
			return false;
		}
	}

	private static String readMachineFile(Preferences preferences) {
		String licenseData = "";

		int i = 1;
		// Reading stops at the first missing chunk index.
		while (preferences.get(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i, null) != null) {
			licenseData += preferences.get(OFFLINE_MACHINE_FILE_NBPREF_KEY + "." + i, null);
			i++;
		}
		return licenseData;
	}

	/**
	 * Get current user name
	 * @return name of current user
	 */
	public static String getUserHomeName() {
		String name = System.getProperty("user.home");

		try {
			// Only the last path element of the home directory is used as the user name.
			name = new File(System.getProperty("user.home")).getName();
		} catch (Exception ex) {
			//preserve default value
			log(Level.WARNING, "User home name can not be resolved");
		}
		return name;
	}

	/**
	 * Get current machine host name
	 * If can not be resolved an unknown will be returned
	 * @return hostname
	 */
	public static String getHostName() {
		String hostname = "unknown";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
		} catch (UnknownHostException ex) {
			log(Level.WARNING, "Hostname can not be resolved");
		}
		return hostname;
	}

	/**
	 * Get current public ip
	 * @return public ip
	 */
	public static String getPublicIp() {
		String ip = "";
		try {
			URL whatismyip = new URL("http://checkip.amazonaws.com");
			BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
			// Only the first line of the response is read. On failure the ip is "".
			ip = in.readLine();
		}catch(IOException e){
			log(Level.WARNING, "Ip cannot be resolved");
		}
		return ip;
	}
	
	private static final int[] DONGLE_SEED = { 0x00000000, 0x00000000 };
	private static final int DONGLE_USER_CODE = 4013617;

	/**
	 * Get the dongle unique identifier
	 * It returns a null value in any exception/unvalid data
	 * @param logActive set to false to not log any error if dongle is not present
	 * @return current dongle ID or null
	 */
	public static String getDongleUUID(boolean logActive) {

		// try-with-resources closes the dongle even when reading the id throws.
		try (Dongle dongle = new Dongle(DONGLE_USER_CODE, DONGLE_SEED);) {
			return dongle.getCustomHardwareId();
		} catch (Throwable ex) {
			if (logActive) {
				// WARNING the real cause of the failure is not logged
				LicenseLogger.log(ProductLicense.class.getName(), Level.INFO, "Could not load dongle...");
			}
		}
		return null;
	}
	/**
	 * Get the dongle unique identifier
	 * It returns a null value in any exception/unvalid data
	 * @return current dongle ID or null
	 */
	public static String getDongleUUID() {
		return getDongleUUID(true);
	}

	/**
	 * Get current machine uuids, ordered by priority
	 * Empty serials are left out
	 * @return list of machine uuids
	 */
	public static List<String> getMachineUUIDs() {

		// Serials are sorted by their priority string, so the HDD serial ("1") comes first, then
		// the volume UUID, then the Ethernet address. Single-digit priorities keep string order
		// and numeric order the same.
		List<String> serials = getMachineUUIDInfo().stream().sorted().map(Serial::getSerialNumber).collect(Collectors.toList());
		// Missing serials come back as "" from getSerialNumber and are dropped here, so the list
		// can be empty.
		return serials.stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.toList());
	}

	public static class Serial implements Comparable<Serial>{
		
		private final String serialNumber;
		private final String name;
		private final String priority;
		
		public Serial(String serial, String name, String priority) {
			this.serialNumber=serial;
			this.name=name;
			this.priority=priority;
		}
		
		public String getSerialNumber() {
			
			// A null serial is reported as "" so callers can filter it out as empty.
			if(this.serialNumber == null) {
				return "";
			}
			
			return this.serialNumber;
		}
		
		public String getName() {
			return this.name;
		}
		
		
		public String getPriority() {
			return this.priority;
		}
		
		@Override
		public int compareTo(Serial other) {
			// Priority is compared as a String, not as a number.
			return priority.compareTo(other.getPriority());
		}
		
	}
	
	private static String ethSerial = null;
	private static String volumeSerial = null;
	private static String hddSerial = null;

	/**
	 * Get current machine uuid
	 * @return list of machine serials
	 */
	public static List<Serial> getMachineUUIDInfo(){
		// Cache them because otherwise a lot of time will be lost
		if(ethSerial == null)
			ethSerial = HardwareID.getHardwareIDFromEthernetAddress();
		if(volumeSerial == null)
			volumeSerial = HardwareID.getHardwareIDFromVolumeSerialNumber();
		if(hddSerial == null)
			hddSerial = HardwareID.getHardwareIDFromHDDSerial();

		List<Serial> bulkData = Arrays.asList(
				new Serial(ethSerial, "Ethernet address", "3"),
				new Serial(volumeSerial, "System disk volume UUID", "2"),
				new Serial(hddSerial, "HDD manufacturer serial number", "1")
		);
		return bulkData;
	}
	
	public static List<String> getMachineIds(boolean  useDongle) throws NoMachineIdException  {
		
		List<String> machineIds;
		
		// If is using hardware require uuid on dongle instead of hardware uuid
		if (useDongle) {
			// In dongle mode the list has exactly one entry, and it can be null.
			machineIds = Arrays.asList(Utils.getDongleUUID());
		} else {
			machineIds = Utils.getMachineUUIDs();
		}
		
		// Ensure machine id not null
		if (!machineIds.stream().filter(m -> m != null).findAny().isPresent()) {
			throw new NoMachineIdException("Could not determine the " + (useDongle ? "Donge" : "Machine") + " ID!");
		}

		return machineIds;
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
		// An empty or single char string is simply upper-cased.
		if (s.length() <= 1) {
			return s.toUpperCase();
		} else {
			return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
		}
	}

	/**
	 * Decrypt the offline license file data
	 * @param licenseKey String of the license key
	 * @param machineId String of the machine id
	 * @param encryptedData String of the license key data field (offline license key)
	 * @throws IllegalStateException
	 * @throws InvalidCipherTextException
	 * @throws NoSuchAlgorithmException
	 */
	public static String decryptOfflineLicense(String licenseKey, String machineId, String encryptedData) throws IllegalStateException, InvalidCipherTextException, NoSuchAlgorithmException {
		// The data field is three Base64 parts joined by dots: ciphertext, IV and GCM tag, in that
		// order. Limiting the split to 3 keeps any further dots inside the tag part.
		String encodedCiphertext = encryptedData.split("\\.", 3)[0];
		String encodedIv = encryptedData.split("\\.", 3)[1];
        String encodedTag = encryptedData.split("\\.", 3)[2];

		byte[] ciphertext = Base64.getDecoder().decode(encodedCiphertext);
        byte[] iv = Base64.getDecoder().decode(encodedIv);
        byte[] tag = Base64.getDecoder().decode(encodedTag);
		
		// The AES key depends on both the license key and the machine id, so the data only
		// decrypts on the machine it was issued for.
		byte[] licenseKeyBytes = (licenseKey + machineId).getBytes();

		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update(licenseKeyBytes);
		// SHA-256 always gives 32 bytes, so this is an AES-256 key whatever the input lengths are.
		byte[] key = sha256.digest();

		// 128 is the GCM tag length in bits. No associated data is authenticated.
		AEADParameters cipherParams = new AEADParameters(new KeyParameter(key), 128, iv, null);
		GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
		cipher.init(false, cipherParams);
		// The Bouncy Castle GCM decrypter expects the tag at the end of its input, so the tag is
		// appended after the ciphertext.
		byte[] input = new byte[ciphertext.length + tag.length];
		System.arraycopy(ciphertext, 0, input, 0, ciphertext.length);
		System.arraycopy(tag, 0, input, ciphertext.length, tag.length);
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, output, 0);
		// doFinal checks the tag. A wrong key, machine id or tampered data raises
		// InvalidCipherTextException here, not a garbled string.
		cipher.doFinal(output, len);
		return new String(output);
	}

	public static long getSecondsTill(String stringDate) {
		if(stringDate == null || stringDate.isEmpty())
			return Long.MIN_VALUE;
		return getEpochSecond(stringDate) - getCurrentInstant().getEpochSecond();
	}
	
	public static Long getEpochSecond(String date) {
		try {
			// Formats are tried from strictest to loosest. First an ISO instant with zone, such as
			// "2020-01-01T00:00:00Z".
			return Instant.parse(date).getEpochSecond();
		} catch (Exception e1) {
			try {
				// A date with no time is taken as midnight in the system zone.
				return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			} catch (Exception e2) {
				// Try many
				try {
					return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").parse(date, LocalDateTime::from).atZone(ZoneId.systemDefault()).toEpochSecond();
				} catch (Exception e3) {
					try {
						// The offset in this pattern is parsed but ignored. The fields are read as
						// a LocalDateTime in the system zone.
						return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").parse(date, LocalDateTime::from).atZone(ZoneId.systemDefault()).toEpochSecond();
					} catch (Exception e4) {
						log(Level.SEVERE, "Could not parse date: " + date);
						// null is returned when no format matches.
						return null;
					}
				}
			}
		}
	}
	
	public static Long getEpochSecond(Instant instant) {
		try {
			return instant.atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (Exception e) {
				log(Level.SEVERE, "Could not convert instant to epoch: " + instant);
				// 0 is returned if the conversion fails.
				return 0L;
			}
	}
	

}
