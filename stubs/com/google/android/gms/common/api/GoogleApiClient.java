// Stand-in for Google Play services (not served here): a client that always connects, with no
// network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }
        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context); }
    }

    private final Context context;
    // Copy-on-write lists: iterating works on a snapshot, so callbacks may unregister themselves.
    private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /** Kept for symmetry only: connecting never fails here. */
    private final List<OnConnectionFailedListener> failedListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context given to the builder; the Drive stand-in keeps its files under it. */
    public Context getContext() { return context; }
    public boolean isConnected() { return connected; }
    public void disconnect() { connected = false; }

    public ConnectionResult blockingConnect() {
        // Always succeeds at once; the real call blocks until connected and may return a failed
        // result.
        connected = true;
        return new ConnectionResult(0);
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
    public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
    public void registerConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.add(l); }
    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { failedListeners.remove(l); }
}
