/*
 * Registrar that supplies the list of components a runtime takes in.
 */
package com.google.firebase.components;

import java.util.List;

/**
 * Hands its components to the runtime.
 */
public interface d {
   List<a_2<?>> getComponents();
}
