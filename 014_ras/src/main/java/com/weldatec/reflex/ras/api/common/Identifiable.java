/*
 * Contract for objects that expose a string identifier through getId.
 */
package com.weldatec.reflex.ras.api.common;

public interface Identifiable {

  String getId();

}
