package com.velmelio.storems.domain;

public class Friend {

    private static String portraitUri;
    private static String userId;
    private static String userName;

    public Friend(String userId, String userName, String portraitUri) {
        Friend.userId = userId;
        Friend.userName = userName;
        Friend.portraitUri = portraitUri;
    }

    public static String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        Friend.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        Friend.userName = userName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        Friend.portraitUri = portraitUri;
    }
}
