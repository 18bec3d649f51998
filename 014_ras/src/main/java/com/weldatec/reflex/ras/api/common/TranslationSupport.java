/*
 * Exposes the two display strings of an object, a label and a help text.
 */
package com.weldatec.reflex.ras.api.common;

public interface TranslationSupport {

  String getLabel();

  String getHelpText();

}
