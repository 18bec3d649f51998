package com.weldatec.reflex.ras.internalapi.assessment.messages;

/**
 * Interface for factories to create {@link Message}s.
 */
public interface MessageFactory {
	
	/**
	 * Creates a {@link Message}.
	 * @param type the type of the message
	 * @param key the key of the message as <i>String</i> which can optionally have
	 * 			  a subkey. Subkeys are separated with a {@code '.'}.
	 * @param subject the affected subject
     * @param propagated whether this is a propagated message
     * @return the new message
	 */
	Message createMessage(Message.Type type, String key, Subject subject, boolean propagated);

    /**
     * Creates a {@link Message}; here the member follows the subject.
     * @param type the type of the message
     * @param key the key of the message as <i>String</i>
     * @param subject the affected subject
     * @param member the member this message refers to
     * @param propagated whether this is a propagated message
     * @return the new message
     */
    Message createMessage(Message.Type type, String key, Subject subject, String member, boolean propagated);

    /**
	 * Creates a {@link Message}.
	 * @param type the type of the message
	 * @param key the key of the message as <i>String</i> which can optionally have
	 * 			  a subkey. Subkeys are separated with a {@code '.'}.
	 * @param member the member this message refers to
	 * @param subject the affected subject
     * @param propagated whether this is a propagated message
     * @return the new message
	 */
	Message createMessage(Message.Type type, String key, String member, Subject subject, boolean propagated);

    /**
     * Creates a {@link Message}.
     * @param type    the type of the message
     * @param key     the key of the message as <i>String</i> which can optionally have
     *                a subkey. Subkeys are separated with a {@code '.'}.
     * @param member  the member this message refers to
     * @param subject the affected subject
     * @param label   the message label indicating the part that is concerned by this message
     * @param propagated whether this is a propagated message
     * @return the new message
     */
    Message createMessage(Message.Type type, String key, String member, Subject subject, String label, boolean propagated);

	/**
	 * Creates a {@link Message}.
	 * @param type the type of the message
	 * @param key the key of the message
	 * @param member the member this message refers to
	 * @param subject the affected subject
     * @param propagated whether this is a propagated message
     * @return the new message
	 */
	Message createMessage(Message.Type type, MessageKey key, Subject subject, String member, boolean propagated);
}
