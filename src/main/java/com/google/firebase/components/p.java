/*
 * Packs one event and one subscribed handler into a Runnable; run calls the handler with the
 * event.
 */
package com.google.firebase.components;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Hands one event to one subscribed handler.
 */
final class p implements Runnable {
   private final Map.Entry<com.google.firebase.a.b_2<Object>, Executor> a;
   private final com.google.firebase.a.a_2<?> b;

   private p(Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry, com.google.firebase.a.a_2<?> event) {
      this.a = entry;
      this.b = event;
   }

   static Runnable a(Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry, com.google.firebase.a.a_2<?> event) {
      return new p(entry, event);
   }

   @Override
   public final void run() {
      // The cast to a_2<Object> is unchecked. It holds as long as the handler was subscribed for
      // the event's type.
      this.a.getKey().a((com.google.firebase.a.a_2<Object>)this.b);
   }
}
