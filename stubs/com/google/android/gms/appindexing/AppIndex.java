/*
 * Stand-in for Google app indexing, which no registry here serves. There is no index to report
 * to here: start and end only keep the action that is being viewed while the client is connected.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        private Action viewing;

        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) viewing = action;
        }

        public void end(GoogleApiClient client, Action action) {
            if (client.isConnected() && viewing != null && viewing.type.equals(action.type)) viewing = null;
        }
    }
}
