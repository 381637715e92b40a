/* Stand-in for the 360 SDK's sample app-server client: a signed-in user's details. */
package com.test.sdk.appserver;

public class QihooUserInfo {

    /**
     * No id is ever set in this stub, so isValid() is always false, unlike the SDK sample, which
     * fills it from parsed JSON.
     */
    private String id;

    public boolean isValid() {
        return id != null && !id.isEmpty();
    }

    public String toJsonString() {
        return "{\"id\":\"" + id + "\"}";
    }
}
