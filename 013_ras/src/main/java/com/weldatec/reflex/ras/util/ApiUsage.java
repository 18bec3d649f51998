package com.weldatec.reflex.ras.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Container for Repeatable {@link UsedBy}
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ApiUsage {

	/**
	 * Holds repeated UsedBy annotations; with SOURCE retention they are dropped at compile time.
	 */
	UsedBy[] value();
}
