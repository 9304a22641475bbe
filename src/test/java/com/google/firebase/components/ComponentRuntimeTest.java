/*
 * Exercises m through its public calls: instance and provider lookup, dependency checks when it is
 * built, start with and without eager components, and event delivery. Every factory made by
 * component() first appends the component's name to created, and executor records each Runnable in
 * ran before running it. The tests can therefore count creations and deliveries.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** The component runtime, its eager start and its event bus. */
public class ComponentRuntimeTest {
   interface Clock {
      long now();
   }

   static final class FixedClock implements Clock {
      public long now() {
         return 42L;
      }
   }

   private final List<String> created = new ArrayList();
   private final List<Runnable> ran = new ArrayList();
   /**
    * Runs each task at once on the calling thread, so a published event has been handled by the
    * time publishing returns.
    */
   private final Executor executor = (r) -> {
      this.ran.add(r);
      r.run();
   };

   private <T> a_2<T> component(String name, Class<? super T> iface, int c, g<T> factory, e... deps) {
      return new a_2(new HashSet(Arrays.asList(iface)), new HashSet(Arrays.asList(deps)), c, (container) -> {
         this.created.add(name);
         return factory.a(container);
      });
   }

   private m runtime(a_2<?>... components) {
      d registrar = () -> Arrays.asList(components);
      return new m(this.executor, Collections.singletonList(registrar));
   }

   @Test
   public void interfacesShareOneInstanceCreatedOnceThroughItsDeclaredDependencies() {
      a_2<FixedClock> clock = new a_2(new HashSet(Arrays.asList(Clock.class, FixedClock.class)), Collections.emptySet(), 0, (container) -> {
         this.created.add("clock");
         return new FixedClock();
      });
      a_2<String> greeting = this.component("greeting", String.class, 0, (container) -> "hi " + container.a(Clock.class).now(), new e(Clock.class, 1));
      m runtime = new m(this.executor, Collections.singletonList(() -> Arrays.asList(greeting)), clock);

      // Building the runtime creates nothing, because both components have c set to 0.
      assertTrue(this.created.isEmpty());
      // Clock and FixedClock are two interfaces of one component, so they share one provider.
      assertSame(runtime.b(Clock.class), runtime.b(FixedClock.class));
      // Resolving String runs greeting's factory, which asks for Clock and so creates clock. The
      // name is logged before the body runs, so created becomes [greeting, clock], and a second
      // lookup adds nothing.
      assertEquals("hi 42", runtime.a(String.class));
      assertSame(runtime.a(Clock.class), runtime.a(FixedClock.class));
      runtime.a(String.class);
      assertEquals(Arrays.asList("greeting", "clock"), this.created);
      assertNull(runtime.b(Integer.class));

      // sneaky asks for Clock without declaring it as a dependency, so its lookup is expected to
      // throw IllegalArgumentException.
      m sneaky = this.runtime(clock, this.component("sneaky", Integer.class, 0, (container) -> (int)container.a(Clock.class).now()));
      try {
         sneaky.a(Integer.class);
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }

   @Test
   public void missingRequiredDependencyAndCyclesThrowOptionalOnesDoNot() {
      try {
         // A required dependency (b is 1) with no provider fails as soon as the runtime is built,
         // not at lookup.
         this.runtime(this.component("greeting", String.class, 0, (container) -> "hi", new e(Clock.class, 1)));
         fail();
      } catch (h expected) {
         assertTrue(expected.getMessage().startsWith("Unsatisfied dependency for component Component<"));
      }

      // An optional dependency (b is 0) with no provider resolves to null, hence "clock null".
      m optional = this.runtime(this.component("greeting", String.class, 0, (container) -> "clock " + container.a(Clock.class), new e(Clock.class, 0)));
      assertEquals("clock null", optional.a(String.class));

      try {
         // a needs Integer from b and b needs String from a, which forms a cycle, so building is
         // expected to throw h.
         this.runtime(this.component("a", String.class, 0, (container) -> "a", new e(Integer.class, 1)),
               this.component("b", Integer.class, 0, (container) -> 1, new e(String.class, 1)));
         fail();
      } catch (h expected) {
      }
   }

   @Test
   public void startCreatesByInstantiationTypeDependenciesFirst() {
      a_2<?>[] components = {this.component("eager", String.class, 2, (container) -> "e", new e(Integer.class, 1)),
            this.component("always", Integer.class, 1, (container) -> 1),
            this.component("lazy", Long.class, 0, (container) -> 1L)};
      // a(false) creates only the component with c 1. a(true) also creates the one with c 2, after
      // the Integer it requires. lazy, with c 0, is never created.
      this.runtime(components).a(false);
      assertEquals(Arrays.asList("always"), this.created);

      this.created.clear();
      this.runtime(components).a(true);
      assertEquals(Arrays.asList("always", "eager"), this.created);
   }

   @Test
   public void eventsQueuedBeforeStartAreDeliveredOnceThenAtOnce() {
      m runtime = this.runtime();
      List<Object> got = new ArrayList();
      runtime.a(com.google.firebase.a.d.class).a(String.class, (event) -> got.add(event.b));
      com.google.firebase.a.c bus = runtime.a(com.google.firebase.a.c.class);
      bus.b(new com.google.firebase.a.a_2(String.class, "early"));
      bus.b(new com.google.firebase.a.a_2(Integer.class, 7));
      // Before a() is called, published events are held rather than delivered.
      assertTrue(got.isEmpty());

      runtime.a(false);
      // a(false) delivers the held String event once, as one executor task. The Integer event has
      // no subscriber and yields no task.
      assertEquals(Arrays.asList("early"), got);
      assertEquals(1, this.ran.size());
      runtime.a(true);
      // A second start does not deliver the held event again.
      assertEquals(1, got.size());

      bus.b(new com.google.firebase.a.a_2(String.class, "late"));
      assertEquals(Arrays.asList("early", "late"), got);
      // After start, publishing delivers at once: one more task, so ran has size 2.
      assertEquals(2, this.ran.size());
   }
}
