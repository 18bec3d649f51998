package com.weldatec.reflex.ras.rest.service;

/**
 * Names a service and its class; built once by each service's static describe().
 */
public final class ServiceDescriptor {

    private final String name;

    private final Class<? extends Service> serviceClass;

    private final String description;

    public ServiceDescriptor(String name, Class<? extends Service> serviceClass, String description) {
        this.name = name;
        this.serviceClass = serviceClass;
        this.description = description;
    }

}
