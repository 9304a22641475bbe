/*
 * Callback that receives each event published for the type it was subscribed to.
 */
package com.google.firebase.a;

/**
 * Handles the events of the type it was subscribed for.
 */
public interface b_2<T> {
   void a(a_2<T> event);
}
