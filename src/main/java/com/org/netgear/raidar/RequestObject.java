/*
 * Holds the settings for one request: a URL, an XML parameter string, a form flag, an
 * Authenticator and an authorization header string. Nothing here checks or combines the fields;
 * each one is stored exactly as set.
 */
package com.org.netgear.raidar;

import java.net.Authenticator;
import java.net.URL;

public class RequestObject {
    private URL url;
    private String xmlParam;
    private boolean isForm;
    private Authenticator authenticator;
    /**
     * The value is kept as given, with no formatting added.
     */
    private String authHeader;
    
    public URL getUrl() {
        return url;
    }
    
    public void setUrl(URL url) {
        this.url = url;
    }
    
    public String getXmlParam() {
        return xmlParam;
    }
    
    public void setXmlParam(String xmlParam) {
        this.xmlParam = xmlParam;
    }
    
    public boolean isForm() {
        return isForm;
    }
    
    public void setForm(boolean isForm) {
        this.isForm = isForm;
    }
    
    public Authenticator getAuthenticator() {
        return authenticator;
    }
    
    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public String getAuthHeader() {
        return authHeader;
    }
    
    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }
}
