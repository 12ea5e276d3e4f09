/*
 * Lists and updates rows of a PureCloud data table that holds SMS settings, each row with a key,
 * an Active flag and a comma-separated Code list. The constructor stores the table id and fills
 * textMap with fixed message fragments keyed by code. elencoSMS fetches up to 500 rows, builds
 * each row's Text by joining the fragments for its codes in order, and moves the row keyed IVR to
 * the front. aggiornaSMS sends a row back as JSON with a PUT and returns the status code. Each
 * HTTP helper opens its own CloseableHttpClient and closes it in finally.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class PureCloudSMS {

	private String DATATABLE="";
	/**
	 * Maps a code to its text fragment. Fragments that are meant to follow one another end with a
	 * space, so for example "CMB_FAIL1,CMB_FAIL2" reads as one sentence followed by the next.
	 */
	private Map<String, String> textMap = new HashMap<String, String>();
	
	public PureCloudSMS(String dATATABLE) {
		super();		
		DATATABLE=dATATABLE;
		
		textMap.put("CMB_FAIL1", "Gentile titolare, abbiamo provato più volte a ricontattarla a questo numero senza riuscirci. ");
		textMap.put("CMB_FAIL2", "Se ha ancora bisogno di assistenza, ci ricontatti al numero 800.55.01.02, attivo 24 ore su 24, 7 giorni su 7. Servizio Clienti Stellapay");
		textMap.put("CMB_ALERT", "Gentile titolare, abbiamo provato a contattarla come da sua richiesta dal numero 0655501020. Proveremo nuovamente. Grazie, Servizio Clienti Stellapay ");
		textMap.put("CMB_CONF", "Ringraziandola per averci chiamato, La informiamo che sarà ricontattato a breve da un nostro operatore. Servizio clienti Stellapay ");
	}

	public List<PureCloudSMS_Row> elencoSMS(String token) throws Exception {
		List<PureCloudSMS_Row> result = new ArrayList<PureCloudSMS_Row>();
		
		try {
			String api="api/v2/flows/datatables/"+DATATABLE+"/rows?pageSize=500&showbrief=false";
			
			JsonArray entities = callAPIpurecloudGET(api, token,"entities");
			for (JsonElement e: checkIfNull(entities)) {
				PureCloudSMS_Row row = new PureCloudSMS_Row();
				row.setKey(e.getAsJsonObject().get("key").getAsString());
				// getAsBoolean throws if Active is missing, which aborts the listing through the
				// catch below.
				row.setActive(e.getAsJsonObject().get("Active").getAsBoolean());
				row.setCode(e.getAsJsonObject().get("Code").getAsString());
				//compongo il testo
				String[] codes = row.getCode().split(",");
				for (int i = 0; i < codes.length; i++) {
					if (row.getText()!=null)
						row.setText(row.getText()+textMap.get(codes[i]));
					else
						row.setText(textMap.get(codes[i]));
				}			
				// Inserting at index 0 puts the IVR row ahead of every row added so far, so it
				// ends up first wherever the API returned it.
				if (row.getKey().equals("IVR"))
					result.add(0,row);
				else
					result.add(row);
			}
			
			return result;
			
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}		
		
	}
	
	public int aggiornaSMS(String token, PureCloudSMS_Row row) throws Exception {
		try {
			// The key is encoded as in PureCloudBanche's delete, with '+' turned into %20 so that
			// spaces survive in the path segment.
			String api="api/v2/flows/datatables/"+DATATABLE+"/rows/"+URLEncoder.encode(row.getKey(), "UTF-8").replace("+", "%20");
			String body = getBody(row);
			
			return callAPIpurecloudPUT(api, token, body);			
			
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

	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		
		//limite 500 righe sul datatable, se cresce potrebbe servire la paginazione
			String urlBase="https://api.mypurecloud.ie/";
			CloseableHttpClient client = HttpClientBuilder.create().build();
			try {
			HttpGet request = new HttpGet(urlBase+url); 	
			
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer "+token);

			HttpResponse execute = client.execute(request);
			// Same contract as the GET in PureCloudBanche: only 200 is accepted, and a missing
			// elem array comes back empty.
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
				throw new Exception("GET Error callAPIpurecloudGET "+execute.getStatusLine().getStatusCode());
			}
			} finally {
				client.close();
			}
	}
	
	
	private int callAPIpurecloudPUT(String url, String token, String body) throws IOException, Exception {
				
		String urlBase="https://api.mypurecloud.ie/";
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpPut request = new HttpPut(urlBase+url); 	
		
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer "+token);
		
		// The body is written as UTF-8 so that accented characters in Text reach the API intact.
		request.setEntity(new StringEntity(body,Consts.UTF_8));

	
		HttpResponse execute = client.execute(request);
		
		// Returns the status code without raising an error for failures; the client is closed in
		// finally after the code has been read.
		return execute.getStatusLine().getStatusCode();
		} finally {
			client.close();
		}
	}
	
	/**
	 * The composed Text is sent along with the other columns, so the stored Text is overwritten
	 * with the concatenation made in elencoSMS.
	 */
	private String getBody(PureCloudSMS_Row row) {
		JsonObject body = new JsonObject();
		body.addProperty("Active", row.isActive());
		body.addProperty("Text", row.getText());
		body.addProperty("Code", row.getCode());
		body.addProperty("key", row.getKey());
		return body.toString();
		
	}	
}
