// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.api;

import com.mypurecloud.sdk.v2.ApiClient;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.Configuration;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.mypurecloud.sdk.v2.model.QueueMemberEntityListing;

import java.io.IOException;
import java.util.List;

public class RoutingApi {
    private final ApiClient apiClient = Configuration.getDefaultApiClient();

    public QueueEntityListing getRoutingQueues(Integer pageSize, Integer pageNumber, String sortBy, String name, Boolean active, List<String> divisionId) throws IOException, ApiException {
        return apiClient.invoke("GET", "/api/v2/routing/queues", null, QueueEntityListing.class,
                "pageSize", pageSize, "pageNumber", pageNumber, "sortBy", sortBy, "name", name, "active", active, "divisionId", divisionId);
    }

    public QueueEntityListing getRoutingQueuesDivisionviews(Integer pageSize, Integer pageNumber, String sortBy, String sortOrder, String name, List<String> id, List<String> divisionId) throws IOException, ApiException {
        return apiClient.invoke("GET", "/api/v2/routing/queues/divisionviews", null, QueueEntityListing.class,
                "pageSize", pageSize, "pageNumber", pageNumber, "sortBy", sortBy, "sortOrder", sortOrder, "name", name, "id", id, "divisionId", divisionId);
    }

    public QueueMemberEntityListing getRoutingQueueUsers(String queueId, Integer pageSize, Integer pageNumber, String sortBy, List<String> expand, Boolean joined, String name,
            List<String> profileSkills, List<String> skills, List<String> languages, List<String> routingStatus, List<String> presence) throws IOException, ApiException {
        // Unlike the real SDK, which throws IllegalStateException for a null queueId and escapes
        // it before building the path, this stub splices it in as is, so null yields
        // /api/v2/routing/queues/null/users.
        return apiClient.invoke("GET", "/api/v2/routing/queues/" + queueId + "/users", null, QueueMemberEntityListing.class,
                "pageSize", pageSize, "pageNumber", pageNumber, "sortBy", sortBy, "expand", expand, "joined", joined, "name", name,
                "profileSkills", profileSkills, "skills", skills, "languages", languages, "routingStatus", routingStatus, "presence", presence);
    }
}
