/*
 * Manages the rows of one remote data table, chosen by the id passed to the constructor, through a
 * REST API: it lists them as PureCloudBancheRow objects, adds one, or deletes one by key. Each
 * public method builds a path relative to the table and passes it, with a bearer token, to a
 * private helper. That helper opens a new HTTP client for each call. Any failure is wrapped in a
 * plain Exception. Listing throws on any status other than 200, while insert and delete return the
 * raw HTTP status for the caller to check. The table id is the only state kept between calls.
 */
package com.obdelia.purecloud.extra;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PureCloudBanche {

    /**
     * Table id placed as-is into every request path; it is set once, by the constructor.
     */
    private String DATATABLE = "";

    public PureCloudBanche(String datatable){
        DATATABLE = datatable;
    }

    /**
     * Fetches one page of at most 500 rows and maps the key and Nome_Banca fields of each entity.
     * A missing entities array gives an empty list. An entity that lacks either field, or holds a
     * JSON null in one, makes the whole call fail.
     */
    public List<PureCloudBancheRow> elencoBanche(String token) throws Exception{
        List<PureCloudBancheRow> result = new ArrayList<>();
        try {
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows?pageSize=500&showbrief=false";
            JsonArray entities = callAPIpurecloudGET(api, token, "entities");
            for (JsonElement e : checkIfNull(entities)) {
                PureCloudBancheRow row = new PureCloudBancheRow();
                row.setKey(e.getAsJsonObject().get("key").getAsString());
                row.setNomeBanca(e.getAsJsonObject().get("Nome_Banca").getAsString());
                result.add(row);
                
            }
            return result;
        } catch (Exception e) {
            // Any failure, HTTP or parsing, reaches the caller as a plain Exception that keeps
            // the original message and has the original exception as its cause.
            throw new Exception(e.getMessage(), e);
        }
    }
    
    /**
     * Posts the row as a JSON body and returns the HTTP status. A non-2xx status is returned, not
     * thrown, so callers must check it.
     */
    public int inserisciBanca(String token, PureCloudBancheRow row) throws Exception{
        try {
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows";
            String body = getBody(row);
            return callAPIpurecloudPOST(api, token, body);
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }
    
    public int cancellaBanca(String token, String id) throws Exception{
        try {
            // URLEncoder turns spaces into '+', which a path segment would keep as a literal plus,
            // so they are replaced with %20; key "a b" becomes the segment a%20b.
            String api = "api/v2/flows/datatables/"+DATATABLE+"/rows/"+URLEncoder.encode(id, "UTF-8").replace("+", "%20");
            return callAPIpurecloudDELETE(api, token);
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    
    /**
     * Replaces a null array with an empty one, so the for-each loop runs zero times instead of
     * throwing.
     */
    private JsonArray checkIfNull(JsonArray arr){
        if(arr == null)
            return new JsonArray();
        return arr;
    }
    
    /**
     * On status 200, returns the array stored under elem in the JSON object from the server, or an
     * empty array when that member is absent. Any other status throws, with the code in the
     * message. The client is closed when the try block exits.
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
                throw new Exception("GET Error Code "+execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }
    
    /**
     * Sends the body as UTF-8 JSON and returns the status code without reading the response body.
     */
    private int callAPIpurecloudPOST(String url, String token, String body) throws IOException, Exception{
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpPost request = new HttpPost(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization","Bearer "+token);
            request.setEntity(new StringEntity(body, Consts.UTF_8));
            HttpResponse execute = client.execute(request);
            return execute.getStatusLine().getStatusCode();
        }
    }
    
    private int callAPIpurecloudDELETE(String url, String token) throws IOException, Exception{
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpDelete request = new HttpDelete(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization","Bearer "+token);
            HttpResponse execute = client.execute(request);
            return execute.getStatusLine().getStatusCode();
        }
    }
    
    /**
     * Builds the insert body by hand. Each string value goes through toJsonString, so a name
     * containing a double quote or backslash is written escaped and the JSON stays well formed.
     */
    private String getBody(PureCloudBancheRow row) {
        return "{"
                + "\"Nome_Banca\": "+toJsonString(row.getNomeBanca())+","
                + "\"key\": "+toJsonString(row.getKey())
                + "}";
    }

    // Quoted and escaped JSON string literal; null becomes "null" as text
    private String toJsonString(String value) {
        // String.valueOf runs first, so Gson never receives a null and never writes a bare JSON
        // null.
        return new Gson().toJson(String.valueOf(value));
    }
}
