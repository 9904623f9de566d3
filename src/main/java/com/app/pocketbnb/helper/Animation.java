/*
 * Declares the Animation helper class, which has no fields or methods.
 */
package com.app.pocketbnb.helper;

public class Animation {
}
