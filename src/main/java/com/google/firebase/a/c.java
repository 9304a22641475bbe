/*
 * Publishing side of the event bus: it sends an event to the handlers for its type.
 */
package com.google.firebase.a;

/**
 * Publishes events to the handlers subscribed for their type.
 */
public interface c {
   void b(a_2<?> event);
}
