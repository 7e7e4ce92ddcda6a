package com.telvinex.OSMPPlayer;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A DRM license manager handed to the player through VOOSMPOpenParam.
 */
public interface VOOSMPDrmLicenseManager {
    /**
     * add one set of DRM preferences (license URL and the like).
     */
    void addPreference(HashMap cv);

    /**
     * get the preferences added.
     */
    LinkedList<HashMap> getPreference();

    /**
     * get the vendor id.
     */
    String getVenderID();

    /**
     * get the native context the engine drives the manager through.
     */
    long getContext();
}
