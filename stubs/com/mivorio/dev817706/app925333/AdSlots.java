package com.mivorio.dev817706.app925333;

/** Stand-in for the ad service's banner slots (see AdBannerLoader): the one slot the app names. */
public final class AdSlots {

    public enum Placement {
        CONTENT
    }
}
