package com.sybenor.android.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The error objects of the JS core's callbacks, as the SDK turns them into exceptions (no V8 needed). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TectonicExceptionTest {

    @Test
    public void takesTheCodeAndTheMessageFromTheDetails() throws Exception {
        TectonicException e = TectonicException.create(new JSONObject("{\"details\": {\"code\": 406, \"message\": \"Voting is closed\"}}"));

        assertEquals(406, e.getErrorCode());
        assertEquals("Voting is closed (406)", e.getMessage());
        assertEquals("Error: 515 (515)", TectonicException.create(new JSONObject("{\"message\": \"x\", \"details\": {\"code\": 515}}")).getMessage());
    }
}
