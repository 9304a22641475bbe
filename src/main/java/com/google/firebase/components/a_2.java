/*
 * Describes one component: the interfaces it is registered under, the dependencies its factory may
 * look up, when it is created, and the factory that makes it. toString lists the interfaces, e.g.
 * "Component<[class java.lang.String]>".
 */
package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: a its interfaces, b its dependencies, c when it is created (1 always at start, 2 at
 * an eager start, else on demand) and d its factory.
 */
public final class a_2<T> {
   public final Set<Class<? super T>> a;
   public final Set<e> b;
   public final int c;
   public final g<T> d;

   public a_2(Set<Class<? super T>> interfaces, Set<e> dependencies, int instantiation, g<T> factory) {
      this.a = Collections.unmodifiableSet(interfaces);
      this.b = Collections.unmodifiableSet(dependencies);
      this.c = instantiation;
      this.d = factory;
   }

   /**
    * A component that gives out the instance it is built with, under iface and the more interfaces.
    */
   @SafeVarargs
   public static <T> a_2<T> a(T instance, Class<T> iface, Class<? super T>... more) {
      Set<Class<? super T>> interfaces = new HashSet();
      interfaces.add(iface);
      Collections.addAll(interfaces, more);
      // Has no dependencies and c is 0, so it is created on demand. The factory ignores the
      // container and always returns the given instance. An interface that is repeated in more
      // collapses into the one set.
      return new a_2(interfaces, Collections.emptySet(), 0, (container) -> instance);
   }

   @Override
   public final String toString() {
      return "Component<" + Arrays.toString(this.a.toArray()) + ">";
   }
}
