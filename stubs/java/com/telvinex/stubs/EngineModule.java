/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn). Not part
 * of the library's jar.
 */
package com.telvinex.stubs;

/**
 * A part of the stand-in engine that sits beside its playback core, as a real engine's DRM and
 * analytics modules do. Each PlayerEngine makes its own modules (PlayerEngine.modules); a module
 * sees every native call before the core, and each source the core has read before the open
 * finishes.
 */
interface EngineModule {
    /** Returned by onCall to leave the call to the core. */
    Object PASS = new Object();

    /**
     * A native call on the engine (name as declared in VOCommonPlayerJNI, arguments boxed).
     * @return the call's result (boxed as the native returns it), or PASS
     */
    default Object onCall(PlayerEngine engine, String name, Object[] args) {
        return PASS;
    }

    /**
     * The source has been read and is about to be opened; runs on the thread that opens it (the
     * caller's for a synchronous open, the engine's for an asynchronous one).
     * @return 0 to go on, else the error code the open fails with
     */
    default int onOpen(PlayerEngine engine, HlsMediaPlaylist playlist) {
        return 0;
    }
}
