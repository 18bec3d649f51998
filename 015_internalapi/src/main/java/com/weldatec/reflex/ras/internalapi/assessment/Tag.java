/*
 * Read-only view of a tag: its name, an optional value, a deque of context strings and an
 * inherited flag.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

import com.google.common.base.Optional;

import java.util.Deque;

public interface Tag{
	
	public String getName();
	public Optional<Object> getValue();
	public Deque<String> getContext ();
	
	public boolean isInherited(); 
}
