/*
 * Bundles what a sender needs to hand on one message: the transport session, the message, the
 * transport's name, the transform that turns the payload into bytes, and the event encoder. A
 * Request is made only through its Builder. Each setter stores one value and returns the same
 * builder so calls can be chained, and build copies the builder's current values into a new
 * Request whose fields never change. Nothing is checked, so any value that was never set stays
 * null.
 */
package com.dradarex;

/**
 * A message as a sender hands it on: with its transport, transport name, payload transform and
 * encoder.
 */
final class Request {
    private final Session transport;
    private final Message<?> payload;
    private final String transportName;
    private final PayloadTransform<?, byte[]> payloadTransform;
    private final EventEncoder eventEncoder;

    /**
     * The values are copied, so changing the builder after build leaves earlier Requests as they
     * were.
     */
    private Request(Builder builder) {
        this.transport = builder.transport;
        this.payload = builder.payload;
        this.transportName = builder.transportName;
        this.payloadTransform = builder.payloadTransform;
        this.eventEncoder = builder.eventEncoder;
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private Session transport;
        private Message<?> payload;
        private String transportName;
        private PayloadTransform<?, byte[]> payloadTransform;
        private EventEncoder eventEncoder;

        Builder setTransport(Session transport) {
            this.transport = transport;
            return this;
        }

        Builder setPayload(Message<?> payload) {
            this.payload = payload;
            return this;
        }

        Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        Builder setPayloadTransform(PayloadTransform<?, byte[]> payloadTransform) {
            this.payloadTransform = payloadTransform;
            return this;
        }

        Builder setEventEncoder(EventEncoder eventEncoder) {
            this.eventEncoder = eventEncoder;
            return this;
        }

        Request build() {
            return new Request(this);
        }
    }
}
