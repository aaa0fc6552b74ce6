/*
 * Holds a status, optional data and an optional message, all fixed at construction; the
 * one-argument form makes a FAILED result with no data.
 */
package com.Welrerio.LEDBluetoothV2.share;

/** The outcome of a call to the share server: status 0 and the data, or a failure and its message. */
public class ShareResult<T> {
    public static final int OK = 0;
    public static final int FAILED = -1;

    private final int status;
    private final T data;
    private final String message;

    /** A failure. */
    public ShareResult(String message) {
        this(FAILED, null, message);
    }

    /**
     * Any int is taken as the status; upload passes OK with a null message.
     */
    public ShareResult(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
