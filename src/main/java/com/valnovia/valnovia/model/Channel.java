/*
 * Plain data holder for one channel as read by AppUtils.parseChannels, with a getter and setter
 * for each field and no logic or validation. Fields start as null, 0 or false, so a Channel built
 * outside the parser can return null strings.
 */
package com.valnovia.valnovia.model;

public final class Channel {
    /**
     * Ties the channel to the Category with the same ID, read from "CategoriaLiveID".
     */
    private int categoryId;
    private boolean favorite;
    private String logo;
    private int channelId;
    private boolean blocked;
    /**
     * Raw "Cmd" text from the server; Server carries a field read from a key of the same name.
     */
    private String cmd;
    private String urlReproductor;
    private String name;
    private String refer;
    /**
     * Kept as a plain string taken from the "Contrasena" key.
     */
    private String password;
    /**
     * Read from "Number" and kept separate from channelId, so the two can differ.
     */
    private int number;
    private int type;
    /**
     * Read from the "CmdPage" key.
     */
    private String urlPage;
    private String synopsis;
    /**
     * Read from the "Extencion" key.
     */
    private String extension;

    public final int getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCmd() {
        return this.cmd;
    }

    public final void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public final String getSynopsis() {
        return this.synopsis;
    }

    public final void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final boolean isBlocked() {
        return this.blocked;
    }

    public final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final boolean isFavorite() {
        return this.favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final int getNumber() {
        return this.number;
    }

    public final void setNumber(int number) {
        this.number = number;
    }

    public final String getRefer() {
        return this.refer;
    }

    public final void setRefer(String refer) {
        this.refer = refer;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getUrlPage() {
        return this.urlPage;
    }

    public final void setUrlPage(String urlPage) {
        this.urlPage = urlPage;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getUrlReproductor() {
        return this.urlReproductor;
    }

    public final void setUrlReproductor(String urlReproductor) {
        this.urlReproductor = urlReproductor;
    }
}
