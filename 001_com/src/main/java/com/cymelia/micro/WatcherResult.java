package com.cymelia.micro;

/**
 * Outcome of one calculation, read from the flag file Trilogy writes when it has finished a train
 * file: "OK" on its first line for success, otherwise the error message.
 */
public class WatcherResult {

    public static final String SUCCESS = "OK";

    private final String trainDescriptor;
    private final boolean success;
    private final String errorMessage;

    private WatcherResult(String trainDescriptor, boolean success, String errorMessage) {
        this.trainDescriptor = trainDescriptor;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    /**
     * @param trainDescriptor name of the file without extension, e.g. "1234D" or "1234Umax"
     * @param content text of the flag file
     */
    public static WatcherResult getWatcherResult(String trainDescriptor, String content) {
        // Trimmed first, so surrounding spaces and blank lines are ignored; null content is a
        // failure with an empty message.
        String text = content == null ? "" : content.trim();
        // "OK" alone or as the first line succeeds; "OKAY" or "OK done" fails.
        if (text.equals(SUCCESS) || text.startsWith(SUCCESS + "\n") || text.startsWith(SUCCESS + "\r")) {
            return new WatcherResult(trainDescriptor, true, null);
        }
        return new WatcherResult(trainDescriptor, false, text);
    }

    public String getTrainDescriptor() {
        return trainDescriptor;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The family id at the start of the descriptor, before the direction suffix; -1 if there is
     * none.
     */
    public int getIdFamiglia() {
        // E.g. "1234Umax" gives 1234 and "D12" gives -1; more digits than an int holds makes
        // parseInt throw.
        int end = 0;
        while (end < trainDescriptor.length() && Character.isDigit(trainDescriptor.charAt(end)))
            end++;
        return end == 0 ? -1 : Integer.parseInt(trainDescriptor.substring(0, end));
    }
}
