/* Stand-in for the 360 SDK's sample app-server client: a user's token. */
package com.test.sdk.appserver;

public class TokenInfo {

    /**
     * Never set in this stub, so getAccessToken() always gives null, unlike the SDK sample, which
     * parses it from JSON.
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String toJsonString() {
        return "{\"access_token\":\"" + accessToken + "\"}";
    }
}
