/*
 * Wraps a list of SubscribedPackBean entries on top of BaseBean. The getter returns the stored
 * list itself, and returns null until a list is set.
 */
package com.meltedor.android.models;

import java.util.ArrayList;

public class SubscriptionStatusBean extends BaseBean {

    private ArrayList<SubscribedPackBean> subscriber_arr;

    public ArrayList<SubscribedPackBean> getSubscriber_arr() {
        return subscriber_arr;
    }

    public void setSubscriber_arr(ArrayList<SubscribedPackBean> subscriber_arr) {
        this.subscriber_arr = subscriber_arr;
    }

}
