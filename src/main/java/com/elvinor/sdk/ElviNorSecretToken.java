/*
 * Holds the auth token and secret that setAuthenticationInfo builds and the token request
 * receives.
 */
package com.elvinor.sdk;

public class ElviNorSecretToken {
	
	private String authToken;
	private String authSecret;
	
	public ElviNorSecretToken(String authToken, String authSecret) {
		this.authToken = authToken;
		this.authSecret = authSecret;
	}
	
	public String getAuthToken() {
		return authToken;
	}
	
	public String getAuthSecret() {
		return authSecret;
	}

}
