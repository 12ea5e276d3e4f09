package com.obdelia.authentication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Sign-in to the cloud's REST API with the client-credentials grant.
 */
public class AuthenticationToken {

	private static final String PURECLOUD_TOKEN_URL = "https://login.mypurecloud.ie/oauth/token";

	/**
	 * Returns {access token, expiry in epoch milliseconds}, or null when sign-in fails.
	 */
	public static String[] getAccessTokenPurecloud(String clientId, String clientSecret) {
		return getAccessTokenPurecloud(clientId, clientSecret, PURECLOUD_TOKEN_URL);
	}

	/**
	 * The same, at the token URL of another region's login host.
	 */
	public static String[] getAccessTokenPurecloud(String clientId, String clientSecret, String tokenUrl) {
		String basic = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		JsonObject answer = postForm(tokenUrl, "Basic " + basic, "grant_type", "client_credentials");
		if (answer == null) {
			return null;
		}
		return new String[] {answer.get("access_token").getAsString(), expiry(answer)};
	}

	/**
	 * Posts an OAuth token request (form fields as name, value pairs) and returns the JSON answer,
	 * or null when the answer is not 200 with an access token or the call fails.
	 */
	public static JsonObject postForm(String url, String authorization, String... fields) {
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpPost post = new HttpPost(url);
			if (authorization != null) {
				post.setHeader("Authorization", authorization);
			}
			List<NameValuePair> form = new ArrayList<>();
			for (int i = 0; i < fields.length; i += 2) {
				form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
			}
			post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (response.getStatusLine().getStatusCode() != 200) {
				System.out.println("Token request to " + url + " answered " + response.getStatusLine().getStatusCode());
				return null;
			}
			JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
			return answer.has("access_token") ? answer : null;
		} catch (IOException | RuntimeException e) {
			System.out.println("Token request to " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * Expiry in epoch milliseconds, from the answer's expires_in seconds.
	 */
	public static String expiry(JsonObject answer) {
		long seconds = answer.has("expires_in") ? answer.get("expires_in").getAsLong() : 0;
		return String.valueOf(System.currentTimeMillis() + seconds * 1000);
	}
}
