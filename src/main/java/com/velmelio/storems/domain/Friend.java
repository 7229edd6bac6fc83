/*
 * Value object for a user with userId, userName and portraitUri, each readable and replaceable
 * through accessors.
 */
package com.velmelio.storems.domain;

public class Friend {

    private String portraitUri;
    private String userId;
    private String userName;

    /**
     * Argument order is userId, userName, portraitUri. All three are String, so a swapped call
     * still compiles.
     */
    public Friend(String userId, String userName, String portraitUri) {
        this.userId = userId;
        this.userName = userName;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }
}
