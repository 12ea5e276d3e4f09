/*
 * Holds one agent's id, name, status code and systemPresence code as a mutable bean, and its
 * toString prints all four fields.
 */
package com.solrira.purecloud.queueManager;

public class UsersStatus {

    private String agentId;
    private String agentName;
    /**
     * Stored as plain ints; nothing in this class maps them to meanings or checks their range.
     */
    private int status;
    private int systemPresence;

    public UsersStatus() {
    }

    /**
     * Leaves systemPresence at its default of 0, which callers cannot tell apart from an explicit
     * 0.
     */
    public UsersStatus(String agentId, String agentName, int status) {
        this.agentId = agentId;
        this.agentName = agentName;
        this.status = status;
    }

    public UsersStatus(String agentId, String agentName, int status, int systemPresence) {
        this.agentId = agentId;
        this.agentName = agentName;
        this.status = status;
        this.systemPresence = systemPresence;
    }

    @Override
    public String toString() {
        return "UsersStatus{" + "agentId=" + agentId + ", agentName=" + agentName + ", status=" + status + ", systemPresence=" + systemPresence + '}';
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSystemPresence() {
        return systemPresence;
    }

    public void setSystemPresence(int systemPresence) {
        this.systemPresence = systemPresence;
    }

}
