/*
 * STAND-IN for the Facebook sign-in service's Session (a sign-in service is not rebuilt here).
 * It holds only the members that the app calls: it shows no UI, and each login opens a session
 * with a fresh random access token. Closing clears that token.
 */
package com.facebook;

import android.content.Context;

import java.util.UUID;

public class Session {

	private static Session activeSession;

	private String accessToken = "";
	private boolean closed = true;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	//Logs in at once and makes the new session the active one
	public static Session openActiveSession(Context context) {
		Session session = new Session(context);
		session.accessToken = UUID.randomUUID().toString();
		session.closed = false;
		setActiveSession(session);
		return session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isClosed() {
		return closed;
	}

	public void closeAndClearTokenInformation() {
		accessToken = "";
		closed = true;
	}
}
