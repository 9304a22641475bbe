/*
 * Unchecked error raised when components are set up, for example on a dependency cycle.
 */
package com.google.firebase.components;

/**
 * Thrown when the components' dependencies cannot be met.
 */
public class h extends RuntimeException {
   public h(String message) {
      super(message);
   }
}
