/*
 * Reads, adds and deletes rows of one PureCloud flow data table through its REST API, mapping each
 * row to a PureCloudBancheRow with a key and a Nome_Banca value. The table id given to the
 * constructor is kept in DATATABLE and spliced into the path of all three public calls. Each
 * public method builds its path, hands it to one private helper per HTTP verb, and rewraps any
 * failure in a plain Exception that keeps the message and cause. Each helper creates its own
 * HttpClient, sends the token as a Bearer header and closes the client in finally. GET returns the
 * parsed JSON array, while POST and DELETE return the raw status code for the caller to judge.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PureCloudBanche {

	/**
	 * Set only by the constructor and concatenated unchecked into each endpoint path.
	 */
	private String DATATABLE="";
	
	public PureCloudBanche(String dATATABLE) {
		super();		
		DATATABLE = dATATABLE;
	}

	public List<PureCloudBancheRow> elencoBanche(String token) throws Exception {
		List<PureCloudBancheRow> result = new ArrayList<PureCloudBancheRow>();
		
		try {
			// Only this single page is requested. showbrief=false asks for full row contents
			// rather than keys only, which the loop needs to read Nome_Banca.
			String api="api/v2/flows/datatables/"+DATATABLE+"/rows?pageSize=500&showbrief=false";
			
			JsonArray entities = callAPIpurecloudGET(api, token,"entities");
			for (JsonElement e: checkIfNull(entities)) {
				PureCloudBancheRow row = new PureCloudBancheRow();
				// If a row lacks key or Nome_Banca, get returns null and getAsString throws. That
				// exception reaches the catch below and aborts the whole listing.
				row.setKey(e.getAsJsonObject().get("key").getAsString());
				row.setNomeBanca(e.getAsJsonObject().get("Nome_Banca").getAsString());
				
				result.add(row);
			}
			
			return result;
			
		} catch (Exception e) {
			// Rewrapping narrows the declared type to Exception while keeping the original as the
			// cause.
			throw new Exception(e.getMessage(), e);
		}		
		
	}
	
	/**
	 * The returned value is the HTTP status of the POST. Codes other than 2xx are not turned into
	 * exceptions, so the caller must check the number.
	 */
	public int inserisciBanca(String token, PureCloudBancheRow row) throws Exception {
		try {
			String api="api/v2/flows/datatables/"+DATATABLE+"/rows";
			String body = getBody(row);
			
			return callAPIpurecloudPOST(api, token, body);			
			
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}			
	}
	
	public int cancellaBanca(String token, String id) throws Exception {
		try {
			// URLEncoder writes spaces as '+', which a path segment would keep literally, so '+'
			// is replaced by %20. A real '+' was already encoded as %2B, so only spaces are
			// affected; for example, "Banca 1" becomes "Banca%201".
			String api="api/v2/flows/datatables/"+DATATABLE+"/rows/"+URLEncoder.encode(id, "UTF-8").replace("+", "%20");
			
			return callAPIpurecloudDELETE(api, token);							
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}			
	}
	
	
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr==null)
			return new JsonArray();
		else
			return arr;
	}

	/**
	 * Only status 200 is accepted; any other code throws with that code in the message. The body
	 * is parsed as a JSON object and the array under elem is returned, or an empty array if the
	 * key is absent. getAsJsonArray throws if elem holds something other than an array.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		
		//limite 500 righe sul datatable, se cresce potrebbe servire la paginazione
			String urlBase="https://api.mypurecloud.ie/";
			HttpClient client = HttpClientBuilder.create().build();
			try {
			HttpGet request = new HttpGet(urlBase+url); 	
			
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer "+token);

			HttpResponse execute = client.execute(request);
			if(execute.getStatusLine().getStatusCode()==200) {
				
				String responseStr = EntityUtils.toString(execute.getEntity());
				
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result=jo.getAsJsonArray(elem);
				
				if (result==null)
					return new JsonArray();
				else
					return result;
			}
			else {
				throw new Exception("GET Error Code "+execute.getStatusLine().getStatusCode());
			}
			} finally {
				// closeQuietly discards any IOException raised while closing.
				HttpClientUtils.closeQuietly(client);
			}
	}
	
	private int callAPIpurecloudPOST(String url, String token, String body) throws IOException, Exception {
		String urlBase="https://api.mypurecloud.ie/";
		HttpClient client = HttpClientBuilder.create().build();
		HttpPost request = new HttpPost(urlBase+url); 	
		
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer "+token);
		
		// The body is encoded as UTF-8, like the PUT
		// in PureCloudSMS.
		request.setEntity(new StringEntity(body, "UTF-8"));

	
		HttpResponse execute;
		try {
			execute = client.execute(request);
		} finally {
			HttpClientUtils.closeQuietly(client);
		}
		
		// Only the status line is used; the response body is not read.
		return execute.getStatusLine().getStatusCode();
	}
	
private int callAPIpurecloudDELETE(String url, String token) throws IOException, Exception {
		
		String urlBase="https://api.mypurecloud.ie/";
		HttpClient client = HttpClientBuilder.create().build();
		HttpDelete request = new HttpDelete(urlBase+url); 	
		
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer "+token);

		HttpResponse execute;
		try {
			execute = client.execute(request);
		} finally {
			HttpClientUtils.closeQuietly(client);
		}
		
		return execute.getStatusLine().getStatusCode();						
	}

	private String getBody(PureCloudBancheRow row) {
		JsonObject body = new JsonObject();
		// Gson stores a null name or key as JSON null rather than dropping the property.
		body.addProperty("Nome_Banca", row.getNomeBanca());
		body.addProperty("key", row.getKey());
		return body.toString();
		/*
		 * object(
    Nome_Banca, string): Nome della Banca,
    key*, string): Chiave numerica ()
    */
		
	}

}
