/*
 * Checks that PreloadTemplateTask passes a template's URL, with the resource cached under it, to
 * the resource manager's loader, and that a stored encoded string keeps its text.
 */
package com.anythink.expressad.reward.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.anythink.expressad.atsignalcommon.windvane.WindVaneWebView;
import com.anythink.expressad.foundation.entity.Campaign;
import com.anythink.expressad.videocommon.cache.ResourceCache;
import com.anythink.expressad.videocommon.setting.RewardSetting;

import config.EncodedStrings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloadTemplateTaskTest {

    @Test
    public void preloadsTheTemplateWithItsCachedResource() {
        String url = "https://cdn.test/reward.html";
        // The resource is cached under the template URL before the task runs, so the task can find
        // it there.
        ResourceCache.getInstance().put(url, "cached");
        List<String> loaded = new ArrayList<>();
        // The loader records each call as the URL and the resource separated by a space.
        RewardCampaignsResourceManager manager =
                new RewardCampaignsResourceManager((u, resource) -> loaded.add(u + " " + resource));

        new PreloadTemplateTask(manager, true, new WindVaneWebView(), new Campaign(new Campaign.RewardTemplate(url)),
                new ArrayList<>(), "unit", new RewardSetting(), "key").run();
        // The assertion holds only after the work queued on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(url + " cached"), loaded);
    }

    @Test
    public void encodedStringsKeepTheirText() {
        // Pins the stored constant, so any change to its text fails this test.
        assertEquals("S1dXU1AZDAxAQlBXQlNTDUBPVkEMQlNKDEJTU1ANYnNqDA==", EncodedStrings.encodedText);
    }
}
