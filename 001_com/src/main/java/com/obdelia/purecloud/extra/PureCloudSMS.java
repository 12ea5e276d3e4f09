/*
 * Lists and updates the rows of one remote data table that holds SMS settings; each row has a key,
 * an Active flag and a comma-separated Code list. On listing, the constructor's fixed table of
 * message fragments turns each row's codes into one text, joined in code order. A row keyed IVR is
 * moved to the front. aggiornaSMS writes key, Active, Text and Code back with PUT. Requests go
 * through private helpers that build a new HTTP client per call and send a bearer token. The GET
 * helper throws on any status but 200, while the PUT helper returns the status.
 */
package com.obdelia.purecloud.extra;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PureCloudSMS {
    private String DATATABLE = "";
    /**
     * Maps each code to a text fragment. It is filled once, in the constructor, and only read
     * afterwards.
     */
    private Map<String, String> textMap = new HashMap<>();

    public PureCloudSMS(String datatable){
        DATATABLE = datatable;
        // Fragments are joined with no separator, so any space between them comes from the
        // fragments themselves; CMB_FAIL1, for instance, ends with a space.
        textMap.put("CMB_FAIL1", "Gentile titolare, abbiamo provato più volte a ricontattarla a questo numero senza riuscirci. ");
        textMap.put("CMB_FAIL2", "Se ha ancora bisogno di assistenza, ci ricontatti al numero 800.00.00.00, attivo 24 ore su 24, 7 giorni su 7. Servizio Clienti Acmepay");
        textMap.put("CMB_ALERT", "Gentile titolare, abbiamo provato a contattarla come da sua richiesta dal numero 0600000000. Proveremo nuovamente. Grazie, Servizio Clienti Acmepay ");
        textMap.put("CMB_CONF", "Ringraziandola per averci chiamato, La informiamo che sarà ricontattato a breve da un nostro operatore. Servizio clienti Acmepay ");
    }
    
    /**
     * Fetches one page of up to 500 rows. An entity that lacks key, Active or Code, or holds a
     * null in one of them, stops the whole listing with an exception.
     */
    public List<PureCloudSMS_Row> elencoSMS(String token) throws Exception{
        List<PureCloudSMS_Row> result = new ArrayList<>();
        try {
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows?pageSize=500&showbrief=false";
            JsonArray entities = callAPIpurecloudGET(api, token, "entities");
            for (JsonElement e : checkIfNull(entities)) {
                PureCloudSMS_Row row = new PureCloudSMS_Row();
                row.setKey(e.getAsJsonObject().get("key").getAsString());
                row.setActive(e.getAsJsonObject().get("Active").getAsBoolean());
                row.setCode(e.getAsJsonObject().get("Code").getAsString());
                // Codes are split on bare commas with no trimming, so "CMB_FAIL1, CMB_FAIL2" looks
                // up " CMB_FAIL2" with a leading space. While the text is null, a fragment
                // replaces it; once the text is set, each fragment is appended. An unknown code
                // therefore leaves the text null if nothing precedes it, but adds the word null
                // after earlier text.
                String[] codes = row.getCode().split(",");
                for (int i = 0; i < codes.length; i++) {
                    if(row.getText()!= null)
                        row.setText(row.getText()+textMap.get(codes[i]));
                    else
                        row.setText(textMap.get(codes[i]));
                }
                // The match is case-sensitive. A row keyed exactly IVR is put at index 0, so it
                // leads the list while the other rows keep server order.
                if(row.getKey().equals("IVR")){
                    result.add(0, row);
                } else {
                    result.add(row);
                }
            }
            return result;
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }        
    }
    
    /**
     * Returns the HTTP status even when it is not 2xx; only encoding, building and transport
     * failures are thrown.
     */
    public int aggiornaSMS(String token, PureCloudSMS_Row row)throws Exception{
        try {
            // The key is percent-encoded into the path.
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows/"+URLEncoder.encode(row.getKey(), "UTF-8").replace("+", "%20");
            String body = getBody(row); 
            return callAPIpurecloudPUT(api, token, body);
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    
    private JsonArray checkIfNull(JsonArray arr){
        if(arr == null)
            return new JsonArray();
        return arr;
    }
    
    /**
     * Returns the named array from a 200 response, or an empty array when it is absent. Any other
     * status throws with the code in the message.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception{
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization","Bearer "+token);
            HttpResponse execute = client.execute(request);
            if(execute.getStatusLine().getStatusCode() == 200){
                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                result = jo.getAsJsonArray(elem);
                if(result == null)
                    return new JsonArray();
            } else {
                // Reads and discards the error body so the connection is released before the
                // client closes.
                EntityUtils.consume(execute.getEntity());
                throw new Exception("GET Error callAPIpurecloudGET "+execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }
    
    private int callAPIpurecloudPUT(String url, String token, String body) throws IOException, Exception{
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpPut request = new HttpPut(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization","Bearer "+token);
            request.setEntity(new StringEntity(body, Consts.UTF_8));
            HttpResponse execute = client.execute(request);
            // The response body is read and discarded before the status is returned, so the
            // connection is freed before the client closes.
            EntityUtils.consume(execute.getEntity());
            return execute.getStatusLine().getStatusCode();
        }
    }
    
    /**
     * Text is sent as it stands on the row. A listed row updated without changes therefore writes
     * the fragments joined by elencoSMS into the Text column, since the listing builds the text
     * from Code and never reads Text.
     */
    private String getBody(PureCloudSMS_Row row) {
        return "{"
                + "\"Active\": "+row.isActive()+","
                + "\"Text\": "+toJsonString(row.getText())+","
                + "\"Code\": "+toJsonString(row.getCode())+","
                + "\"key\": "+toJsonString(row.getKey())
                + "}";
    }

    // Quoted and escaped JSON string literal; null becomes "null" as text
    private String toJsonString(String value) {
        // String.valueOf runs first, so a null value is sent as the quoted word null, never as a
        // JSON null.
        return new Gson().toJson(String.valueOf(value));
    }
}
