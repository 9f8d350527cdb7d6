/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalnolio.tem.net;

public class CircleImageView {
}
