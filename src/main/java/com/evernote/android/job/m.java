/*
 * Holds a job request's settings in the nested a. m keeps the a it is given rather than a copy, so
 * a change made through f_2 after construction shows in the request. d lists the networks a job
 * can ask for.
 */
package com.evernote.android.job;

import android.os.Bundle;

/**
 * A job request; f_2 holds what was asked for.
 */
public final class m {
   public final a f_2;

   public m(a builder) {
      this.f_2 = builder;
   }

   /**
    * The network a job needs.
    */
   public enum d {
      ANY,
      CONNECTED,
      UNMETERED,
      NOT_ROAMING,
      METERED
   }

   /**
    * The request's settings: a the job id, j charging, k device idle, l battery not low, m_2 storage
    * not low, o the network type, s transient, t the transient extras.
    */
   public static final class a {
      public int a;
      public boolean j;
      public boolean k;
      public boolean l;
      public boolean m_2;
      public d o = d.ANY;
      public boolean s;
      public Bundle t = Bundle.EMPTY;
   }
}
