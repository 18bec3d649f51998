package com.weldatec.reflex.ras.internalapi.assessment.messages;

import com.google.common.base.Optional;

/**
 * A message — which might be a warning, an error, or a hint.
 */
public interface Message {

	/**
	 * The type of the message.
	 */
	enum Type {
		/**
		 * A hint.
		 */
		HINT,
		
		/**
		 * A warning.
		 */
		WARNING,
		
		/**
		 * An error.
		 */
		ERROR
	};

	/**
	 * Gets the affected subject.
	 */
	public Subject getSubject();

    /**
     * Gets the subject which sent this message.
     * <p>
     * In case this is a message sent from a lower subject to an upper subject, such an
     * "upwards bubbling" message would be augmented by the member information of the lower
     * subject that sent this message: to tell the user which lower-subject this message referred to.
     * The message is augmented through {@link #getMember()}.
     * <p>
     * This method will return the subject which sent the message. That is, it returns the lower subject
     * in aforementioned case.
     * <p>
     * In case this is a normal message directly sent to its respective {@link #getSubject()}, this method
     * will return the subject of this message.
     *
     * @return the "real" subject of this message
     */
    public Subject getRealSubject();
	
	/**
	 * Gets the type of the message.
	 */
	public Type getType();
	
	/**
	 * Gets the member this message concerns.
	 * <p>
	 * In case a message is propagated "upwards" from lower subjects, such as from a direct insured to its
	 * insurer (see {@link #isPropagated()}), we "augment" the respective message for the receiving subject.
	 * It is "augmented" by the member of the subject from which this message was propagated.
	 * In this case, during localization, we alter the key such that the member of this message will be the
	 * first member, even though the place-holder for the subject may imply otherwise. We then
	 * retrieve the message string "on behalf of", e.g. based on, the subject of this message, that is the
	 * receiving subject.
	 * </p>
	 * 
	 * <p>
	 * <strong>Example of member concatenation scheme:</strong>
	 * <br>
	 * Assume there are two subjects, an upper <b>U</b> and a lower <b>L</b>.
	 * Let <b>L</b> send a message with the format string
	 * "<code>only i have this string with a %{m0}</code>".
	 * A message with given member value "<code>mref</code>" would then
	 * show as "<code>only i have this string with a mref</code>" on <b>L</b>.
	 * Let <b>U</b> now get the same message (propagated, see {@link #isPropagated()}),
	 * but assume <b>L</b> has named it AS_CAPTION instead of AS_REF.
	 * <b>U</b> would see:
	 * "<code>only i have this string with a mref caption mref</code>".
	 * (L has mref as member, hence this text: "<code>with a mref</code>")
	 * </p>
	 */
	public Optional<String> getMember();
	
	/**
	 * Gets whether this message was sent on behalf of another subject, and this message only
	 * references given subject.
	 */
	boolean isPropagated();
	
	/**
	 * Gets the key of the message.
	 */
	public MessageKey getKey();
	
	/**
	 * Gets the label of this message.
	 * The label indicates the referenced part in the subject.
	 * Like the member, it is optional and only set if given explicitly.
	 */
	String getLabel();
}
