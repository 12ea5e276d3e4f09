// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.math.BigDecimal;

public class StatisticalSummary {
    private Long count;
    private BigDecimal sum;
    private BigDecimal max;
    private BigDecimal ratio;
    private BigDecimal target;

    public Long getCount() {
        return count;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public BigDecimal getMax() {
        return max;
    }

    public BigDecimal getRatio() {
        return ratio;
    }

    public BigDecimal getTarget() {
        return target;
    }
}
