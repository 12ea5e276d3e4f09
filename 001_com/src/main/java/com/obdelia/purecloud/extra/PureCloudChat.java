/*
 * Reads and updates the rows of one remote data table whose category is 4proodos. Each row is
 * exposed as a PureCloudChat_Row holding the key, an active flag from Disservizio_1 and a text
 * from Descrizione_1. getData fetches one page, filters it by category and maps the fields; a row
 * that fails to map is logged and skipped. update writes a row back with PUT. Both go through
 * private helpers that create a new HTTP client per call, send a bearer token and close the
 * response. The GET helper throws on any status but 200.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PureCloudChat {
    /**
     * Table id placed into every request path; it is fixed by the constructor.
     */
    private String DATATABLE = "";
    private Map<String, String> textMap = new HashMap<>();

    public PureCloudChat(String datatable){
        DATATABLE = datatable;
    }
    
    /**
     * The category match ignores case, so 4PROODOS also passes, and rows with no Categoria field
     * are skipped silently. A row that lacks key, Disservizio_1 or Descrizione_1, or holds a value
     * that cannot be converted, fails inside the inner try and is only printed to stderr. The
     * returned list can therefore be shorter than the number of matching rows, with no error
     * reaching the caller.
     */
    public List<PureCloudChat_Row> getData(String token) throws Exception{
        List<PureCloudChat_Row> result = new ArrayList<>();
        try {
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows?pageSize=500&showbrief=false";
            JsonArray entities = callAPIpurecloudGET(api, token, "entities");
            for (JsonElement entitie : checkIfNull(entities)) {
                try {
                    JsonElement categoria = entitie.getAsJsonObject().get("Categoria");
                    if(categoria!= null && categoria.getAsString().equalsIgnoreCase("4proodos")){
                        PureCloudChat_Row row = new PureCloudChat_Row();
                        row.setKey(entitie.getAsJsonObject().get("key").getAsString());
                        row.setActive(entitie.getAsJsonObject().get("Disservizio_1").getAsBoolean());
                        row.setText(entitie.getAsJsonObject().get("Descrizione_1").getAsString());
                        result.add(row);
                    }
                } catch (Exception e) {
                    System.err.println("Errore PureCloudChat.getData() - " + e);
                }
            }
            return result;
        } catch (Exception e) {
            // Only failures of the fetch itself reach this handler and are rethrown, such as a
            // non-200 status or a body that cannot be parsed.
            throw new Exception(e.getMessage(), e);
        }        
    }
    
    /**
     * The row key is percent-encoded into the path and is also written into the body. Returns the
     * raw HTTP status without throwing on non-2xx.
     */
    public int update(String token, PureCloudChat_Row row)throws Exception{
        try {
            // A null key fails here, inside URLEncoder, before any request is sent.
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
     * Returns the named array from a 200 response, or an empty array when it is missing. Any other
     * status throws with the code in the message.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception{
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization","Bearer "+token);
            try (CloseableHttpResponse execute = client.execute(request)) {
                if(execute.getStatusLine().getStatusCode() == 200){
                    String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                    JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                    result = jo.getAsJsonArray(elem);
                    if(result == null)
                        return new JsonArray();
                } else {
                    // Reads and discards the error body before throwing, so the connection is
                    // released before the response and client close.
                    EntityUtils.consume(execute.getEntity());
                    throw new Exception("GET Error callAPIpurecloudGET "+execute.getStatusLine().getStatusCode());
                }
            }
        }
        return result;
    }
    
    /**
     * Returns only the status code; try-with-resources closes the response without reading its
     * body.
     */
    private int callAPIpurecloudPUT(String url, String token, String body) throws IOException, Exception{
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpPut request = new HttpPut(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization","Bearer "+token);
            request.setEntity(new StringEntity(body, Consts.UTF_8));
            try (CloseableHttpResponse execute = client.execute(request)) {
                return execute.getStatusLine().getStatusCode();
            }
        }
    }
    
    /**
     * Categoria is always written as 4proodos, so an updated row still passes the filter in
     * getData. Disservizio_1 is written unquoted, as the value of isActive().
     */
    private String getBody(PureCloudChat_Row row) {
        return "{"
                + "\"Disservizio_1\": "+row.isActive()+","
                + "\"Descrizione_1\": "+toJsonString(row.getText())+","
                + "\"Categoria\": \"4proodos\","
                + "\"key\": "+toJsonString(row.getKey())
                + "}";
    }

    // Quoted and escaped JSON string literal; null becomes "null" as text
    private String toJsonString(String value) {
        // String.valueOf runs first, so a null text is sent as the four-letter string rather than
        // a JSON null.
        return new Gson().toJson(String.valueOf(value));
    }
}
