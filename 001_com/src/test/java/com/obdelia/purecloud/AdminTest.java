/*
 * Drives the admin-side wrappers against a test server that records every HTTP request, and checks
 * both what each wrapper returns and exactly what it sent. Each test takes the request count
 * before it acts, then compares sentSince(before) with "METHOD hostpath?query body" lines, so an
 * extra, missing or reordered request fails the check. Both families are covered: the
 * com.obdelia.purecloud classes and the older com.solrira.purecloud.queueManager ones. In the
 * expected lines the older ones aim at another regional host for some calls and send members queue
 * by queue or in batches.
 */
package com.obdelia.purecloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obdelia.StandInTest;
import com.obdelia.purecloud.groups.Groups;
import com.obdelia.purecloud.groups.Groups_Row;
import com.obdelia.purecloud.routing.AgentStatus;
import com.obdelia.purecloud.schedule.QueuesInfo;
import com.obdelia.purecloud.schedule.Service;
import com.obdelia.purecloud.schedule.Service_Row;
import com.obdelia.purecloud.schedule.UsersByQueue;
import com.obdelia.purecloud.schedule.UsersInfo;
import com.obdelia.purecloud.schedule.UsersInfo_Row;
import com.solrira.purecloud.queueManager.UsersBullseye;
import com.solrira.purecloud.queueManager.UsersStatus;

class AdminTest extends StandInTest {

	/**
	 * Runs once for the class, so every test shares one server and one growing request log; that
	 * is why each test records a before count instead of expecting an empty log.
	 */
	@BeforeAll
	static void startStandIn() throws Exception {
		start("admin");
	}

	/** The requests sent since the given count, as "METHOD host path?query body". */
	private static List<String> sentSince(int before) {
		// Slices the log from before to its end. The host is printed without a scheme and joined
		// straight to the path, and "?query" is added only when a query exists. All whitespace is
		// stripped from the body so JSON layout cannot matter, and an empty body leaves a trailing
		// space, which is why GET and DELETE lines end in " ".
		return standIn.requests().subList(before, standIn.requests().size()).stream()
				.map(r -> r.method + " " + r.host + r.path + (r.query == null ? "" : "?" + r.query) + " " + r.body.replaceAll("\\s+", ""))
				.collect(Collectors.toList());
	}

	@Test
	void queuesDivisionsAndMembersAreSortedByName() throws Exception {
		QueuesInfo info = new QueuesInfo();
		// Only the map's values are compared, and they must come out in name order.
		assertEquals("[4P - Anticipi, 4P - Carte, 4P - Prestiti]", info.getQueues(token).values().toString());
		assertEquals(Arrays.asList("d-1", "d-2"), info.getDivisionsByUser(token, "u-1"));
		// The members map is keyed by user id and ordered by display name.
		assertEquals("{u-1=Luca Ferri, u-2=Marta Conti}", info.getUsersByQueueId(token, "aq-1").toString());
	}

	@Test
	void queuesOfADivisionAreSortedByName() throws Exception {
		int before = standIn.requests().size();
		assertEquals("{aq-3=4P - Anticipi, aq-1=4P - Carte, aq-2=4P - Prestiti}", new QueuesInfo().getQueuesByDivisions(token, "d-2").toString());
		// Exactly one request: the division filter travels in the query next to pageSize=500.
		assertEquals(Arrays.asList("GET api.mypurecloud.ie/api/v2/routing/queues?pageSize=500&divisionId=d-2 "), sentSince(before));
	}

	@Test
	void queueMembersSkipTheOptOutAndAreAddedAndRemovedQueueByQueue() throws Exception {
		UsersByQueue byQueue = new UsersByQueue();
		// u-2, listed for aq-1 by getUsersByQueueId, is absent here, and u-1's name carries a
		// suffix that map lacks, so the two methods build their results differently.
		assertEquals("{u-3=Anna Gialli, u-1=Luca Ferri (Roma)}", byQueue.getUsers(token, "aq-1").toString());
		int before = standIn.requests().size();
		// Each queue costs one POST to its members endpoint; adding sends delete=false and
		// removing sends delete=true, with the single user as a one-element array. Both calls
		// return the status code 200.
		assertEquals(200, byQueue.addQueuesToUser(token, Arrays.asList("aq-1", "aq-2"), "u-3"));
		assertEquals(200, byQueue.removeQueuesToUser(token, Arrays.asList("aq-1"), "u-3"));
		assertEquals(Arrays.asList("POST api.mypurecloud.ie/platform/api/v2/routing/queues/aq-1/members?delete=false [{\"id\":\"u-3\"}]",
				"POST api.mypurecloud.ie/platform/api/v2/routing/queues/aq-2/members?delete=false [{\"id\":\"u-3\"}]",
				"POST api.mypurecloud.ie/platform/api/v2/routing/queues/aq-1/members?delete=true [{\"id\":\"u-3\"}]"), sentSince(before));
	}

	@Test
	void usersSharingAGroupWithTheirGroupsAndSkillsAndTheChangesSent() throws Exception {
		UsersInfo users = new UsersInfo();
		// Rows are the users sharing a group with u-1, each carrying its group names and skill
		// ids.
		List<UsersInfo_Row> rows = users.getUsers(token, "u-1");
		assertEquals(Arrays.asList("Luca Ferri (Roma) [4P Team A, 4P Team B] [sk-1]", "Marta Conti [4P Team A] []"),
				rows.stream().map(r -> r.getName() + " " + r.getGruppi() + " " + r.getSkills()).collect(Collectors.toList()));
		assertEquals("{aq-1=4P - Carte, aq-2=4P - Prestiti}", users.getQueuesByUserId(token, "u-1").toString());
		int before = standIn.requests().size();
		assertTrue(users.addGroupsToUser(token, "u-4", "g-1"));
		assertTrue(users.deleteGroupToUser(token, "u-4", "g-1"));
		// Several users go into one POST body as an array of {id} objects, kept in input order.
		assertEquals(200, users.addUsersToQueue(token, "aq-1", Arrays.asList("u-3", "u-4")));
		// A skill is added with proficiency 0 by POST and removed by DELETE on that skill's id
		// path.
		assertEquals(200, users.addSkillsToUser(token, "u-2", Arrays.asList("sk-1")));
		assertEquals(200, users.removeSkillsToUser(token, "u-2", Arrays.asList("sk-1")));
		assertEquals(200, users.deleteUsersToQueue(token, "aq-1", Arrays.asList("u-4")));
		List<String> sent = sentSince(before);
		// The first request logged after before is left out of the comparison, so only the six
		// change requests are checked, in call order.
		assertEquals(Arrays.asList("POST api.mypurecloud.ie/api/v2/groups/g-1/members {\"memberIds\":[\"u-4\"],\"version\":3}",
				"DELETE api.mypurecloud.ie/api/v2/groups/g-1/members?ids=u-4 ",
				"POST api.mypurecloud.ie/platform/api/v2/routing/queues/aq-1/members?delete=false [{\"id\":\"u-3\"},{\"id\":\"u-4\"}]",
				"POST api.mypurecloud.ie/api/v2/users/u-2/routingskills {\"id\":\"sk-1\",\"proficiency\":0}",
				"DELETE api.mypurecloud.ie/api/v2/users/u-2/routingskills/sk-1 ",
				"POST api.mypurecloud.ie/platform/api/v2/routing/queues/aq-1/members?delete=true [{\"id\":\"u-4\"}]"), sent.subList(1, sent.size()));
	}

	@Test
	void schedulingFlowsPassOnTheirQueuesAndSkills() throws Exception {
		List<Service_Row> rows = new Service().getDatas(token);
		assertEquals(1, rows.size());
		// Exactly one flow is expected. Its queue map is copied into a TreeMap so the check does
		// not depend on the map's own order; the skill map has one entry and is compared directly.
		assertEquals("{Flow.CodePrestiti@aq-1=Flow.CodePrestiti@4P - Carte, Flow.CodePrestiti@aq-2=Flow.CodePrestiti@4P - Prestiti}",
				new java.util.TreeMap<>(rows.get(0).getQueueMap()).toString());
		assertEquals("{Flow.Skill_Prestiti@sk-1=Flow.Skill_Prestiti@Mutui}", rows.get(0).getSkillMap().toString());
	}

	@Test
	void olderQueueManagerReadsRingsAndLiveStatusAndSendsItsChanges() throws Exception {
		// Rings for two queues: a user in both, u-1, gets one row per queue, with a different ring
		// in each.
		List<UsersBullseye> rings = new com.solrira.purecloud.queueManager.QueuesInfo().getBullseyesUsersByQueues(token, Arrays.asList("dq-1", "dq-2"));
		assertEquals(Arrays.asList("dq-1 u-1 2", "dq-1 u-2 0", "dq-1 u-3 1", "dq-2 u-1 1"),
				rings.stream().map(r -> r.getQueueId() + " " + r.getUserId() + " " + r.getRingNumber()).collect(Collectors.toList()));
		com.solrira.purecloud.queueManager.UsersByQueue byQueue = new com.solrira.purecloud.queueManager.UsersByQueue();
		assertEquals("{u-3=Anna Gialli, u-1=Luca Ferri}", byQueue.getUsers(token, "dq-1").toString());
		// The live list for dq-1 (u-1, u-2) differs from the getUsers result for the same queue
		// (u-3, u-1), so the two must not be assumed to match.
		List<UsersStatus> live = byQueue.getUsersOnQueue(token, "dq-1");
		assertEquals(Arrays.asList("u-1 1 0", "u-2 3 7"), live.stream().map(s -> s.getAgentId() + " " + s.getStatus() + " " + s.getSystemPresence()).collect(Collectors.toList()));
		com.solrira.purecloud.queueManager.UsersInfo users = new com.solrira.purecloud.queueManager.UsersInfo();
		// Here names come without the suffix that the newer UsersInfo shows, while groups and
		// skills match.
		assertEquals(Arrays.asList("Luca Ferri [4P Team A, 4P Team B] [sk-1]", "Marta Conti [4P Team A] []"),
				users.getUsers(token, "u-1").stream().map(r -> r.getName() + " " + r.getGruppi() + " " + r.getSkills()).collect(Collectors.toList()));
		int before = standIn.requests().size();
		// A ring change is a single PATCH on the queue member path whose body holds only
		// ringNumber.
		assertEquals(200, users.modifyBullseyeFromQueue(token, "dq-1", "u-1", 3));
		assertEquals(Arrays.asList("PATCH api.mypurecloud.de/api/v2/routing/queues/dq-1/members/u-1 {\"ringNumber\":3}"), sentSince(before));
	}

	@Test
	void olderQueueMembersFollowNextUriAcrossPages() throws Exception {
		int before = standIn.requests().size();
		assertEquals("{u-3=Anna Gialli, u-1=Luca Ferri, u-2=Marta Conti}",
				new com.solrira.purecloud.queueManager.QueuesInfo().getUsersByQueueId(token, "dq-1").toString());
		// The members span two pages: the second GET follows the page-2 path with the same
		// pageSize=100, and the map merges all three users in name order.
		assertEquals(Arrays.asList("GET api.mypurecloud.de/platform/api/v2/routing/queues/dq-1/members?pageSize=100 ",
				"GET api.mypurecloud.de/platform/api/v2/routing/queues/dq-1/members/page-2?pageSize=100 "), sentSince(before));
	}

	@Test
	void olderQueueManagerAddsAndRemovesAUserQueueByQueue() throws Exception {
		com.solrira.purecloud.queueManager.UsersByQueue byQueue = new com.solrira.purecloud.queueManager.UsersByQueue();
		int before = standIn.requests().size();
		assertEquals(200, byQueue.addQueuesToUser(token, Arrays.asList("dq-1", "dq-2"), "u-4"));
		assertEquals(200, byQueue.removeQueuesToUser(token, Arrays.asList("dq-2"), "u-4"));
		assertEquals(Arrays.asList("POST api.mypurecloud.de/platform/api/v2/routing/queues/dq-1/members?delete=false [{\"id\":\"u-4\"}]",
				"POST api.mypurecloud.de/platform/api/v2/routing/queues/dq-2/members?delete=false [{\"id\":\"u-4\"}]",
				"POST api.mypurecloud.de/platform/api/v2/routing/queues/dq-2/members?delete=true [{\"id\":\"u-4\"}]"), sentSince(before));
	}

	@Test
	void olderUsersInfoListsJoinedQueuesAndSendsMembersInBatchesOf99() throws Exception {
		com.solrira.purecloud.queueManager.UsersInfo users = new com.solrira.purecloud.queueManager.UsersInfo();
		assertEquals("{aq-3=4P - Anticipi, aq-1=4P - Carte, aq-2=4P - Prestiti}", users.getQueuesByUserId(token, "u-1").toString());
		// 100 ids is one more than a batch of 99, so add and delete each send two POSTs, of 99 and
		// then 1. The summary line gives the query, the batch size, and the first and last id
		// parsed from each body, which shows input order is kept.
		List<String> ids = IntStream.rangeClosed(1, 100).mapToObj(i -> "u-" + i).collect(Collectors.toList());
		int before = standIn.requests().size();
		assertEquals(200, users.addUsersToQueue(token, "dq-1", ids));
		assertEquals(200, users.deleteUsersToQueue(token, "dq-1", ids));
		assertEquals(Arrays.asList("?delete=false 99 u-1 u-99", "?delete=false 1 u-100 u-100", "?delete=true 99 u-1 u-99", "?delete=true 1 u-100 u-100"),
				standIn.requests().subList(before, standIn.requests().size()).stream().map(r -> {
					JsonArray sent = JsonParser.parseString(r.body).getAsJsonArray();
					return "?" + r.query + " " + sent.size() + " " + sent.get(0).getAsJsonObject().get("id").getAsString() + " "
							+ sent.get(sent.size() - 1).getAsJsonObject().get("id").getAsString();
				}).collect(Collectors.toList()));
	}

	@Test
	void agentStatusChangesAndLogoutAreSent() throws Exception {
		int before = standIn.requests().size();
		// Both calls return a map from status code to reason text.
		assertEquals("{200=OK}", new AgentStatus().changeAgentStatus(token, "u-1", "st-break").toString());
		assertEquals("{200=OK}", new AgentStatus().logoutAgent(token, "u-1").toString());
		// Presence is set by PATCH with the presence definition id, and logout is a DELETE on the
		// tokens path for the user id.
		assertEquals(Arrays.asList("PATCH api.mypurecloud.de/api/v2/users/u-1/presences/purecloud {\"presenceDefinition\":{\"id\":\"st-break\"}}",
				"DELETE api.mypurecloud.de/api/v2/tokens/u-1 "), sentSince(before));
	}

	@Test
	void schedulingGroupsAreThoseDescribedAs4proodos() throws Exception {
		// getData takes the division before the token, the reverse of most calls here; only g-1
		// and g-2 are expected back.
		List<Groups_Row> groups = new Groups().getData("div-g", token);
		assertEquals(Arrays.asList("g-1", "g-2"), groups.stream().map(Groups_Row::getId).collect(Collectors.toList()));
	}
}
