/*
 * Wraps one profile object so it can be passed where a Serializable is required; getVSmartProfile
 * returns the same reference given to the constructor.
 */
package org.velvalio.vibereader.model;

import java.io.Serializable;

import org.velvalio.vibereader.data.VibeVSmartProfile;

/**
 * Serializable wrapper around the user profile.
 */
public class VibeVSmartProfileWrapper implements Serializable {

    private static final long serialVersionUID = 826656270014113639L;

    private VibeVSmartProfile mProfile;

    public VibeVSmartProfileWrapper(VibeVSmartProfile mProfile) {
        this.mProfile = mProfile;
    }

    public VibeVSmartProfile getVSmartProfile() {
        return mProfile;
    }
}
