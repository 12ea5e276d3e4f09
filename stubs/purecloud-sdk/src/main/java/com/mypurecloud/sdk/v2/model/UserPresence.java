// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.Date;

public class UserPresence {
    private PresenceDefinition presenceDefinition;
    private Date modifiedDate;

    public PresenceDefinition getPresenceDefinition() {
        return presenceDefinition;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
