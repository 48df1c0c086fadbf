/*
 * Callback that takes a Request paired with a Response.
 */
package com.dradarex;

interface RequestSender {
  void onResult(Request request, Response response);
}
