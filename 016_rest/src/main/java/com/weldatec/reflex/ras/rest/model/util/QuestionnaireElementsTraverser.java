/*
 * Flattens the element tree below a container into one sequence, either depth-first in pre-order
 * or breadth-first by level. Both methods work iteratively over an ArrayDeque, so deep trees do
 * not use up the call stack. The container itself is never part of the result. The order is
 * computed eagerly when the method is called and then wrapped in a FluentIterable for filtering
 * and transforming.
 */
package com.weldatec.reflex.ras.rest.model.util;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.rest.model.QuestionnaireElement;
import com.weldatec.reflex.ras.rest.model.QuestionnaireElementContainer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Traverses {@linkplain QuestionnaireElement questionnaire elements} of a {@linkplain QuestionnaireElementContainer container}.
 * 
 */
public final class QuestionnaireElementsTraverser {

  public static QuestionnaireElementsTraverser traverse(final QuestionnaireElementContainer<?> container) {
    return new QuestionnaireElementsTraverser(container);
  }

  private final QuestionnaireElementContainer<?> container;

  private QuestionnaireElementsTraverser(final QuestionnaireElementContainer<?> container) {
    this.container = container;
  }

  /**
   * For children A (with A1, A2) and B, the result is A, A1, A2, B. Each popped element's children
   * are pushed right away, so its whole subtree comes out before its next sibling.
   */
  public FluentIterable<QuestionnaireElement> inPreOrder() {
    final List<QuestionnaireElement> orderedElements = new ArrayList<QuestionnaireElement>();
    final Deque<QuestionnaireElement> stack = new ArrayDeque<QuestionnaireElement>();

    pushAll(stack, container.getChildElements());
    while (!stack.isEmpty()) {
      final QuestionnaireElement element = stack.pop();
      orderedElements.add(element);
      pushAll(stack, element.getChildElements());
    }
    return newFluentIterable(orderedElements);
  }

  /**
   * For the same tree, children A (with A1, A2) and B, the result is A, B, A1, A2. A first-in,
   * first-out queue finishes each depth before the next one starts.
   */
  public FluentIterable<QuestionnaireElement> inLevelOrder() {
    final List<QuestionnaireElement> orderedElements = new ArrayList<QuestionnaireElement>();
    final Deque<QuestionnaireElement> queue = new ArrayDeque<QuestionnaireElement>();

    offerAll(queue, container.getChildElements());
    while (!queue.isEmpty()) {
      final QuestionnaireElement element = queue.poll();
      orderedElements.add(element);
      offerAll(queue, element.getChildElements());
    }
    return newFluentIterable(orderedElements);
  }

  private static void pushAll(final Deque<QuestionnaireElement> stack, final List<QuestionnaireElement> elements) {
    // A null or empty child list is treated as a leaf.
    if (elements == null || elements.isEmpty()) {
      return;
    }
    // Pushing in reverse leaves the first child on top, so siblings are popped in their original
    // order.
    for (final QuestionnaireElement e : Lists.reverse(elements)) {
      stack.push(e);
    }
  }

  private static void offerAll(final Deque<QuestionnaireElement> queue, final List<QuestionnaireElement> elements) {
    if (elements == null || elements.isEmpty()) {
      return;
    }
    for (final QuestionnaireElement e : elements) {
      queue.offer(e);
    }
  }

  /**
   * Each call to iterator() walks the same precomputed list, so the FluentIterable can be iterated
   * more than once.
   */
  private static FluentIterable<QuestionnaireElement> newFluentIterable(final List<QuestionnaireElement> elements) {
    return new FluentIterable<QuestionnaireElement>() {
      public Iterator<QuestionnaireElement> iterator() {
        return elements.iterator();
      }
    };
  }
}
