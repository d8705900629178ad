package com.bellalio.videoeditor.videomaker.videoshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RequestIdUtilTest {

    @Test
    public void everyCallGivesANewWellFormedId() {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            String id = RequestIdUtil.createRequestId();
            // A UUID in its canonical text form reads back to the same text.
            assertEquals(id, UUID.fromString(id).toString());
            ids.add(id);
        }
        assertEquals(100, ids.size());
        assertNotEquals(RequestIdUtil.createRequestId(), RequestIdUtil.createRequestId());
    }
}
