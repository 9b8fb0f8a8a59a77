// Stand-in for Firebase Auth's GetTokenResponse: the tokens a sign-in or refresh gives, kept on the
// device as JSON (codec FieldJsonCodec). isValid() tells whether the access token is still good for
// at least five minutes.
package com.google.firebase.auth.api.model;

public class GetTokenResponse {

    private static final long EXPIRY_MARGIN_MS = 300000L;

    private String refreshToken;
    private String accessToken;
    private long expiresIn;
    private long issuedAt;

    public GetTokenResponse() {
    }

    /**
     * @param expiresIn lifetime of the access token in seconds, from now
     */
    public GetTokenResponse(String refreshToken, String accessToken, long expiresIn) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.issuedAt = System.currentTimeMillis();
    }

    public boolean isValid() {
        return issuedAt + expiresIn * 1000L > System.currentTimeMillis() + EXPIRY_MARGIN_MS;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
