/*
 * Declares an empty interface with no constants or methods.
 */
package com.dorlador.entry.soap;

public interface IURL {
}
