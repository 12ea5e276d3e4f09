// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.api;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregationQuery;

import java.io.IOException;

public class ConversationsApi {
    public AggregateQueryResponse postAnalyticsConversationsAggregatesQuery(AggregationQuery body) throws IOException, ApiException {
        return new AnalyticsApi().postAnalyticsConversationsAggregatesQuery(body);
    }
}
