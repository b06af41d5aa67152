/*
 * Declares an empty public class with no fields or methods.
 */
package cn.prinovia.app.circle;

public class ImageEdit {
}
