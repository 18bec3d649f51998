package com.weldatec.reflex.ras.internalapi.assessment.messages;

import com.google.common.base.Optional;

/**
 * Interface for keys for {@link Message}s consisting of two members, a main key
 * and an optional sub key.
 */
public interface MessageKey {

	/**
	 * The main key.
	 */
	String getMainKey();
	
	/**
	 * The optional sub key.
	 */
	Optional<String> getSubKey();
}
