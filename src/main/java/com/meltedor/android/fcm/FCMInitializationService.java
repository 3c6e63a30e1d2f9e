/*
 * Declares an empty FirebaseInstanceIdService subclass that adds no behaviour.
 */
package com.meltedor.android.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInitializationService extends FirebaseInstanceIdService  {
}
