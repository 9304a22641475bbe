/*
 * Lazy provider: the first call to a() builds the instance through the factory, and later calls
 * return that same object.
 */
package com.google.firebase.components;

/**
 * Creates its instance once, on the first a(), through the factory and the container.
 */
final class q<T> implements com.google.firebase.b.a_2<T> {
   private g<T> a;
   private final i b;
   private volatile T c;

   q(g<T> factory, i container) {
      this.a = factory;
      this.b = container;
   }

   @Override
   public final T a() {
      // Double-checked locking. c is volatile, so a thread that sees it non-null also sees the
      // built instance, and the lock stops two threads from both running the factory. Setting a to
      // null afterwards releases the factory.
      if(this.c == null) {
         synchronized(this) {
            if(this.c == null) {
               this.c = this.a.a(this.b);
               this.a = null;
            }
         }
      }

      return this.c;
   }
}
