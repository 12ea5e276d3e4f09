package com.obdelia;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

import com.obdelia.authentication.AuthenticationToken;
import com.obdelia.purecloud.client.Client;
import com.obdelia.standin.StandIn;

/**
 * Starts the stand-in on the module's fixture folder and signs in as the example runner does:
 * the token through AuthenticationToken, the SDK's default client through Client.authenticate.
 */
@Timeout(60)
public abstract class StandInTest {

	protected static StandIn standIn;
	protected static String token;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn = StandIn.start(Paths.get("src/test/resources/data").toAbsolutePath());
		token = AuthenticationToken.getAccessTokenPurecloud("client", "secret")[0];
		Client.authenticate("client", "secret", "https://api.mypurecloud.ie");
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}
}
