/* Stand-in for the 360 SDK's sample app-server client: told the game server's token answer. */
package com.test.sdk.appserver;

public interface TokenInfoListener {
    /** The answer's body, or null when the request failed. */
    void onGotTokenInfo(String response);
}
