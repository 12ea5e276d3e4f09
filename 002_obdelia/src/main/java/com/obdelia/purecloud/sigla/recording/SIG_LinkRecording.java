/*
 * Builds download links for the recordings of one conversation. The first request lists the
 * recording metadata, and only the ids whose fileState is AVAILABLE are kept. Each kept id is then
 * requested as a wav download, and the result holds one "conversationId@@mediaUri" string per id,
 * in metadata order. callAPI1 parses a top-level JSON array, and callAPI2 parses a JSON object and
 * polls while the status is 202. Any failure, including a missing JSON field, rethrows from
 * getData, so a partial list is never returned.
 */
package com.obdelia.purecloud.sigla.recording;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class SIG_LinkRecording {
	
	public List<String> getData(String token, String conversationId, String fileName) throws Exception{
		List<String> result = new ArrayList<String>();
		List<String> recordingId = new ArrayList<String>();
		
		try {
			String url = "api/v2/conversations/" + conversationId + "/recordingmetadata";
			JsonArray res = callAPI1(url, token);
			
			for (JsonElement elem : checkIfNull(res)) {
				// A metadata entry without fileState or id throws here and aborts the whole call,
				// with no per-entry skip.
				if(elem.getAsJsonObject().get("fileState").getAsString().equals("AVAILABLE"))
					recordingId.add(elem.getAsJsonObject().get("id").getAsString());
			}
			
			// The suffix numbers the files from 1 in the order of the kept ids. For example,
			// fileName "rec" with two recordings yields "rec_1" and "rec_2", URL-encoded as UTF-8.
			int index = 1;
			for(String elem : recordingId){
				String url2 = "api/v2/conversations/" + conversationId + "/recordings/" + elem + "?formatId=wav" + "&download=true" + "&fileName=" + URLEncoder.encode(fileName + "_" + index, "UTF-8");
				JsonObject res2 = callAPI2(url2, token);
				// The link is read from mediaUris, then S, then mediaUri, and a missing key at any
				// level throws.
				String mediaUri = res2.getAsJsonObject("mediaUris").getAsJsonObject("S").getAsJsonObject().get("mediaUri").getAsString();
				// "@@" separates the conversation id from the link, so a consumer must split on
				// it.
				result.add(conversationId + "@@" + mediaUri);
				index++;
			}
			
			return result;
		}catch(Exception e) {
			// The rethrown exception keeps the original message and carries the original as its
			// cause.
			throw new Exception(e.getMessage(), e);
		}
	}
	
	private JsonArray checkIfNull(JsonArray arr){
		if(arr == null){
			return new JsonArray();
		}else{
			return arr;
		}
	}
	
	private JsonArray callAPI1(String url, String token) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        
        if (execute.getStatusLine().getStatusCode() == 200) {
        	// No charset argument is given here, unlike in SIG_UsersInfo, so decoding follows the
        	// response's declared charset or the library default.
        	String responseStr = EntityUtils.toString(execute.getEntity());
			
            result = new Gson().fromJson(responseStr, JsonArray.class);
            
            if(result == null) return new JsonArray();
            
            return result;
		}else {
			throw new Exception(SIG_LinkRecording.class.getName() + " - API Exception callAPI1 status code " + execute.getStatusLine().getStatusCode());
		}				
		}
	}
	
	private JsonObject callAPI2(String url, String token) throws IOException, Exception{
		JsonObject result = new JsonObject();
		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        
        // 202: recording not ready yet, ask again
        if (execute.getStatusLine().getStatusCode() == 202) {
        	// The request repeats recursively, 3 s apart, until a status other than 202 arrives.
        	Thread.sleep(3000);
        	// The outer client stays open until the nested call returns, and there is no attempt
        	// limit, so a status that stays at 202 keeps the thread here, adding one stack frame
        	// per retry.
        	return callAPI2(url,token);
        }else if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			
            result = new Gson().fromJson(responseStr, JsonObject.class);
            
            if(result == null) return new JsonObject();
            
            return result;
		}else {
			throw new Exception(SIG_LinkRecording.class.getName() + " - API Exception callAPI2 status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}
}
