/*
 * An empty FirebaseMessagingService subclass that inherits every callback unchanged.
 */
package se.belreren.graincloud.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class GrainFirebaseInstanceIDService extends FirebaseMessagingService {

    public GrainFirebaseInstanceIDService(){
        super();
    }
}
