// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public class ObservationDataContainer {
    private Map<String,String> group = new HashMap<>();
    private List<AggregateMetricData> data = new ArrayList<>();

    public Map<String,String> getGroup() {
        return group;
    }

    public List<AggregateMetricData> getData() {
        return data;
    }
}
