/*
 * Builds a per-queue report of callback calls for one division from the PureCloud REST API.
 * getData drives every step: a GET lists the division's active queues, and a POST to the queue
 * observations endpoint sets each row's in-progress callback count. Further POSTs to the
 * conversation details endpoint then page through today's callback conversations, adding to each
 * queue's totals and answered counts, and finally the derived counts and percentages are filled.
 * The two HTTP helpers open and close a fresh client per call and return the named JSON array,
 * empty when the member is missing. All state lives in getData's locals: the table, the queue id
 * list and the id-to-name map.
 */
package com.obdelia.purecloud.bt.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_BT_REP_004
{
    /**
     * Builds one row per queue of the division in four steps: list the active queues, read the
     * live callback interactions, page through today's callback conversations, then derive the
     * remaining counts and percentages. JSON, IO and HTTP parse errors are printed and thrown on.
     * Any other exception, such as a non-200 status on the queue list, reaches the caller too.
     */
    public RT_BT_REP_004_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception
    {
        // The observation and detail steps both find rows by a linear search on id and add a row
        // only when none matches, so each queue id appears at most once.
        RT_BT_REP_004_Table table = new RT_BT_REP_004_Table();
        // queuesId keeps the API order and feeds every request body; queuesMap gives a row its
        // display name, and yields null for ids outside it.
        List<String>                              queuesId  = new ArrayList<>();
        Map<String, String>                       queuesMap = new HashMap<>();

        try
        {
            // Reads one page of up to 1000 active queues of the division named by tenant; queues
            // beyond that first page are not read.
            String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=" + tenant;
            JsonArray code = callAPIpurecloudGET(api, token, "entities");

            for(JsonElement e1 : checkIfNull(code))
            {
                // A queue without id or name throws NullPointerException, which the catch below
                // does not cover, so it leaves getData.
                String id       = e1.getAsJsonObject().get("id").getAsString();
                String name     = e1.getAsJsonObject().get("name").getAsString();
                queuesId.add(id);
                // Only the text "BT - " is removed, wherever it occurs; for example, "BT - Sales"
                // becomes "Sales".
                queuesMap.put(id, name.replace("BT - ",""));
            }

            // With no queues there is nothing to filter on, so an empty table is returned before
            // any POST.
            if (queuesId.isEmpty())
                return new RT_BT_REP_004_Table();

            api = "api/v2/analytics/queues/observations/query";
            String     body    = getBodyAPI2(queuesId);
            JsonArray  results = callAPIpurecloudPOST(api, token, body, "results");

            for(JsonElement result : checkIfNull(results))
            {
                // A result without group or queueId throws out of getData, because this line sits
                // outside the per-metric try.
                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
                RT_BT_REP_004_Row row = new RT_BT_REP_004_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));
                // index records where an existing row sits. When a match is found, row already is
                // that same object, so the remove and add below keep both the order and the
                // contents of the table.
                int index = 0;
                boolean found = false;
                for(RT_BT_REP_004_Row r: table)
                {
                    if(r.getId().equals(row.getId()))
                    {
                        row = r;
                        found = true;
                        break;
                    }
                    index++;
                }

                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
                for(JsonElement data : checkIfNull(datas))
                {

                    try
                    {
                        String metric = data.getAsJsonObject().get("metric").getAsString();
                        JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");
                        int count = 0;

                        // Only oInteracting is handled; any other metric changes nothing. An error
                        // in one data element is swallowed, so the remaining elements are still
                        // read.
                        switch(metric)
                        {
                            case "oInteracting":
                                String     mediaType = result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString();
                                if(mediaType.equals("callback"))
                                {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    // The count is set, not added, so if two results share a
                                    // queueId with callback media, the last one read wins: 2
                                    // followed by 3 leaves 3.
                                    row.setInGestione(count); //in gestione
                                }
                                break;
                        }
                    }
                    catch (Exception exc) {}
                }

                if(found)
                {
                    table.remove(index);
                    table.add(index,row);
                }
                else
                    table.add(row);
            }

            // The detail query is paged at 100 conversations per page, starting at page 1, and
            // each conversation is matched against the rows built above.
            api                =  "api/v2/analytics/conversations/details/query";
            int      pageNumber = 1;


            // a failed page ends the loop and its exception is passed on
            while(true)
            {
                try
                {
                    // The body is rebuilt for every page, and getFormattedInterval reads the
                    // current time on each call.
                    body = getBodyCMB(queuesId, pageNumber);
                    results = callAPIpurecloudPOST(api, token, body, "conversations");


                    // This empty page is the only normal way out of the loop.
                    if ((results != null) && (results.size() == 0))
                        break;


                    // Each conversation is handled in its own try, so a malformed one is skipped
                    // silently and the page still counts as done.
                    for (JsonElement res : checkIfNull(results))
                    {
                        try
                        {
                            // The value is discarded; the call only makes a conversation without
                            // conversationStart throw, so that it gets skipped.
                            res.getAsJsonObject().get("conversationStart").getAsString();
                            JsonElement     conversationEnd   = res.getAsJsonObject().get("conversationEnd");
                            JsonElement     queueId           = null;

                            // A conversationEnd counts the conversation as answered, adding one to
                            // both totali and gestite; without it only totali grows.
                            if (conversationEnd != null)
                            {
                                //conversazione risposta
                                boolean                 found        = false;
                                JsonArray               participants = res.getAsJsonObject().getAsJsonArray("participants");
                                for (JsonElement participant : checkIfNull(participants))
                                {
                                    JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
                                    for (JsonElement session : checkIfNull(sessions))
                                    {
                                        JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
                                        for (JsonElement segment : checkIfNull(segments))
                                        {
                                            // queueId carries over from earlier segments, sessions
                                            // and participants, so a segment without one is
                                            // matched against the last queue seen.
                                            if (segment.getAsJsonObject().get("queueId") != null)
                                                queueId = segment.getAsJsonObject().get("queueId");
                                            if (queueId != null)
                                            {
                                                for (RT_BT_REP_004_Row r : table)
                                                {

                                                    // found keeps a conversation from being counted
                                                    // twice even when many segments name a queue; only
                                                    // the first queue that matches a row gets the count.
                                                    if (!found && r.getId().equals(queueId.getAsString()))
                                                    {
                                                        r.setTotali(r.getTotali() + 1);
                                                        r.setGestite(r.getGestite() + 1);
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The new row takes the last queueId among the segments read. A
                                // queue that is not in queuesMap gets a null name.
                                if (!found)
                                {
                                    RT_BT_REP_004_Row row = new RT_BT_REP_004_Row();
                                    // If no segment had a queueId, queueId is null here; the
                                    // NullPointerException is caught below and the conversation is
                                    // dropped.
                                    row.setId(queueId.getAsString());
                                    row.setName(queuesMap.get(queueId.getAsString()));
                                    row.setTotali(1);
                                    row.setGestite(1);
                                    table.add(row);
                                }
                            }
                            else
                            {
                                //conversazioni abbandonate
                                boolean                 found        = false;
                                JsonArray               participants = res.getAsJsonObject().getAsJsonArray("participants");
                                for (JsonElement participant : checkIfNull(participants))
                                {
                                    JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
                                    for (JsonElement session : checkIfNull(sessions))
                                    {
                                        JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
                                        for (JsonElement segment : checkIfNull(segments))
                                        {
                                            // The same walk as in the answered branch; the first
                                            // segment queue already in the table takes the count.
                                            if (segment.getAsJsonObject().get("queueId") != null)
                                                queueId = segment.getAsJsonObject().get("queueId");
                                            if (queueId != null)
                                            {
                                                for (RT_BT_REP_004_Row r : table)
                                                {
                                                    if (!found && r.getId().equals(queueId.getAsString()))
                                                    {
                                                        r.setTotali(r.getTotali() + 1);
                                                        found = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A queue first met here starts with totali 1 and gestite 0.
                                if (!found)
                                {
                                    RT_BT_REP_004_Row row = new RT_BT_REP_004_Row();
                                    row.setId(queueId.getAsString());
                                    row.setName(queuesMap.get(queueId.getAsString()));

                                    row.setTotali(1);
                                    row.setGestite(0);
                                    table.add(row);
                                }
                            }
                        }
                        catch (Exception exc)
                        {
                        }
                    }
                    // This runs only after the whole page went through.
                    pageNumber++;
                }
                catch(Exception e)
                {
                    // Rethrowing leaves getData at once, so no partial table is returned.
                    throw e;
                }
            }



            // Runs once after paging ends, over every row, including rows added for queues outside
            // queuesMap.
            for(RT_BT_REP_004_Row elem : table)
            {
                // Nothing clamps the result. With totali 10, gestite 6 and inGestione 1 it is 3,
                // but an inGestione from the observation step that exceeds what remains makes it
                // negative.
                elem.setDaGestire(elem.getTotali() - elem.getGestite() - elem.getInGestione());

                // Percentages use a 0 to 100 scale: with the numbers above, 6 of 10 gives 60.0, 3
                // of 10 gives 30.0 and 1 of 10 gives 10.0. A row with totali 0 gets 0 for all
                // three.
                elem.setPercGestite(divide(elem.getGestite(), elem.getTotali()) * 100f);
                elem.setPercDaGestire(divide(elem.getDaGestire(), elem.getTotali()) * 100f);
                elem.setPercInGestione(divide(elem.getInGestione(), elem.getTotali()) * 100f);
            }
        }
        catch(JsonSyntaxException | IOException | org.apache.http.ParseException e)
        {
            // The message is printed and the exception thrown on.
            System.err.println(e.getMessage());
            // Other exceptions, such as NullPointerException from missing JSON members, pass
            // through without being printed here.
            throw e;
        }
        return table;
    }

    /**
     * Lets the for-each loops run zero times on a missing array instead of throwing.
     */
    private JsonArray checkIfNull(JsonArray arr)
    {
        if(arr == null)
            return new JsonArray();
        else
            return arr;
    }

    /**
     * The float numerator keeps the division from truncating, so 1 over 3 gives about 0.333 and
     * not 0. A zero denominator gives 0 rather than Infinity or NaN.
     */
    private float divide(float numerator, int denominator)
    {
        if(denominator == 0)
            return 0f;
        else
            return numerator / denominator;
    }

    /**
     * Opens a new HTTP client for each call and closes it in finally, even when the status check
     * throws. Status 200 yields the array under elem; any other status throws a plain Exception
     * carrying the code.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception
    {
        JsonArray  result  = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpGet request = new HttpGet(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        try
        {
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200)
            {
                String responseStr = EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                // getAsJsonArray gives null when elem is absent, so callers get an empty array
                // instead.
                result = jo.getAsJsonArray(elem);
                if(result == null)
                    return new JsonArray();
                else
                    return result;
            }
            else
                throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        finally
        {
            client.close();
        }
    }

    /**
     * Follows the same flow as the GET helper, with the JSON body sent as the request entity;
     * getData relies on it never returning null.
     */
    private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception
    {
        JsonArray  result     = new JsonArray();
        String urlBase       = "https://api.mypurecloud.ie/";

        CloseableHttpClient client    = HttpClientBuilder.create().build();
        HttpPost   request = new HttpPost(urlBase + url);

        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body));

        try
        {
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200)
            {
                String responseStr =  EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                result = jo.getAsJsonArray(elem);
                if(result == null)
                    return new JsonArray();
                else
                    return result;
            }
            else
                throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
        }
        finally
        {
            client.close();
        }
    }

    /**
     * Builds the queue observation query: one queueId predicate per id inside an or clause, asking
     * for oInteracting grouped by queueId. With ids a, b and c, the loop writes a comma after a
     * and after b only.
     */
    private String getBodyAPI2(List<String> queuesId)
    {
        String predicates = "";
        for(int i = 0; i < queuesId.size(); i++)
        {
            predicates = predicates + "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \"" + queuesId.get(i) + "\"   } ";
            if(queuesId.size() > 1  && i != (queuesId.size() - 1))
                predicates = predicates + ", ";
        }

        return "{ \"groupBy\": [  \"queueId\" ], \"filter\": {  \"type\": \"or\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": [" +
                predicates +
                "    ]   }  ] }, \"metrics\": [  \"oInteracting\" ]}";
    }

    /**
     * Builds the detail query for one page: today's interval, sorted ascending by
     * conversationStart, 100 conversations per page, keeping segments that match any of the queue
     * ids and have mediaType callback.
     */
    private String getBodyCMB(List<String> queuesId, int pageNumber)
    {
        String predicates = "";
        for(int i = 0; i < queuesId.size(); i++)
        {
            predicates = predicates + "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \"" + queuesId.get(i) + "\"   } ";
            if(queuesId.size() > 1  && i != (queuesId.size() - 1))
                predicates = predicates + ", ";
        }

        return "{ \"interval\": \"" + getFormattedInterval() +
                "\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", \"paging\": {  \"pageSize\": 100,  \"pageNumber\": " + pageNumber +
                " }, \"segmentFilters\": [  {   \"type\": \"and\",   \"clauses\": [    {     \"type\": \"or\",     \"predicates\": [" +
                predicates +
                "     ]    }   ],   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"mediaType\",     \"operator\": \"matches\",     \"value\": \"callback\"    }   ]  } ]}";
    }

    /**
     * Builds an aggregate query for nOffered grouped by conversation and queue, with the same
     * queue filter, callback filter and interval; getData does not call it.
     */
    private String getBodyAPI3(List<String> queuesId)
    {
        String predicates = "";
        for(int i = 0; i < queuesId.size(); i++)
        {
            predicates = predicates + "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \"" + queuesId.get(i) + "\"   } ";
            if(queuesId.size() > 1  && i != (queuesId.size() - 1))
                predicates = predicates + ", ";
        }

        return "{ \"interval\": \"" + getFormattedInterval() + "\", \"groupBy\": [  \"conversationId\",   \"queueId\" ], \"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": [" +
                predicates +
                "    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"mediaType\",    \"operator\": \"matches\",    \"value\": \"callback\"   }  ] }, \"views\": [], \"metrics\": [  \"nOffered\" ]}";
    }

    /**
     * Takes the start and end of the current day from IntervalBoundariesStatica, moves both back
     * by Utils.getTimeZoneDiff hours and joins them as start/end. The 'Z' in the pattern is
     * literal text and SimpleDateFormat formats in the JVM default zone, so the hour shift is the
     * only adjustment made.
     */
    public String getFormattedInterval()
    {
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat(("/".concat(sdf.format(new Date(endDate.getMillis())))));
        return formattedInterval;
    }
}
