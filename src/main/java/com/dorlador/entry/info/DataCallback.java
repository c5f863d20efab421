/*
 * Callback contract through which a response object is handed to a consumer.
 */
package com.dorlador.entry.info;

public interface DataCallback {
    void processData(Object responseObj);
}
