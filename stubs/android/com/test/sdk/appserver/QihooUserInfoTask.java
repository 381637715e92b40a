/* Stand-in for the 360 SDK's sample app-server client: the user-details request (a type only). */
package com.test.sdk.appserver;

public class QihooUserInfoTask {
}
