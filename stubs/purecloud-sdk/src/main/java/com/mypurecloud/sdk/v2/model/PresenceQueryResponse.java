// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.ArrayList;
import java.util.List;

public class PresenceQueryResponse {
    private List<AggregateDataContainer> results = new ArrayList<>();

    public List<AggregateDataContainer> getResults() {
        return results;
    }
}
