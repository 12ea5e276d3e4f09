// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.List;

public class AggregationQuery {
    /**
     * Unlike the real SDK, whose enums also carry an OUTDATEDSDKVERSION fallback for unknown
     * values, GroupByEnum and MetricsEnum here have none.
     */
    public enum GroupByEnum {
        QUEUEID("queueId"),
        USERID("userId"),
        MEDIATYPE("mediaType");

        private final String value;

        GroupByEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum MetricsEnum {
        NOFFERED("nOffered"),
        TFLOWOUT("tFlowOut"),
        TABANDON("tAbandon"),
        TNOTRESPONDING("tNotResponding"),
        TANSWERED("tAnswered"),
        TWAIT("tWait"),
        OSERVICELEVEL("oServiceLevel"),
        TSYSTEMPRESENCE("tSystemPresence"),
        TAGENTROUTINGSTATUS("tAgentRoutingStatus"),
        TORGANIZATIONPRESENCE("tOrganizationPresence"),
        THANDLE("tHandle"),
        TTALKCOMPLETE("tTalkComplete"),
        TALERT("tAlert");

        private final String value;

        MetricsEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private String interval;
    private String granularity;
    private List<GroupByEnum> groupBy;
    private AnalyticsQueryFilter filter;
    private List<MetricsEnum> metrics;
    private List<AnalyticsView> views;

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setGranularity(String granularity) {
        this.granularity = granularity;
    }

    public void setGroupBy(List<GroupByEnum> groupBy) {
        this.groupBy = groupBy;
    }

    public void setFilter(AnalyticsQueryFilter filter) {
        this.filter = filter;
    }

    public void setMetrics(List<MetricsEnum> metrics) {
        this.metrics = metrics;
    }

    public void setViews(List<AnalyticsView> views) {
        this.views = views;
    }
}
