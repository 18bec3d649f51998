/*
 * Lets a caller watch one entity by id for updates and removal, and cancel through the returned
 * registration.
 */
package com.weldatec.reflex.cep.storage.repository;

public interface ListenableUpdates<ID, T> {
    interface EntityListener<T> {
        void onUpdate(T entity);
        void onRemoved();

        interface Registration {
            void unregister();
        }
    }

    EntityListener.Registration registerListener(ID id, EntityListener<T> listener);
}
