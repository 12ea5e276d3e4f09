/*
 * Collects download links for the available recordings of one conversation, using a
 * caller-supplied token against a different regional API base. getData lists recording metadata
 * through callAPI1, keeps only the entries whose fileState is AVAILABLE, and asks callAPI2 for
 * each one's link. Unlike LinkRecording, a 429 is not retried, failures are rethrown, and each
 * link is keyed by the conversation id rather than a start time.
 */
package com.obdelia.purecloud.callRecording;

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
	
	public List<String> getData(String token, String conversationId, String fileName) throws Exception {
		
		List<String> result      = new ArrayList<>();
		List<String> recordingId = new ArrayList<>();
		
		try {
			
			String url = "api/v2/conversations/"+conversationId+"/recordingmetadata";
			JsonArray res = callAPI1(url, token);
			
			for(JsonElement elem : checkIfNull(res)) {
				//only recordings whose fileState is "AVAILABLE"
				if(elem.getAsJsonObject().get("fileState").getAsString().equals("AVAILABLE")) {
					recordingId.add(elem.getAsJsonObject().get("id").getAsString());
				}
				
			}
			
			int index = 1;
			for(String elem : recordingId) {
				url = "api/v2/conversations/"+conversationId+"/recordings/"+elem+"?formatId=wav&download=true&fileName="+URLEncoder.encode(fileName+"_"+index, "UTF-8");
				JsonObject res2 = callAPI2(url, token);
				
				// A recording without mediaUris.S.mediaUri throws, and the whole call fails
				// instead of returning a partial list.
				String mediaUri = res2.getAsJsonObject("mediaUris").getAsJsonObject("S").getAsJsonObject().get("mediaUri").getAsString();
				
				result.add(conversationId+"@@"+mediaUri);//conversation id is the key of each link
				index++;
			}
			
			return result;
		}catch (Exception e) {
			// The message is kept, with the original exception as the cause.
			throw new Exception(e.getMessage(), e);
		}
		
		
	}
	
	
	
	
	/**
	 * Returns an empty array in place of null
	 */
	private JsonArray checkIfNull(JsonArray d) {
		if(d == null) {
			return new JsonArray();
		}else {
			return d;
		}
	}
	
	/**
	 * Any status other than 200, including 429, throws with the status code, and the
	 * try-with-resources closes the client on every path.
	 */
	private JsonArray callAPI1(String url, String token) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
	    HttpGet request = new HttpGet(urlBase+url);
	    request.setHeader("Content-Type", "application/json");
	    request.setHeader("Authorization", "Bearer " + token);
	    HttpResponse execute = client.execute(request);
		
		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			result = new Gson().fromJson(responseStr, JsonArray.class);
			if(result == null) {
				return new JsonArray();
			}else {
				return result;
			}
		}else {
			throw new Exception(SIG_LinkRecording.class.getName()+" - API Exception callAPI1 status code "+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	
	/**
	 * Works like callAPI1 but for an object body. A 202 instead waits 3 s and repeats the request
	 * in a nested call, which builds its own client while this one stays open.
	 */
	private JsonObject callAPI2(String url, String token) throws IOException, Exception {
		JsonObject result = new JsonObject();
		String urlBase = "https://api.mypurecloud.de/";
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
	    HttpGet request = new HttpGet(urlBase+url);
	    request.setHeader("Content-Type", "application/json");
	    request.setHeader("Authorization", "Bearer " + token);
	    HttpResponse execute = client.execute(request);
	    
	    if(execute.getStatusLine().getStatusCode() == 202) {
	    	Thread.sleep(3000);
	    	return callAPI2(url,token);
	    }
	    
		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			result = new Gson().fromJson(responseStr, JsonObject.class);
			if(result == null) {
				return new JsonObject();
			}else {
				return result;
			}
		}else {
			throw new Exception(SIG_LinkRecording.class.getName()+" - API Exception callAPI2 status code "+ execute.getStatusLine().getStatusCode());
		}
		}
	}


}
