/*
 * Sender that wraps each message into a Request together with a fixed session, transport name,
 * event encoder and payload transform, then hands the request and the caller's response to a
 * RequestSender. It holds no mutable state, so every send builds a new request from the same five
 * fields.
 */
package com.dradarex;

final class EventSender<T> implements Sender<T> {

    private final Session transport;
    private final String transportName;
    private final EventEncoder eventEncoder;
    private final PayloadTransform<T, byte[]> payloadTransform;
    private final RequestSender sender;

    EventSender(Session transport, String transportName,
                EventEncoder eventEncoder,
                PayloadTransform<T, byte[]> payloadTransform, RequestSender sender) {
        this.transport = transport;
        this.transportName = transportName;
        this.eventEncoder = eventEncoder;
        this.payloadTransform = payloadTransform;
        this.sender = sender;
    }

    @Override
    public void send(Message<T> message, Response response) {
        // The response object is passed on unchanged, so the result reaches the caller through the
        // RequestSender and not through this class.
        sender.onResult(
                Request.builder()
                        .setTransport(this.transport)
                        .setPayload(message)
                        .setTransportName(this.transportName)
                        .setPayloadTransform(this.payloadTransform)
                        .setEventEncoder(this.eventEncoder)
                        .build(),
                response);
    }
}
