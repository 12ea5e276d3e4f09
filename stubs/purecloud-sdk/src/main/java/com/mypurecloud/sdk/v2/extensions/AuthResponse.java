// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.extensions;

public class AuthResponse {
    private String access_token;
    private String token_type;
    private Integer expires_in;
    private String error;

    public String getAccess_token() {
        return access_token;
    }
}
