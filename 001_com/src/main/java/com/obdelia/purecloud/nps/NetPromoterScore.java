/*
 * Reads and writes rows of one data table on the platform's REST API; the table id is given at
 * construction and used in every path. Two row shapes go through it: NPS settings rows filtered by
 * division, and question rows filtered by key prefix. The read methods page through the table 500
 * rows at a time until an empty page, filter on the client and build row objects. The write
 * methods build a JSON body by hand with escaped values and return the raw HTTP status. Each HTTP
 * helper opens and closes its own client.
 */
package com.obdelia.purecloud.nps;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class NetPromoterScore {

    /**
     * The table id placed in every request path. The constructor sets it once.
     */
    private String DATATABLE = "";

    private Map<String, String> textMap = new HashMap<>();

    public NetPromoterScore(String datatable) {
        this.DATATABLE = datatable;
    }

    /*
     * 
     * NPS TABLE
     *
     */
    public List<NetPromoterScore_Row> getNpsByDivision(String token, String divisionId) throws Exception {

        List<NetPromoterScore_Row> result = new ArrayList<>();

        // Pages are 1-based, and the loop ends only on an empty page or an exception. For example,
        // a table of 1200 rows gives pages of 500, 500 and 200, then an empty fourth page stops
        // the loop after four requests.
        int pageNumber = 1;

        try {

            while (true) {

                // Filtering by division happens on the client, so every row of the table is
                // downloaded whatever divisionId is.
                String api = "api/v2/flows/datatables/" + DATATABLE + "/rows?pageSize=500&pageNumber=" + pageNumber + "&showbrief=false";

                JsonArray entities = callAPIpurecloudGET(api, token, "entities");

                if (entities.size() == 0) {
                    break;
                } else {

                    for (JsonElement entitie : this.checkIfNull(entities)) {

                        try {

                            /* check divisione */
                            JsonElement Id_Divisione = entitie.getAsJsonObject().get("Id_Divisione");

                            // Rows with no Id_Divisione, or a different one, are skipped. The
                            // comparison is exact and case-sensitive.
                            if (Id_Divisione == null || !Id_Divisione.getAsString().equals(divisionId)) {
                                continue;
                            }

                            /* NPS */
                            NetPromoterScore_Row row = new NetPromoterScore_Row(
                                    entitie.getAsJsonObject().get("key").getAsString(),
                                    entitie.getAsJsonObject().get("Attivo").getAsBoolean(),
                                    entitie.getAsJsonObject().get("Titolo").getAsString(),
                                    entitie.getAsJsonObject().get("Messaggio_Iniziale").getAsString(),
                                    entitie.getAsJsonObject().get("Messaggio_Finale").getAsString(),
                                    entitie.getAsJsonObject().get("Id_Divisione").getAsString()
                            );

                            /* add */
                            result.add(row);

                        } catch (Exception e) {
                            // A row missing any of the six columns, or holding a null there,
                            // throws while being built. It is printed and skipped, and the
                            // remaining rows are still added.
                            System.err.println("Errore PureCloudChat.getNpsByDivision() - " + e);
                        }

                    }
                    // Only a non-empty page advances the counter. The empty page breaks the loop
                    // before this line.
                    pageNumber++;
                }

            }

        } catch (Exception e) {
            // The message is kept, with the original exception as the cause.
            throw new Exception(e.getMessage(), e);
        }

        // Rows come back in table page order.
        return result;

    }

    public int updateNps(String token, NetPromoterScore_Row row) throws Exception {

        try {

            // The row key goes in the path, with only spaces percent-encoded. For example "my
            // queue" becomes "my%20queue", and other characters are sent as they are.
            String api = "api/v2/flows/datatables/" + DATATABLE + "/rows/" + row.getCoda().replace(" ", "%20");

            String body = getBodyNpsTable(row);

            // The status is returned without being checked, so the caller must tell 200 apart from
            // errors such as 404. Exceptions come only from transport or parsing failures.
            return callAPIpurecloudPUT(api, token, body);

        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }

    }

    public int insertNps(String token, NetPromoterScore_Row row) throws Exception {

        try {

            // Insert posts to the rows collection, and the new key travels only in the body.
            String api = "api/v2/flows/datatables/" + DATATABLE + "/rows";

            String body = getBodyNpsTable(row);

            return callAPIpurecloudPOST(api, token, body);

        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }

    }

    /*
     * 
     * NPS QUESTIONS TABLE
     *
     */
    public List<NetPromoterScoreQuestions_Row> getNpsQuestions(String token, String npsId) throws Exception {

        List<NetPromoterScoreQuestions_Row> result = new ArrayList<>();

        int pageNumber = 1;

        try {

            while (true) {

                String api = "api/v2/flows/datatables/" + DATATABLE + "/rows?pageSize=500&pageNumber=" + pageNumber + "&showbrief=false";

                JsonArray entities = callAPIpurecloudGET(api, token, "entities");

                if (entities.size() == 0) {
                    break;
                } else {

                    for (JsonElement entitie : this.checkIfNull(entities)) {

                        try {

                            /* check chiave */
                            JsonElement key = entitie.getAsJsonObject().get("key");

                            // This is a prefix match, so question keys are expected to begin with
                            // the NPS id. For example npsId "A1" matches "A1_q1", and also
                            // "A10_q1".
                            if (key == null || !key.getAsString().startsWith(npsId)) {
                                continue;
                            }

                            /* NPS */
                            NetPromoterScoreQuestions_Row row = new NetPromoterScoreQuestions_Row(
                                    entitie.getAsJsonObject().get("key").getAsString(),
                                    entitie.getAsJsonObject().get("Titolo_Domanda").getAsString(),
                                    entitie.getAsJsonObject().get("Testo_Domanda").getAsString()
                            );

                            /* add */
                            result.add(row);

                        } catch (Exception e) {
                            // A question row missing Titolo_Domanda or Testo_Domanda is printed
                            // and skipped without ending the page loop.
                            System.err.println("Errore PureCloudChat.getNpsByDivision() - " + e);
                        }

                    }
                    pageNumber++;
                }

            }

        } catch (Exception e) {
            // The message and the cause are kept, as in getNpsByDivision.
            throw new Exception(e.getMessage(), e);
        }

        return result;

    }

    public int updateNpsQuestion(String token, NetPromoterScoreQuestions_Row row) throws Exception {

        try {

            // The row is addressed by its question id, with the same space-only encoding as
            // updateNps.
            String api = "api/v2/flows/datatables/" + DATATABLE + "/rows/" + row.getQuestion_id().replace(" ", "%20");

            String body = getBodyNpsQuestions(row);

            return callAPIpurecloudPUT(api, token, body);

        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }

    }

    public int insertNpsQuestion(String token, NetPromoterScoreQuestions_Row row) throws Exception {

        try {

            String api = "api/v2/flows/datatables/" + DATATABLE + "/rows";

            String body = getBodyNpsQuestions(row);

            // Returns the status unchecked, as insertNps does.
            return callAPIpurecloudPOST(api, token, body);

        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }

    }

    /*
     * 
     * HTTP COMMON FUNCTIONS
     *
     */
    private JsonArray checkIfNull(JsonArray arr) {

        if (arr == null) {
            return new JsonArray();
        }

        return arr;

    }

    /**
     * Prefixes the base URL and returns the array stored under elem in the top-level reply object.
     * A missing elem gives an empty array, and a status other than 200 throws with the code in the
     * message.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

        JsonArray result = new JsonArray();

        String urlBase = "https://api.mypurecloud.de/";

        /* creo l\'oggetto per la connessione http */
        CloseableHttpClient client = HttpClientBuilder.create().build();
        // The finally block closes the client on both the success and the error path.
        try {
            HttpGet request = new HttpGet(urlBase + url);

            /* aggiungo headers */
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);

            /* eseguo la chiamata */
            HttpResponse execute = client.execute(request);

            /* se e\' tutto ok leggo la risposta */
            if (execute.getStatusLine().getStatusCode() == 200) {

                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

                result = jo.getAsJsonArray(elem);

                if (result == null) {
                    return new JsonArray();
                }

                return result;

            } else {
                throw new Exception("GET Error callAPIpurecloudGET " + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }

    }

    /**
     * Sends the body and returns whatever status comes back. Success and failure are both reported
     * only through that number.
     */
    private int callAPIpurecloudPOST(String url, String token, String body) throws IOException, Exception {

        String urlBase = "https://api.mypurecloud.de/";

        /* creo l\'oggetto per la connessione http */
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPost request = new HttpPost(urlBase + url);

        /* aggiungo headers */
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        // The body is sent as UTF-8, so non-ASCII titles and messages keep their characters.
        request.setEntity(new StringEntity(body, Consts.UTF_8));

        /* eseguo la chiamata */
        try {
            HttpResponse execute = client.execute(request);
            // The reply body is read and discarded before the client is closed.
            EntityUtils.consume(execute.getEntity());

            return execute.getStatusLine().getStatusCode();
        } finally {
            client.close();
        }

    }

    /**
     * Works like the POST helper but with PUT, so it replaces the row at the path key.
     */
    private int callAPIpurecloudPUT(String url, String token, String body) throws IOException, Exception {

        String urlBase = "https://api.mypurecloud.de/";

        /* creo l\'oggetto per la connessione http */
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpPut request = new HttpPut(urlBase + url);

        /* aggiungo headers */
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body, Consts.UTF_8));

        /* eseguo la chiamata */
        try {
            HttpResponse execute = client.execute(request);
            EntityUtils.consume(execute.getEntity());

            return execute.getStatusLine().getStatusCode();
        } finally {
            client.close();
        }

    }

    /* escape di un valore da inserire tra virgolette nel json */
    private String jsonEscape(String value) {

        String json = new Gson().toJson(String.valueOf(value));

        return json.substring(1, json.length() - 1);

    }

    private String getBodyNpsTable(NetPromoterScore_Row row) {

        // Attivo is written as a bare boolean literal and every other field as an escaped string.
        // The field names match those that getNpsByDivision reads, and key is sent on insert and
        // update alike.
        return "{"
                + "\"Attivo\": " + row.isActive() + ","
                + "\"Titolo\": \"" + jsonEscape(row.getTitolo()) + "\","
                + "\"Messaggio_Iniziale\": \"" + jsonEscape(row.getMsg_iniziale()) + "\","
                + "\"Messaggio_Finale\": \"" + jsonEscape(row.getMsg_finale()) + "\","
                + "\"Id_Divisione\": \"" + jsonEscape(row.getDivision_id()) + "\","
                + "\"key\": \"" + jsonEscape(row.getCoda()) + "\""
                + "}";

    }

    private String getBodyNpsQuestions(NetPromoterScoreQuestions_Row row) {

        // Field names match those read in getNpsQuestions. The question id is also the key used in
        // the update path.
        return "{"
                + "\"Titolo_Domanda\": \"" + jsonEscape(row.getQuestion_title()) + "\","
                + "\"Testo_Domanda\": \"" + jsonEscape(row.getQuestion_text()) + "\","
                + "\"key\": \"" + jsonEscape(row.getQuestion_id()) + "\""
                + "}";

    }

}
