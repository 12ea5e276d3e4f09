/*
 * Builds a live per-agent table for one division. It lists active users with routing status and
 * presence expanded and keeps those whose division id equals the tenant argument. For each kept
 * user it fills a Realtime1Row from the user's current presence and routing state, then runs three
 * analytics aggregate queries through AnalyticsApi and copies selected metrics into the same row.
 * Each query body comes from a getBodyAPI method, and every body uses the same interval from
 * getFormattedInterval, which runs from the start of today up to now. The class keeps no state
 * between calls apart from its three constant strings.
 */
package com.obdelia.purecloud.monetica.performance;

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
import com.mypurecloud.sdk.v2.model.PresenceQueryResponse;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class Realtime1 {
	
	/**
	 * Compared against the user's system presence string. OFFQUEUE is compared against the routing
	 * status enum name instead, so the two constants differ in case style.
	 */
	private final String ONQUEUE = "On Queue";
	private final String OFFQUEUE =  "OFF_QUEUE";
	/**
	 * This value is for the presence check only. The presence aggregate loop compares its
	 * qualifier against a separate upper-case "OFFLINE" literal.
	 */
	private final String OFFLINE = "Offline";
	
	public Realtime1Table getQuery1Data(String tenant) throws IOException, ApiException{
		
		Realtime1Table result = new Realtime1Table();
		UsersApi userApi = new UsersApi();
		//get all the users
		UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList(new String[] { "routingStatus,presence" }), "active");
		// The loop walks the users returned by Client.getAllActiveUsers, and that call is also
		// given this first listing.
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList(new String[] { "routingStatus,presence" }));
		
		// Loop on the users in order to build the response for Realtime1 report
		for (User u : users) {
			// Only users in the division whose id equals tenant produce a row, so a tenant
			// matching no division returns an empty table.
			if (u.getDivision().getId().equals(tenant)) {
				Realtime1Row row = new Realtime1Row();
				row.setId(u.getId());
				row.setAgentName(u.getName());
				row.setStatus(u.getPresence().getPresenceDefinition().getSystemPresence());
				// The substate is the routing status enum's constant name, for example OFF_QUEUE,
				// and not a display label.
				row.setSubstate(u.getRoutingStatus().getStatus().name());
				
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				Date now = new Date();
				Date startDate = null;
				// The start time depends on the user's state. On Queue uses the routing status
				// start time, while OFF_QUEUE routing or Offline presence uses the presence
				// modification date. Any other combination leaves startDate null, and the row
				// keeps its default duration of "00:00:00".
				if (u.getPresence().getPresenceDefinition().getSystemPresence().equals(ONQUEUE)) {
					startDate =u.getRoutingStatus().getStartTime();
				}else if (u.getRoutingStatus().getStatus().name().equals(OFFQUEUE)||
						u.getPresence().getPresenceDefinition().getSystemPresence().equals(OFFLINE)){
					startDate =u.getPresence().getModifiedDate();
				}
				if (startDate!=null){
					// Elapsed milliseconds since the state began. For example, a start 90 seconds
					// before now gives a diff of 90000, which Utils.tFormat turns into the
					// duration string.
					long diff = now.getTime() - startDate.getTime();
					row.setDuration(Utils.tFormat(diff));
				}
				AnalyticsApi apiInstance = new AnalyticsApi();
				// This query returns presence time for this one user over today's interval, as
				// built by getBodyAPI2.
				PresenceQueryResponse res = apiInstance.postAnalyticsUsersAggregatesQuery(getBodyAPI2(u.getId()));
				List<AggregateDataContainer> aggData = res.getResults();
				// Adds up tSystemPresence time across every container, data entry and metric,
				// except the entry whose qualifier is "OFFLINE". For example, qualifiers AVAILABLE
				// 3600000, BUSY 600000 and OFFLINE 50000 give a sum of 4200000. The
				// tAgentRoutingStatus metrics that come back in the same response are ignored.
				long sum = 0;
				for (AggregateDataContainer ad : aggData) {
					List<StatisticalResponse> statResp = ad.getData();
					for (StatisticalResponse sr : statResp) {
						List<AggregateMetricData> metricData = sr.getMetrics();
						for (AggregateMetricData md : metricData) {
							if (md.getMetric().toString().equals("tSystemPresence")) {
								if (! md.getQualifier().equals("OFFLINE")) {
									sum += md.getStats().getSum().longValue();
								}
							}
						}
					}
				}
				row.setTotTempoLavorato(Utils.tFormat(sum));
				// The first conversation query, built by getBodyAPI3a, covers inbound
				// contactCenter voice for this user.
				AggregateQueryResponse res2 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI3a(u.getId()));
				for(AggregateDataContainer r : res2.getResults()) {
					for(StatisticalResponse s : r.getData()) {
						for(AggregateMetricData m : s.getMetrics()) {
							switch(m.getMetric()) {
							// The handle count becomes the number of handled voice calls. If
							// several data entries carry THANDLE, the last one seen overwrites the
							// earlier ones.
							case THANDLE:
								row.setTotGestiteVoce(m.getStats().getCount());
								break;
							case TTALK:
								// The average talk time is total talk time divided by talk count.
								// For example, a sum of 900000 over a count of 3 gives 300000.
								long tmp = m.getStats().getSum().longValue()/m.getStats().getCount();
								row.setTempoMedioConv(Utils.tFormat(tmp));
								break;
							default:
								break;
							}
						}
					}
				}
				
				// The second conversation query, built by getBodyAPI3b, covers outbound callbacks.
				// Its handle count is stored as callbacks handled and its alert count as callbacks
				// received.
				AggregateQueryResponse res3 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI3b(u.getId()));
				for(AggregateDataContainer r : res3.getResults()) {
					for(StatisticalResponse s : r.getData()) {
						for(AggregateMetricData m : s.getMetrics()) {
							switch(m.getMetric()) {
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
				}
				// The row is added only after all three queries succeed. An ApiException from any
				// of them ends the whole call, and no partial table is returned.
				result.add(row);
			}
		}
		return result;
	}
	/**
	 * The OR filter holds a single predicate that matches this user id, so it selects only this
	 * user. The results are grouped by user id and ask for system presence and agent routing
	 * status time.
	 */
	private AggregationQuery getBodyAPI2(String userId) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.USERID));
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.OR);
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue(userId);
		filterPredicates.add(filterPredicate);
		filter.setPredicates(filterPredicates);
		body.setFilter(filter);
		body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.TSYSTEMPRESENCE,
				AggregationQuery.MetricsEnum.TAGENTROUTINGSTATUS));
		return body;
	}
	/**
	 * The filter ANDs a clause on this user id with direction inbound, media type voice and
	 * interaction type contactCenter.
	 */
	private AggregationQuery getBodyAPI3a(String userId) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		// The results are grouped by media type. No metrics list is set in this body, so the
		// switch in getQuery1Data takes THANDLE and TTALK from whatever metrics the response
		// contains.
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.MEDIATYPE));
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		List <AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(userId);
		predicates.add(predicate);
		clause.setPredicates(predicates);
		clauses.add(clause);
		filter.setClauses(clauses);
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<AnalyticsQueryPredicate>();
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
		return body;
	}
	/**
	 * Same shape as getBodyAPI3a: a clause matching this user id, ANDed with predicates for
	 * outbound direction and callback media type. The results are grouped by user id, and no
	 * metrics list is set.
	 */
	private AggregationQuery getBodyAPI3b(String userId) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval());
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.USERID));
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		List <AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.USERID);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(userId);
		predicates.add(predicate);
		clause.setPredicates(predicates);
		clauses.add(clause);
		filter.setClauses(clauses);
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<AnalyticsQueryPredicate>();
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
		filter.setPredicates(filterPredicates);
		body.setFilter(filter);
		return body;
	}
	
	public String getFormattedInterval() {
		String formattedInterval = null;
		// The literal 'Z' is only text. SimpleDateFormat formats in the JVM's default zone, so the
		// hour shift below is what moves both ends toward UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Interval from the start of today to now, both shifted by the time zone difference
		DateTime endDate = new DateTime().minusHours(Utils.getTimeZoneDiff());
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		// The result has the form "start/end", and the start is the start-of-day value from
		// IntervalBoundariesStatica moved back by the same number of hours.
		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat(("/"
				.concat(sdf.format(new Date(endDate.getMillis())))));
		return formattedInterval;

	}
	
}
