/*
 * Fetches call recording download links and chat and email transcripts for one conversation from a
 * remote conversations REST API and turns them into lists. The two getData overloads read the
 * recording metadata through callAPI1. They then ask callAPI2 for each recording's download link
 * and pair it with a local start time. getTranscription and getTranscriptionEmail read the
 * recordings list through callAPI1 and map its transcript entries to ChatTranscript or
 * EmailTranscript objects. Each HTTP call builds and closes its own client, and only the two
 * credential constants are shared between methods.
 */
package com.obdelia.purecloud.callRecording;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.authentication.AuthenticationToken;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class LinkRecording {
	
	/**
	 * Client id and secret that only the first getData overload reads, to fetch its own token.
	 */
	private static final String MYUSER  = "YOUR_CLIENT_ID";
	private static final String MYCREDS = "YOUR_CLIENT_SECRET";

	public List<String> getData(String conversationId, String fileName){
		
		// Only the first element of the array returned by the token call is used, as the bearer
		// token; this call sits outside the try, so its exceptions reach the caller.
		String token =  AuthenticationToken.getAccessTokenPurecloud(MYUSER,MYCREDS)[0];
		
		List<String> result      = new ArrayList<>();
		List<String> recordingId = new ArrayList<>();
		
		try {
			
			String url = "api/v2/conversations/"+conversationId+"/recordingmetadata";
			JsonArray res = callAPI1(url, token);
			
			for(JsonElement elem : checkIfNull(res)) {
				recordingId.add(elem.getAsJsonObject().get("id").getAsString());
			}
			
			// Numbers the download file names from 1, so a base name "call" yields call_1, call_2
			// and so on, each URL-encoded as UTF-8.
			int index = 1;
			for(String elem : recordingId) {
				url = "api/v2/conversations/"+conversationId+"/recordings/"+elem+"?formatId=wav&download=true&fileName="+URLEncoder.encode(fileName+"_"+index, "UTF-8");
				JsonObject res2 = callAPI2(url, token);
				//calculating formatted start time
				String startTime = res2.getAsJsonObject().get("startTime").getAsString();
				// Stripping T and Z turns the ISO timestamp into the pattern's space-separated
				// form. The pattern expects a milliseconds part, and the text is read in the JVM
				// default time zone.
				Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startTime.replaceAll("T", " ").replaceAll("Z", ""));
				// The parsed instant is rewrapped as a Joda DateTime so that the hour offset from
				// Utils.getTimeZoneDiff() can be added.
				org.joda.time.DateTime dt = new org.joda.time.DateTime(start.getTime());
				
				dt = dt.plusHours(Utils.getTimeZoneDiff());//convert to local time
				
				// Joda's toString gives the ISO form with seconds, millis and offset. Replacing T
				// and keeping 16 characters leaves the date and HH:mm, so a time part of
				// 09:05:30.000+01:00 becomes 09:05.
				startTime = dt.toString().replace("T", " ").substring(0, 16);
				// The link is read from mediaUris.S.mediaUri; if any level is missing, the lookup
				// throws and the catch ends the loop.
				String mediaUri = res2.getAsJsonObject("mediaUris").getAsJsonObject("S").getAsJsonObject().get("mediaUri").getAsString();
				
				result.add(startTime+"@@"+mediaUri);
				index++;
			}
			
		}catch (Exception e) {
		}
		
		return result;
	}
	
	
	/**
	 * Follows the same steps as the other overload but uses the caller's token instead of fetching
	 * one from the stored credentials.
	 */
	public List<String> getData(String token, String conversationId, String fileName){
		
		List<String> result      = new ArrayList<>();
		List<String> recordingId = new ArrayList<>();
		
		try {
			
			String url = "api/v2/conversations/"+conversationId+"/recordingmetadata";
			JsonArray res = callAPI1(url, token);
			
			for(JsonElement elem : checkIfNull(res)) {
				recordingId.add(elem.getAsJsonObject().get("id").getAsString());
			}
			
			int index = 1;
			for(String elem : recordingId) {
				url = "api/v2/conversations/"+conversationId+"/recordings/"+elem+"?formatId=wav&download=true&fileName="+URLEncoder.encode(fileName+"_"+index, "UTF-8");
				JsonObject res2 = callAPI2(url, token);
				
				//calculating formatted start time
				String startTime = res2.getAsJsonObject().get("startTime").getAsString();
				Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(startTime.replaceAll("T", " ").replaceAll("Z", ""));
				org.joda.time.DateTime dt = new org.joda.time.DateTime(start.getTime());
				
				dt = dt.plusHours(Utils.getTimeZoneDiff());//convert to local time
				
				startTime = dt.toString().replace("T", " ").substring(0, 16);
				String mediaUri = res2.getAsJsonObject("mediaUris").getAsJsonObject("S").getAsJsonObject().get("mediaUri").getAsString();
				
				result.add(startTime+"@@"+mediaUri);
				index++;
			}
			
		}catch (Exception e) {
		}
		
		return result;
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
	 * Sends a GET to the base URL plus path with the bearer token and returns the body parsed as a
	 * JSON array, or an empty array when it parses to null. Any status other than 200 or 429
	 * throws, with the status and response body in the message.
	 */
	private JsonArray callAPI1(String url, String token) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		
		HttpClient client = HttpClientBuilder.create().build();
	    HttpGet request = new HttpGet(urlBase+url);
	    request.setHeader("Content-Type", "application/json");
	    request.setHeader("Authorization", "Bearer " + token);
	    
	    try {
	    boolean run = true;
	    while(run) {
	    	HttpResponse execute = client.execute(request);
		    
		    int statusCode = execute.getStatusLine().getStatusCode();
		    
		    if(statusCode  == 200) {
		    	String responseStr = EntityUtils.toString(execute.getEntity(), "UTF-8");
		    	result = new Gson().fromJson(responseStr, JsonArray.class);
		    	if(result == null) {
		    		return new JsonArray();
		    	}else {
		    		return result;
		    	}
		    	
		    } else if(statusCode  == 429) {
		    	//We asked too fast
		    	EntityUtils.consume(execute.getEntity());
		    	
		    	// Defaults to 0, so a 429 without a Retry-After header resends the same request
		    	// immediately. A non-integer header value throws NumberFormatException.
		    	int retryAfter = 0;
		    	for(Header h : execute.getAllHeaders()) {
		    		if(h.getName().equals("Retry-After")) {
		    			retryAfter = Integer.parseInt(h.getValue());
		    			break;
		    		}
		    	}
		    	
		    	//Waiting few seconds before we call again the api
		    	TimeUnit.SECONDS.sleep(retryAfter);

		    }else {
		    	String responseStr = EntityUtils.toString(execute.getEntity(), "UTF-8");
		    	throw new Exception(LinkRecording.class.getName()+" - API Exception callAPI1 status code "+ execute.getStatusLine().getStatusCode()+". Response: "+responseStr);
		    }
	    }
	    } finally {
	    	// Runs on every exit, whether the 200 return, the exception for other statuses, or an
	    	// interrupted sleep.
	    	HttpClientUtils.closeQuietly(client);
	    }
		
		return result;
	}

	
	/**
	 * A 202 sends the same request again as a nested call, after a pause of 3 s.
	 */
	private JsonObject callAPI2(String url, String token) throws IOException, Exception {
		// Returns the body of a 200 as a JSON object, or an empty object when it parses to null;
		// any status other than 200 or 202 throws with only the status code.
		JsonObject result = new JsonObject();
		String urlBase = "https://api.mypurecloud.ie/";
		
		HttpClient client = HttpClientBuilder.create().build();
	    HttpGet request = new HttpGet(urlBase+url);
	    request.setHeader("Content-Type", "application/json");
	    request.setHeader("Authorization", "Bearer " + token);
	    try {
	    HttpResponse execute = client.execute(request);
	    
	    if(execute.getStatusLine().getStatusCode() == 202) {
	    	Thread.sleep(3000);
	    	// The nested call opens its own client, and this one stays open until that call
	    	// returns, because the finally runs after it.
	    	return callAPI2(url,token);
	    }
	    
		if(execute.getStatusLine().getStatusCode() == 200) {
			// With no charset argument, EntityUtils uses the entity's declared charset and falls
			// back to ISO-8859-1, whereas callAPI1 falls back to UTF-8.
			String responseStr = EntityUtils.toString(execute.getEntity());
			result = new Gson().fromJson(responseStr, JsonObject.class);
			if(result == null) {
				return new JsonObject();
			}else {
				return result;
			}
		}else {
			throw new Exception(LinkRecording.class.getName()+" - API Exception callAPI2 status code "+ execute.getStatusLine().getStatusCode());
		}
	    } finally {
	    	HttpClientUtils.closeQuietly(client);
	    }
	}

	/**
	 * Builds a ChatTranscript for each chat entry in every recording's transcript array and skips
	 * entries without a body. Any failure is rethrown wrapped with the same message, so one bad
	 * entry aborts the whole list.
	 */
	public List<ChatTranscript> getTranscription(String token, String conversationId) throws Exception {
		
		List<ChatTranscript> result      = new ArrayList<>();
		
		try {
			
			String url = "api/v2/conversations/"+conversationId+"/recordings?formatId=Mp3";
			JsonArray res = callAPI1(url, token);
			
			for(JsonElement elem : checkIfNull(res)) {
				JsonArray transcripts = elem.getAsJsonObject().getAsJsonArray("transcript");
				for(JsonElement transcript : checkIfNull(transcripts)) {
					JsonElement body = transcript.getAsJsonObject().get("body");
					if(body != null) {
						//Filter the one with "body" only
						String utc = transcript.getAsJsonObject().get("utc").getAsString();
						
						// This pattern stops at seconds. DateFormat.parse(String) ignores trailing
						// text, so any fractional seconds are dropped rather than causing a
						// failure.
						Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utc.replaceAll("T", " ").replaceAll("Z", ""));
						org.joda.time.DateTime dt = new org.joda.time.DateTime(start.getTime());
						Timestamp ts = new java.sql.Timestamp(dt.plusHours(Utils.getTimeZoneDiff()).getMillis());//convert to local time
						
						String from = transcript.getAsJsonObject().get("from").getAsString();
						//a message without sender is the welcome message
						if(from.isEmpty()) 
							from = "Messaggio di Benvenuto";
						result.add(new ChatTranscript(from,body.getAsString(),ts));
					}
				}
			}
			
			return result;
			
		}catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds an EmailTranscript for each emailTranscript entry but adds only those that have an
	 * htmlBody. Each address is formatted as name <email>, and a missing name or email field
	 * throws, which aborts the whole call.
	 */
	public List<EmailTranscript> getTranscriptionEmail(String token, String conversationId) throws Exception {
		
		List<EmailTranscript> result      = new ArrayList<>();
		
		try {
			
			String url = "api/v2/conversations/"+conversationId+"/recordings?formatId=Mp3";
			JsonArray res = callAPI1(url, token);
			
			
			for(JsonElement elem : checkIfNull(res)) {
				JsonArray transcripts = elem.getAsJsonObject().getAsJsonArray("emailTranscript");
				for(JsonElement transcript : checkIfNull(transcripts)) {
					
					EmailTranscript emailTranscript = new EmailTranscript();
					
					//Setting TOs
					JsonArray tos = transcript.getAsJsonObject().getAsJsonArray("to");
					if(checkIfNull(tos).size()>0) {
						for(JsonElement to : checkIfNull(tos)) {
							String toStr = to.getAsJsonObject().get("name").getAsString() + " <"+to.getAsJsonObject().get("email").getAsString()+">";
							emailTranscript.getTo().add(toStr);
						}
					}
					
					//Setting CCs
					JsonArray ccs = transcript.getAsJsonObject().getAsJsonArray("cc");
					if(checkIfNull(ccs).size()>0) {
						for(JsonElement cc : checkIfNull(ccs)) {
							String ccStr = cc.getAsJsonObject().get("name").getAsString() + " <"+cc.getAsJsonObject().get("email").getAsString()+">";
							emailTranscript.getCc().add(ccStr);
						}
					}
					
					//Setting CCNs
					JsonArray ccns = transcript.getAsJsonObject().getAsJsonArray("bcc");
					if(checkIfNull(ccns).size()>0) {
						for(JsonElement ccn : checkIfNull(ccns)) {
							String ccnStr = ccn.getAsJsonObject().get("name").getAsString() + " <"+ccn.getAsJsonObject().get("email").getAsString()+">";
							emailTranscript.getCcn().add(ccnStr);
						}
					}
					
					//Setting from
					String from = transcript.getAsJsonObject().get("from").getAsJsonObject().get("name").getAsString() + 
							" <"+
							transcript.getAsJsonObject().get("from").getAsJsonObject().get("email").getAsString()+">";
					emailTranscript.setFrom(from);
										
					
					try {
						// A missing subject makes get return null and getAsString throw; the entry
						// then carries on without a subject.
						String subject = transcript.getAsJsonObject().get("subject").getAsString();
						emailTranscript.setSubject(subject);
					}catch (Exception e) {
						System.out.println("Email id "+conversationId+" has no subject");
					}
					
									
					String utc = transcript.getAsJsonObject().get("time").getAsString();		
					Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utc.replaceAll("T", " ").replaceAll("Z", ""));
					org.joda.time.DateTime dt = new org.joda.time.DateTime(start.getTime());
					Timestamp ts = new java.sql.Timestamp(dt.plusHours(Utils.getTimeZoneDiff()).getMillis());//convert to local time
					emailTranscript.setTimeref(ts);
					
					JsonElement body = transcript.getAsJsonObject().get("htmlBody");
					if(body != null) {						
						//decoding in order to replace characters
						String bodyStr = body.getAsString().replaceAll("&#64;", "@");
						emailTranscript.setBody(bodyStr);
						
						JsonArray attachs = transcript.getAsJsonObject().getAsJsonArray("attachments");
						if(checkIfNull(attachs).size()>0) {
							
							for(JsonElement att : checkIfNull(attachs)) {
								String name = att.getAsJsonObject().get("name").getAsString() ;
								String contentPath = att.getAsJsonObject().get("contentPath").getAsString();
								String contentType = att.getAsJsonObject().get("contentType").getAsString();
								String attachmentId = att.getAsJsonObject().get("attachmentId").getAsString();
								Integer contentLength = att.getAsJsonObject().get("contentLength").getAsInt();
								
								// Attachments are keyed by attachmentId, so a repeated id keeps
								// only the last attachment.
								emailTranscript.getAttachments().put(
										attachmentId, 
										new EmailAttachment(name, contentPath, contentType, attachmentId, contentLength));
							}
						}
						
						
						// Called after the body and attachments are set, so it runs with both in
						// place.
						emailTranscript.refineLinks();
						
						
						result.add(emailTranscript);		
					}
				}
			}
			
			
			return result;
			
		}catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
	

}
