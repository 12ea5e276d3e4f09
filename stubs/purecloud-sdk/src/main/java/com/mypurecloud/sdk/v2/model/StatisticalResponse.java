// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.ArrayList;
import java.util.List;

public class StatisticalResponse {
    private String interval;
    private List<AggregateMetricData> metrics = new ArrayList<>();
    private List<AggregateViewData> views = new ArrayList<>();

    public String getInterval() {
        return interval;
    }

    public List<AggregateMetricData> getMetrics() {
        return metrics;
    }

    public List<AggregateViewData> getViews() {
        return views;
    }
}
