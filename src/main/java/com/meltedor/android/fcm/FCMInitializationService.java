package com.meltedor.android.fcm;

import com.google.firebase.iid.n;

/**
 * Adds no behaviour of its own; everything comes from the superclass.
 */
public class FCMInitializationService extends n  {
}
