/*
 * Stack of node contexts: enterContext pushes a fresh, empty one, leaveContext pops it, and
 * getCurrentContext throws EmptyStackException if none was entered.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.variabletree;

import java.util.Stack;

final class ContextHolder {
    private final Stack<Context> contexts = new Stack<>();

    boolean isContextAvailable() {
        return !contexts.isEmpty();
    }

    void enterContext() {
        contexts.push(new Context());
    }

    Context getCurrentContext() {
        return contexts.peek();
    }

    void leaveContext() {
        contexts.pop();
    }
}
