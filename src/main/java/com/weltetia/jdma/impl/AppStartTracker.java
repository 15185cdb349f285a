/*
 * Turns activity lifecycle callbacks into start-type reports and passes resume and pause on to the
 * session manager. The first tracked resume or stop reports "Create"; after that, checkStartType
 * reports again only when the stored timestamp's calendar day differs from now. It then chooses
 * "Wakeup" if the previous tracked stop saw AppState.activityResumed false, and "Active"
 * otherwise. Each report map is handed to the callback set through setCallback under the key "st".
 */
package com.weltetia.jdma.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weltetia.jdma.minterface.ReportParams;

import sdk.tracking.core.common.util.ActivityUtil;
import sdk.tracking.core.common.util.AppState;
import sdk.tracking.core.session.SessionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * according to fromBackground(last lifecycle is stopped) we can judge the activity start type is 'Active' or 'Wakeup'.
 */
@SuppressWarnings("all")
public class AppStartTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * Time of the last report; 0 means nothing has been reported yet, so the next check reports
     * "Create".
     */
    private long lastActiveMillis = 0;
    /**
     * Set on each tracked stop and cleared after each tracked resume, so a check during a resume
     * sees what the preceding stop recorded.
     */
    private boolean fromBackground = false;

    private SessionManager sessionManager;
    private ReportCallback callback;

    public AppStartTracker(SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    /** 顶部显示的页面 **/
    @Override
    public void onActivityResumed(Activity activity)
    {
        /** onActivityResumed时意味着前台显示 **/
        AppState.activityResumed = true;

        if(ActivityUtil.shouldTrack(activity))
        {
            // The check runs before the flag is cleared, so a new-day report on resume still uses
            // the value from the last stop.
            checkStartType();
            fromBackground = false;
        }

        sessionManager.onActivityResumed(activity);
    }

    /** activity 不可见时,比如弹出Dialog或退后台等 **/
    @Override
    public void onActivityPaused(Activity activity)
    {
        sessionManager.onActivityPaused();
    }

    /** onStop时意味着后台显示 **/
    @Override
    public void onActivityStopped(Activity activity)
    {
        if(ActivityUtil.shouldTrack(activity))
        {
            // The check uses the flag from the earlier stop; only afterwards is it replaced by
            // whether the shared resumed flag is false at this stop.
            checkStartType();
            /** 得到标识是否为后台启动 **/
            fromBackground = !AppState.activityResumed;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    private void checkStartType()
    {
        if (lastActiveMillis == 0)
        {
            reportStartType("Create");
            lastActiveMillis = System.currentTimeMillis();
            return;
        }

        /**
         * monitor the day of the start type.
         */
        Calendar lastCalendar = Calendar.getInstance(TimeZone.getDefault());
        lastCalendar.setTimeInMillis(lastActiveMillis);
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int nowYear = now.get(Calendar.YEAR);

        // Year, month and day are compared in turn, and any difference means a new day. E.g. a
        // report on the 31st followed by a resume on the 1st differs in month, so one report is
        // sent and the timestamp moves to now.
        if (lastYear != nowYear)
        {
            reportStartType(fromBackground ? "Wakeup" : "Active");
            lastActiveMillis = System.currentTimeMillis();
            return;
        }

        int lastMonth = lastCalendar.get(Calendar.MONTH);
        int nowMonth = now.get(Calendar.MONTH);

        if (lastMonth != nowMonth)
        {
            reportStartType(fromBackground ? "Wakeup" : "Active");
            lastActiveMillis = System.currentTimeMillis();
            return;
        }

        int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        if (lastDay != nowDay)
        {
            reportStartType(fromBackground ? "Wakeup" : "Active");
            lastActiveMillis = System.currentTimeMillis();
        }
    }

    private void reportStartType(String type)
    {
        // Base fields come from ReportParams.build; this builder's putParams adds none.
        HashMap<String, String> mParams = new BaseParamsBuilder().build();

        mParams.put("start_type", type);

        // Without a callback the report is dropped, yet the caller still moves lastActiveMillis,
        // so that day gets no later report.
        if (callback != null)
        {
            callback.onReport(mParams, "st");
        }
    }

    /**
     * report raw data
     */
    final class BaseParamsBuilder extends ReportParams
    {

        @Override
        protected void putParams(HashMap<String, String> mParams)
        {
        }

        @Override
        public String getEventType()
        {
            return "st";
        }

        @Override
        public String getCategory()
        {
            return "sr";
        }

    }

    public interface ReportCallback
    {
        void onReport(HashMap<String, String> mParams, String key);
    }

    public void setCallback(ReportCallback callback)
    {
        this.callback = callback;
    }
}
