/*
 * An event bus that keeps, for each event type, a map from handler to the executor it runs on.
 * Published events wait in the queue a until the container in m takes that queue and sets it to
 * null, after which events go to their handlers at once. Subscribing without an executor uses the
 * one given to the constructor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements com.google.firebase.a.c, com.google.firebase.a.d {
   private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> b = new HashMap();
   private final Executor c;
   /**
    * Package-private so the container can drain it and set it to null; null means deliver
    * immediately.
    */
   Queue<com.google.firebase.a.a_2<?>> a = new ArrayDeque();

   o(Executor executor) {
      this.c = executor;
   }

   private synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      // The first subscription for a type creates its map; a handler added twice keeps only its
      // latest executor.
      if(!this.b.containsKey(type)) {
         this.b.put(type, new ConcurrentHashMap());
      }

      ((ConcurrentHashMap)this.b.get(type)).put(handler, executor);
   }

   final synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> a(com.google.firebase.a.a_2<?> event) {
      Map handlers = (Map)this.b.get(event.a);
      // Returns the live entry set of a ConcurrentHashMap, so iterating it after the lock is
      // released tolerates handlers added meanwhile.
      return handlers == null?Collections.emptySet():handlers.entrySet();
   }

   @Override
   public final <T> void a(Class<T> type, com.google.firebase.a.b_2<? super T> handler) {
      this.a(type, this.c, handler);
   }

   /**
    * Queues the event while a is not null; afterwards hands it at once to each handler of its type
    * on that handler's executor.
    */
   @Override
   public final void b(com.google.firebase.a.a_2<?> event) {
      Preconditions.checkNotNull(event);
      synchronized(this) {
         if(this.a != null) {
            this.a.add(event);
            return;
         }
      }

      // Handlers are looked up and dispatched outside the synchronized block, so the lock is not
      // held while executors run.
      Iterator handlers = this.a(event).iterator();

      while(handlers.hasNext()) {
         Map.Entry entry = (Map.Entry)handlers.next();
         ((Executor)entry.getValue()).execute(p.a(entry, event));
      }
   }
}
