/*
 * Declares a class with no fields, constructors or methods.
 */
package com.galvovex.apabikit.txt.selection;

public class LayoutHolder {
}
