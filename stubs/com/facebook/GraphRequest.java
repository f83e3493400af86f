// Stand-in for the Facebook SDK's GraphRequest: no sign-in service here, so no request is sent.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * The callback is never called here; the SDK calls it with the response.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    /** Sends the request; nothing answers here. */
    public void executeAsync() {
    }
}
