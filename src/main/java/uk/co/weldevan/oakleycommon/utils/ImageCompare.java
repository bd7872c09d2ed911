/*
 * Declares an empty public class with no fields or methods.
 */
package uk.co.weldevan.oakleycommon.utils;

public class ImageCompare {

}
