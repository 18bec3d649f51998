/*
 * Immutable key made of a required non-empty main key and an optional sub key. Equality and
 * hashing cover both parts, and the string form joins them with a slash.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.weldatec.reflex.ras.internalapi.assessment.messages.MessageKey;

public final class MessageKeyImpl implements MessageKey {

    private final String mainKey;
    
    private final String subKey;
    
    public MessageKeyImpl(String mainKey){
        this(mainKey, null);
    }
    
    public MessageKeyImpl(String mainKey, String subKey){
        // Rejects null or "" with IllegalArgumentException. The sub key may be null.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(mainKey));
        this.mainKey = mainKey;
        this.subKey = subKey;
    }

    @Override
    public String getMainKey() {
        return mainKey;
    }

    public Optional<String> getSubKey() {
        return Optional.fromNullable(subKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()){
            return false;
        }
        MessageKeyImpl other = (MessageKeyImpl) obj;
        return Objects.equal(mainKey, other.mainKey) && Objects.equal(subKey, other.subKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mainKey, subKey);
    }

    @Override
    public String toString() {
        if (subKey == null) {
            return mainKey;
        }
        // For main "range" and sub "max" this yields "range/max". Without a sub key, only the main
        // key is returned.
        return mainKey + "/" + subKey;
    }
}
