/*
 * Builds a table of per-agent time totals for the members of one fixed group over an interval
 * chosen by step and date. getQuery1Data stores step and date in fields, then loads all active
 * users with groups expanded. For each matching user it calls getUserAggregates, which posts a
 * user aggregates query built by getBody and copies the metric sums into a HistoQuery1Row. getBody
 * takes its interval from getFormattedInterval, which reads the stored fields, so those fields
 * must be set first. Two calls running together on one instance would overwrite each other's
 * fields.
 */
package com.obdelia.purecloud.historical;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateMetricData;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.Group;
import com.mypurecloud.sdk.v2.model.PresenceQueryResponse;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Qualifier;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HistoQuery1 {
	
	/**
	 * Expected values are PT15M, PT30M, PT1H, P1D or P1M. Null or any other value keeps the
	 * default 15-minute window that ends now.
	 */
	private String step;
	/**
	 * Read only for P1D and P1M; with either step a null date throws at date.getTime().
	 */
	private Date date;
	
	//Prende la lista di utenti del gruppo e ne calcola gli aggregati
		public HistoQuery1Table getQuery1Data(String tenant, String step, Date date) throws ClientNotAuthException, IOException, ApiException {
			this.step=step;
			this.date=date;
			
			HistoQuery1Table table = new HistoQuery1Table();		
			
			//Prende info utenze
			UsersApi userApi = new UsersApi();

			// Every page of active users, 1000 a page, is read. Groups must be expanded,
			// otherwise there is nothing to match against.
			UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, 
					Arrays.asList(new String[]{"routingStatus,presence,groups"}), "active");
				
			List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList(new String[]{"routingStatus,presence,groups"}));
			//utenti appartenenti al gruppo 6b0331d2-8e5c-4dd9-a3b5-698c373699d7
			for (User u:users) {
				// getGroups() is iterated without a null check, so the groups expansion requested
				// above is required. Each matching group entry adds one row, which means one
				// analytics call per matching user.
				for (Group group:u.getGroups() ) {
					if (group.getId().equals("6b0331d2-8e5c-4dd9-a3b5-698c373699d7")) {
						table.add(getUserAggregates(u));
					}
				}
			}			
			
			return table;
		}

		private HistoQuery1Row getUserAggregates(User u) throws ApiException, IOException {
			HistoQuery1Row row = new HistoQuery1Row();
			row.setAgentName(u.getName());
			
			AnalyticsApi apiInstance = new AnalyticsApi();
			// Makes one synchronous analytics request per user, so the total time grows with the
			// group size.
			PresenceQueryResponse result = apiInstance.postAnalyticsUsersAggregatesQuery(
					getBody(u.getId()));
			
			List<AggregateDataContainer> aggData = result.getResults();
			
			// Walks results, then data buckets, then metrics. Presence and routing sums are set,
			// so with several buckets the last one wins. The ticket total instead accumulates.
			aggData.forEach(ad->{
				List<StatisticalResponse> statResp = ad.getData();
				statResp.forEach(sr->{
					List<AggregateMetricData> metricData = sr.getMetrics();
					metricData.forEach(md->{
						
						switch (md.getMetric()) {
							case TSYSTEMPRESENCE:
								switch (Qualifier.get(md.getQualifier())) {
									case BREAK:
										row.setPausa(md.getStats().getSum());
										break;
									case MEETING:
										row.setRiunione(md.getStats().getSum());
										break;							
									default:
										break;
								}
								break;
							case TORGANIZATIONPRESENCE:
								switch (Qualifier.get(md.getQualifier())) {
									case ORG_GESTIONE_TICKET:
									case ORG_SINERGIA_BUSY:
										// ORG_GESTIONE_TICKET and ORG_SINERGIA_BUSY share this
										// counter; for example sums of 120 and 30 add to 150 on
										// top of the starting ZERO.
										row.setGestioneTicket(md.getStats().getSum().add(row.getGestioneTicket()));
										break;
									default:
										break;
								}
								break;
							case TAGENTROUTINGSTATUS:
								switch (Qualifier.get(md.getQualifier())) {
									case IDLE:
										row.setIdle(md.getStats().getSum());
										break;
									case INTERACTING:
										row.setInteracting(md.getStats().getSum());
										break;
									case COMMUNICATING:
										row.setCommunicating(md.getStats().getSum());
										break;
									case NOT_RESPONDING:
										row.setNotResponding(md.getStats().getSum());
										break;
									default:
										break;
								}
								
								break;
							default:
								break;
							}				 
					});
				});
			});
			
			return row;
		}	
		
		/**
		 * Groups by user id and filters on a single USERID MATCHES predicate. With one predicate,
		 * the OR filter selects just that user. The three presence and routing metrics requested
		 * here are the ones the switch in getUserAggregates reads.
		 */
		private AggregationQuery getBody(String userId) {
			AggregationQuery body = new AggregationQuery();
			
			body.setInterval(getFormattedInterval());
			
			//group dimensions
			body.setGroupBy(Arrays.asList(new AggregationQuery.GroupByEnum[]{AggregationQuery.GroupByEnum.USERID}));				
			
			//filters
			//Or che mette in OR tutti i filtri
			com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter filter = new com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter();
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
			
			//Metrics
			body.setMetrics(Arrays.asList(new AggregationQuery.MetricsEnum[]{AggregationQuery.MetricsEnum.TSYSTEMPRESENCE, 
																			 AggregationQuery.MetricsEnum.TAGENTROUTINGSTATUS,
																			 AggregationQuery.MetricsEnum.TORGANIZATIONPRESENCE}));
		
							
			return body;
			
		}
		
		/**
		 * The end time is now minus Utils.getTimeZoneDiff() hours. SimpleDateFormat prints in the
		 * JVM default zone with a literal Z, so the printed text is that shifted time labelled Z.
		 * For example, with PT30M, a local time of 10:00 and a diff of 2, the result is
		 * "...T07:30:00.000Z/...T08:00:00.000Z".
		 */
		public String getFormattedInterval() {
			String formattedInterval=null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			org.joda.time.DateTime endDate = new org.joda.time.DateTime().minusHours(Utils.getTimeZoneDiff());
			org.joda.time.DateTime startDate = endDate.minusMinutes(15);
			
			if (step!=null) {
				switch (step) {
					case "PT15M":			
						startDate = endDate.minusMinutes(15);
						break;
					case "PT30M":
						startDate = endDate.minusMinutes(30);
						break;
					case "PT1H":
						startDate = endDate.minusHours(1);
						break;
					case "P1D":
						// For P1D and P1M, both bounds come from the stored date's day or month
						// limits in IntervalBoundariesStatica, each shifted by the same hour
						// difference, and the current time is ignored.
						startDate = IntervalBoundariesStatica.getStartOfDay(new org.joda.time.DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
						endDate = IntervalBoundariesStatica.getEndOfDay(new org.joda.time.DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
						break;
					case "P1M":
						startDate = IntervalBoundariesStatica.getStartOfMonth(new org.joda.time.DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
						endDate = IntervalBoundariesStatica.getEndOfMonth(new org.joda.time.DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
						break;

					default:
						break;
					}
			}
			 
			// Produces the ISO-8601 "start/end" interval form that the AggregationQuery expects.
			formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
			return formattedInterval;
		}	

}
