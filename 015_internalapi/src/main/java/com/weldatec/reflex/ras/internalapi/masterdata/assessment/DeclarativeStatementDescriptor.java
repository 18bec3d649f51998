/*
 * Value object for one declarative statement, made of a sub key, its text and a compound id.
 * equals and hashCode use all three fields, so each must be non-null or those methods throw a
 * NullPointerException. Equality uses instanceof, so an instance of a subclass can equal an
 * instance of this class.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import java.io.Serializable;

public class DeclarativeStatementDescriptor implements Serializable {

    private final String subKey;
    private final String text;
    private final String compoundId;

    public DeclarativeStatementDescriptor(final String subKey, final String text, final String compoundId) {
	this.subKey = subKey;
	this.text = text;
	this.compoundId = compoundId;
    }

    @Override
    public int hashCode() {
	int result = subKey.hashCode();
	result = 31 * result + text.hashCode();
	result = 31 * result + compoundId.hashCode();
	return result;
    }

    @Override
    public boolean equals(final Object o) {
	if (this == o) {
	    return true;
	}
	if (!(o instanceof DeclarativeStatementDescriptor)) {
	    return false;
	}

	final DeclarativeStatementDescriptor that = (DeclarativeStatementDescriptor) o;

	if (!subKey.equals(that.subKey)) {
	    return false;
	}
	if (!text.equals(that.text)) {
	    return false;
	}
	return compoundId.equals(that.compoundId);
    }

    public String getSubKey() {
	return subKey;
    }

    public String getText() {
	return text;
    }

    /**
     * Hands back the compound id field; no separate language value is stored.
     */
    public String getLanguage() {
	return compoundId;
    }
}
