/*
 * Adapts job scheduling to API level 26 by overriding four parent hooks: metered networks map to
 * the platform's metered constant, each request's transient extras go onto the builder,
 * battery-not-low and storage-not-low requirements come from the request, and a scheduled JobInfo
 * matches a request only when their ids are equal.
 */
package com.evernote.android.job.d;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;

import com.evernote.android.job.m;

@TargetApi(26)
public final class a_2 extends com.evernote.android.job.c.a_2 {

   public a_2(Context context) {
      super(context, "JobProxy26");
   }

   @Override
   public final int a(m.d networkType) {
      switch(networkType) {
      case METERED:
         // Every other type keeps the parent's mapping.
         return JobInfo.NETWORK_TYPE_METERED;
      default:
         return super.a(networkType);
      }
   }

   @Override
   public final JobInfo.Builder a(m request, JobInfo.Builder builder) {
      return builder.setTransientExtras(request.f_2.t);
   }

   @Override
   public final JobInfo.Builder a(m request, boolean flag) {
      // The parent's builder is made first, so every parent setting is kept before the two
      // requirements are added.
      return super.a(request, flag).setRequiresBatteryNotLow(request.f_2.l).setRequiresStorageNotLow(request.f_2.m_2);
   }

   @Override
   public final boolean a(JobInfo info, m request) {
      // A null info is never a match.
      return info != null && info.getId() == request.f_2.a;
   }
}
