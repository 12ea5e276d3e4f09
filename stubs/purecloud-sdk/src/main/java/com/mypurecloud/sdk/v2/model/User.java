// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2.model;

import java.util.ArrayList;
import java.util.List;

public class User {
    private String id;
    private String name;
    private Division division;
    private UserPresence presence;
    private RoutingStatus routingStatus;
    private List<Group> groups = new ArrayList<>();
    private List<UserRoutingSkill> skills = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Division getDivision() {
        return division;
    }

    public UserPresence getPresence() {
        return presence;
    }

    public RoutingStatus getRoutingStatus() {
        return routingStatus;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<UserRoutingSkill> getSkills() {
        return skills;
    }
}
