package com.google.firebase.a;

/**
 * Subscribes handlers to an event type.
 */
public interface d {
   <T> void a(Class<T> type, b_2<? super T> handler);
}
