/*
 * Holds an IM library UserInfo together with two tag strings, itag and tags, which start as empty
 * strings rather than null.
 */
package com.lantevex.www.rnimchat;

import io.rong.imlib.model.UserInfo;

public class BTUserInfo {
    private UserInfo userInfo;
    private String itag = "";
    private String tags = "";

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setItag(String itag) {
        this.itag = itag;
    }

    public String getItag() {
        return this.itag;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return this.tags;
    }
}
