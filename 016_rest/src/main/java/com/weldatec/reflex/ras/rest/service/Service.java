/*
 * Common contract for services that report whether they can currently serve requests.
 */
package com.weldatec.reflex.ras.rest.service;

public interface Service {

    boolean isAvailable();

}
