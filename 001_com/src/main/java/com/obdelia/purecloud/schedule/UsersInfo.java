/*
 * Reads and updates users, groups, queues and routing skills through the PureCloud REST API under
 * URLBASE, passing the caller's bearer token on every request. getUsers builds a name-sorted
 * UsersInfo_Table of all users, keeping only those who share a group with a reference user whose
 * groups come from getGroupsById. The other public methods each make one lookup or one change, and
 * the three static callAPIpurecloud helpers do all the HTTP work, each opening and closing its own
 * client. GET failures surface as exceptions, while POST and DELETE return the raw status code for
 * the caller to judge.
 */
package com.obdelia.purecloud.schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class UsersInfo {

    /**
     * Every endpoint below is built by appending a path to this base, so it must keep its trailing
     * slash.
     */
    private final String URLBASE = "https://api.mypurecloud.ie/";
    private List<String> queueSkip = Arrays.asList(
            "1642e22c-fd62-42f2-9771-192c02e84aa6",
            "939fb0f0-26dc-45d5-99a7-4a6445bbedb7",
            "bd5ae944-49aa-416e-b3cf-89569aa5342e");

    /**
     * Requires userId to name an existing user: that user's groups form the filter, and a listed
     * user is kept only if at least one of their groups is among them. Each row carries the
     * account name (or the non-empty employer official name), the shared group names in
     * alphabetical order and the raw skill ids. A failing page request propagates out, while a
     * malformed single user is logged to stderr and skipped.
     */
    public UsersInfo_Table getUsers(String token, String userId) throws Exception {
        UsersInfo_Table result = new UsersInfo_Table();

        Map<String, String> groupsMap = getGroupsById(token, userId);
        // Pages of 1000 users are read until an empty one. The expand list (the %2C is an encoded comma)
        // brings groups, profile skills, skills and employer info in the same response.
        String api = URLBASE + "api/v2/users?pageSize=1000&expand=groups%2CprofileSkills%2Cskills%2CemployerInfo";
        JsonArray entities = new JsonArray();
        // The loop has no upper bound and ends only on a page with a missing or empty entities
        // array; e.g. 2,350 users are read from pages 1 to 3, and the empty page 4 stops it.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPIpurecloudGET(api + "&pageNumber=" + userPage, token).getAsJsonArray("entities");
            if (usersPage == null || usersPage.size() == 0) break;
            entities.addAll(usersPage);
        }
        for (JsonElement entitie : checkIfNull(entities)) {
            try {
                UsersInfo_Row row = new UsersInfo_Row();
                row.setId(entitie.getAsJsonObject().get("id").getAsString());
                row.setName(entitie.getAsJsonObject().get("name").getAsString());

                //check skill
                boolean skipUser = false;
                JsonArray profileSkills = entitie.getAsJsonObject().getAsJsonArray("profileSkills");
                for (JsonElement profileSkill : checkIfNull(profileSkills)) {
                    // A user whose profile skills contain exactly this text is dropped before any
                    // other row work; the match is whole-string and case-sensitive.
                    if (profileSkill.getAsString().equals("4proodos - No Schedulazioni")) {
                        skipUser = true;
                        break;
                    }
                }
                if (skipUser) {
                    continue;
                }

                // employerInfo or officialName may be absent; the exception that causes is
                // swallowed, so the account name set above stays in place.
                try {
                    String officialName = entitie.getAsJsonObject().getAsJsonObject("employerInfo").get("officialName").getAsString();
                    if (!officialName.isEmpty()) {
                        row.setName(officialName);
                    }
                } catch (Exception e) {
                }

                //gruppi
                JsonArray groups = entitie.getAsJsonObject().getAsJsonArray("groups");
                List<String> groupList = new ArrayList<>();
                for (JsonElement group : checkIfNull(groups)) {
                    String id = group.getAsJsonObject().get("id").getAsString();
                    // Group ids missing from groupsMap are not shared with the reference user and
                    // are ignored, so groupList holds only shared group names.
                    if (groupsMap.containsKey(id)) {
                        groupList.add(groupsMap.get(id));
                    }
                }
                if (!groupList.isEmpty()) {
                    // Sorting here makes the row's group names alphabetical whatever order the API
                    // returned them in.
                    Collections.sort(groupList);
                    row.setGruppi(groupList);
                }

                //skills
                JsonArray skills = entitie.getAsJsonObject().getAsJsonArray("skills");
                List<String> skillList = new ArrayList<>();
                for (JsonElement skill : checkIfNull(skills)) {
                    String id = skill.getAsJsonObject().get("id").getAsString();
                    skillList.add(id);
                }
                // setSkills is called only when the user has at least one skill.
                if (!skillList.isEmpty()) {
                    row.setSkills(skillList);
                }

                // A shared group is the only inclusion test: a user with skills but no shared
                // group is not added.
                if (!groupList.isEmpty()) {
                    result.add(row);
                }
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
        // Rows are ordered by name ascending, using the official name where it replaced the
        // account name; the sorted list is copied into a fresh table because the stream yields a
        // plain List.
        List<UsersInfo_Row> temp = result.stream().sorted(Comparator.comparing(UsersInfo_Row::getName)).collect(Collectors.toList());
        result = new UsersInfo_Table();
        result.addAll(temp);

        return result;
    }

    /**
     * Returns the reference user's groups as id to name, ordered by name. Names come from a single
     * groups request of up to 999 entries, so only a user group found on that page is included. A
     * malformed entry is logged and skipped, but a failed request throws.
     */
    public Map<String, String> getGroupsById(String token, String userId) throws Exception {
        Map<String, String> groupsMap = new HashMap<>();
        Map<String, String> result = new LinkedHashMap<>();

        String api = URLBASE + "api/v2/groups?pageSize=999";
        JsonArray entities = callAPIpurecloudGET(api, token).getAsJsonArray("entities");
        for (JsonElement entitie : checkIfNull(entities)) {
            try {
                String id = entitie.getAsJsonObject().get("id").getAsString();
                String name = entitie.getAsJsonObject().get("name").getAsString();
                groupsMap.put(id, name);
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }

        Map<String, String> temp = new HashMap<>();
        api = URLBASE + "api/v2/users/" + userId + "?expand=groups";
        JsonArray groups = callAPIpurecloudGET(api, token).getAsJsonArray("groups");
        for (JsonElement group : checkIfNull(groups)) {
            try {
                String id = group.getAsJsonObject().get("id").getAsString();
                if (groupsMap.containsKey(id)) {
                    temp.put(id, groupsMap.get(id));
                }
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }

        // Sorting by value and inserting into the LinkedHashMap fixes the iteration order by name;
        // e.g. {g2=Beta, g1=Alpha} becomes {g1=Alpha, g2=Beta}.
        temp.entrySet()
                .stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> {
                    String s = result.put(x.getKey(), x.getValue());
                });

        return result;
    }

    /**
     * Lists the queues the user has joined, from one request of up to 500, as id to name sorted by
     * name in the same way as getGroupsById.
     */
    public Map<String, String> getQueuesByUserId(String token, String userId) throws Exception {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> temp = new HashMap<>();
        
        String api = URLBASE + "api/v2/users/" + userId + "/queues?joined=true&pageSize=500";
        JsonArray entities = callAPIpurecloudGET(api, token).getAsJsonArray("entities");
        for (JsonElement entitie : checkIfNull(entities)) {
            try {
                String id = entitie.getAsJsonObject().get("id").getAsString();
                String name = entitie.getAsJsonObject().get("name").getAsString();
                temp.put(id, name);
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
        
        temp.entrySet()
                .stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> {
                    String s = result.put(x.getKey(), x.getValue());
                });
        
        return result;
    }

    /**
     * A membership change needs the group's current version, so it is read first and echoed in the
     * POST body. Returns true only for status 200 or 202; any exception, including a failed
     * version read, gives false.
     */
    public boolean addGroupsToUser(String token, String userId, String groupId) {
        try {
            String api = URLBASE + "api/v2/groups/" + groupId;
            JsonObject get = callAPIpurecloudGET(api, token);
            int version = get.get("version").getAsInt();

            api = URLBASE + "api/v2/groups/" + groupId + "/members";
            String body = this.getBody(userId, version);
            int res = callAPIpurecloudPOST(api, token, body);
            return (res == HttpStatus.SC_OK || res == HttpStatus.SC_ACCEPTED);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removes the user through the ids query parameter; returns true only for 200 or 202, and
     * false on any other status or exception.
     */
    public boolean deleteGroupToUser(String token, String userId, String groupId) {
        try {
            String api = URLBASE + "api/v2/groups/" + groupId + "/members?ids=" + userId;
            int res = callAPIpurecloudDELETE(api, token);
            return (res == HttpStatus.SC_OK || res == HttpStatus.SC_ACCEPTED);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * delete=false makes the members endpoint add the listed users. The status code is returned
     * unchecked, and transport errors are rethrown with the URL in the message.
     */
    public int addUsersToQueue(String token, String queueId, List<String> usersId) throws Exception {
        String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=false";
        String body = getBodyRoutingQueues(usersId);
        try {
            return callAPIpurecloudPOST(api, token, body);
        } catch (Exception e) {
            throw new Exception("UsersInfo.addUsersToQueue - API: " + api + " ERRORE: " + e.toString());
        }
    }

    /**
     * Same request as addUsersToQueue but with delete=true, which removes the listed users
     * instead.
     */
    public int deleteUsersToQueue(String token, String queueId, List<String> usersId) throws Exception {
        String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=true";
        String body = getBodyRoutingQueues(usersId);
        try {
            return callAPIpurecloudPOST(api, token, body);
        } catch (Exception e) {
            throw new Exception("UsersInfo.deleteUsersToQueue - API: " + api + " ERRORE: " + e.toString());
        }
    }

    /**
     * Adds the skills one POST at a time. Returns 200 if every call answers 200 or 202, or if the
     * list is empty; otherwise it stops at the first other status and returns it, leaving earlier
     * skills added. E.g. for [a, b, c], if b answers 409, the method returns 409 and c is never
     * sent.
     */
    public int addSkillsToUser(String token, String userId, List<String> skillsId) throws Exception {
        int result = HttpStatus.SC_OK;
        try {
            String api = URLBASE + "api/v2/users/" + userId + "/routingskills";
            int res = 0;
            for (String skillId : skillsId) {
                String body = getBodyRoutingSkill(skillId);
                res = callAPIpurecloudPOST(api, token, body);
                if (res != HttpStatus.SC_OK && res != HttpStatus.SC_ACCEPTED) {
                    result = res;
                    break;
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }
    
    /**
     * Deletes each skill with its own request and returns a result by the same
     * stop-at-first-failure rule as addSkillsToUser.
     */
    public int removeSkillsToUser(String token, String userId, List<String> skillsId) throws Exception {
        int result = HttpStatus.SC_OK;
        try {
            int res = 0;
            for (String skillId : skillsId) {
                String api = URLBASE + "api/v2/users/" + userId + "/routingskills/" + skillId;
                res = callAPIpurecloudDELETE(api, token);
                if (res != HttpStatus.SC_OK && res != HttpStatus.SC_ACCEPTED) {
                    result = res;
                    break;
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result;
    }
    
    /**
     * Lets the loops run zero times when a response lacks the expected array.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Returns the parsed object only for status 200. Any other status drains the body to free the
     * connection and then throws with the code in the message. An empty body parses to null and is
     * replaced by an empty object.
     */
    public static JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {
        JsonObject result = new JsonObject();
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);

            HttpResponse execute = client.execute(request);

            if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                result = new Gson().fromJson(responseStr, JsonObject.class);
                if (result == null) {
                    return new JsonObject();
                }
            } else {
                EntityUtils.consumeQuietly(execute.getEntity());
                throw new Exception("API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
            }
        }

        return result;
    }

    /**
     * Sends the body as UTF-8 JSON and returns the status code whatever its value; the response
     * body is discarded, and only transport failures throw.
     */
    public static int callAPIpurecloudPOST(String url, String token, String body) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

            HttpPost request = new HttpPost(url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);

            StringEntity requestBody = new StringEntity(body, Consts.UTF_8);
            request.setEntity(requestBody);

            HttpResponse execute = client.execute(request);
            EntityUtils.consumeQuietly(execute.getEntity());

            return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * Works like callAPIpurecloudPOST without a body: it returns the status code and discards the
     * response.
     */
    public static int callAPIpurecloudDELETE(String url, String token) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

            HttpDelete request = new HttpDelete(url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);

            HttpResponse execute = client.execute(request);
            EntityUtils.consumeQuietly(execute.getEntity());

            return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * Builds the group-members payload; e.g. u1 and 7 give an object with memberIds ["u1"] and
     * version 7.
     */
    public String getBody(String userId, int version) {
        String body = "{"
                + "   \"memberIds\": [\"" + userId + "\"],"
                + "   \"version\": " + version
                + "}";
        return body;
    }

    /**
     * Builds a JSON array of id objects with a comma between consecutive items; e.g. [a, b] gives
     * [{ "id": "a" } , { "id": "b" } ], and an empty list gives [].
     */
    private String getBodyRoutingQueues(List<String> usersId) {
        String body = "";
        for (int i = 0; i < usersId.size(); i++) {
            body += "{"
                    + "   \"id\": \"" + usersId.get(i) + "\""
                    + "  } ";
            if (usersId.size() > 1 && i != (usersId.size() - 1)) {
                body += ", ";
            }
        }
        body = "[" + body + "]";

        return body;
    }
    
    /**
     * Every skill is sent with proficiency 0.
     */
    public String getBodyRoutingSkill(String skillId) {
        String body = "{"
                + "   \"id\": \"" + skillId + "\","
                + "   \"proficiency\": 0"
                + "}";
        return body;
    }
}
