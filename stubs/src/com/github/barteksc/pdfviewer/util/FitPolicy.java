/*
 * Stand-in for the PDF viewer's fit policy: the served viewer's renderer is native code that
 * can't load here.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    /**
     * Only BOTH here; the library's enum also has WIDTH and HEIGHT.
     */
    BOTH
}
