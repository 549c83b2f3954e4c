package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config settings: holds what the app sets; the stand-in config never
 * fetches from a server, so nothing reads them. Builder members also carry the shrunk names their
 * caller uses.
 */
public class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private boolean developerModeEnabled;
        private long minimumFetchIntervalInSeconds;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public Builder a(long seconds) {
            return setMinimumFetchIntervalInSeconds(seconds);
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }

        public FirebaseRemoteConfigSettings a() {
            return build();
        }
    }
}
