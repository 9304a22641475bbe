/*
 * Supplies an instance when asked; q implements it as a lazy holder.
 */
package com.google.firebase.b;

/**
 * Provides an instance.
 */
public interface a_2<T> {
   T a();
}
