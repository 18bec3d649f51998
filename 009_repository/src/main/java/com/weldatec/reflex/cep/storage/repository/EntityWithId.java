/*
 * Stores any model object as a JSON string beside its identifier, so one mapping serves every
 * entry type. The constructor writes the entity with a fresh Jackson ObjectMapper, and each
 * getEntity overload parses it back. A null entity becomes a null document and reads back as null.
 * Jackson failures in either direction become IllegalArgumentException with the original message.
 */
package com.weldatec.reflex.cep.storage.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.weldatec.reflex.cep.util.json.JsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Basic;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.springframework.core.ParameterizedTypeReference;

@MappedSuperclass
@Access(AccessType.FIELD)
public abstract class EntityWithId<E, ID extends Serializable> {

    /**
     * The caller supplies the target class, and Transient keeps this getter out of the column
     * mapping.
     */
    @Transient
    public E getEntity(Class<E> type) {
        try {
            return document == null ? null : new ObjectMapper().readValue(document, type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * For generic targets that a Class cannot express, the text is parsed to a tree first and then
     * converted with the type reference.
     */
    @Transient
    public E getEntity(ParameterizedTypeReference<E> type) {
        try {
            if (document == null) return null;
            ObjectMapper objectMapper = new ObjectMapper();
            return JsonUtil.nodeToObject(objectMapper, JsonUtil.stringToNode(objectMapper, document), type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Id
    public final ID id;

    @Basic
    @Lob
    public final String document;

    public EntityWithId(E entity, ID id) {
        if (entity == null) {
            this.document = null;
        } else {
            try {
                this.document = new ObjectMapper().writeValueAsString(entity);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        this.id = id;
    }

    /**
     * Both fields start null, and with field access the persistence provider sets them directly
     * from the row.
     */
    protected EntityWithId() {
        id = null;
        document = null;
    }

    @Override
    @SuppressWarnings("checkstyle:NeedBraces")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityWithId<?, ?> that = (EntityWithId<?, ?>) o;
        // Equality depends on the exact JSON text, so two entries with the same id but differently
        // serialized entities are unequal.
        return Objects.equals(id, that.id) && Objects.equals(document, that.document);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, document);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("document", document)
                .toString();
    }

    public interface Constructor<E, EID extends EntityWithId<E, String>> {
        EID of(E entity, String id);
    }
}
