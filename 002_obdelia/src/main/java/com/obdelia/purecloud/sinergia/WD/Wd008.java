/*
 * Counts tickets per active user from the start of today until now. getData renews the cached
 * Dynamics token when its expiry has passed and loads the active users through UsersApi and
 * Client.getAllActiveUsers. For each user it asks Dynamics for two counts over the interval from
 * getFormattedInterval and adds one Wd008Row. callAPI is a GET helper against the OData base URL
 * that uses the same cached token.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.dynamics.AuthenticationToken;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class Wd008 {

    /**
     * Index 0 holds an expiry in epoch milliseconds, compared with System.currentTimeMillis, and
     * index 1 is the bearer token sent to Dynamics. Both start null, which forces a fetch on the
     * first getData.
     */
    private String[] dynamicsToken;
    private final String URLBASE = "https://crm.example/api/data/v9.1/";
    private SimpleDateFormat sdf;

    public Wd008() {

        this.dynamicsToken = new String[2];
    }

    public Wd008Table getData() throws IOException, ApiException, Exception {

        Wd008Table table = new Wd008Table();

        UsersApi userApi = new UsersApi();

        // The token is reused across getData calls until its expiry is at or before now.
        if (this.dynamicsToken[0] == null || Long.valueOf(this.dynamicsToken[0]) <= System.currentTimeMillis()) {

            this.dynamicsToken = AuthenticationToken.getAccessTokenFromUserCredentials();
        }

        // Active users are fetched 1000 a page, with routingStatus and presence expanded.
        UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList("routingStatus,presence"), "active");

        List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence"));

        for (User u : users) {
            // If the token fetch returned null, no user gets a row and the table comes back empty.
            if (this.dynamicsToken != null) {

                Wd008Row row = new Wd008Row();

                Dynamics dyn = new Dynamics();

                String date1 = getFormattedInterval();
                // Turns "start/end" in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' shape into two yyyy-MM-dd
                // HH:mm:ss.SSS strings: T becomes a space, Z is dropped, and the split on "/" puts
                // the start in dates[0] and the end in dates[1]. The interval is rebuilt for each
                // user, so each user's end time is a little later.
                date1 = date1.replaceAll("T", " ");
                date1 = date1.replaceAll("Z", "");
                String[] dates = date1.split("/");
                Integer tkAperti = dyn.getSROpenAg(dynamicsToken, u.getId(), dates[0], dates[1]);
                Integer tkGestiti = dyn.getSRGestiteAg(dynamicsToken, u.getId(), dates[0], dates[1]);
                // The counts arrive as Integer and the setters take long, so a null count from
                // Dynamics throws NullPointerException on unboxing.
                row.setTkAperti(tkAperti);
                row.setTkGestiti(tkGestiti);
                table.add(row);

            }
        }

        return table;
    }

    /**
     * Runs from the start of today to now, with both ends moved back by Utils.getTimeZoneDiff
     * hours. The Z in the pattern is a quoted literal, so SimpleDateFormat formats in the default
     * time zone and that hour shift is the only adjustment.
     */
    public String getFormattedInterval() {

        String formattedInterval = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Endtime
        DateTime endDate = new DateTime().minusHours(Utils.getTimeZoneDiff());

        // Starttime
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

        return formattedInterval;
    }

    private JsonArray callAPI(String url) throws IOException {

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

        // Runs of whitespace in the OData query become %20 so the URL stays valid. A non-200
        // status is logged to stderr with the URL, and an empty array is returned instead of
        // throwing.
        HttpGet get = new HttpGet(URLBASE + url.replaceAll("\\s+", "%20"));

        get.addHeader("Accept", "application/json");
        get.addHeader("Content-Type", "application/json");
        get.addHeader("OData-MaxVersion", "4.0");
        get.addHeader("OData-Version", "4.0");
        get.addHeader("Authorization", "Bearer " + dynamicsToken[1]);

        HttpResponse execute = client.execute(get);

        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject json = new Gson().fromJson(responseStr, JsonObject.class);
            return json.getAsJsonArray("value");
        } else {
            System.err.println(execute.getStatusLine().getReasonPhrase());
            System.err.println(URLBASE + url);
        }

        return new JsonArray();
        }
    }

}
