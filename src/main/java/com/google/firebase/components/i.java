/*
 * a returns null when b gives no provider for the interface. Otherwise it returns that provider's
 * instance, so an absent interface yields null rather than an exception.
 */
package com.google.firebase.components;

/**
 * Gives out providers, and instances through them, by interface.
 */
public abstract class i {
   public <T> T a(Class<T> anInterface) {
      com.google.firebase.b.a_2<T> provider = this.b(anInterface);
      return provider == null?null:provider.a();
   }

   public abstract <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface);
}
