/*
 * Builds a table of open scheduled callbacks for one division from the PureCloud REST API. getData
 * first loads id-to-name maps for outbound campaigns, routing queues and users with GET calls. It
 * then posts the analytics conversation-details query page by page and turns each conversation
 * into a SIG_Recall_Row, resolving ids through those maps. getBody and getFormattedInterval build
 * each query body, and the two HTTP helpers send every request with the caller's bearer token to a
 * fixed base URL. deleteInteraction stands apart and disconnects a single conversation by id.
 */
package com.obdelia.purecloud.sigla;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

/**
 * Holds no fields: each getData call rebuilds its lookup maps, and each request opens and closes
 * its own HTTP client.
 */
public class SIG_Recall {

    public SIG_Recall() {

    }

    /**
     * API and parsing errors are printed and thrown on. tenant is sent as divisionId for campaigns
     * and queues, but not for users.
     */
    public SIG_Recall_Table getData(String tenant, String token) throws IOException, ApiException, Exception {
        SIG_Recall_Table result = new SIG_Recall_Table();
        try {
            //Get campaigns map
            Map<String, String> campaignMaps = new HashMap<>();
            // Only one page of up to 1000 campaigns is read, so a campaign beyond that is absent
            // from the map and its rows keep an empty campaign.
            String api = "api/v2/outbound/campaigns?pageSize=1000" + "&divisionId=" + tenant;
            JsonArray campaigns = callAPIpurecloudGET(api, token).getAsJsonArray("entities");
            for (JsonElement campaign : checkIfNull(campaigns)) {
                String id = campaign.getAsJsonObject().get("id").getAsString();
                String name = campaign.getAsJsonObject().get("name").getAsString();
                // The "Campagna " prefix is removed wherever it occurs in the name, so the map
                // holds the shortened display name.
                campaignMaps.put(id, name.replace("Campagna ", ""));
            }

            //Get RoutingQueues id and map
            List<String> queuesId = new ArrayList<>();
            Map<String, String> queuesMap = new HashMap<>();
            api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
            // Same single-page read as the campaigns: only active queues in the division, at most
            // 1000, with "BT - " stripped from each name.
            JsonArray code = callAPIpurecloudGET(api + tenant, token).getAsJsonArray("entities");
            for (JsonElement coda : checkIfNull(code)) {
                String id = coda.getAsJsonObject().get("id").getAsString();
                String name = coda.getAsJsonObject().get("name").getAsString();
                queuesId.add(id);
                queuesMap.put(id, name.replace("BT - ", ""));
            }

            Map<String, String> usersMap = new HashMap<>();
            // All active users are loaded, 1000 a page, and they are not filtered by division.
            api = "api/v2/users?pageSize=1000&expand=routingStatus,presence&state=active";
            JsonArray users = new JsonArray();
            // The loop has no upper bound. It stops only when a page comes back empty or without
            // entities, and a failed request throws out of getData.
            for (int userPage = 1; ; userPage++) {
                JsonArray usersPage = callAPIpurecloudGET(api + "&pageNumber=" + userPage, token).getAsJsonArray("entities");
                if (usersPage == null || usersPage.size() == 0) break;
                users.addAll(usersPage);
            }
            for (JsonElement user : checkIfNull(users)) {
                String userId = user.getAsJsonObject().get("id").getAsString();
                String userName = user.getAsJsonObject().get("name").getAsString();
                // A duplicate id across pages keeps the last name seen.
                usersMap.put(userId, userName);
            }

            //Page through the scheduled callbacks (page size 100) until an empty page is returned
            api = "api/v2/analytics/conversations/details/query";
            // pageNumber is advanced only after every conversation on the current page has been
            // processed.
            int pageNumber = 1;
            // Any exception while fetching or reading a page ends the loop and is thrown on.
            while (true) {
                try {
                    // The body is rebuilt for each page, so the interval is recomputed from the
                    // current clock on every request.
                    String body = getBody(pageNumber);
                    JsonArray results = callAPIpurecloudPOST(api, token, body).getAsJsonArray("conversations");
                    //if the page is null, stop
                    if (results == null || results.size() == 0) {
                        // This is the only normal exit, and the table holds the rows from all
                        // earlier pages in the order the query requests.
                        return result;
                    }
                    for (JsonElement res : checkIfNull(results)) {
                        try {
                            // A row is added only after all its fields are read. Any exception
                            // inside, such as a missing field or an unparsable date, is printed,
                            // that conversation is dropped and the page continues.
                            SIG_Recall_Row row = new SIG_Recall_Row();
                            row.setId(res.getAsJsonObject().get("conversationId").getAsString());
                            String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
                            // The ISO text is turned into "yyyy-MM-dd HH:mm:ss" form by swapping T
                            // for a space and dropping Z. parse reads only the leading part, so
                            // for a time ending T10:15:30.500Z the .500 is ignored and
                            // milliseconds are lost. The text is read in the JVM default time
                            // zone.
                            Date start = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
                            // The hour count from Utils.getTimeZoneDiff() is added to the parsed
                            // instant; for example, a value of 2 turns 10:15:30 into 12:15:30.
                            row.setTimeref(new Timestamp(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
                            JsonArray partecipants = res.getAsJsonObject().getAsJsonArray("participants");
                            for (JsonElement partecipant : checkIfNull(partecipants)) {
                                String purpose = partecipant.getAsJsonObject().get("purpose").getAsString();
                                JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
                                JsonElement callbackScheduledTime = null;
                                // Only customer and agent participants fill the row; acd and any
                                // other purpose leave it unchanged.
                                switch (purpose) {
                                    case "customer":
                                        // Sessions are read in order and each overwrites what the
                                        // previous one set, so the row ends with the last
                                        // session's callback time, number, campaign and queue.
                                        for (JsonElement session : checkIfNull(sessions)) {
                                            callbackScheduledTime = session.getAsJsonObject().get("callbackScheduledTime");
                                            if (callbackScheduledTime != null) {
                                                String tmp = callbackScheduledTime.getAsString();
                                                Date d = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(tmp.replaceAll("T", " ").replaceAll("Z", ""));
                                                row.setDataSchedulazione(new Timestamp(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
                                            }

                                            JsonArray callbackNumbers = session.getAsJsonObject().getAsJsonArray("callbackNumbers");
                                            // With several callback numbers, the last one is kept.
                                            for (JsonElement elem : checkIfNull(callbackNumbers)) {
                                                row.setTelefono(elem.getAsString());
                                            }
                                            JsonElement outboundCampaignId = session.getAsJsonObject().get("outboundCampaignId");
                                            if (outboundCampaignId != null) {
                                                // A campaign id missing from the map gives an empty
                                                // string.
                                                row.setCampagna(campaignMaps.getOrDefault(outboundCampaignId.getAsString(), ""));
                                            }

                                            JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
                                            for (JsonElement segment : checkIfNull(segments)) {
                                                JsonElement queueId = segment.getAsJsonObject().get("queueId");
                                                if (queueId != null) {
                                                    // Each segment with a queueId overwrites coda, so
                                                    // the last such segment decides; an unknown id gives
                                                    // an empty string.
                                                    row.setCoda(queuesMap.getOrDefault(queueId.getAsString(), ""));
                                                }
                                            }
                                        }
                                        break;
                                    case "agent": {
                                        String userId = partecipant.getAsJsonObject().get("userId").getAsString();
                                        // usersMap.get returns null for a user not in the map, so
                                        // agente becomes null rather than the empty default. With
                                        // several agent participants, the last one is kept.
                                        row.setAgente(usersMap.get(userId));
                                        break;
                                    }
                                    case "acd":
                                        break;
                                }
                            }
                            result.add(row);
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }                        
                    }
                    pageNumber++;
                } catch (Exception e) {
                    throw e;
                }                
            }
        } catch (Exception e) {
            // Every failure, including an HTTP error from any lookup, is printed to stderr and
            // rethrown, so the caller receives no partial table.
            System.err.println(e.toString());
            throw e;
        }
    }
    
    /**
     * Posts an empty body to the conversation's disconnect endpoint. False comes from any
     * exception, including a non-200 status. The POST helper never returns null, so a 200 gives
     * true even with an empty response.
     */
    public boolean deleteInteraction(String token, String conversationId) {
        try {            
            String api = "api/v2/conversations/" + conversationId + "/disconnect";
            JsonObject jo = callAPIpurecloudPOST(api, token, "");
            if(jo == null) { return false; }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //return an empty array when the field is missing from the response
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Takes a path relative to the fixed base URL. A 200 body is parsed with Gson, and a null
     * parse becomes an empty JsonObject, so getAsJsonArray on it yields null for a missing field,
     * which checkIfNull then turns into an empty array.
     */
    private JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {
        JsonObject result = new JsonObject();
        String urlBase = "https://api.mypurecloud.de/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                result = new Gson().fromJson(responseStr, JsonObject.class);
                if (result == null) {
                    return new JsonObject();
                }
            } else {
                // The entity is consumed to release the connection before throwing, and the
                // message carries the status code.
                EntityUtils.consume(execute.getEntity());
                throw new Exception(SIG_Recall.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }

    /**
     * Same contract as the GET helper, but it sends body as a UTF-8 entity; any status other than
     * 200 throws with the code in the message.
     */
    private JsonObject callAPIpurecloudPOST(String url, String token, String body) throws IOException, Exception {
        JsonObject result = new JsonObject();
        String urlBase = "https://api.mypurecloud.de/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpPost request = new HttpPost(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);
            request.setEntity(new StringEntity(body, Consts.UTF_8));
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                result = new Gson().fromJson(responseStr, JsonObject.class);
                if (result == null) {
                    return new JsonObject();
                }
            } else {
                throw new Exception(SIG_Recall.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }

    /**
     * Selects callback conversations whose scheduled segment has no end yet, 100 per page, with
     * the newest conversationStart first.
     */
    private String getBody(int pageNumber) {
        return "{"
                + "  \"interval\": \"" + getFormattedInterval() + "\","
                + "  \"order\": \"desc\","
                + "  \"paging\": {"
                + "    \"pageSize\": 100,"
                + "    \"pageNumber\": " + pageNumber
                + "  },"
                + "  \"orderBy\": \"conversationStart\","
                + "  \"segmentFilters\": ["
                + "    {"
                + "      \"type\": \"and\","
                + "      \"predicates\": ["
                + "        {"
                + "          \"dimension\": \"mediaType\","
                + "          \"value\": \"callback\""
                + "        },"
                + "        {"
                + "          \"dimension\": \"segmentType\","
                + "          \"value\": \"scheduled\""
                + "        },"
                + "        {"
                + "          \"dimension\": \"segmentEnd\","
                + "          \"operator\": \"notExists\""
                + "        }"
                + "      ]"
                + "    }"
                + "  ]"
                + "}";
    }

    /**
     * The range runs from the start of the day 30 days ago to the end of today, as computed by
     * IntervalBoundariesStatica. Both ends are moved back by Utils.getTimeZoneDiff() hours, the
     * inverse of the shift applied to parsed times.
     */
    public String getFormattedInterval() {
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(DateTime.now().minusDays(30)).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff());
        // The Z in the pattern is printed as a literal character, not taken from a zone. Start and
        // end are joined by a slash into the interval string the query body embeds.
        formattedInterval = (sdf.format(new Date(startDate.getMillis()))).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
        return formattedInterval;
    }

}
