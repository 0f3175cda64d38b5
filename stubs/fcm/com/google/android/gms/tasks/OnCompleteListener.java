// Stand-in for the Firebase Cloud Messaging client (Google Play services Tasks API): no Google push
// servers are reachable here, so this gives the app only the members it calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
