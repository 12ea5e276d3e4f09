package com.obdelia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Timeout;

import com.obdelia.authentication.AuthenticationToken;
import com.obdelia.purecloud.client.Client;
import com.obdelia.standin.StandIn;

/**
 * Starts the stand-in on a copy of a fixture folder under src/test/resources and signs in as the
 * example runner does: the token through AuthenticationToken, the SDK's default client through
 * Client.authenticate. A test class calls start(folder) from its own @BeforeAll.
 *
 * In the copy, TODAY stands for today's date in Rome and AGO-n for the UTC stamp n seconds before
 * the start, for the jobs that label today's buckets or measure against the clock.
 */
@Timeout(60)
public abstract class StandInTest {

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	protected static StandIn standIn;
	protected static String token;
	private static Instant started;

	protected static void start(String folder) throws Exception {
		started = Instant.now();
		String today = LocalDate.now(ZoneId.of("Europe/Rome")).toString();
		Path copy = Files.createTempDirectory(folder);
		Path source = Paths.get("src/test/resources", folder);
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.writeString(target, Pattern.compile("AGO-(\\d+)").matcher(Files.readString(p).replace("TODAY", today))
						.replaceAll(m -> STAMP.format(started.minusSeconds(Long.parseLong(m.group(1))))));
			}
		}
		standIn = StandIn.start(copy);
		token = AuthenticationToken.getAccessTokenPurecloud("client", "secret")[0];
		Client.authenticate("client", "secret", "https://api.mypurecloud.ie");
	}

	/** The bodies of the requests sent since the given count that hold the given text. */
	protected static List<String> bodiesSince(int before, String text) {
		List<StandIn.Request> all = standIn.requests();
		return all.subList(before, all.size()).stream().map(r -> r.body).filter(b -> b.contains(text)).collect(Collectors.toList());
	}

	/** The age now, in seconds, of a stamp AGO-n of the fixture. */
	protected static long age(long n) {
		return n + (Instant.now().getEpochSecond() - started.getEpochSecond());
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}
}
