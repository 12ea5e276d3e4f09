/*
 * Builds per-agent ticket rows for one division. It loads the active users with routing status and
 * presence from the Users API, and renews a cached Dynamics token when it is missing or expired.
 * Then, for each user whose division id equals the tenant argument, it queries Dynamics for
 * tickets opened and handled in today's window. The token lives in an instance field, so reusing
 * one instance across calls reuses the token until it expires.
 */
package com.obdelia.purecloud.sinergia.sinrep004ticket;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.dynamics.AuthenticationToken;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class SinRep004Ticket {
    /**
     * Element 0 is read as an expiry time in epoch milliseconds; the array is replaced wholesale
     * on renewal.
     */
    private String[] dynamicsToken = new String[2];


    public SinRep004TicketTable getQuery1Data(String tenant) throws ClientNotAuthException, IOException, ApiException, Exception {
        SinRep004TicketTable result = new SinRep004TicketTable();
        SinRep004TicketRow row = null;
        UserEntityListing userEntities = null;
        List<User> users = null;
        UsersApi userApi = new UsersApi();
        // The first page is read here and the later ones below.
        userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList("routingStatus,presence"), "active");
        users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence"));

        // Renews when no token is held or its expiry has passed. Long.valueOf throws
        // NumberFormatException if element 0 is not numeric.
        if (dynamicsToken[0] == null || Long.valueOf(dynamicsToken[0]) <= System.currentTimeMillis()) {
            dynamicsToken = AuthenticationToken.getAccessTokenFromUserCredentials();
        }

        for (User u : users) {
            // Users in other divisions are skipped, so the table holds only the tenant's agents.
            if(u.getDivision().getId().equals(tenant)) {
                row = new SinRep004TicketRow();
                row.setId(u.getId());
                row.setAgentName(u.getName());
                Dynamics d = new Dynamics();
                // Both bounds are today's start and end shifted back by Utils.getTimeZoneDiff()
                // hours and formatted as yyyy-MM-dd HH:mm:ss before being passed to Dynamics.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Opened-ticket count for this agent over the day window, keyed by the user id.
                row.setTkAperti(d.getSROpenAg(dynamicsToken, u.getId(),
                        sdf.format(new Date(IntervalBoundariesStatica.getStartOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff()).getMillis())),
                        sdf.format(new Date(IntervalBoundariesStatica.getEndOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff()).getMillis()))));
                // Handled-ticket count over the same day window.
                row.setTkGestiti(d.getSRGestiteAg(dynamicsToken, u.getId(),
                        sdf.format(new Date(IntervalBoundariesStatica.getStartOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff()).getMillis())),
                        sdf.format(new Date(IntervalBoundariesStatica.getEndOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff()).getMillis()))));
                result.add(row);
            }
        }

        return result;

    }
}
