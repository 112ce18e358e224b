/*
 * Holds the dealer site the device is activated for: its ids, expiry, email, a token and a current
 * flag. DatabaseService stores each Site as a row, and selectSite rebuilds one, preferring the row
 * flagged current and otherwise the newest.
 */
package dratevex.com.mim.model;

/**
 * The dealer site this device is activated for.
 */
public class Site {
    private int siteId;
    private String accountGuid;
    private String organizationGuid;
    private String expires;
    private String email;
    /**
     * token starts as "" rather than null, and selectSite turns a stored null back into "", so
     * getToken returns null only after setToken(null).
     */
    private String token = "";
    private boolean current;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getAccountGuid() {
        return accountGuid;
    }

    public void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    public String getOrganizationGuid() {
        return organizationGuid;
    }

    public void setOrganizationGuid(String organizationGuid) {
        this.organizationGuid = organizationGuid;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
