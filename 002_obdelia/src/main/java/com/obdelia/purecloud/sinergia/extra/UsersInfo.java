/*
 * Reads every user from the cloud REST API page by page with a bearer token. It keeps only users
 * in the relax-banking group who also get an area from one of three other groups. getData pulls
 * all pages through callAPIpurecloudGET, then builds one row per kept user with id, name, email,
 * area and joined skill names. checkIfNull lets each loop run over a missing array. An HTTP
 * failure aborts the whole call, while a malformed user only drops that user.
 */
package com.obdelia.purecloud.sinergia.extra;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class UsersInfo {
        
  /**
   * Group ids compared in the switch below; they must stay compile-time constants (final fields
   * set from literals) for the case labels to compile.
   */
  private final String RELAXBANKING = "741217a9-065c-45ce-b627-88a9baf477cd";
  private final String SINERGIA = "f4677a8d-9111-4483-bc6b-98900f1554e9";
  private final String BUCAP = "cf784d24-ae63-41e1-bb4a-740b3c187801";
  private final String COVISIAN = "be70bbb9-8fad-4768-b3e1-e41cbea51623";
  
  public UsersInfo_Table getData(String tenant, String token) throws Exception {
    UsersInfo_Table result = new UsersInfo_Table();
    
    // Groups and skills are expanded inline (%2C is an encoded comma), so no per-user calls are
    // needed. Pages are read until an empty one.
    String api = "api/v2/users?expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
    JsonArray entities = new JsonArray();
    // The loop has no upper bound: it ends only when a page comes back empty or without an
    // entities array, and a non-200 status throws out of getData.
    for (int userPage = 1; ; userPage++) {
        JsonArray usersPage = callAPIpurecloudGET(api + "&pageNumber=" + userPage, token, "entities");
        if (usersPage == null || usersPage.size() == 0) break;
        entities.addAll(usersPage);
    }
    
    for (JsonElement entitie : checkIfNull(entities)) {     
      try {
        // users without a division throw here and are skipped
        entitie.getAsJsonObject().get("division").getAsJsonObject().get("id").getAsString();
        UsersInfo_Row row = new UsersInfo_Row();
        row.setId(entitie.getAsJsonObject().get("id").getAsString());
        row.setAgentName(entitie.getAsJsonObject().get("name").getAsString());
        row.setEmail(entitie.getAsJsonObject().get("email").getAsString());
        if (row.getId().equals("8e78a5b1-9106-4bba-9353-aa808f12c3e0")) System.out.println("");
        JsonArray groups = entitie.getAsJsonObject().getAsJsonArray("groups");
        boolean relax = false;
        // If a user is in more than one area group, the one met last in the groups array sets the
        // area.
        for (JsonElement group : checkIfNull(groups)) {
          String groupId = group.getAsJsonObject().get("id").getAsString();
          switch (groupId) {
            case RELAXBANKING:
              relax = true;
              break;
            case SINERGIA:
              row.setArea("SINERGIA");
              break;
            case BUCAP:
              row.setArea("BUCAP");
              break;
            case COVISIAN:
              row.setArea("COVISIAN");
              break;
          }
        }      

        JsonArray skills = entitie.getAsJsonObject().getAsJsonArray("skills");
        List<String> skillList = new ArrayList<>();
        for (JsonElement skill : checkIfNull(skills)) {
          String str = skill.getAsJsonObject().get("name").getAsString();
          skillList.add(str);
        }
        // For skills A and B this gives "A ; B"; with no skills it is an empty string.
        row.setSkills(String.join(" ; ", skillList));
        
        // A row is kept only when the relax flag is set and getArea() is non-empty; any exception
        // in this block, including one from a missing field, skips the user silently.
        if (relax && !row.getArea().isEmpty()) {
          result.add(row);
        }
      } catch (Exception ex) {              
      }
    }
    
    return result;
  }
  
  /**
   * Turns an absent array into an empty one so the for-each loops need no null check.
   */
  private JsonArray checkIfNull(JsonArray arr) {
    if (arr == null) {
      return new JsonArray();
    }
    return arr;
  }
  
  private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
    JsonArray result = new JsonArray();
    
    String urlBase = "https://api.mypurecloud.ie/";
    // Each call builds its own HTTP client, and try-with-resources closes it before returning or
    // throwing.
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
    HttpGet request = new HttpGet(urlBase + url);
    request.setHeader("Content-Type", "application/json");
    request.setHeader("Authorization", "Bearer " + token);
    
    HttpResponse execute = client.execute(request);

    if (execute.getStatusLine().getStatusCode() == 200) {
      String responseStr = EntityUtils.toString(execute.getEntity());
      
      JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
      // getAsJsonArray returns null when the member is absent; that is mapped to an empty array so
      // the paging loop stops.
      result = jo.getAsJsonArray(elem);
      if (result == null) {
        return new JsonArray();
      }
    } else {
      throw new Exception(UsersInfo.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
    }

    return result;
    }
  }
}
