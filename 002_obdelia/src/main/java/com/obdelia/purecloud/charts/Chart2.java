/*
 * Builds today's per-area voice call figures for one division. getData lists the division's
 * routing queues and seeds a Chart2Row for each queue that QueuesAndAreasChart2.AREAS maps to an
 * area. It then sends one conversations aggregate query built by getBody and copies each queue's
 * offered, answered, abandoned and answered-within-40-seconds counts onto its seeded row.
 * groupByArea folds those rows into one row per area, and getData derives two percentages per area
 * and drops the first area row named CLEAR. getFormattedInterval supplies the query window, and
 * the instance keeps no state between calls.
 */
package com.obdelia.purecloud.charts;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.RoutingApi;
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
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.obdelia.purecloud.client.Area;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.QueuesAndAreasChart2;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

public class Chart2 {

    /**
     * View name set in getBody and matched again in getData; the two must stay equal or the
     * 40-second count is never read.
     */
    private static final String ANSWER_40 = "Risposte entro 40 secondi";
    /**
     * ISO 8601 period of one day, so the query returns its counts in daily buckets.
     */
    private static final String P1D = "P1D";
    private static final String VOICE = "voice";
    private static final String T_ANSWERED = "tAnswered";
    /**
     * Key of each result's group map, present because the query groups by queue id.
     */
    private static final String QUEUEID = "queueId";
    private static final String OVERFLOW = "OVERFLOW";

    public Chart2() {
    }

    public Chart2Table getData(final String tenant) throws IOException, ApiException {
        final Chart2Table chart2Data = new Chart2Table();
        final AnalyticsApi apiInstance = new AnalyticsApi();
        final RoutingApi routingApi = new RoutingApi();

        final List<String> divs = Arrays.asList(tenant);
        // Asks for a page size of 1000 with the tenant as the only division filter; queues past
        // that page get no row and no filter predicate.
        final QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, null, divs);
        final List<Queue> queueList = queueEntityList.getEntities();

        for (Queue q : queueList) {
            // A queue with no area in QueuesAndAreasChart2 is left out of the chart.
            if (!QueuesAndAreasChart2.AREAS.containsKey(q.getId())) {
                continue;
            }
            final Chart2Row row = new Chart2Row();
            row.setQueueId(q.getId());
            // This name is temporary, because groupByArea overwrites it with the area name from
            // AREAS.
            row.setAreaName(q.getName());
            chart2Data.add(row);
        }

        // Body
        final AggregationQuery body = getBody(queueList);

        // Any failure in the query or in reading its results is passed on to the caller.
        try {
            // The query covers every listed queue, mapped or not; results for unmapped queues find
            // no seeded row below and are dropped.
            AggregateQueryResponse response = apiInstance.postAnalyticsConversationsAggregatesQuery(body);
            List<AggregateDataContainer> results = response.getResults();

            results.forEach(result
                    -> result.getData().forEach((StatisticalResponse stat) -> {
                        Chart2Row rowTemp = new Chart2Row();
                        rowTemp.setQueueId(result.getGroup().get(QUEUEID));
                        stat.getViews().forEach((AggregateViewData viewData) -> {

                            // Only the range-bound view built in getBody is read; views with other
                            // names are ignored.
                            if (viewData.getName().equals(ANSWER_40)) {
                                rowTemp.setResp40sec(viewData.getStats().getCount());
                            }

                        });
                        stat.getMetrics().forEach((AggregateMetricData metricData) -> {
                            // TANSWERED feeds tHandle and any other metric is ignored. If a result
                            // holds several data entries, each one overwrites the matched row's
                            // counts, so only the last entry survives.
                            switch (metricData.getMetric()) {
                                case NOFFERED:
                                    rowTemp.setnOffered(metricData.getStats().getCount());
                                    break;
                                case TANSWERED:
                                    rowTemp.settHandle(metricData.getStats().getCount());
                                    break;
                                case TABANDON:
                                    rowTemp.settAbandon(metricData.getStats().getCount());
                                    break;
                            }

                        });
                        // Linear search over the seeded rows by queue id. areaId and both
                        // percentages come from a fresh rowTemp that never set them; groupByArea
                        // and the loop after it assign the real values.
                        chart2Data.forEach((chart2) -> {
                            if (chart2.getQueueId().equals(rowTemp.getQueueId())) {
                                chart2.setAreaId(rowTemp.getAreaId());
                                chart2.setPercAnswered40sec(rowTemp.getPercAnswered40sec());
                                chart2.setPercHandled(rowTemp.getPercHandled());
                                chart2.setResp40sec(rowTemp.getResp40sec());
                                chart2.setnOffered(rowTemp.getnOffered());
                                chart2.settAbandon(rowTemp.gettAbandon());
                                chart2.settHandle(rowTemp.gettHandle());
                            }
                        });
                    }));
        } catch (IOException | ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }

        // From here on the per-queue rows are folded into per-area rows, and only the per-area
        // table is returned.
        final Chart2Table areas = groupByArea(chart2Data);

        areas.forEach((Chart2Row area) -> {
            // An area with no answered and no abandoned calls keeps its default percentages
            // instead of dividing by zero. Example: tHandle 30, tAbandon 10 and resp40sec 24 give
            // percHandled 30/40*100 = 75.0 and percAnswered40sec 24/40*100 = 60.0.
            if (area.gettAbandon() + area.gettHandle() != 0) {
                // The cast makes the division floating point; without it 30/40 would give 0.
                area.setPercHandled(((double) area.gettHandle() / ((area.gettHandle() + area.gettAbandon()))) * 100);
                area.setPercAnswered40sec((((double) area.getResp40sec()) / (area.gettAbandon() + area.gettHandle()) * 100));
            }
        });

        boolean found = false;
        int pos = 0;

        // Only the first row whose area name is CLEAR is removed, since the break ends the search
        // there.
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getAreaName().equals("CLEAR")) {
                found = true;
                pos = i;
                break;
            }
        }
        if (found) {
            areas.remove(pos);
        }

        return areas;
    }

    private AggregationQuery getBody(List<Queue> queueList) {
        final AggregationQuery body = new AggregationQuery();
        body.setInterval(getFormattedInterval());
        body.setGranularity(P1D);
        // Grouping by queue id gives one result per queue and puts queueId into each result's
        // group map for getData.
        body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));

        final AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
        // The top-level AND means a conversation must meet all three clauses built below: voice
        // media, one of the queues, and one of two DNIS values.
        filter.setType(AnalyticsQueryFilter.TypeEnum.AND);

        List<AnalyticsQueryClause> clauses = new ArrayList<>();

        AnalyticsQueryClause clause = new AnalyticsQueryClause();
        clause.setType(AnalyticsQueryClause.TypeEnum.AND);

        List<AnalyticsQueryPredicate> clausePredicates = new ArrayList<>();
        final AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
        predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
        predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
        predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
        predicate.setValue(VOICE);
        clausePredicates.add(predicate);

        clause.setPredicates(clausePredicates);

        clauses.add(clause);

        List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
        // Every queue in the list, whether mapped to an area or not, adds one queueId predicate.
        // All of them are collected in one list that ends up on the clause from the last pass,
        // giving a single OR over the queues.
        for (Queue queue : queueList) {
            clause = new AnalyticsQueryClause();
            clause.setType(AnalyticsQueryClause.TypeEnum.OR);

            AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
            filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
            filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
            filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
            filterPredicate.setValue(queue.getId());
            filterPredicates.add(filterPredicate);

        }

        clause.setPredicates(filterPredicates);
        clauses.add(clause);

        // OR over two DNIS values, so a conversation must have been dialled to either one of them.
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
        clause2.setPredicates(clausePredicates2);
        clauses.add(clause2);

        filter.setClauses(clauses);
        body.setFilter(filter);

        List<AnalyticsView> views = new ArrayList<>();
        AnalyticsView view = new AnalyticsView();
        view.setName(ANSWER_40);
        // Each conversation's tAnswered duration is counted when it falls in [0, 40000)
        // milliseconds, that is under 40 seconds.
        view.setTarget(T_ANSWERED);
        view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);

        AggregationRange range = new AggregationRange();
        range.setGte(BigDecimal.ZERO);
        range.setLt(BigDecimal.valueOf(40000));
        view.setRange(range);

        views.add(view);
        body.setViews(views);
        // getData reads back exactly these three metrics, so adding one here also needs a case in
        // its switch.
        body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.NOFFERED,
                AggregationQuery.MetricsEnum.TANSWERED, AggregationQuery.MetricsEnum.TABANDON));

        return body;
    }

    public String getFormattedInterval() {
        String formattedInterval = null;
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'22:00:00.000'Z'");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Both bounds move back by Rome's current offset, as in the other charts.
        DateTime start = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        DateTime end = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        // If getStartOfDay gives local midnight and getTimeZoneDiff returns 2, the start bound is
        // 22:00 of the previous day, and the end moves back by the same two hours. Both bounds use
        // the same pattern and are joined by a slash into the start/end interval.
        formattedInterval = sdf.format(new Date(start.getMillis())).concat("/").concat(sdf.format(new Date(end.getMillis())));

        return formattedInterval;
    }

    /**
     * This changes the input rows by setting area id and name from QueuesAndAreasChart2.AREAS.
     * getData seeds only queues that have an entry there, since the result is used directly.
     */
    public Chart2Table groupByArea(final Chart2Table byQueue) {
        final Chart2Table byArea = new Chart2Table();

        for (Chart2Row r2 : byQueue) {
            // A queue id missing from AREAS gives null here, and the next line then throws
            // NullPointerException.
            Area a = QueuesAndAreasChart2.AREAS.get(r2.getQueueId());
            r2.setAreaId(a.getAreaId());
            r2.setAreaName(a.getAreaName());
        }
        // Collectors.groupingBy collects into a HashMap, so areas come out in hash order rather
        // than queue order, and a null areaId makes it throw.
        byQueue.stream()
                .collect(Collectors.groupingBy(q -> {
                    return q.getAreaId();
                }))
                .forEach((k, o) -> {
                    // Each area's rows are folded through Chart2Row.addC2R into a fresh empty
                    // Chart2Row, so what an area row holds depends on addC2R.
                    final Chart2Row q2 = o.stream().reduce(new Chart2Row(), Chart2Row::addC2R);
                    byArea.add(q2);
                });

        return byArea;
    }

}
