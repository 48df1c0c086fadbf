package com.dradarex;

/**
 * Sends messages of one payload type; the response hears when each has been scheduled.
 */
interface Sender<T> {
    void send(Message<T> message, Response response);
}
