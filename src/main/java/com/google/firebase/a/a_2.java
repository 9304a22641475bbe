/*
 * Pairs a payload with the class it is published under; handlers subscribed to that class receive
 * it.
 */
package com.google.firebase.a;

/**
 * An event on the bus: a is its type, which picks the handlers, and b its payload.
 */
public final class a_2<T> {
   public final Class<T> a;
   public final T b;

   public a_2(Class<T> type, T payload) {
      this.a = type;
      this.b = payload;
   }
}
