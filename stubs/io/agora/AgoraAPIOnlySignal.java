/*
 * Stand-in for the Agora signalling SDK (io.agora), written for this app only; it is not the real
 * SDK. AgoraAPIOnlySignal is the signalling-only instance the application creates once with
 * getInstance; all behaviour is in NativeAgoraAPI (login2, callbackSet, logout and the deliver*
 * entry points that play the server's part).
 */
package io.agora;

import android.content.Context;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {

    private static AgoraAPIOnlySignal sInstance;

    private AgoraAPIOnlySignal() {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new AgoraAPIOnlySignal();
        }
        return sInstance;
    }
}
