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

/** The backend client against the stand-in: a wrong key or an unreachable host gives no list. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String HOST = "http://127.0.0.1:18080/";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
    }

    @Test
    public void aFailedRequestGivesNoList() {
        ResultModel<RadioModel> refused = ApiClient.getTopChartRadios(HOST, "wrong-key", 0, 10);
        assertFalse(refused.isResultOk());
        assertEquals(401, refused.getStatus());
        assertNull(ApiClient.getTopChartRadios("http://127.0.0.1:1/", "n90s-4f7c2a9e", 0, 10));
        assertNull(ApiClient.fetchCoverUrl("Unknown Song", "Nobody", "cover-8d1b"));
    }
}
