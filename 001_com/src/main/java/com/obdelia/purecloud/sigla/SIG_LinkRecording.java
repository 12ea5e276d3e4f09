/*
 * Collects download links for a conversation's recordings from the PureCloud API at a fixed host.
 * getData first asks callAPI1 for the recording metadata array and keeps the ids whose fileState
 * is AVAILABLE. It then asks callAPI2 for each of those recordings as a downloadable WAV, waiting
 * out 202 responses. Each link is returned as the conversation id and media URI joined by @@.
 */
package com.obdelia.purecloud.sigla;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class SIG_LinkRecording {

    public List<String> getData(String token, String conversationId, String fileName) throws Exception {
        List<String> result = new ArrayList<>();
        List<String> recordingId = new ArrayList<>();
        try {
            //SC_GetRecording
            String url = "api/v2/conversations/" + conversationId + "/recordingmetadata";
            JsonArray res = callAPI1(url, token);
            for (JsonElement elem : checkIfNull(res)) {
                if (elem.getAsJsonObject().get("fileState").getAsString().equals("AVAILABLE")) {
                    recordingId.add(elem.getAsJsonObject().get("id").getAsString());
                }
            }

            int index = 1;
            for (String elem : recordingId) {
                //SC_GetUrlRecording
                String url2 = "api/v2/conversations/" + conversationId + "/recordings/" + elem + "?formatId=wav&download=true&fileName=" + URLEncoder.encode(fileName + "_" + index, "UTF-8");
                JsonObject res2 = callAPI2(url2, token);
                // The link is read from the entry keyed S inside mediaUris; a response without
                // that entry throws and ends getData.
                String mediaUri = res2.getAsJsonObject("mediaUris").getAsJsonObject("S").getAsJsonObject().get("mediaUri").getAsString();

                result.add(conversationId + "@@" + mediaUri);
                index++;
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }

        return result;
    }

    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Expects the response body to be a JSON array. Any status other than 200 throws with the code
     * in the message, and an empty body gives an empty array.
     */
    private JsonArray callAPI1(String url, String token) throws IOException, Exception {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.de/";

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);

            HttpResponse execute = client.execute(request);

            if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                result = new Gson().fromJson(responseStr, JsonArray.class);
                if (result == null) {
                    return new JsonArray();
                }
            } else {
                throw new Exception(SIG_LinkRecording.class.getName() + " - API Exception callAPI1 status code " + execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }

    /**
     * On 202 the same request is repeated 3 s later until a different status arrives.
     */
    private JsonObject callAPI2(String url, String token) throws IOException, Exception {
        JsonObject result = new JsonObject();
        String urlBase = "https://api.mypurecloud.de/";

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);

            HttpResponse execute = client.execute(request);

            // 202: recording not ready yet, ask again
            if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED) {
                // The body is drained and the client closed before sleeping, so no connection is
                // held during the wait; each retry opens a fresh client.
                EntityUtils.consume(execute.getEntity());
                client.close();
                Thread.sleep(3000);
                return callAPI2(url, token);
            } else if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                result = new Gson().fromJson(responseStr, JsonObject.class);
                if (result == null) {
                    return new JsonObject();
                }
            } else {
                throw new Exception(SIG_LinkRecording.class.getName() + " - API Exception callAPI2 status code " + execute.getStatusLine().getStatusCode());
            }
        }
        return result;
    }
}
