/*
 * Holds one experiment assignment read from a string map and turns it into an
 * ExperimentProto.Payload. fromMap first checks that every required key is present, then parses
 * the start time and the two durations, and wraps parse failures in LoadException. triggerEvent is
 * optional and is stored as an empty string when absent, which toPayload turns back into null.
 */
package com.dradarex;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ExperimentInfo {
    private final String experimentId;
    private final String variantId;
    private final String triggerEvent;
    private final Date startTime;
    private final long triggerTimeoutMillis;
    private final long timeToLiveMillis;
    /**
     * These are the keys fromMap insists on; triggerEvent is left out because it has a default.
     */
    private static final String[] REQUIRED_KEYS = new String[]{"experimentId", "experimentStartTime", "timeToLiveMillis", "triggerTimeoutMillis", "variantId"};
    /**
     * The pattern carries no zone, so times are read in the formatter's default time zone.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public ExperimentInfo(String experimentId, String variantId, String triggerEvent, Date startTime, long triggerTimeoutMillis, long timeToLiveMillis) {
        this.experimentId = experimentId;
        this.variantId = variantId;
        this.triggerEvent = triggerEvent;
        this.startTime = startTime;
        this.triggerTimeoutMillis = triggerTimeoutMillis;
        this.timeToLiveMillis = timeToLiveMillis;
    }

    static ExperimentInfo fromMap(Map<String, String> map) throws LoadException {
        checkRequiredKeys(map);
        try {
            Date date = DATE_FORMAT.parse(map.get("experimentStartTime"));
            // Durations must be plain decimal longs: for example "1500" parses, while "1.5" throws
            // and is rethrown as LoadException.
            long triggerTimeout = Long.parseLong(map.get("triggerTimeoutMillis"));
            long timeToLive = Long.parseLong(map.get("timeToLiveMillis"));
            return new ExperimentInfo(map.get("experimentId"), map.get("variantId"), map.containsKey("triggerEvent") ? map.get("triggerEvent") : "", date, triggerTimeout, timeToLive);
        } catch (ParseException parseException) {
            throw new LoadException("Could not process experiment: parsing experiment start time failed.", parseException);
        } catch (NumberFormatException numberFormatException) {
            throw new LoadException("Could not process experiment: one of the durations could not be converted into a long.", numberFormatException);
        }
    }

    private static void checkRequiredKeys(Map<String, String> map) throws LoadException {
        // Collects every missing key before throwing, so one exception names them all. For
        // example, a map with only experimentId and variantId reports [experimentStartTime,
        // timeToLiveMillis, triggerTimeoutMillis], in REQUIRED_KEYS order.
        ArrayList arrayList = new ArrayList();
        int i = REQUIRED_KEYS.length;
        byte b = 0;
        while (true) {
            if (b < i) {
                String str = REQUIRED_KEYS[b];
                if (!map.containsKey(str))
                    arrayList.add(str);
                b++;
                continue;
            }
            if (!arrayList.isEmpty())
                throw new LoadException(String.format("The following keys are missing from the experiment info map: %s", new Object[] { arrayList }));
            return;
        }
    }

    String getExperimentId() {
        return this.experimentId;
    }

    long getStartTimeMillis() {
        return this.startTime.getTime();
    }

    ExperimentProto.Payload toPayload(String origin) {
        ExperimentProto.Payload payload = new ExperimentProto.Payload();
        payload.origin = origin;
        payload.experimentStartTimeMillis = getStartTimeMillis();
        payload.experimentId = this.experimentId;
        payload.variantId = this.variantId;
        String trigger = this.triggerEvent;
        // Empty and null triggers both become null, so an absent trigger reaches the payload as
        // null rather than as an empty string.
        if (TextUtils.isEmpty(trigger))
            trigger = null;
        payload.triggerEvent = trigger;
        payload.triggerTimeoutMillis = this.triggerTimeoutMillis;
        payload.timeToLiveMillis = this.timeToLiveMillis;
        return payload;
    }
}
