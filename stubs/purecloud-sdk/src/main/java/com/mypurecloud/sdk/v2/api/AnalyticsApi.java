// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.api;

import com.mypurecloud.sdk.v2.ApiClient;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.Configuration;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.ObservationQuery;
import com.mypurecloud.sdk.v2.model.PresenceQueryResponse;
import com.mypurecloud.sdk.v2.model.QualifierMappingObservationQueryResponse;

import java.io.IOException;

public class AnalyticsApi {
    private final ApiClient apiClient = Configuration.getDefaultApiClient();

    /**
     * Unlike the real SDK, which throws IllegalStateException when body is null, this stub passes
     * a null body straight to invoke.
     */
    public AggregateQueryResponse postAnalyticsConversationsAggregatesQuery(AggregationQuery body) throws IOException, ApiException {
        return apiClient.invoke("POST", "/api/v2/analytics/conversations/aggregates/query", body, AggregateQueryResponse.class);
    }

    public PresenceQueryResponse postAnalyticsUsersAggregatesQuery(AggregationQuery body) throws IOException, ApiException {
        return apiClient.invoke("POST", "/api/v2/analytics/users/aggregates/query", body, PresenceQueryResponse.class);
    }

    public QualifierMappingObservationQueryResponse postAnalyticsQueuesObservationsQuery(ObservationQuery body) throws IOException, ApiException {
        return apiClient.invoke("POST", "/api/v2/analytics/queues/observations/query", body, QualifierMappingObservationQueryResponse.class);
    }
}
