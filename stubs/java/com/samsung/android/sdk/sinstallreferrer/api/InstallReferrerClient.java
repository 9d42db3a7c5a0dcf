// Stand-in for the Samsung install referrer library's client (com.samsung.android.sdk.sinstallreferrer),
// which no package registry serves. There is no Galaxy Store service to bind to, so a connection
// attempt is answered with FEATURE_NOT_SUPPORTED and no referrer is ever read.
package com.samsung.android.sdk.sinstallreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    /** Response codes of onInstallReferrerSetupFinished, as in the Google referrer library. */
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient(context.getApplicationContext());
        }
    }

    private final Context context;
    private ReferrerDetails referrerDetails;
    private boolean ready;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        if (listener == null) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED));
    }

    public void endConnection() {
        ready = false;
        referrerDetails = null;
    }

    public boolean isReady() {
        return ready;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready || referrerDetails == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return referrerDetails;
    }
}
