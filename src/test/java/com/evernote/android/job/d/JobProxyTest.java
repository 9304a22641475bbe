/*
 * Builds JobInfos through proxy under Robolectric and asserts the fields they carry: id, network
 * type, charging, battery, storage, persistence and transient extras. One job is also scheduled
 * with the platform JobScheduler to check that the proxy's id match finds the pending job. A
 * second test compares the proxy's network mapping and persistence with the rules of the API 24
 * builder.
 */
package com.evernote.android.job.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.m;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The job proxy for API 26. */
@RunWith(RobolectricTestRunner.class)
public class JobProxyTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final a_2 proxy = new a_2(this.context);

   /**
    * Builds a request that requires charging, battery not low and storage not low. It is marked
    * transient through s and carries one transient extra, "song" with the value "rain".
    */
   private static m request(int id, m.d network) {
      m.a settings = new m.a();
      settings.a = id;
      settings.o = network;
      settings.j = true;
      settings.l = true;
      settings.m_2 = true;
      settings.s = true;
      settings.t = new Bundle();
      settings.t.putString("song", "rain");
      return new m(settings);
   }

   @Test
   public void requestIsBuiltScheduledAndFoundById() {
      m request = request(7, m.d.METERED);
      JobInfo info = this.proxy.a(request, true).build();
      assertEquals(7, info.getId());
      assertEquals(4, info.getNetworkType());
      assertTrue(info.isRequireCharging());
      assertTrue(info.isRequireBatteryNotLow());
      assertTrue(info.isRequireStorageNotLow());
      // s is true, so the job is not persisted even though the allow flag passed to a is true.
      assertFalse(info.isPersisted());
      assertEquals("rain", info.getTransientExtras().getString("song"));

      JobScheduler scheduler = (JobScheduler)this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      assertEquals(JobScheduler.RESULT_SUCCESS, scheduler.schedule(info));
      JobInfo scheduled = scheduler.getPendingJob(7);
      // The match is by id alone: pending job 7 matches request 7 but not request 8, and null
      // matches nothing.
      assertTrue(this.proxy.a(scheduled, request));
      assertFalse(this.proxy.a(scheduled, request(8, m.d.METERED)));
      assertFalse(this.proxy.a(null, request));
   }

   @Test
   public void meteredMapsToFourOtherTypesAsTheParent() {
      // METERED is expected to map to 4 here, while the other four types keep the constants the
      // API 24 builder uses.
      assertEquals(4, this.proxy.a(m.d.METERED));
      assertEquals(JobInfo.NETWORK_TYPE_NONE, this.proxy.a(m.d.ANY));
      assertEquals(JobInfo.NETWORK_TYPE_ANY, this.proxy.a(m.d.CONNECTED));
      assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, this.proxy.a(m.d.UNMETERED));
      assertEquals(JobInfo.NETWORK_TYPE_NOT_ROAMING, this.proxy.a(m.d.NOT_ROAMING));

      // f_2 is the same settings object that the requests built below wrap, so the edits that
      // follow apply to all of them.
      m.a settings = request(9, m.d.UNMETERED).f_2;
      // With s cleared, only the flag passed to a decides persistence: true gives a persisted job
      // and false does not.
      settings.s = false;
      settings.t = Bundle.EMPTY;
      JobInfo persisted = this.proxy.a(new m(settings), true).build();
      assertTrue(persisted.isPersisted());
      assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, persisted.getNetworkType());
      assertFalse(this.proxy.a(new m(settings), false).build().isPersisted());
   }
}
