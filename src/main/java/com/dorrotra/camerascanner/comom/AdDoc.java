package com.dorrotra.camerascanner.comom;

/**
 * The ad slot in the document list. It is no page: it has no row and no picture, so export and
 * delete skip it.
 */
public class AdDoc extends Doc {
}
