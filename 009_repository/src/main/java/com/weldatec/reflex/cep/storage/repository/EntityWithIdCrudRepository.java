/*
 * Ties a repository to entries that wrap entity type E under key ID, reusing the map-like keyed
 * operations.
 */
package com.weldatec.reflex.cep.storage.repository;

import java.io.Serializable;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface EntityWithIdCrudRepository<E, ID extends Serializable, EID extends EntityWithId<E, ID>>
        extends MapLikeRepository<EID, ID> {

}
