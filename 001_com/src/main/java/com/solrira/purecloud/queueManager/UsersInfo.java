/*
 * Reads users, groups and joined queues from a contact-center REST API, and adds, removes or
 * re-rings queue members through one static helper per HTTP verb, each sending the bearer token.
 * getUsers first calls getGroupsById to learn which groups the user userId belongs to. It then
 * pages through all users and keeps only those sharing at least one of those groups, returning
 * them sorted by name. Queue membership changes are sent as hand-built JSON arrays in batches of
 * 99 ids. GET failures throw, while the POST and PATCH helpers hand the raw status code back to
 * the caller.
 */
package com.solrira.purecloud.queueManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.schedule.UsersInfo_Row;
import com.obdelia.purecloud.schedule.UsersInfo_Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class UsersInfo {

    /**
     * Host root prefixed to every request URL built in this class.
     */
    private final String URLBASE = "https://api.mypurecloud.de/";

    /**
     * Returns users that share at least one group with userId, with their group names sorted and
     * their skill ids attached, minus users holding the excluding profile skill. A user whose JSON
     * lacks id or name, or whose group entries lack id, is logged to stderr and dropped rather
     * than failing the whole call.
     */
    public UsersInfo_Table getUsers(String token, String userId) throws Exception {
        UsersInfo_Table result = new UsersInfo_Table();

        // Holds only the groups of userId, keyed by id; groups outside this map are ignored when
        // filling rows.
        Map<String, String> groupsMap = this.getGroupsById(token, userId);

        String api = URLBASE + "api/v2/users?pageSize=1000&expand=groups%2CprofileSkills%2Cskills";

        JsonArray entities = new JsonArray();
        // Pages start at 1 and continue until a page has no entities; a non-200 reply throws out
        // of getUsers instead of ending the loop. With 2,300 users and pageSize 1000, pages 1 to 3
        // return 1000, 1000 and 300, and page 4 comes back empty, so the loop makes four requests.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPIpurecloudGET(api + "&pageNumber=" + userPage, token).getAsJsonArray("entities");
            if (usersPage == null || usersPage.size() == 0) break;
            entities.addAll(usersPage);
        }
        for (JsonElement entitie : checkIfNull(entities)) {
            try {
                UsersInfo_Row row = new UsersInfo_Row();

                row.setId(entitie.getAsJsonObject().get("id").getAsString());
                row.setName(entitie.getAsJsonObject().get("name").getAsString().toString());

                // skip users that have the "No Schedulazioni" profile skill
                boolean skipUser = false;
                // Profile skills are read as plain strings; one exact match sets skipUser, and the
                // row is then never added.
                JsonArray profileSkills = entitie.getAsJsonObject().getAsJsonArray("profileSkills");
                for (JsonElement profileSkill : checkIfNull(profileSkills)) {
                    if (profileSkill.getAsString().equals("4proodos - No Schedulazioni")) {
                        skipUser = true;
                        break;
                    }
                }

                if (!skipUser) {
                    JsonArray groups = entitie.getAsJsonObject().getAsJsonArray("groups");

                    List<String> groupList = new ArrayList<>();

                    for (JsonElement group : checkIfNull(groups)) {
                        String id = group.getAsJsonObject().get("id").getAsString();

                        if (groupsMap.containsKey(id)) {
                            groupList.add(groupsMap.get(id));
                        }
                    }

                    if (!groupList.isEmpty()) {
                        // Sorting works on group names, because groupsMap values are names rather
                        // than ids.
                        Collections.sort(groupList);
                        row.setGruppi(groupList);
                    }

                    JsonArray skills = entitie.getAsJsonObject().getAsJsonArray("skills");
                    List<String> skillList = new ArrayList<>();

                    // Skill ids are kept in API order and not sorted; an empty list leaves the
                    // row's skills unset.
                    for (JsonElement skill : checkIfNull(skills)) {
                        String id = skill.getAsJsonObject().get("id").getAsString();

                        skillList.add(id);
                    }

                    if (!skillList.isEmpty()) {
                        row.setSkills(skillList);
                    }


                    // A row is added only when a shared group was found; skills alone never
                    // qualify a user.
                    if (!groupList.isEmpty()) {
                        result.add(row);
                    }
                }

            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }

        // Sorts rows by name across all pages and copies them into a fresh UsersInfo_Table, so the
        // return type stays the table class rather than a plain List.
        List<UsersInfo_Row> temp = result.stream()
                .sorted(Comparator.comparing(UsersInfo_Row::getName))
                .collect(Collectors.toList());

        result = new UsersInfo_Table();
        result.addAll(temp);

        return result;

    }

    /**
     * Maps group id to name for the groups userId belongs to, ordered by name. It makes two GETs:
     * one listing up to 999 groups in a single page, and one reading userId with groups expanded.
     * A group of the user that is absent from the first listing is left out.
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


        // The LinkedHashMap keeps the insertion order produced by the sort; for example {g1:
        // Sales, g2: Admin} comes out as Admin, then Sales.
        temp.entrySet()
                .stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> {
                    String s = result.put(x.getKey(), x.getValue());
                });

        return result;

    }

    /**
     * Returns the queues userId has joined as id to name, ordered by name, from a single page of
     * up to 500; entries lacking id or name are logged and skipped.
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
     * Posts usersId to the queue members endpoint in chunks of at most 99 ids, one POST per chunk,
     * and returns only the status code of the last POST; an empty list makes no call and returns
     * 0. An I/O failure on any chunk stops the remaining chunks and is rethrown with the URL,
     * while an error status code does not throw.
     */
    public int addUsersToQueue(String token, String queueId, List<String> usersId) throws Exception {

        int res = 0;
        String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=false";

        //spezzetto la lista in sotto lista da 99 in modo che mi faccia facendo + chiamate API
        for (int i = 0; i < usersId.size(); ) {

            // subList is a view on usersId; 250 ids give ranges 0–99, 99–198 and 198–250, which
            // are chunks of 99, 99 and 52.
            List<String> tempUsers = usersId.subList(i, Math.min(usersId.size(), i + 99));

            try {
                String body = getBodyRoutingQueues(tempUsers);
                res = callAPIpurecloudPOST(api, token, body);
            } catch (Exception e) {
                throw new Exception("UsersInfo.addUsersToQueue - API: " + api + " ERRORE: " + e.toString());
            }

            i += 99;
        }

        return res;
    }

    /**
     * Batches the same way as addUsersToQueue, but delete=true in the query makes the same id
     * array remove members instead.
     */
    public int deleteUsersToQueue(String token, String queueId, List<String> usersId) throws Exception {

        int res = 0;
        String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=true";

        //spezzetto la lista in sotto lista da 99 in modo che mi faccia facendo + chiamate API
        for (int i = 0; i < usersId.size(); ) {

            List<String> tempUsers = usersId.subList(i, Math.min(usersId.size(), i + 99));

            try {
                String body = getBodyRoutingQueues(tempUsers);
                res = callAPIpurecloudPOST(api, token, body);
            } catch (Exception e) {
                throw new Exception("UsersInfo.deleteUsersToQueue - API: " + api + " ERRORE: " + e.toString());
            }

            i += 99;
        }

        return res;
    }

    /**
     * Sends a single PATCH whose body holds only ringNumber for one queue member and returns the
     * HTTP status; only an I/O failure throws.
     */
    public int modifyBullseyeFromQueue(String token, String queueId, String userId, int ringNumber) throws Exception {

        String api = URLBASE + "/api/v2/routing/queues/" + queueId + "/members/" + userId;
        String body = getBodyBullseye(ringNumber);

        try {
            return callAPIpurecloudPATCH(api, token, body);
        } catch (Exception e) {
            throw new Exception("UsersInfo.modifyBullseyeFromQueue - API: " + api + " ERRORE: " + e.toString());
        }
    }

    /**
     * Lets loops run over optional JSON arrays, turning a missing key into an empty array instead
     * of null.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }

    /**
     * Builds and closes a new HTTP client for each call. Only status 200 is accepted, and any
     * other code throws with that code in the message. An empty body parses to null and is
     * replaced by an empty object, so callers get null from getAsJsonArray rather than a
     * NullPointerException.
     */
    public static JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {
        JsonObject result = new JsonObject();
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
            result = new Gson().fromJson(responseStr, JsonObject.class);
            if (result == null) {
                return new JsonObject();
            } else {
                return result;
            }
        } else {
            throw new Exception("API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        }
    }

    /**
     * Unlike the GET helper, the status is returned without being checked, so callers must inspect
     * it.
     */
    public static int callAPIpurecloudPOST(String url, String token, String body) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body, Consts.UTF_8));
        HttpResponse execute = client.execute(request);

        return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * Sends a body-less DELETE with the same headers and returns the status code unchecked.
     */
    public static int callAPIpurecloudDELETE(String url, String token) throws IOException {

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpDelete request = new HttpDelete(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        return execute.getStatusLine().getStatusCode();
        }
    }

    public static int callAPIpurecloudPATCH(String url, String token, String body) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPatch request = new HttpPatch(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body, Consts.UTF_8));
        HttpResponse execute = client.execute(request);

        return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * Builds a body with a single memberIds entry and a version number, inserting userId verbatim
     * between quotes.
     */
    public String getBody(String userId, int version) {

        return "{"
                + "   \"memberIds\": [\"" + userId + "\"],"
                + "   \"version\": " + version
                + "}";
    }

    /**
     * Concatenates one {"id": ...} object per id, with a comma after every element except the
     * last. ["a","b"] yields roughly [{ "id": "a" } , { "id": "b" } ], and an empty list yields
     * [].
     */
    private String getBodyRoutingQueues(List<String> usersId) {

        String body = "";
        for (int i = 0; i < usersId.size(); i++) {

            body += "{"
                    + "   \"id\": \"" + usersId.get(i) + "\""
                    + "  } ";

            if (usersId.size() > 1 && i != usersId.size() - 1) {
                body += ", ";
            }
        }

        return "[" + body + "]";
    }

    /**
     * Builds a single skill object whose proficiency is fixed at 0.
     */
    public String getBodyRoutingSkill(String skillId) {

        return "{"
                + "   \"id\": \"" + skillId + "\","
                + "   \"proficiency\": 0"
                + "}";
    }

    /**
     * Builds the PATCH body used by modifyBullseyeFromQueue, holding only the ring number.
     */
    public String getBodyBullseye(int ringNumber) {

        return "{"
                + "   \"ringNumber\": " + ringNumber
                + "}";
    }
}
