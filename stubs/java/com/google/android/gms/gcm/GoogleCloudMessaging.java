package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, which is not served here. register gives this
 * device a registration id of its own, the same for every call.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
		return registrationId;
	}
}
