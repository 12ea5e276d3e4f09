// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.List;

public class ObservationQuery {
    public enum MetricsEnum {
        OWAITING("oWaiting"),
        OINTERACTING("oInteracting");

        private final String value;

        MetricsEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private AnalyticsQueryFilter filter;
    private List<MetricsEnum> metrics;

    public void setFilter(AnalyticsQueryFilter filter) {
        this.filter = filter;
    }

    public void setMetrics(List<MetricsEnum> metrics) {
        this.metrics = metrics;
    }
}
