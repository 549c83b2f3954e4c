package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config settings: the stand-in config never fetches from a server,
 * so nothing reads them and the builder only chains. Builder members carry the names their caller
 * uses.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        /** setMinimumFetchIntervalInSeconds(seconds). */
        public Builder a(long seconds) {
            return this;
        }

        /** build(). */
        public FirebaseRemoteConfigSettings a() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
