/*
 * Records one interface that a component's factory may ask its container for, and whether that
 * interface must be provided.
 */
package com.google.firebase.components;

/**
 * A component's dependency on interface a; b == 1 marks it required.
 */
public final class e {
   public final Class<?> a;
   public final int b;

   public e(Class<?> anInterface, int type) {
      this.a = anInterface;
      this.b = type;
   }
}
