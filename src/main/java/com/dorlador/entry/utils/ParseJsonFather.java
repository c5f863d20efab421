/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorlador.entry.utils;

public class ParseJsonFather {
}
