package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import java.util.HashMap;

import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyObject;

/**
 * Lets a host map be read and written from guest-language code as an object whose members are the
 * map keys.
 */
public class ProxyHashMap<K extends String, V> extends HashMap<String, V> implements ProxyObject {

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
    // Writes from the guest side store the value converted to a Java object, a host object
    // unwrapped; the cast is unchecked, so a wrong type only fails when the value is read as V.
    super.put(key, (V) value.as(Object.class));
  }

  public boolean removeMember(String key) {
    return super.remove(key) != null;
  }

}
