// Stand-in for Google Play services (not served here): the status of a finished call; code 0 is
// success.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() { return statusCode == 0; }
    public String getStatusMessage() { return statusMessage; }
    public int getStatusCode() { return statusCode; }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
