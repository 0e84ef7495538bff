/*
 * Stand-in for the com.firebase.jobdispatcher library, which no package registry serves. Where
 * the real driver hands jobs to Google Play services, this one starts the job's service at once.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(context, job.service).setAction(job.tag));
    }
}
