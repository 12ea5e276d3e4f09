// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.api;

import com.mypurecloud.sdk.v2.ApiClient;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.Configuration;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.mypurecloud.sdk.v2.model.UserQueueEntityListing;

import java.io.IOException;
import java.util.List;

public class UsersApi {
    private final ApiClient apiClient = Configuration.getDefaultApiClient();

    public UserEntityListing getUsers(Integer pageSize, Integer pageNumber, List<String> id, String sortOrder, List<String> expand, String state) throws IOException, ApiException {
        return apiClient.invoke("GET", "/api/v2/users", null, UserEntityListing.class,
                "pageSize", pageSize, "pageNumber", pageNumber, "id", id, "sortOrder", sortOrder, "expand", expand, "state", state);
    }

    public UserQueueEntityListing getUserQueues(String userId, Integer pageSize, Integer pageNumber, Boolean joined, List<String> divisionId) throws IOException, ApiException {
        // The real SDK rejects a null userId and escapes it; this stub splices it in raw, so null
        // gives /api/v2/users/null/queues.
        return apiClient.invoke("GET", "/api/v2/users/" + userId + "/queues", null, UserQueueEntityListing.class,
                "pageSize", pageSize, "pageNumber", pageNumber, "joined", joined, "divisionId", divisionId);
    }
}
