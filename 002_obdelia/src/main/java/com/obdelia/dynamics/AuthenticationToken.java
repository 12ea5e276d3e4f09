package com.obdelia.dynamics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.google.gson.JsonObject;

/**
 * Sign-in to the CRM Web API with the OAuth password grant; the identity provider and the
 * credentials come from dynamics.properties.
 */
public class AuthenticationToken {

	/**
	 * Returns {expiry in epoch milliseconds, access token}, or null when sign-in fails.
	 */
	public static String[] getAccessTokenFromUserCredentials() {
		Properties settings = new Properties();
		try (InputStream in = AuthenticationToken.class.getResourceAsStream("/dynamics.properties")) {
			settings.load(in);
		} catch (IOException | NullPointerException e) {
			System.out.println("dynamics.properties cannot be read: " + e);
			return null;
		}
		JsonObject answer = com.obdelia.authentication.AuthenticationToken.postForm(settings.getProperty("tokenUrl"), null,
				"grant_type", "password",
				"client_id", settings.getProperty("clientId"),
				"resource", settings.getProperty("resource"),
				"username", settings.getProperty("username"),
				"password", settings.getProperty("password"));
		if (answer == null) {
			return null;
		}
		return new String[] {com.obdelia.authentication.AuthenticationToken.expiry(answer), answer.get("access_token").getAsString()};
	}
}
