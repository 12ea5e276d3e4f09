// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

public class AnalyticsView {
    public enum FunctionEnum {
        RANGEBOUND("rangeBound");

        private final String value;

        FunctionEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private String target;
    private String name;
    private FunctionEnum function;
    private AggregationRange range;

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setFunction(FunctionEnum function) {
        this.function = function;
    }

    public void setRange(AggregationRange range) {
        this.range = range;
    }
}
