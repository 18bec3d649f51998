package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import java.util.LinkedHashMap;

import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyObject;

/**
 * Same guest-facing map view as ProxyHashMap, but member keys come back in insertion order.
 */
public class ProxyLinkedHashMap<K extends String, V> extends LinkedHashMap<String, V> implements ProxyObject {

  public ProxyLinkedHashMap() {
    super();
  }

  public ProxyLinkedHashMap(int size) {
    super(size);
  }

  public Object getMember(String key) {
    return super.get(key);
  }

  public Object getMemberKeys() {
    return super.keySet().toArray();
  }

  public boolean hasMember(String key) {
    return super.containsKey(key);
  }

  public void putMember(String key, Value value) {
    // Stores the value converted to a Java object with an unchecked cast to V; type mismatches surface only
    // on later reads.
    super.put(key, (V) value.as(Object.class));
  }

  public boolean removeMember(String key) {
    // False both when the key is absent and when it mapped to null.
    return super.remove(key) != null;
  }
}
