/*
 * Helper library appended to the flex rules of every knowledge base. The runtime calls only the
 * knowledge base's own rule functions, so nothing is defined here.
 */
