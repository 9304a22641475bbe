/*
 * Builds the platform JobInfo for a job request on API 24. a(m, boolean) copies the request's id
 * and constraints onto a new builder, then passes it to a(m, Builder), which a subclass can
 * override to add settings. a(JobInfo, m) matches a scheduled job to a request by its id.
 */
package com.evernote.android.job.c;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.evernote.android.job.m;

/**
 * The job proxy for API 24: builds JobInfos for requests.
 */
@TargetApi(24)
public class a_2 {
   protected final Context a;
   protected final String b;

   public a_2(Context context, String tag) {
      this.a = context;
      this.b = tag;
   }

   /**
    * ANY asks for no network at all, so it maps to NETWORK_TYPE_NONE rather than NETWORK_TYPE_ANY.
    */
   public int a(m.d networkType) {
      switch(networkType) {
      case ANY:
         return JobInfo.NETWORK_TYPE_NONE;
      case UNMETERED:
         return JobInfo.NETWORK_TYPE_UNMETERED;
      case NOT_ROAMING:
         return JobInfo.NETWORK_TYPE_NOT_ROAMING;
      default:
         // CONNECTED, and METERED, which API 24 does not know.
         return JobInfo.NETWORK_TYPE_ANY;
      }
   }

   /**
    * API 24 has no transient extras, so the builder stays as it is.
    */
   public JobInfo.Builder a(m request, JobInfo.Builder builder) {
      return builder;
   }

   /**
    * The base builder: the request's id, charging, idle and network constraints; persisted only when
    * allowed and the request is not transient.
    */
   public JobInfo.Builder a(m request, boolean flag) {
      // The job is persisted only when flag is true and s is false: flag true with s true gives a
      // job that is not persisted.
      JobInfo.Builder builder = new JobInfo.Builder(request.f_2.a, new ComponentName(this.a, "com.evernote.android.job.v21.PlatformJobService")).setRequiresCharging(request.f_2.j).setRequiresDeviceIdle(request.f_2.k).setRequiredNetworkType(this.a(request.f_2.o)).setPersisted(flag && !request.f_2.s);
      return this.a(request, builder);
   }

   public boolean a(JobInfo info, m request) {
      return info != null && info.getId() == request.f_2.a;
   }
}
