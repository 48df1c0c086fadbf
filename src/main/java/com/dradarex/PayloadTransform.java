package com.dradarex;

import com.google.android.datatransport.Transformer;

/**
 * Turns a message's payload into what is sent, such as its bytes.
 */
interface PayloadTransform<T, U> extends Transformer<T, U> {
}
