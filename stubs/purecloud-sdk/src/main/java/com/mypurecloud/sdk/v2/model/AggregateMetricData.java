// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

public class AggregateMetricData {
    public enum MetricEnum {
        NOFFERED("nOffered"),
        TFLOWOUT("tFlowOut"),
        TABANDON("tAbandon"),
        TNOTRESPONDING("tNotResponding"),
        TANSWERED("tAnswered"),
        TWAIT("tWait"),
        OSERVICELEVEL("oServiceLevel"),
        TSYSTEMPRESENCE("tSystemPresence"),
        TORGANIZATIONPRESENCE("tOrganizationPresence"),
        TAGENTROUTINGSTATUS("tAgentRoutingStatus"),
        THANDLE("tHandle"),
        TTALK("tTalk"),
        TTALKCOMPLETE("tTalkComplete"),
        TALERT("tAlert"),
        OWAITING("oWaiting"),
        OINTERACTING("oInteracting"),
        /**
         * The real SDK maps any unrecognised metric string to this constant through a fromString
         * factory; this stub has no such lookup.
         */
        OUTDATEDSDKVERSION("outdatedSdkVersion");

        private final String value;

        MetricEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private MetricEnum metric;
    private String qualifier;
    private StatisticalSummary stats;

    public MetricEnum getMetric() {
        return metric;
    }

    public String getQualifier() {
        return qualifier;
    }

    public StatisticalSummary getStats() {
        return stats;
    }
}
