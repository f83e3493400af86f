/*
 * Plain holder for one server entry from AppUtils.parseServers: a string ID, a name, an integer
 * level and a command string. Fields start as null or 0 until set, and no validation or logic is
 * applied.
 */
package com.valnovia.valnovia.model;

public final class Server {
    private String name;
    private int level;
    private String cmd;
    private String serverId;

    public final String getServerId() {
        return this.serverId;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final String getCmd() {
        return this.cmd;
    }

    public final void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
