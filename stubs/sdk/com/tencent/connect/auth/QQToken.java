// Stand-in for the Tencent QQ Connect SDK (com.tencent.connect.auth.QQToken): app id, access token, open id and expiry.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        long secs = 0;
        try {
            secs = Long.parseLong(expiresInSeconds);
        } catch (Exception e) {
        }
        this.expireTimeMillis = System.currentTimeMillis() + secs * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null
                && System.currentTimeMillis() < expireTimeMillis;
    }
}
