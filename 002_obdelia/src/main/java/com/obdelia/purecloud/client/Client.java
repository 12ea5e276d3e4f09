package com.obdelia.purecloud.client;

import com.mypurecloud.sdk.v2.ApiClient;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.ApiResponse;
import com.mypurecloud.sdk.v2.Configuration;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.extensions.AuthResponse;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Authentication helper for the Pure Cloud SDK.
 */
public class Client {
	
	/**
	 * authenticate method
	 * based on Pure Cloud API 2 Client credentials
	 * 
	 * @param clientId
	 * @param clientSecret
	 * @param basePath
	 * @throws ApiException
	 * @throws IOException
	 */
	public static boolean authenticate(String clientId, String clientSecret, String basePath) throws ApiException, IOException {
		boolean authenticated = false;
		
		ApiClient apiClient = ApiClient.Builder.standard().withBasePath(basePath).build();

   		ApiResponse<AuthResponse> authResponse = apiClient.authorizeClientCredentials(clientId, clientSecret);
    	
    	// The client becomes the default only when a token is returned. API classes built with no
    	// arguments, such as AnalyticsApi, then use it. Otherwise the method returns false.
    	if (authResponse.getBody().getAccess_token() != null) {
    		Configuration.setDefaultApiClient(apiClient);
    		authenticated = true;
    	}
    	
    	return authenticated;
	}

	/**
	 * The users of a listing of active users, 1000 a page: those of its first page and of every
	 * later page, read with the same expand list.
	 */
	public static List<User> getAllActiveUsers(UsersApi userApi, UserEntityListing firstPage, List<String> expand) throws IOException, ApiException {
		List<User> users = new ArrayList<User>(firstPage.getEntities());
		UserEntityListing userEntities = firstPage;
		for (int page = 2; userEntities.getPageCount() != null && page <= userEntities.getPageCount(); page++) {
			userEntities = userApi.getUsers(1000, page, null, null, expand, "active");
			users.addAll(userEntities.getEntities());
		}
		return users;
	}
}
