/*
 * Checks ApiClient's failure results against the backend that TestSupport prepares: a wrong key
 * returns a result marked not ok, while an unreachable host and an unknown cover lookup return
 * null.
 */
package com.galsato.ninetiesmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galsato.ninetiesmusic.model.RadioModel;
import com.galsato.ninetiesmusic.ypylibs.model.ResultModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiClient;
import unnamed.AppConfig;

/** The backend client against the stand-in: a wrong key or an unreachable host gives no list. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
    }

    @Test
    public void aFailedRequestGivesNoList() {
        ResultModel<RadioModel> refused = ApiClient.getTopChartRadios(TestSupport.backend(), "wrong-key", 0, 10);
        assertFalse(refused.isResultOk());
        // 401 is the backend's answer to the wrong key, kept in the result's status.
        assertEquals(401, refused.getStatus());
        // Nothing listens on port 1.
        assertNull(ApiClient.getTopChartRadios("http://localhost:1/", TestSupport.apiKey(), 0, 10));
        // A song the cover service does not know gives a null URL rather than an empty one.
        assertNull(ApiClient.fetchCoverUrl("Unknown Song", "Nobody", AppConfig.getInstance(TestSupport.app()).getCoverApiKey()));
    }
}
