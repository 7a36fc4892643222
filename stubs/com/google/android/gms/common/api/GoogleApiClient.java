/*
 * Stand-in for Google Play services' API client, which no registry here serves. There is no
 * service to connect to here: it only lets ActivityMain's onCreate, onStart and onStop run as
 * written.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
