// Stand-in for Google Play services Drive (not served here): shared base of the Drive result types,
// a status plus the value of a call.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

abstract class StatusResult<T> {
    private final Status status;
    final T value;

    StatusResult(Status status, T value) {
        this.status = status;
        this.value = value;
    }

    public Status getStatus() { return status; }
}
