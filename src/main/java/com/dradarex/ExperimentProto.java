package com.dradarex;

/**
 * The experiment messages that are reported.
 */
final class ExperimentProto {
    private ExperimentProto() {
    }

    /**
     * One running experiment: where it came from, its experiment and variant ids, its start, the
     * event that triggers it with the time allowed for that, and how long it lives.
     */
    static final class Payload {
        public String origin;
        public long experimentStartTimeMillis;
        public String experimentId;
        public String variantId;
        public String triggerEvent;
        public long triggerTimeoutMillis;
        public long timeToLiveMillis;
    }
}
