/*
 * Stand-in for the com.firebase.jobdispatcher library, which no package registry serves: the
 * parameters of a started job, of which the app reads none.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
}
