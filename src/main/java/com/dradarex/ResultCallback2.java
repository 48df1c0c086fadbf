package com.dradarex;

/**
 * Called with a request and the response that goes with it.
 */
interface ResultCallback2 {
  void onResult(Request request, Response response);
}
