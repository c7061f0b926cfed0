/*
 * Receives Firebase Cloud Messaging messages. onMessageReceived has an empty body, so a received
 * message triggers no action here.
 */
package com.melnovex.daiwa.food.api;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }

}
