/*
 * Changes a user's presence and ends a user's session through a remote REST API, returning each
 * HTTP outcome as a one-entry map from status code to reason phrase. changeAgentStatus builds a
 * JSON body with getBody and sends it through callAPIpurecloudPATCH, while logoutAgent sends a
 * DELETE through callAPIpurecloudDELETE. Neither public method checks the status code, so callers
 * must inspect the returned map themselves.
 */
package com.obdelia.purecloud.routing;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class AgentStatus {

    /**
     * Ends in a slash, and every path appended below starts without one, so the two join into a
     * single well-formed URL.
     */
    private final String URLBASE = "https://api.mypurecloud.de/";

    public AgentStatus() {
               
    }
        
    /**
     * Any failure, including an I/O error from the request, is rethrown wrapped in a plain
     * Exception. An error HTTP status is not treated as a failure here and comes back in the map,
     * for example {403=Forbidden}.
     */
    public Map<Integer, String> changeAgentStatus(String token, String userId, String statusId) throws Exception {
        Map<Integer, String> result = new HashMap<>();
        try {
            String api = URLBASE + "api/v2/users/" + userId + "/presences/purecloud";
            String body = getBody(statusId);
            result = callAPIpurecloudPATCH(api, token, body);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }


    public Map<Integer, String> logoutAgent(String token, String userId) throws Exception {
        Map<Integer, String> result = new HashMap<>();
        try {
            String api = URLBASE + "api/v2/tokens/" + userId;
            result = callAPIpurecloudDELETE(api, token);
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }

    
    /**
     * Opens a fresh client per call and closes both the response and the client through
     * try-with-resources. The map holds a single put, the status code keyed to its reason phrase.
     */
    public static Map<Integer, String> callAPIpurecloudPATCH(String url, String token, String body) throws Exception {
        Map<Integer, String> result = new HashMap<>();
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpPatch request = new HttpPatch(url);        
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);
            request.setEntity(new StringEntity(body, Consts.UTF_8));
            try (CloseableHttpResponse execute = client.execute(request)) {
                result.put(execute.getStatusLine().getStatusCode(), execute.getStatusLine().getReasonPhrase());
            }
        }
        return result;
    }    

    public static Map<Integer, String> callAPIpurecloudDELETE(String url, String token) throws Exception {
        Map<Integer, String> result = new HashMap<>();
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpDelete request = new HttpDelete(url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);
            try (CloseableHttpResponse execute = client.execute(request)) {
                result.put(execute.getStatusLine().getStatusCode(), execute.getStatusLine().getReasonPhrase());
            }
        }
        return result;
    }

    /**
     * For statusId "abc" this yields {  "presenceDefinition": {    "id": "abc"  }}. The id is
     * inserted as is, without JSON escaping.
     */
    public String getBody(String statusId) {
        String result = "{"
                + "  \"presenceDefinition\": {"
                + "    \"id\": \"" + statusId + "\""
                + "  }"
                + "}";
        return result;
    }
    
}
