// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.List;

public class AnalyticsQueryClause {
    public enum TypeEnum {
        AND("and"),
        OR("or");

        private final String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private TypeEnum type;
    private List<AnalyticsQueryPredicate> predicates;

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public void setPredicates(List<AnalyticsQueryPredicate> predicates) {
        this.predicates = predicates;
    }
}
