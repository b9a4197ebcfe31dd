// Stand-in for Google Play services (not served here): a result that the stand-in has already
// computed.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() { return result; }
}
