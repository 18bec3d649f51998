/*
 * Contract for objects that expose validation messages, either all of them or filtered by type.
 */
package com.weldatec.reflex.ras.rest.model;

import java.util.List;

public interface Validated {

    List< ValidationMessage > getMessages( );

    List< ValidationMessage > getMessages( ValidationMessageType type );

}
