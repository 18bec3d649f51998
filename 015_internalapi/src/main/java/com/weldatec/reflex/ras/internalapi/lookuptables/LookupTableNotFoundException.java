/*
 * Unchecked exception declared by LookupTableProvider. It either wraps an underlying cause or
 * carries no cause and no message.
 */
package com.weldatec.reflex.ras.internalapi.lookuptables;

public class LookupTableNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -5179785322932154737L;

    public LookupTableNotFoundException(Throwable cause) {
        super(cause);
    }

    public LookupTableNotFoundException() {
        super();
    }

}
