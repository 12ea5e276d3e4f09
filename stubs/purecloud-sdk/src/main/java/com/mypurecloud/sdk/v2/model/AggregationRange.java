// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.math.BigDecimal;

public class AggregationRange {
    private BigDecimal gte;
    private BigDecimal lt;

    public void setGte(BigDecimal gte) {
        this.gte = gte;
    }

    public void setLt(BigDecimal lt) {
        this.lt = lt;
    }
}
