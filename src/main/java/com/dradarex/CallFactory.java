package com.dradarex;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.MethodDescriptor;

/**
 * Supplies a {@link ClientCall} to be used for the client call.
 */
public interface CallFactory {
  /** Returns a new {@link ClientCall} for the given method and options. */
  <ReqT, RespT> ClientCall<ReqT, RespT> newCall(
      MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, CallContext dynamicContext);
}
