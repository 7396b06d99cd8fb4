/*
 * Saves an access token through one CoreStorageRepository and reads the raw shared-preferences
 * value to check that the token's payload is not visible in it. A second repository on the same
 * context must decrypt the token, and clearing it must leave nothing to read.
 */
package co.evrato.fc.mid_core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreStorageRepositoryTest {

    @Test
    public void theAccessTokenIsKeptEncryptedUnderStoredKeysUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new CoreStorageRepository(context).saveAccessToken("header.payload.signature");

        String stored = context.getSharedPreferences(CoreStorageKeys.MID_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString(CoreStorageKeys.MID_ACCESS_TOKEN, null);
        // This only proves that the middle segment is not stored as plain text.
        assertFalse(stored.contains("payload"));
        // Another repository reads it back with the keys stored beside it.
        CoreStorageRepository repository = new CoreStorageRepository(context);
        assertEquals("header.payload.signature", repository.getAccessToken());

        repository.clearAccessToken();
        // Once cleared, the read gives null rather than an empty string.
        assertNull(repository.getAccessToken());
    }
}
