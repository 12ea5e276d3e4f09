// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

public class UserRoutingSkill {
    private String id;

    public String getId() {
        return id;
    }
}
