/*
 * Builds a real-time monitoring table for the queues of one division by calling the PureCloud REST
 * API with a bearer token. getData first reads presence definitions to collect pause states, then
 * lists the division's active queues, then runs a queue observations query and a conversation
 * aggregates query grouped by queueId. After that it pages through outbound campaigns and fills
 * counters from contact-list filter previews and campaign diagnostics. Every source merges into
 * one row per queue id, and a final pass relabels or drops callback-service rows.
 */
package com.obdelia.purecloud.monetica.performance;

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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

/**
 * Holds no mutable instance state: the fields are constant lists, ids and one shared HTTP client,
 * so all work happens inside getData and the helpers it calls.
 */
public class RT_MON_REP_003 {

    /**
     * Phone-number URIs that getBodyAPI4 turns into an OR clause on the dnis dimension, so only
     * calls to these numbers feed the aggregates metrics and views.
     */
    private final List<String> DNIS = Arrays.asList("tel:+390600000001", "tel:+390600000002", "tel:+390600000003", "tel:+390600000004", "tel:+390600000005", "tel:+390600000006");
    /**
     * Presence definition ids excluded from the pause list built in getData; every other presence
     * definition counts as a pause state.
     */
    private final String OFFLINE = "ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5";
    private final String ONQUEUE = "e08eaf1b-ee47-4fa9-a231-1200e284798f";
    /**
     * One Apache HttpClient built once per class load and shared by all four request helpers; each
     * helper reads or consumes the response entity so the connection is released before the next
     * call.
     */
    private static final HttpClient CLIENT = HttpClientBuilder.create().build();

    /**
     * Metodo che restituisce la tabella in tempo reale delle code del tenant
     *
     * @param tenant
     * @param token
     * @return
     * @throws ClientNotAuthException
     * @throws IOException
     * @throws ApiException
     * @throws ParseException
     * @throws Exception
     */
    public RT_MON_REP_003_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
        // Used as an ordered list of rows (iterated, indexed, removed from and inserted into by
        // position); row order follows the order in which queue ids first appear in the responses.
        RT_MON_REP_003_Table table = new RT_MON_REP_003_Table();
        // RECUPERO gli stati di pausa (tutti tranne offline e on queue)
        List<String> statiPausa = new ArrayList<>();
        // Presence definitions are read first because the oUserPresences branch below matches its
        // qualifier against these ids.
        String api = "api/v2/presencedefinitions";
        // checkIfNull turns a missing array into an empty one, so an absent entities member means
        // no pause states rather than an exception.
        JsonArray entities2 = callAPIpurecloudGET(api, token, "entities");
        for (JsonElement e : checkIfNull(entities2)) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!id.equals(OFFLINE) && !id.equals(ONQUEUE)) {
                statiPausa.add(id);
            }
        }
        // RECUPERO i queuesId 
        List<String> queuesId = new ArrayList<>();
        // Maps queue id to display name with the "MON - " prefix removed; rows built from later
        // responses take their name from here and get null for an id that is not among the listed
        // queues.
        Map<String, String> queuesMap = new HashMap<>();
        try {
            // Only the first page, up to 1000 active queues, is read; the tenant argument is
            // appended as the divisionId value.
            api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
            JsonArray code = callAPIpurecloudGET(api + tenant, token, "entities");
            for (JsonElement e : checkIfNull(code)) {
                String id = e.getAsJsonObject().get("id").getAsString();
                String name = e.getAsJsonObject().get("name").getAsString();
                queuesId.add(id);
                queuesMap.put(id, name.replace("MON - ", ""));
            }
            // With no queues there is nothing to filter on, so an empty table is returned and the
            // analytics and outbound sections are skipped entirely.
            if (queuesId.isEmpty()) {
                return new RT_MON_REP_003_Table();
            }
            api = "api/v2/analytics/queues/observations/query";
            // The body ORs one queueId predicate per listed queue, so the observations cover
            // exactly these queues.
            String body = getBodyAPI3(queuesId);
            JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
            for (JsonElement result : checkIfNull(results)) {
                // GROUP BY ID
                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
                RT_MON_REP_003_Row row = new RT_MON_REP_003_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));
                // Linear search for a row already holding this queue id; index keeps its position
                // so the updated row goes back in the same place. A found row is the same object
                // being mutated below, not a copy.
                int index = 0;
                boolean found = false;
                for (RT_MON_REP_003_Row r : table) {
                    if (r.getId().equals(row.getId())) {
                        row = r;
                        found = true;
                        break;
                    }
                    index++;
                }
                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
                // Each data element is handled in its own try, and the empty catch skips an
                // element whose fields are missing or of the wrong type, keeping values already
                // set and continuing with the next element.
                for (JsonElement data : checkIfNull(datas)) {
                    try {
                        String metric = data.getAsJsonObject().get("metric").getAsString();
                        String qualifier = "";
                        JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");
                        int count = 0;
                        switch (metric) {
                            // Only voice groups are counted; the setter overwrites, so the last
                            // matching element for the queue wins.
                            case "oInteracting":
                                if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setChiamateInConv(count);
                                }
                                break;
                            case "oWaiting":
                                if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setChiamateInCoda(count);
                                }
                                // The observations array is present because getBodyAPI3 lists
                                // oWaiting under detailMetrics; each entry is one waiting
                                // interaction.
                                JsonArray observations = data.getAsJsonObject().getAsJsonArray("observations");
                                for (JsonElement observation : checkIfNull(observations)) {
                                    // Keeps the first 19 characters after swapping T for a space,
                                    // so "2021-01-27T09:06:10.000Z" becomes "2021-01-27 09:06:10";
                                    // milliseconds and the Z are dropped and the result is parsed
                                    // in the JVM default zone.
                                    String observationDate = observation.getAsJsonObject().get("observationDate").getAsString().replace("T", " ").substring(0, 19); //2021-01-27T09:06:10.000Z
                                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(observationDate);

                                    // secondi di attesa della chiamata più vecchia in coda
                                    int diff = Utils.divide((System.currentTimeMillis() - new DateTime((d.getTime())).plusHours(Utils.getTimeZoneDiff()).getMillis()), 1000);
                                    // diff is now minus the parsed time shifted forward by
                                    // Utils.getTimeZoneDiff() hours, in milliseconds, passed
                                    // through Utils.divide by 1000. For example a shifted time
                                    // 90000 ms before now gives 90. Integer.max keeps the longest
                                    // wait across all observations of the queue.
                                    row.setTmRisposta(Integer.max(row.getTmRisposta(), diff));
                                }
                                break;
                            case "oOnQueueUsers":
                                // NOT_RESPONDING overwrites its own counter, every other qualifier
                                // adds to OperatoriAttivi, and INTERACTING also adds to
                                // OperatoriInPCM. Example: IDLE 3, INTERACTING 2, NOT_RESPONDING 1
                                // gives attivi 5, inPCM 2, notResponding 1.
                                qualifier = data.getAsJsonObject().get("qualifier").getAsString();
                                count = stats.getAsJsonObject().get("count").getAsInt();
                                if (qualifier.equals("NOT_RESPONDING")) {
                                    row.setOperatoriNotResponding(count);
                                } else {
                                    row.setOperatoriAttivi(row.getOperatoriAttivi() + count);
                                }
                                if (qualifier.equals("INTERACTING")) {
                                    row.setOperatoriInPCM(row.getOperatoriInPCM() + count);
                                }
                                break;
                            case "oUserPresences":
                                qualifier = data.getAsJsonObject().get("qualifier").getAsString();
                                // The qualifier here is a presence definition id; counts are
                                // summed over all ids in statiPausa, so several pause states add
                                // into one total.
                                if (statiPausa.contains(qualifier)) {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setOperatoriInPausa(row.getOperatoriInPausa() + count);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
                // Removing and reinserting at index puts the row back in its original position; a
                // new row is appended at the end.
                if (found) {
                    table.remove(index);
                    table.add(index, row);
                } else {
                    table.add(row);
                }
            }
            api = "api/v2/analytics/conversations/aggregates/query";
            // The aggregates body adds today's interval, the DNIS clause and the same queue
            // clause, ANDed together.
            body = getBodyAPI4(queuesId);
            results = callAPIpurecloudPOST(api, token, body, "results");
            for (JsonElement result : checkIfNull(results)) {
                // GROUP BY ID
                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
                RT_MON_REP_003_Row row = new RT_MON_REP_003_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));

                // Same merge as above: a queue already present from the observations step is
                // updated in place, otherwise a new row is appended.
                int index = 0;
                boolean found = false;
                for (RT_MON_REP_003_Row r : table) {
                    if (r.getId().equals(row.getId())) {
                        row = r;
                        found = true;
                        break;
                    }
                    index++;
                }
                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
                for (JsonElement data : checkIfNull(datas)) {
                    try {
                        // FILTERED BY DNIS
                        JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
                        for (JsonElement view : checkIfNull(views)) {
                            String name = view.getAsJsonObject().get("name").getAsString();
                            JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
                            switch (name) {
                                case "Risposte entro 20 sec":
                                    row.setChiamateRispMin20(stats.getAsJsonObject().get("count").getAsInt());
                                    break;
                                case "Abbandonate oltre 20 sec":
                                    row.setChiamateAbbOver20(stats.getAsJsonObject().get("count").getAsInt());
                                    break;
                                case "Abbandonate entro 7 sec":
                                    row.setAbnPremature(stats.getAsJsonObject().get("count").getAsInt());
                                    break;
                            }
                        }
                        // For the tAnswered and tAbandon metrics the count field is read, so these
                        // give numbers of calls, not durations. tWait is requested in the body but
                        // leaves the row unchanged.
                        JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
                        for (JsonElement metricElem : checkIfNull(metrics)) {
                            String metric = metricElem.getAsJsonObject().get("metric").getAsString();
                            JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
                            int count = 0;
                            switch (metric) {
                                case "nOffered":
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setChiamateEntrate(count);
                                    break;
                                case "tAnswered":
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setRisposte(count);
                                    break;
                                case "tAbandon":
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setChiamateAbbandonate(count);
                                    break;
                                case "tWait":
                                    break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (found) {
                    table.remove(index);
                    table.add(index, row);
                } else {
                    table.add(row);
                }
            }
        } catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
            System.err.println(e.getMessage());
            throw e;
        }

        // This runs outside the try block; an inbound JSON or IO failure has already been printed
        // and thrown on. A non-200 response here throws out of getData.
        api = "api/v2/outbound/campaigns?divisionId=" + tenant;
        // Collects every campaign across all pages before any row is touched.
        JsonArray results = new JsonArray();
        // Pages are requested in steps of 100 until a page comes back empty; that empty page is
        // the only exit from the loop.
        for (int pageNumber = 1; ; pageNumber++) {
            // api already holds "?divisionId=", so the paging parameters are appended with "&".
            JsonArray page = checkIfNull(callAPIpurecloudGET(api + "&pageSize=100&pageNumber=" + pageNumber, token, "entities"));
            if (page.size() == 0) {
                break;
            }
            results.addAll(page);
        }
        for (JsonElement result : checkIfNull(results)) {
            // Each campaign supplies the contact list to filter and the queue whose row receives
            // the outbound counters.
            String campaignId = result.getAsJsonObject().get("id").getAsString();
            String contactListId = result.getAsJsonObject().getAsJsonObject("contactList").get("id").getAsString();
            String queueId = result.getAsJsonObject().getAsJsonObject("queue").get("id").getAsString();

            // Merged by the campaign's queue id; a queue outside the listed active queues gets a
            // null name, and the final pass leaves null-named rows untouched.
            RT_MON_REP_003_Row row = new RT_MON_REP_003_Row();
            row.setId(queueId);
            row.setName(queuesMap.get(queueId));
            int index = 0;
            boolean found = false;
            for (RT_MON_REP_003_Row r : table) {
                if (r.getId().equals(row.getId())) {
                    row = r;
                    found = true;
                    break;
                }
                index++;
            }
            api = "api/v2/outbound/contactlistfilters/preview";
            DateTime now = new DateTime();

            // hours is the current hour minus the timezone difference, wrapped into 0..23.
            // Example: at 01:15 with a difference of 2, hours is -1, becomes 23, and the filter
            // value is "P-0DT-23H-15M".
            int hours = now.getHourOfDay() - Utils.getTimeZoneDiff();
            if (hours < 0) {
                hours += 24;
            }
            String body = getBodyAPI2a(contactListId, hours, now.getMinuteOfHour());
            // Overwrites any nOffered value set by the aggregates step for the same queue, so
            // outbound figures replace inbound ones where a queue has both. A missing
            // filteredContacts member yields 0.
            row.setChiamateEntrate(callAPIpurecloudPOSTcustom(api, token, body, "filteredContacts"));

            body = getBodyAPI2b(contactListId, hours, now.getMinuteOfHour());
            // Risposte counts contacts whose Data_Completamento is after the offset and not null,
            // again replacing the aggregates value.
            row.setRisposte(callAPIpurecloudPOSTcustom(api, token, body, "filteredContacts"));

            body = getBodyAPI2c(contactListId, hours, now.getMinuteOfHour());
            // Contacts created after the offset, still without Data_Completamento and whose
            // Numero_Tentativi_String is not "5".
            row.setCmbDaGestire(callAPIpurecloudPOSTcustom(api, token, body, "filteredContacts"));

            api = "api/v2/outbound/campaigns/" + campaignId + "/diagnostics";

            // Takes usersOnACampaignCall from the campaign diagnostics, or 0 when that field is
            // absent.
            row.setChiamateInConv(callAPIpurecloudGETcustom(api, token));
            if (found) {
                table.remove(index);
                table.add(index, row);
            } else {
                table.add(row);
            }
        }

        // An index loop is used because rows are removed during the pass; i-- makes the row that
        // shifted into position i be checked next.
        for (int i = 0; i < table.size(); i++) {
            RT_MON_REP_003_Row cmb = table.get(i);
            // Keyword order decides the label, so a name containing both Prepagata and Saldo
            // becomes "Servizio CMB Prepagata"; a callback name with none of the three keywords is
            // removed from the table.
            if (cmb.getName() != null && cmb.getName().startsWith("Servizio CallBack - ")) {
                cmb.setCmb(true);
                if (cmb.getName().contains("Prepagata")) {
                    cmb.setName("Servizio CMB Prepagata");
                } else if (cmb.getName().contains("Saldo")) {
                    cmb.setName("Servizio CMB Saldo");
                } else if (cmb.getName().contains("Bancomat")) {
                    cmb.setName("Servizio CMB Bancomat");
                } else {
                    table.remove(i);
                    i--;
                }
            }
        }

        return table;

    }

    /**
     * Metodo che se l'input della funzione è Null restituisce un JsonArray vuoto
     *
     * @param arr
     * @return
     */
    private JsonArray checkIfNull(JsonArray arr) {
        // Every array goes through this before iteration, so a missing member always means zero
        // iterations instead of a null dereference.
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Metodo che ritorna tutti i JsonArray da uno Status Get
     *
     * @param url
     * @param token
     * @param elem
     * @return
     * @throws IOException
     * @throws Exception
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
        // Appends the relative path to the base URL, sends the bearer token and on status 200
        // parses the body and returns the named array, or an empty one if the member is absent.
        // Any other status throws an Exception carrying the code.
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        HttpClient client = CLIENT;
        HttpGet request = new HttpGet(urlBase + url);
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
        }
        // The unread body is consumed before throwing so the shared client's connection is
        // released.
        EntityUtils.consume(execute.getEntity());
        throw new Exception(RT_MON_REP_003.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
    }

    /**
     * Unlike the GET helper, returns one integer: queueUtilizationDiagnostic.usersOnACampaignCall,
     * with 0 when the object or field is absent or not numeric. Non-200 still throws, with a
     * message naming callAPIpurecloudGET.
     */
    private int callAPIpurecloudGETcustom(String url, String token) throws IOException, Exception {
        int result = 0;
        String urlBase = "https://api.mypurecloud.ie/";
        HttpClient client = CLIENT;
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            try {
                result = jo.getAsJsonObject("queueUtilizationDiagnostic").get("usersOnACampaignCall").getAsInt();
                return result;
            } catch (Exception e) {
                return 0;
            }
        }
        EntityUtils.consume(execute.getEntity());
        throw new Exception(RT_MON_REP_003.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
    }

    /**
     * Metodo che ritorna tutti i JsonArray da uno Status POST
     *
     * @param url
     * @param token
     * @param body
     * @param elem
     * @return
     * @throws IOException
     * @throws Exception
     */
    private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
        // Same flow as callAPIpurecloudGET, with the JSON string sent as the request entity and
        // the Content-Type set by the explicit header.
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        HttpClient client = CLIENT;
        HttpPost request = new HttpPost(urlBase + url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body));
        HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray(elem);
            if (result == null) {
                return new JsonArray();
            }
            return result;
        }
        EntityUtils.consume(execute.getEntity());
        throw new Exception(RT_MON_REP_003.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
    }

    /**
     * Returns the named top-level member as an int, or 0 when it is missing or not numeric;
     * non-200 throws like the other helpers.
     */
    private int callAPIpurecloudPOSTcustom(String url, String token, String body, String elem) throws IOException, Exception {
        int result = 0;
        String urlBase = "https://api.mypurecloud.ie/";
        HttpClient client = CLIENT;
        HttpPost request = new HttpPost(urlBase + url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body));
        HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            try {
                result = jo.get(elem).getAsInt();
                return result;
            } catch (Exception e) {
                return 0;
            }
        }
        EntityUtils.consume(execute.getEntity());
        throw new Exception(RT_MON_REP_003.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
    }

    /**
     * Metodo che costruisce il body da inserire nella chiamata POST
     * dell'endpoint observations query di purecloud
     *
     * @param queuesId
     * @return
     */
    private String getBodyAPI3(List<String> queuesId) {
        // Joins one queueId predicate per id with ", " between items and none after the last; ids
        // a and b give "{...a...} , {...b...} ". An empty list would give an empty predicate
        // array, but getData returns before calling this.
        String predicates = "";
        for (int i = 0; i < queuesId.size(); i++) {
            predicates = predicates
                    + "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"queueId\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + queuesId.get(i) + "\""
                    + "   } ";
            if (queuesId.size() > 1 && i != (queuesId.size() - 1)) {
                predicates += ", ";
            }
        }
        // Groups by queueId and ANDs the queue OR clause with a voice mediaType predicate. No
        // interval is set, and oWaiting under detailMetrics is what makes the observations arrays
        // appear in the response.
        return "{ "
                + "\"groupBy\": [  \"queueId\" ], "
                + "\"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
                + predicates
                + "    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"mediaType\",    \"operator\": \"matches\",    \"value\": \"voice\"   }  ] }, \"metrics\": [  \"oUserPresences\",  \"oOnQueueUsers\",  \"oInteracting\",  \"oWaiting\" ], \"detailMetrics\": [   \"oWaiting\" ]"
                + "}";
    }

    /**
     * Metodo che costruisce il body da inserire nella chiamata POST
     * dell'endpoint aggregates query di purecloud
     *
     * @param queuesId
     * @return
     */
    private String getBodyAPI4(List<String> queuesId) {
        // Builds the same queue predicate list as getBodyAPI3.
        String predicates = "";
        for (int i = 0; i < queuesId.size(); i++) {
            predicates = predicates
                    + "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"queueId\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + queuesId.get(i) + "\""
                    + "   } ";
            if (queuesId.size() > 1 && i != (queuesId.size() - 1)) {
                predicates += ", ";
            }
        }

        // Builds one dnis predicate per DNIS entry, joined the same way, so calls to any listed
        // number match.
        String dnis = "";
        for (int i = 0; i < DNIS.size(); i++) {
            dnis = dnis
                    + "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"dnis\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + DNIS.get(i) + "\""
                    + "   } ";
            if (DNIS.size() > 1 && i != (DNIS.size() - 1)) {
                dnis += ", ";
            }
        }

        // Combines today's interval from getFormattedInterval, the DNIS clause and the queue
        // clause under AND, and defines three range views in milliseconds whose names getData
        // matches literally.
        return "{ "
                + "\"interval\": \"" + getFormattedInterval() + "\", "
                + "\"groupBy\": [  \"queueId\" ], "
                + "\"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
                + dnis
                + "    ]   },   {    \"type\": \"or\",    \"predicates\": ["
                + predicates
                + "    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"mediaType\",    \"operator\": \"matches\",    \"value\": \"voice\"   }  ] },"
                + " \"views\": [  {   \"name\": \"Risposte entro 20 sec\",   \"target\": \"tAnswered\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": 0,    \"lt\": \"21000\"   }  },  {   \"name\": \"Abbandonate oltre 20 sec\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"20000\",    \"lt\": \"\"   }  },  {   \"name\": \"Abbandonate entro 7 sec\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"0\",    \"lt\": \"7000\"   }  } ], \"metrics\": [  \"nOffered\",  \"tAnswered\",  \"tWait\",  \"tAbandon\" ]"
                + "}";
    }

    /**
     * Filter preview body counting contacts whose Data_Creazione is AFTER a negative duration
     * built from hours and minutes; hours 9 and minutes 5 give "P-0DT-9H-5M". getData passes the
     * timezone-adjusted hour and the current minute.
     */
    private String getBodyAPI2a(String id, int hours, int minutes) {
        return "{"
                + "   \"name\": \"\","
                + "   \"version\": 0,"
                + "   \"contactList\": {"
                + "      \"id\": \"" + id + "\""
                + "   },"
                + "   \"clauses\": ["
                + "      {"
                + "         \"filterType\": \"AND\","
                + "         \"predicates\": ["
                + "            {"
                + "               \"column\": \"Data_Creazione\","
                + "               \"operator\": \"AFTER\","
                + "               \"value\": \"P-0DT-" + hours + "H-" + minutes + "M\","
                + "               \"inverted\": false"
                + "            }"
                + "         ]"
                + "      }"
                + "   ]"
                + "}";
    }

    /**
     * Same duration as getBodyAPI2a but on Data_Completamento, plus an inverted EQUALS "null"
     * predicate so only completed contacts match.
     */
    private String getBodyAPI2b(String id, int hours, int minutes) {
        return "{"
                + "   \"name\": \"\","
                + "   \"version\": 0,"
                + "   \"contactList\": {"
                + "      \"id\": \"" + id + "\""
                + "   },"
                + "   \"clauses\": ["
                + "      {"
                + "         \"filterType\": \"AND\","
                + "         \"predicates\": ["
                + "            {"
                + "               \"column\": \"Data_Completamento\","
                + "               \"operator\": \"AFTER\","
                + "               \"value\": \"P-0DT-" + hours + "H-" + minutes + "M\","
                + "               \"inverted\": false"
                + "            },"
                + "            {"
                + "               \"column\": \"Data_Completamento\","
                + "               \"operator\": \"EQUALS\","
                + "               \"value\": \"null\","
                + "               \"inverted\": true"
                + "            }"
                + "         ]"
                + "      }"
                + "   ]"
                + "}";
    }

    /**
     * Combines creation after the offset, a non-inverted Data_Completamento EQUALS "null", and an
     * inverted attempt-count predicate on the value "5", all under AND.
     */
    private String getBodyAPI2c(String id, int hours, int minutes) {
        return "{"
                + "   \"name\": \"\","
                + "   \"version\": 0,"
                + "   \"contactList\": {"
                + "      \"id\": \"" + id + "\""
                + "   },"
                + "   \"clauses\": ["
                + "      {"
                + "         \"filterType\": \"AND\","
                + "         \"predicates\": ["
                + "            {"
                + "               \"column\": \"Data_Creazione\","
                + "               \"operator\": \"AFTER\","
                + "               \"value\": \"P-0DT-" + hours + "H-" + minutes + "M\","
                + "               \"inverted\": false"
                + "            },"
                + "            {"
                + "               \"column\": \"Data_Completamento\","
                + "               \"operator\": \"EQUALS\","
                + "               \"value\": \"null\","
                + "               \"inverted\": false"
                + "            },"
                + "            {"
                + "               \"column\": \"Numero_Tentativi_String\","
                + "               \"operator\": \"EQUALS\","
                + "               \"value\": \"5\","
                + "               \"inverted\": true"
                + "            }"
                + "         ]"
                + "      }"
                + "   ]"
                + "}";
    }

    /**
     * Metodo che restituisce l'intervallo di tempo dall'inizio alla fine
     * della giornata corrente, corretto per il fuso orario.
     *
     * @return
     */
    public String getFormattedInterval() {
        // Takes start and end of the current day from IntervalBoundariesStatica, moves both back
        // by getTimeZoneDiff hours, formats each in the JVM default zone with a literal Z and
        // joins them with "/". With a start at midnight and a difference of 1, the start prints as
        // 23:00:00.000Z of the previous day.
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
        return formattedInterval;
    }


}
