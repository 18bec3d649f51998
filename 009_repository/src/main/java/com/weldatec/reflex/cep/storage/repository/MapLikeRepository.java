/*
 * Narrows the Spring Data repository contract to four keyed operations: save, lookup by key as an
 * Optional, delete, and existence check.
 */
package com.weldatec.reflex.cep.storage.repository;

import java.io.Serializable;
import java.util.Optional;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

@NoRepositoryBean
public interface MapLikeRepository<E, ID extends Serializable> extends Repository<E, ID> {
    void save(E entity);

    Optional<E> findById(ID id);

    void deleteById(ID id);

    boolean existsById(ID id);
}
