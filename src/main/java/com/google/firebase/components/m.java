/*
 * Builds a component container. It gathers components from an event bus it creates, from every
 * registrar and from the extra arguments, keeps the list returned by a_2$1.b as an unmodifiable
 * list, and maps each interface of each component to one shared provider. The constructor then
 * checks required dependencies and throws h when one has no provider. Later, a(boolean) resolves
 * chosen components up front and flushes the events the bus queued until then, while b(Class)
 * looks providers up by interface.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

public final class m extends i {
   /**
    * Several interfaces of one component map to the same q instance.
    */
   private final Map<Class<?>, q<?>> b = new HashMap();
   private final o c;
   private final List<a_2<?>> a;

   public m(Executor executor, Iterable<d> registrars, a_2<?>... extraComponents) {
      this.c = new o(executor);
      ArrayList list = new ArrayList();
      // The bus is itself a component, published under o and the two event interfaces it
      // implements, so other components can depend on it.
      list.add(a_2.a(this.c, o.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));
      Iterator iterator = registrars.iterator();

      while(iterator.hasNext()) {
         d registrar = (d)iterator.next();
         list.addAll(registrar.getComponents());
      }

      Collections.addAll(list, extraComponents);
      this.a = Collections.unmodifiableList(a_2$1.b(list));
      iterator = this.a.iterator();

      while(iterator.hasNext()) {
         a_2 component = (a_2)iterator.next();
         this.a(component);
      }

      // Runs only after every provider is mapped, so a dependency on a component listed later
      // still counts as satisfied.
      this.a();
   }

   private void a() {
      Iterator components = this.a.iterator();

      while(components.hasNext()) {
         a_2 component = (a_2)components.next();
         Iterator dependencies = component.b.iterator();

         while(dependencies.hasNext()) {
            e dependency = (e)dependencies.next();
            // Only dependencies whose b is 1 are checked; those with any other value may be
            // missing without error.
            if(dependency.b == 1) {
               if(!this.b.containsKey(dependency.a)) {
                  throw new h(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a));
               }
            }
         }
      }

   }

   private <T> void a(a_2<T> component) {
      q provider = new q(component.d, new s(component, this));
      Iterator interfaces = component.a.iterator();

      while(interfaces.hasNext()) {
         Class anInterface = (Class)interfaces.next();
         // If two components list the same interface, the later component's provider replaces the
         // earlier one.
         this.b.put(anInterface, provider);
      }

   }

   /**
    * Resolves components whose c is 1 always, those whose c is 2 only when eager is true, and all
    * others never; then it ends queueing on the bus and delivers what was queued.
    */
   public final void a(boolean eager) {
      Iterator components = this.a.iterator();

      while(components.hasNext()) {
         boolean eagerComponent;
         a_2 component = (a_2)components.next();
         if(component.c != 1) {
            if(component.c == 2) {
               eagerComponent = true;
            } else {
               eagerComponent = false;
            }

            if(!eagerComponent || !eager) {
               continue;
            }
         }

         // Each chosen component is looked up through its first listed interface.
         this.a((Class)component.a.iterator().next());
      }

      // deliver the events that were queued up to this point
      o bus = this.c;
      Queue pending;
      // Setting bus.a to null under the lock ends queueing, so every event published after this
      // goes straight to its handlers.
      synchronized(bus) {
         if(bus.a != null) {
            pending = bus.a;
            bus.a = null;
         } else {
            pending = null;
         }
      }

      if(pending != null) {
         Iterator events = pending.iterator();

         while(events.hasNext()) {
            com.google.firebase.a.a_2 event = (com.google.firebase.a.a_2)events.next();
            Preconditions.checkNotNull(event);
            synchronized(bus) {
               // If the bus has a queue again, the event goes back into it instead of to the
               // handlers.
               if(bus.a != null) {
                  bus.a.add(event);
                  continue;
               }
            }

            // Each handler runs on its own registered executor, through the task returned by p.a.
            Iterator handlers = bus.a(event).iterator();

            while(handlers.hasNext()) {
               Map.Entry entry = (Map.Entry)handlers.next();
               ((Executor)entry.getValue()).execute(p.a(entry, event));
            }
         }
      }
   }

   @Override
   public final <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface) {
      // Only a null class is rejected; an interface with no provider returns null.
      Preconditions.checkNotNull(anInterface, "Null interface requested.");
      return (com.google.firebase.b.a_2<T>)this.b.get(anInterface);
   }
}
