/*
 * Sets up a shared image loader at startup and tracks whether the app is in the background, in the
 * foreground, or has just come back to the foreground. onCreate configures the loader, then
 * registers one inner callback object both as an activity lifecycle listener and as a component
 * listener that receives memory-trim events. A UI-hidden trim marks the app as in the background,
 * and the next activity resume turns that into RETURNED_TO_FOREGROUND, while any later resume
 * gives FOREGROUND. Activities read this shared status through getAppStatus and
 * isReturnedForground.
 */
package com.obrevik.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ObrevikApplication extends Application {

    private final String TAG = ObrevikApplication.class.getSimpleName();

    /**
     * Written only by the inner callbacks, so it keeps Java's default null until the first trim or
     * resume event.
     */
    private AppStatus mAppStatus;

    public enum AppStatus {
        BACKGROUND, // app is background
        /**
         * Lasts only until the next resume, which overwrites it with FOREGROUND.
         */
        RETURNED_TO_FOREGROUND, // app returned to foreground
        FOREGROUND; // app is foreground

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(this.getApplicationContext());
        MyActivityLifecycleCallbacks myActivityLifecycleCallbacks = new MyActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(myActivityLifecycleCallbacks);
        // Registering as component callbacks is what delivers onTrimMemory; without it, background
        // would never be detected.
        registerComponentCallbacks(myActivityLifecycleCallbacks);
    }

    /**
     * 이미지 캐시 구성
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config;

        // Loader threads run two steps below normal priority, memory holds one size per image,
        // disk files get MD5 names, and the newest queued task runs first.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }


    public class MyActivityLifecycleCallbacks
            implements ActivityLifecycleCallbacks,
            ComponentCallbacks2 {
        private final String TAG = MyActivityLifecycleCallbacks.class.getSimpleName();
        /**
         * Carries the background signal from onTrimMemory to the next onActivityResumed, which
         * clears it.
         */
        private boolean isInBackground = false;
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "mAppStatus : " + mAppStatus );
        }

        @Override
        public void onActivityStopped(Activity activity) {
            running -= 1; //decrement counter
        }

        @Override
        public void onTrimMemory(int level) {
            // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; other trim
            // levels leave the status unchanged.
            if (level == TRIM_MEMORY_UI_HIDDEN){
                Log.d(TAG, "app went to background");
                isInBackground = true;
                mAppStatus = AppStatus.BACKGROUND;
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {
            // Example: Home is pressed, giving UI_HIDDEN and BACKGROUND; reopening resumes an
            // activity and gives RETURNED_TO_FOREGROUND; moving to another activity inside the app
            // then gives FOREGROUND.
            if (isInBackground){
                Log.d(TAG, "app went to foreground");
                isInBackground = false;
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            }
            else {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {

        }
    }

    public  AppStatus getAppStatus(){
        return mAppStatus;
    }

    public boolean isReturnedForground() {

        if(mAppStatus == AppStatus.RETURNED_TO_FOREGROUND){
            Log.d(TAG, "isReturnedForground: RETURNED_TO_FOREGROUND");
        } else if(mAppStatus == AppStatus.FOREGROUND){
            Log.d(TAG, "isReturnedForground: FOREGROUND");
        } else if(mAppStatus == AppStatus.BACKGROUND){
            Log.d(TAG, "isReturnedForground: BACKGROUND");
        }
        else {
            Log.d(TAG, "isReturnedForground: UNKNOWN");
        }
        // True only for RETURNED_TO_FOREGROUND, because ordinals are unique per enum constant.
        return  mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal();
    }
}
