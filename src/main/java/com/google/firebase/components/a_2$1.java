/*
 * Sorts components so that each one comes after every component providing an interface it depends
 * on, and rejects dependency cycles. b first indexes components by each interface they provide. It
 * then runs a depth-first walk from each component in list order. a appends a component only after
 * its providers, and the visited map keeps a component that provides several interfaces from being
 * added twice.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Orders components so that each comes after the components it depends on.
 */
final class a_2$1 {
   private a_2$1() {
   }

   static List<a_2<?>> b(List<a_2<?>> components) {
      Map<Class<?>, List<a_2<?>>> providers = new HashMap();
      Iterator iterator = components.iterator();

      while(iterator.hasNext()) {
         a_2 component = (a_2)iterator.next();
         Iterator interfaces = component.a.iterator();

         while(interfaces.hasNext()) {
            providers.computeIfAbsent((Class)interfaces.next(), (k) -> new ArrayList()).add(component);
         }
      }

      List<a_2<?>> sorted = new ArrayList();
      Map<a_2<?>, Boolean> visited = new HashMap();
      iterator = components.iterator();

      while(iterator.hasNext()) {
         a((a_2)iterator.next(), providers, visited, sorted);
      }

      return sorted;
   }

   // visited holds false while a component's dependencies are being placed, true once it is placed.
   private static void a(a_2<?> component, Map<Class<?>, List<a_2<?>>> providers, Map<a_2<?>, Boolean> visited, List<a_2<?>> sorted) {
      Boolean state = visited.get(component);
      if(state != null) {
         if(!state) {
            throw new h("Dependency cycle detected: " + component);
         }

         return;
      }

      // Marking false before the walk lets a cycle be seen. If A needs Integer from B and B needs
      // String from A, the walk comes back to A while it is still false and throws h.
      visited.put(component, false);
      Iterator dependencies = component.b.iterator();

      while(dependencies.hasNext()) {
         List<a_2<?>> list = providers.get(((e)dependencies.next()).a);
         // A dependency that no component provides is passed over here.
         if(list != null) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               a((a_2)iterator.next(), providers, visited, sorted);
            }
         }
      }

      visited.put(component, true);
      // Appending only after all providers have been appended is what puts providers first. For A
      // needing Integer from B, the walk from A yields [B, A], and the later visit of B returns at
      // once because it is marked true.
      sorted.add(component);
   }
}
