// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

/**
 * Holds a predicate's type, dimension, operator and value through setters only, whereas the SDK
 * class also has getters and its enums have many more constants.
 */
public class AnalyticsQueryPredicate {
    public enum TypeEnum {
        DIMENSION("dimension");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum DimensionEnum {
        QUEUEID("queueId"),
        MEDIATYPE("mediaType"),
        DIRECTION("direction"),
        DNIS("dnis"),
        DIVISIONID("divisionId"),
        USERID("userId"),
        INTERACTIONTYPE("interactionType");

        private final String value;

        DimensionEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum OperatorEnum {
        MATCHES("matches");

        private final String value;

        OperatorEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private TypeEnum type;
    private DimensionEnum dimension;
    private OperatorEnum operator;
    private String value;

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public void setDimension(DimensionEnum dimension) {
        this.dimension = dimension;
    }

    public void setOperator(OperatorEnum operator) {
        this.operator = operator;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
