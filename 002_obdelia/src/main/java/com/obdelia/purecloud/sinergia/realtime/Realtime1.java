/*
 * Builds a realtime table of the agents who belong to the RELAXBANKING group. It reads all active
 * users with routing status, presence and groups expanded, and makes one row for each matching
 * agent with their current state and elapsed time. One user presence aggregate and two
 * conversation aggregate queries then run over today's interval, and their figures are copied onto
 * rows by user id. Last, the agents' ids are matched to Dynamics system users to add open and
 * handled ticket counts for the current day. The ids gathered in the first pass feed every later
 * query, so that pass has to run first.
 */
package com.obdelia.purecloud.sinergia.realtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateMetricData;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.Group;
import com.mypurecloud.sdk.v2.model.PresenceQueryResponse;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Holds only constants, so each call to getQuery1Data creates its own API clients and result
 * table.
 */
public class Realtime1 {

	
	/**
	 * A user gets a row when any of their groups has exactly this id.
	 */
	private final String RELAXBANKING = "741217a9-065c-45ce-b627-88a9baf477cd";
	/**
	 * Matched against the system presence string to choose the routing status start time as the
	 * origin of the duration.
	 */
	private final String ONQUEUE = "On Queue";
	/**
	 * Matched against the name() of the routing status enum, so it must equal that constant's
	 * spelling.
	 */
	private final String OFFQUEUE = "OFF_QUEUE";
	private final String OFFLINE = "Offline";
	
	
	/**
	 * Returns one row for each agent in the RELAXBANKING group. dynamicsToken is passed to every
	 * Dynamics call. No exception is caught here, so a failure in any SDK or Dynamics call ends
	 * the method without returning a table.
	 */
	public Realtime1Table getQuery1Data(String tenant, String[] dynamicsToken) throws IOException, ApiException, Exception {
				
		// Rows are added in the order of the user listing, and every later step finds its row by a
		// linear search on the id.
		Realtime1Table result = new Realtime1Table();
		
		// These platform user ids are used to build all three analytics filters and to select the
		// Dynamics users.
		List<String> usersId = new ArrayList<>();
		Map<String, String> usersMap = new HashMap<>();
		
		UsersApi userApi = new UsersApi();
		
		// Pages of 1000 active users are read until the last one. The expand fields are passed as
		// one comma-joined element.
		UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList("routingStatus,presence,groups"), "active");
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence,groups"));
		
		for (User u : users) {
			// The loop does not stop after a match, so each group entry with the RELAXBANKING id
			// adds its own row.
			for (Group group : u.getGroups()) {
				if (group.getId().equals(RELAXBANKING)) {
					usersId.add(u.getId());
					usersMap.put(u.getId(), u.getName());
					Realtime1Row row = new Realtime1Row();
					row.setId(u.getId());
					row.setAgentName(u.getName());
					row.setStatus(u.getPresence().getPresenceDefinition().getSystemPresence());
					row.setSubstate(u.getRoutingStatus().getStatus().name());
					Date now = new Date();
					Date startDate = null;
					// Chooses where the duration starts. On Queue uses the routing status start
					// time. Otherwise an OFF_QUEUE routing status or an Offline presence uses the
					// presence modified date. Any other state leaves startDate null and keeps the
					// row's default duration. For example, a modified date of 10:00:00 and a
					// current time of 10:05:30 give a diff of 330000 ms, which Utils.tFormat
					// formats.
					if (u.getPresence().getPresenceDefinition().getSystemPresence().equals(ONQUEUE)) {
						startDate = u.getRoutingStatus().getStartTime();
					}
					else {
						if (u.getRoutingStatus().getStatus().name().equals(OFFQUEUE) || u.getPresence().getPresenceDefinition().getSystemPresence().equals(OFFLINE)) { 
							startDate = u.getPresence().getModifiedDate();
						}
					}
					if (startDate!=null) {
						long diff = now.getTime() - startDate.getTime();
						row.setDuration(Utils.tFormat(diff));
					}
					result.add(row);
				}
			}
		}
		
		AnalyticsApi apiInstance = new AnalyticsApi();
		
		// The query is grouped by user id, so each result container holds one user's presence
		// metrics for today.
		com.mypurecloud.sdk.v2.model.PresenceQueryResponse res = apiInstance.postAnalyticsUsersAggregatesQuery(getBodyAPI2(usersId));
		List<AggregateDataContainer> aggData = res.getResults();
		for (AggregateDataContainer ad : aggData) {
			long sum = 0;
			List<StatisticalResponse> statResp = ad.getData();
			for (StatisticalResponse sr : statResp) {
				List<AggregateMetricData> metricData = sr.getMetrics();
				for (AggregateMetricData md : metricData) {
					// total presence time, excluding time spent offline
					if (md.getMetric().toString().equals("tSystemPresence")) {
						// The qualifier is compared case-sensitively. For example, qualifiers
						// OFFLINE 3600000, AVAILABLE 1200000 and ON_QUEUE 2400000 give a sum of
						// 3600000 ms.
						if (!md.getQualifier().equals("OFFLINE"))
							sum += md.getStats().getSum().longValue();
					}
				}
			}
			
			// A container whose userId has no row is ignored.
			for (int i=0; i<result.size(); i++) {
				if (result.get(i).getId().equals(ad.getGroup().get("userId"))) {
					result.get(i).setTotTempoLavorato(Utils.tFormat(sum));
				}
			}
		}
		
		AggregateQueryResponse res2 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI3a(usersId));
		
		// A temporary row gathers each container's metrics before they are copied. A later
		// container for the same user overwrites the values set by an earlier one.
		for (com.mypurecloud.sdk.v2.model.AggregateDataContainer r : res2.getResults()) {
			Realtime1Row row = new Realtime1Row();
			for (com.mypurecloud.sdk.v2.model.StatisticalResponse s : r.getData()) { 
				for (com.mypurecloud.sdk.v2.model.AggregateMetricData m : s.getMetrics()) { 
					switch (m.getMetric()) { 
						case THANDLE:
							row.setTotGestiteVoce(m.getStats().getCount());
							break;
						case TTALKCOMPLETE:
							// The average talk time is the total divided by the count, using
							// integer division. For example, a sum of 900000 ms over 4
							// conversations gives 225000 ms.
							long tmp = m.getStats().getSum().longValue()/m.getStats().getCount(); 
							row.setTempoMedioConv(Utils.tFormat(tmp));
							break;
						default:
							break;
					} 
				}
			}
			for (int i=0; i<result.size(); i++) { 
				if (result.get(i).getId().equals(r.getGroup().get("userId"))) { 
					// Both fields are copied even when a metric was missing, so the temporary
					// row's defaults of 0 and "00:00:00" replace the target values.
					result.get(i).setTotGestiteVoce(row.getTotGestiteVoce());
					result.get(i).setTempoMedioConv(row.getTempoMedioConv());
				} 
			}
		}
		
		// This second conversation query counts callbacks. A row gets THANDLE as callbackGestite
		// and TALERT as callbackRicevute.
		AggregateQueryResponse res3 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI3b(usersId));
		
		for (com.mypurecloud.sdk.v2.model.AggregateDataContainer r : res3.getResults()) {
			Realtime1Row row = new Realtime1Row();
			for (com.mypurecloud.sdk.v2.model.StatisticalResponse s : r.getData()) { 
				for (com.mypurecloud.sdk.v2.model.AggregateMetricData m : s.getMetrics()) { 
					switch (m.getMetric()) { 
						case THANDLE:
							row.setCallbackGestite(m.getStats().getCount());
							break;
						case TALERT:
							row.setCallbackRicevute(m.getStats().getCount());
							break;
						default:
							break;
					} 
				}
			}
			for (int i=0; i<result.size(); i++) { 
				if (result.get(i).getId().equals(r.getGroup().get("userId"))) { 
					result.get(i).setCallbackRicevute(row.getCallbackRicevute());
					result.get(i).setCallbackGestite(row.getCallbackGestite());
				} 
			}
		}
		
		// The Dynamics range is written in UTC at second precision. This differs from the
		// millisecond, zone-shifted text that getFormattedInterval builds for the analytics
		// queries.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		String from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).getMillis()));
		String to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));
		
		Dynamics d = new Dynamics();
		// This id is passed to both ticket count calls along with the day range.
		String relaxBankingId = d.getRelaxBankingId(dynamicsToken);
		Map<String, String> ids = new HashMap<>();
		List<String> idsdyn = new ArrayList<>();
		// This OData query lists system users whose cap_userid is set, selecting only the platform
		// id, the full name and the Dynamics id.
		String url = "systemusers?$select=cap_userid,fullname,systemuserid&$filter=cap_userid ne null";
		JsonArray arr = d.callAPI(dynamicsToken, url);
		for (int i=0; i<arr.size(); i++) {
			JsonObject obj = arr.get(i).getAsJsonObject();
			// Entries missing either property are skipped. Only those whose cap_userid is one of
			// the listed agents are kept. ids maps each Dynamics systemuserid to its platform id,
			// and idsdyn lists the same Dynamics ids.
			if (d.checkForProperty(obj, "cap_userid") && d.checkForProperty(obj,"systemuserid")) {
				String PCId = obj.get("cap_userid").getAsString(); 
				if (usersId.contains(PCId)) {
					ids.put(obj.get("systemuserid").getAsString(), PCId);
					idsdyn.add(obj.get("systemuserid").getAsString());
				}
			}
		}
		// The map keys are compared with row ids, which are platform user ids. A row with no entry
		// keeps its ticket count of 0.
		Map<String, Integer> tkAperti = d.getSROpenAgN2(dynamicsToken, usersId, idsdyn, ids, from, to, relaxBankingId);
		Map<String, Integer> tkGestiti = d.getSRGestiteAgN2(dynamicsToken, usersId, idsdyn, ids, from, to, relaxBankingId);
		for (int i=0; i<result.size(); i++) {
			for (Map.Entry<String, Integer> entry : tkAperti.entrySet()) {
				if (result.get(i).getId().equals(entry.getKey()))
					result.get(i).setTkAperti(entry.getValue());
			}
			for (Map.Entry<String, Integer> entry : tkGestiti.entrySet()) {
				if (result.get(i).getId().equals(entry.getKey()))
					result.get(i).setTkGestiti(entry.getValue());
			}
		}
		
		return result;
	}
	
	
	/**
	 * Builds the presence aggregate body for today. It asks for tSystemPresence and
	 * tAgentRoutingStatus grouped by user id, keeping users that match any of the given ids.
	 */
	private AggregationQuery getBodyAPI2(List<String> userIds) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.USERID));
		
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.OR);
		List<AnalyticsQueryClause> clauses = new ArrayList<>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
		for (String id: userIds) {
			AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
			filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
			filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			filterPredicate.setValue(id);
			filterPredicates.add(filterPredicate);
		}
		clause.setPredicates(filterPredicates);
		clauses.add(clause);
		filter.setClauses(clauses);
		// The clause and the filter hold the same predicate list object, so a change to one list
		// shows in both.
		filter.setPredicates(filterPredicates);
		
		body.setFilter(filter);
		body.setMetrics(Arrays.asList(
				AggregationQuery.MetricsEnum.TSYSTEMPRESENCE,
				AggregationQuery.MetricsEnum.TAGENTROUTINGSTATUS));
		
		return body;	
	}
	
	
	/**
	 * Builds the inbound voice body. The filter type is AND, so a conversation must match one of
	 * the user ids, one of the four DNIS values, and also be inbound, voice and contactCenter.
	 * Results are grouped by media type and user id, with tHandle and tTalkComplete as the
	 * metrics.
	 */
	private AggregationQuery getBodyAPI3a(List<String> usersId) {
		
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.MEDIATYPE, AggregationQuery.GroupByEnum.USERID));
		
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		
		List<AnalyticsQueryClause> clauses = new ArrayList<>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> predicates = new ArrayList<>();
		for (String id : usersId) {
			AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
			predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
			predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			predicate.setValue(id);
			predicates.add(predicate);
		}
		clause.setPredicates(predicates);
		clauses.add(clause);
		
		// restrict to calls made to the service numbers
		clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		predicates = new ArrayList<>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("tel:+390000000010");
		predicates.add(predicate);
		predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("tel:+390000000011");
		predicates.add(predicate);
		predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("tel:+390000000017");
		predicates.add(predicate);
		predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("tel:+390000000018");
		predicates.add(predicate);
		clause.setPredicates(predicates);
		clauses.add(clause);
		
		filter.setClauses(clauses);
		
		// Because the filter type is AND, these top-level predicates must all hold in addition to
		// both clauses.
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
		AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIRECTION);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("inbound");
		filterPredicates.add(filterPredicate);
		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("voice");
		filterPredicates.add(filterPredicate);
		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.INTERACTIONTYPE);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("contactCenter");
		filterPredicates.add(filterPredicate);
		filter.setPredicates(filterPredicates);
		
		body.setFilter(filter);
		body.setMetrics(Arrays.asList(
				AggregationQuery.MetricsEnum.THANDLE,
				AggregationQuery.MetricsEnum.TTALKCOMPLETE));
		
		return body;
	}
	
	
	/**
	 * Builds the callback body. It keeps outbound callback contactCenter conversations of the
	 * listed users within the fixed division id. The metrics are tAlert and tHandle, grouped by
	 * user id.
	 */
	private AggregationQuery getBodyAPI3b(List<String> usersId) {
		
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.USERID));
		
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		
		List<AnalyticsQueryClause> clauses = new ArrayList<>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> predicates = new ArrayList<>();
		for (String id : usersId) {
			AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
			predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
			predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			predicate.setValue(id);
			predicates.add(predicate);
		}
		
		clause.setPredicates(predicates);
		clauses.add(clause);
		
		filter.setClauses(clauses);
		
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
		AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIRECTION);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("outbound");
		filterPredicates.add(filterPredicate);
		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("callback");
		filterPredicates.add(filterPredicate);
		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.INTERACTIONTYPE);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("contactCenter");
		filterPredicates.add(filterPredicate);
		
		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIVISIONID);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("b070400e-2a42-4798-88ad-264d40cf9885");
		filterPredicates.add(filterPredicate);
		
		filter.setPredicates(filterPredicates);
		
		body.setFilter(filter);
		body.setMetrics(Arrays.asList(
				AggregationQuery.MetricsEnum.TALERT,
				AggregationQuery.MetricsEnum.THANDLE));
		
		return body;
	}
	
	
	/**
	 * Returns "start/end" from the start of today to now. The formatter uses the JVM default zone
	 * and writes Z as a literal, so both instants are first moved back by Utils.getTimeZoneDiff()
	 * hours. For example, with a diff of 2 and a local time of 14:30, a start of day at 00:00
	 * becomes 22:00:00.000Z of the previous day, and the end becomes 12:30:00.000Z.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime endDate = new DateTime().minusHours(Utils.getTimeZoneDiff()); 
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat(
                "/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}

	
	
}
