package com.obdelia;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Timeout;

import com.obdelia.authentication.AuthenticationToken;
import com.obdelia.purecloud.client.Client;
import com.obdelia.standin.StandIn;

/**
 * Starts the stand-in on a fixture folder under src/test/resources and signs in as the example
 * runner does: the token through AuthenticationToken, the SDK's default client through
 * Client.authenticate. A test class calls start(folder) from its own @BeforeAll.
 */
@Timeout(60)
public abstract class StandInTest {

	protected static StandIn standIn;
	protected static String token;

	protected static void start(String folder) throws Exception {
		start(Paths.get("src/test/resources", folder).toAbsolutePath());
	}

	protected static void start(Path folder) throws Exception {
		standIn = StandIn.start(folder);
		token = AuthenticationToken.getAccessTokenPurecloud("client", "secret")[0];
		Client.authenticate("client", "secret", "https://api.mypurecloud.ie");
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}
}
