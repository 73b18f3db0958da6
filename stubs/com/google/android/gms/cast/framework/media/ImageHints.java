/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the hints for an image. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media;

/**
 * Empty; the library's holds type, width and height.
 */
public class ImageHints {
}
