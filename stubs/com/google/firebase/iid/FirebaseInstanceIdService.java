/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (old firebase-iid, not served):
 * the token-refresh Service base class. Its subclass adds nothing, so only the Service remains.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
