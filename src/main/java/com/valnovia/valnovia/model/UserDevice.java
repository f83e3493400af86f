/*
 * Holds one device record filled by AppUtils.parseDevices. Unlike the other models, neither the
 * class nor its accessors are final, so it can be subclassed. status, lastActivity and facebookId
 * have setters but no getters here, so their values are stored but cannot be read through this
 * class.
 */
package com.valnovia.valnovia.model;

public class UserDevice {
    private int userId;
    private String facebookId;
    private String mac;
    private int status;
    private String login;
    /**
     * Filled from the numeric "UltimaAct" key.
     */
    private int lastActivity;
    private String portal;
    private String image;
    private String request;

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPortal() {
        return this.portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastActivity(int lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRequest() {
        return this.request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
