package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config settings: the stand-in config never fetches from a server,
 * so nothing reads them and the builder only chains.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
