/*
 * Builds chart rows of voice call counts for the current day, week or month. getData first adds
 * one row per x-axis label (15-minute slots, weekdays or month days). It then sends one aggregate
 * conversations query, built by getBody over the getFormattedInterval range, filtered on voice
 * media, the tenant division and two DNIS values. Each returned bucket's counts are copied into
 * the row whose label equals the bucket start shifted to local time. Buckets without a matching
 * label are dropped, and labels without a bucket keep default values.
 */
package com.obdelia.purecloud.charts;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateMetricData;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregateViewData;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AggregationRange;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.AnalyticsView;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.obdelia.purecloud.client.IntervalsBCCSI;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class Chart1 {
	/**
	 * The same name both defines the view in getBody and picks it out of the response, so the two
	 * must stay equal.
	 */
	private static final String ANSWER_40 = "Risposte entro 40 secondi";
	private static final String OVERFLOW = "Overflow";
	/**
	 * DAY buckets are 15 minutes, matching the 96 labels of getXAxisChartsDay (24 × 4).
	 */
	private static final String PT15M = "PT15M";
	/**
	 * WEEK and MONTH get one bucket per day, whose start formats to the "yyyy-MM-dd" labels.
	 */
	private static final String P1D = "P1D";
	private static final String VOICE = "voice";
	private static final String T_ANSWERED = "tAnswered";
	private static final String T_FLOWOUT = "tFlowOut";

	public Chart1Table getData(IntervalsBCCSI selection, String tenant) throws IOException, ApiException {
		Chart1Table chart1Data = new Chart1Table();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String[] labelxAxisCharts = null;
		switch (selection) {
			case DAY:
				labelxAxisCharts = getXAxisChartsDay();
				// DAY labels carry a time, so the bucket formatter must match getXAxisChartsDay's
				// "yyyy-MM-dd HH:mm:ss".
				formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				break;
			case WEEK:
				labelxAxisCharts = getXAxisChartsWeek();
				break;
			case MONTH:
				labelxAxisCharts = getXAxisChartsMonth();
				break;
			// With no labels, no rows are added, so no bucket can match and an empty table is
			// returned.
			default:
				break;
		}
		
		if(labelxAxisCharts != null) {
			for (int i = 0; i < labelxAxisCharts.length; i++) {
				Chart1Row temp = new Chart1Row();
				temp.setQueueName(labelxAxisCharts[i]);
				chart1Data.add(temp);
			}
		}

		AnalyticsApi apiInstance = new AnalyticsApi();
		AggregationQuery body = getBody(selection, tenant);

		AggregateQueryResponse response = apiInstance.postAnalyticsConversationsAggregatesQuery(body);
		List<AggregateDataContainer> results = response.getResults();
		for (AggregateDataContainer result : results) {
			for (StatisticalResponse stat : result.getData()) {
				Chart1Row row = new Chart1Row();
				for (AggregateViewData viewData : stat.getViews()) {
					if (viewData.getName().equals(ANSWER_40)) {
						row.setResp40sec(viewData.getStats().getCount().longValue());
					}
					if (viewData.getName().equals(OVERFLOW)) {
						row.setFlowOut(viewData.getStats().getCount());
					}
				}
				for (AggregateMetricData metricData : stat.getMetrics()) {
					// These are counts, not durations; the count of answered conversations is
					// stored through settHandle.
					switch (metricData.getMetric()) {
						case NOFFERED:
							row.setnOffered(metricData.getStats().getCount());
							break;
						case TANSWERED:
							row.settHandle(metricData.getStats().getCount());
							break;
						case TABANDON:
							row.settAbandon(metricData.getStats().getCount());
							break;
						default:
							break;
					}

				}
				// The bucket start is parsed with a literal Z and then shifted; with a diff of 1,
				// "…T08:15:00.000Z" becomes "… 09:15:00" and fills the 09:15 slot.
				LocalDateTime dt = LocalDateTime.parse(stat.getInterval().split("/")[0], formatter);
				row.setQueueName(dt.plusHours(Utils.getTimeZoneDiff()).format(formatter2));

				chart1Data.forEach(chart1  -> {
					if (chart1.getQueueName().equals(row.getQueueName())) {
						chart1.setQueueName(row.getQueueName());
						chart1.setResp40sec(row.getResp40sec());
						// Offered calls are reported net of the Overflow view count.
						chart1.setnOffered(row.getnOffered()-row.getFlowOut());
						chart1.settAbandon(row.gettAbandon());
						chart1.settHandle(row.gettHandle());
					}
				});
			}
		}
		return chart1Data;
	}

	private AggregationQuery getBody(IntervalsBCCSI selection, String tenant) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval(selection));
		// The granularity must produce bucket starts that line up with the labels built in
		// getData.
		if (selection == IntervalsBCCSI.DAY) {
			body.setGranularity(PT15M);
		} else {
			body.setGranularity(P1D);
		}
		// The filter ANDs two clauses: the first requires both voice media and the tenant
		// division, and the second requires either of the two DNIS values.
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		List<AnalyticsQueryClause> clauses = new ArrayList<>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		List<AnalyticsQueryPredicate> clausePredicates = new ArrayList<>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(VOICE);
		clausePredicates.add(predicate);
		predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIVISIONID);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(tenant);
		clausePredicates.add(predicate);
		AnalyticsQueryClause clause2 = new AnalyticsQueryClause();
		clause2.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> clausePredicates2 = new ArrayList<>();
		AnalyticsQueryPredicate predicate2 = new AnalyticsQueryPredicate();
		predicate2.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate2.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate2.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate2.setValue("tel:+390000000001");
		clausePredicates2.add(predicate2);
		predicate2 = new AnalyticsQueryPredicate();
		predicate2.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate2.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		predicate2.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate2.setValue("tel:+390000000002");
		clausePredicates2.add(predicate2);
		clause.setPredicates(clausePredicates);
		clause2.setPredicates(clausePredicates2);
		clauses.add(clause);
		clauses.add(clause2);
		filter.setClauses(clauses);
		body.setFilter(filter);
		List<AnalyticsView> views = new ArrayList<>();
		AnalyticsView view = new AnalyticsView();
		view.setName(ANSWER_40);
		view.setTarget(T_ANSWERED);
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
		// Counts answers whose tAnswered is at least 0 and below 40000, the 40-second bound named
		// in ANSWER_40.
		AggregationRange range = new AggregationRange();
		range.setGte(BigDecimal.valueOf(0));
		range.setLt(BigDecimal.valueOf(40000));
		view.setRange(range);
		views.add(view);
		view = new AnalyticsView();
		view.setName(OVERFLOW);
		view.setTarget(T_FLOWOUT);
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
		// Counts flow-outs whose tFlowOut is at least 0 and below 90000.
		range = new AggregationRange();
		range.setGte(BigDecimal.valueOf(0));
		range.setLt(BigDecimal.valueOf(90000));
		view.setRange(range);
		views.add(view);
		body.setViews(views);

		body.setMetrics(
				Arrays.asList(AggregationQuery.MetricsEnum.NOFFERED, AggregationQuery.MetricsEnum.TANSWERED, AggregationQuery.MetricsEnum.TABANDON));

		return body;
	}

	public String getFormattedInterval(IntervalsBCCSI selection) {
		String formattedInterval = null;
		// For WEEK and MONTH the time parts are literals, so each bound is the whole calendar day
		// written as 00:00:00.000 to 23:59:59.999 with a Z suffix. DAY covers the local day.
		DateTimeFormatter fUtc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTimeFormatter f00 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00.000'Z'");
		DateTimeFormatter f24 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'23:59:59.999'Z'");
		LocalDate today = LocalDate.now(ZoneId.of("Europe/Rome"));
		switch (selection) {
			case DAY:
				// Today in Europe/Rome, moved back by getTimeZoneDiff hours, ends one millisecond
				// before the next start; with a diff of 1 this gives 23:00:00.000 of the previous
				// day to 22:59:59.999.
				LocalDateTime dayStart = today.atStartOfDay().minusHours(Utils.getTimeZoneDiff());
				formattedInterval = dayStart.format(fUtc) + "/" + dayStart.plusDays(1).minusNanos(1000000).format(fUtc);
				break;
			case WEEK:
				// The week runs from Monday through Sunday of the ISO week containing today.
				LocalDate firstDayOfWeek = today.with(DayOfWeek.MONDAY);
				LocalDate lastDayOfWeek = today.with(DayOfWeek.SUNDAY);
				formattedInterval = firstDayOfWeek.format(f00) + "/" + lastDayOfWeek.format(f24);
				break;
			case MONTH:
				formattedInterval = today.withDayOfMonth(1).format(f00) + "/" + today.withDayOfMonth(today.lengthOfMonth()).format(f24);
				break;
			default:
				break;
		}

		return formattedInterval;
	}

	/**
	 * Labels start at midnight in the JVM default zone and step 15 minutes, 96 times (24 × 4).
	 */
	private String[] getXAxisChartsDay() {
		String[] result = new String[96];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateTime dt = new DateTime().withMillisOfDay(0);
		for (int i = 0; i < 96; i++) {
			result[i] = sdf.format(new Date(dt.getMillis()));
			dt = dt.plusMinutes(15);
		}
		return result;
	}

	private String[] getXAxisChartsWeek() {
		SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyy-MM-dd");
		String[] result = new String[7];
		// Joda weeks start on Monday, the same day getFormattedInterval uses for WEEK.
		DateTime dt = new DateTime().withMillisOfDay(0).dayOfWeek().withMinimumValue();
		for (int i = 0; i < 7; i++) {
			result[i] = sdfTemp.format(new Date(dt.getMillis()));
			dt = dt.plusDays(1);
		}
		return result;
	}

	private String[] getXAxisChartsMonth() {
		SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyy-MM-dd");

		// The month length, 28 to 31, sets the label count from the current date in the JVM
		// default zone.
		Calendar cal = Calendar.getInstance();
		int dayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] result = new String[dayOfMonth];
		DateTime dt = new DateTime().withMillisOfDay(0).dayOfMonth().withMinimumValue();
		for (int i = 0; i < dayOfMonth; i++) {
			result[i] = sdfTemp.format(new Date(dt.getMillis()));
			dt = dt.plusDays(1);
		}
		return result;
	}

}
