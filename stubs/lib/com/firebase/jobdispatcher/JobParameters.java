/*
 * Stand-in for the com.firebase.jobdispatcher library, which no package registry serves: the
 * parameters of a started job.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
