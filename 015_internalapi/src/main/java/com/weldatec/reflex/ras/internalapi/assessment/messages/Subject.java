package com.weldatec.reflex.ras.internalapi.assessment.messages;

import com.weldatec.reflex.ras.internalapi.masterdata.translation.ProvidesTranslationPlaceholders;

import java.util.Collection;
import java.util.Set;

/**
 * Interface which define subjects of messages, that is objects that may be concerned by
 * various {@link Message}s. It defines a tree-like structure (see {@link #getSubjects()}).
 */
public interface Subject extends ProvidesTranslationPlaceholders {

	/**
	 * Gets the unique name of the subject, i.e. a String that represents
	 * this subject uniquely among all other subjects.
	 * @return the name of the subject
	 */
	String getName();
	
	/**
	 * Gets the messages for this {@link Subject}.
	 */
	Set<Message> getMessages();
	
	/**
	 * Gets sub-subjects of this {@link Subject}.
	 * 
	 * <p>
	 * <strong>Subjects should not have too many members,
	 * and preferably only have the parent from which they were created.
	 * It is also a good practice to <strong>not have the same subject in multiple concurrent lists</strong>.
	 * Otherwise, translations might be too slow.
	 * For example, the main insured shouldn't be in the list of partners.</strong>
	 * </p>
	 * 
	 * <p>
	 * The messages of sub-subjects should contain a path to the respective sub-subjects.
	 * For example, a message of sub-subject <code>PP1</code> of <code>CT1</code> of <code>GU</code>
	 * should be <code>GU.CT1.PP1</code>. This is especially relevant because sub-subjects may have
	 * a field identical to their parent's.
	 * </p>
	 * 
	 * @return 0..*
	 */
	Collection<Subject> getSubjects();
}
