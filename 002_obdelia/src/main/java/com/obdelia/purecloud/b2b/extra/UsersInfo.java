/*
 * Fetches every user page from the remote users API with a bearer token, keeps users whose groups
 * include one fixed group id, and turns each into a row of id, name, email and joined skill names.
 * getData drives the paging and filtering, callAPIpurecloud makes one GET per page and returns the
 * named array, and the two helpers turn absent arrays or fields into empty values so the loops
 * need no null checks.
 */
package com.obdelia.purecloud.b2b.extra;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class UsersInfo {

    /**
     * Rows follow the order in which users arrive across pages; a non-200 reply on any page ends
     * the whole call with an exception.
     */
    public UsersInfo_Table getData(String token) throws Exception {
        UsersInfo_Table result = new UsersInfo_Table();
        // Pages of at most 10000 users are read until an empty one. The expand values are
        // comma-separated, with the commas encoded as %2C.
        String api = "api/v2/users?pageSize=10000&expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
        JsonArray entities1 = new JsonArray();
        // Page numbers start at 1, and the loop stops at the first page whose entities array is
        // absent or empty, so exactly 10000 users still cost a second request.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPIpurecloud(api + "&pageNumber=" + userPage, token, "entities");
            if (usersPage == null || usersPage.size() == 0) break;
            entities1.addAll(usersPage);
        }

        for (JsonElement e1 : checkIfNull(entities1)) {
            // An exception while reading one user, such as a group without an id, skips the rest
            // of that user and moves on to the next.
            try {
                JsonArray groups = e1.getAsJsonObject().getAsJsonArray("groups");
                for (JsonElement group : checkIfNull(groups)) {
                    String groupId = group.getAsJsonObject().get("id").getAsString();

                    // only users belonging to this group are reported
                    if (groupId.equals("6d5b1932-654f-490b-9bb0-5b7cf33ee540")) {
                        UsersInfo_Row row = new UsersInfo_Row();
                        row.setId(e1.getAsJsonObject().get("id").getAsString());
                        row.setAgentName(getStringOrEmpty(e1.getAsJsonObject(), "name"));
                        row.setEmail(getStringOrEmpty(e1.getAsJsonObject(), "email"));
                        JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
                        List<String> skillList = new ArrayList<>();

                        for (JsonElement skill : checkIfNull(skills)) {
                            String str = skill.getAsJsonObject().get("name").getAsString();
                            // Only the literal prefix text is removed, so "B2B - Sales" becomes
                            // "Sales", and two skills join as "Sales ; Billing".
                            skillList.add(str.replace("B2B - ", ""));
                        }

                        row.setSkills(String.join(" ; ", skillList));
                        result.add(row);
                    }
                }

            } catch (Exception e) {
            }

        }

        return result;
    }

    /**
     * Lets the for-each loops run over arrays that are missing from the JSON.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }

        return arr;
    }

    private String getStringOrEmpty(JsonObject obj, String field) {
        JsonElement value = obj.get(field);
        // A missing key and an explicit JSON null both give an empty string.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Builds and closes a new HTTP client for each request, and returns the array under elem, or
     * an empty one when that key is absent.
     */
    private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpGet request = new HttpGet(urlBase.concat(url));
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                result = jo.getAsJsonArray(elem);

                if (result == null) {
                    return new JsonArray();
                }

                return result;
            } else {
                // The body is read out and discarded before throwing, and the status code goes
                // into the message.
                EntityUtils.consume(execute.getEntity());
                throw new Exception(UsersInfo.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }
    }

}
