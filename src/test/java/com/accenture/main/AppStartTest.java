/*
 * Checks that the manifest's application is App and that it starts in the uat environment, with
 * the saved version name and the API base URL both set to uat.
 */
package com.accenture.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.net.BaseApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromManifestInUatEnvironment() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals("uat", SharedPreferencesUtil.getInstance(App.getApp()).getSP("sp_version_name"));
        // API_BASE_URL is private, so it is read by reflection from the static field.
        java.lang.reflect.Field url = BaseApi.BaseUrl.class.getDeclaredField("API_BASE_URL");
        url.setAccessible(true);
        assertEquals(BaseApi.BaseUrl.uatValue.Url, url.get(null));
    }
}
