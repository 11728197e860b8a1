package com.cyrilia.keygensh;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads the machine serials used as license fingerprints. Each method returns null when its
 * serial cannot be read.
 */
public final class HardwareID {

    /** Path of the diskid32 program that prints the disk serial on Windows. */
    public static String diskid32Location;

    private HardwareID() {
    }

    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }

    /** @return the first output line containing marker, after the marker, or null */
    private static String runAndFind(String marker, String... command) {
        try {
            // Standard error is merged into the output, so one reader drains both and also
            // searches error lines.
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String found = null;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                // Reading continues after a match, so the process never blocks on a full output
                // pipe before waitFor.
                while ((line = br.readLine()) != null) {
                    int i = line.indexOf(marker);
                    if (found == null && i >= 0) {
                        found = line.substring(i + marker.length()).trim();
                    }
                }
            }
            p.waitFor();
            // A match that is empty after trimming also yields null.
            return found == null || found.isEmpty() ? null : found;
        } catch (Exception ex) {
            return null;
        }
    }

    /** @return the MAC address of the first physical network interface, in hex */
    public static String getHardwareIDFromEthernetAddress() {
        try {
            // The platform does not fix the order of interfaces, so with several adapters the one
            // chosen may differ.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only 6-byte addresses count. Each byte becomes two lowercase hex digits, so
                // 0x0A, 0xFF gives "0aff", 12 characters in all.
                if (!ni.isLoopback() && !ni.isVirtual() && mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /** @return the serial of the system volume (Windows) or the UUID of the root file system */
    public static String getHardwareIDFromVolumeSerialNumber() {
        if (isWindows()) {
            // Falls back to C: when SystemDrive is not set.
            return runAndFind("Serial Number is ", "cmd", "/c", "vol", System.getenv().getOrDefault("SystemDrive", "C:"));
        }
        // The empty marker matches the first line, and -n suppresses the header, so that line is
        // the UUID.
        return runAndFind("", "findmnt", "-n", "-o", "UUID", "/");
    }

    /** @return the manufacturer serial of the first disk, read by diskid32 on Windows */
    public static String getHardwareIDFromHDDSerial() {
        // Outside Windows, or before diskid32Location is set, this always returns null.
        if (isWindows() && diskid32Location != null) {
            String serial = runAndFind("Drive Serial Number", diskid32Location);
            // Strips leading underscores, colons and spaces and removes every square bracket, so
            // ": [AB12]" becomes "AB12".
            return serial == null ? null : serial.replaceAll("^[_:\\s]+|[\\[\\]]", "").trim();
        }
        return null;
    }
}
