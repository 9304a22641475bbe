/*
 * Wraps a container so that only the interfaces in a component's dependency list can be looked up.
 * Any other interface throws IllegalArgumentException before it reaches the wrapped container.
 * Allowed lookups go straight to the wrapped container's b, and the a inherited from i also passes
 * through this check.
 */
package com.google.firebase.components;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The container a component's factory gets: it gives out only the component's declared
 * dependencies.
 */
final class s extends i {
   private final Set<Class<?>> a = new HashSet();
   private final i b;

   s(a_2<?> component, i container) {
      Iterator dependencies = component.b.iterator();

      while(dependencies.hasNext()) {
         this.a.add(((e)dependencies.next()).a);
      }

      this.b = container;
   }

   @Override
   public final <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface) {
      if(!this.a.contains(anInterface)) {
         throw new IllegalArgumentException(String.format("Attempt to request an undeclared dependency %s.", anInterface));
      }

      return this.b.b(anInterface);
   }
}
