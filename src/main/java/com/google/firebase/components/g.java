/*
 * Builds an instance, asking the container it is given for the instances it needs.
 */
package com.google.firebase.components;

/**
 * Creates a component's instance from the container that holds its dependencies.
 */
public interface g<T> {
   T a(i container);
}
