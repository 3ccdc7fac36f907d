/*
 * Checks the edges of YJTinyPlayerModule's item handling: moving past either end of the list,
 * playing the next item on completion, looping, replacing items and scaling. Most steps are
 * followed by a 100 ms wait so the item they start can report ready before started() or getInfo is
 * read.
 */
package com.ox.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;

import com.ixvera.xinwen.ModuleHost;
import com.ixvera.xinwen.TextureRenderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules under the player's jobs: list bounds, completion, updates and scale types. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextureRenderShadow.class)
public class YJTinyPlayerRulesTest extends PlayerHost {

    @Test
    public void navigationStopsAtBothEndsAndGetInfoTracksThePlayingItem() throws Exception {
        show("{}");
        call("prev", "{}");
        // prev at index 0 starts nothing and shows the no-previous-item toast.
        assertEquals("没有上一集了!", ShadowToast.getTextOfLatestToast());
        step("next", "{}");
        step("next", "{}");
        call("getInfo", "{}");
        assertEquals(2, reply("getInfo").getJSONObject("item").getInt("currentIndex"));
        step("next", "{}");
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
        call("playIndex", "{\"index\": 3}");
        call("playIndex", "{\"index\": -1}");
        // Only the two end-of-list toasts were shown, so out-of-range playIndex values show no
        // toast and, by the next line, start nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("v1", "v2", "v3"), started());
        call("playIndex", "{\"index\": 0}");
        call("getInfo", "{}");
        // getInfo is read with no wait, so currentIndex changes as soon as playIndex is called.
        assertEquals(0, reply("getInfo").getJSONObject("item").getInt("currentIndex"));
        assertEquals("v1", reply("getInfo").getJSONObject("item").getString("vid"));
    }

    @Test
    public void completionPlaysTheNextItemUntilTheLast() throws Exception {
        show("{}");
        // 100 ms from show plus 3100 is past v1's 3000 ms, so completion has started v2; 2100 more
        // passes v2's 2000 ms.
        ModuleHost.waitFor(3100);
        assertEquals(Arrays.asList("v1", "v2"), started());
        ModuleHost.waitFor(2100);
        assertEquals(Arrays.asList("v1", "v2", "v3"), started());
        ModuleHost.waitFor(3100);
        assertEquals(Arrays.asList("v1", "v2", "v3"), started());
        // After v3 ends nothing new starts, and the end-of-list toast is shown.
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loopRepeatsTheItem() throws Exception {
        show("{\"loop\": true}");
        ModuleHost.waitFor(3500);
        assertEquals(Arrays.asList("v1"), started());
        // 100 + 3500 = 3600 ms into a 3000 ms loop puts the position near 600, with no new ready
        // event for the repeat.
        assertTrue(position() < 1000);
    }

    @Test
    public void updateAtIndexReplacesUpToTheLastItemAndLeavesOutOfRange() throws Exception {
        show("{}");
        call("updateAtIndex", "{\"index\": 0, \"data\": {\"vid\": \"z1\", \"url\": \"widget://media/b.mp4\"}}");
        call("updateAtIndex", "{\"index\": 2, \"data\": {\"vid\": \"z3\", \"url\": \"widget://media/b.mp4\"}}");
        // Index 5 and index -1 are outside the three items and change nothing.
        call("updateAtIndex", "{\"index\": 5, \"data\": {\"vid\": \"z5\", \"url\": \"widget://media/b.mp4\"}}");
        call("updateAtIndex", "{\"index\": -1, \"data\": {\"vid\": \"z0\", \"url\": \"widget://media/b.mp4\"}}");
        step("playIndex", "{\"index\": 0}");
        step("playIndex", "{\"index\": 2}");
        // Updates at 0 and at 2, the last index, take effect when those items are played.
        assertEquals(Arrays.asList("v1", "z1", "z3"), started());
    }

    /** ExoPlayer gives up on a missing file after its retries, about 3 s. */
    @Test
    public void missingMediaReportsErrorAndRetriesFromTheErrorView() throws Exception {
        show("{\"data\": [{\"vid\": \"n1\", \"url\": \"widget://media/none.mp4\"}]}");
        ModuleHost.waitFor(3500);
        // The only non-progress event is one code 9.
        assertEquals(Arrays.asList(9), codes());
        host.tap("retry");
        ModuleHost.waitFor(3500);
        // The retry tap sends code 10, then the second failure sends another 9.
        assertEquals(Arrays.asList(9, 10, 9), codes());
    }

    /** A job, then 100 ms for the item it starts to get ready. */
    private void step(String method, String params) throws Exception {
        call(method, params);
        ModuleHost.waitFor(100);
    }

    /** JS 1 fits the video inside, 2 crops it to fill, 3 stretches it; other values change nothing. */
    @Test
    public void scaleTypesMapOntoTheVideoSurface() throws Exception {
        show("{}");
        // Gives a 4:3 video. For a 320×180 view, type 2 gives 320×240, type 3 gives 320×180, and
        // type 1 gives 240×180.
        view().onVideoSizeChanged(160, 120);
        int width = view().getWidth();
        int height = view().getHeight();
        call("setScreenScaleType", "{\"scaleType\": 2}");
        assertSurface(width, width * 3 / 4);
        call("setScreenScaleType", "{\"scaleType\": 3}");
        assertSurface(width, height);
        call("setScreenScaleType", "{\"scaleType\": 1}");
        assertSurface(height * 4 / 3, height);
        call("setScreenScaleType", "{\"scaleType\": 4}");
        // Type 4 keeps the size from type 1.
        assertSurface(height * 4 / 3, height);
    }

    private void assertSurface(int width, int height) {
        // Waits for the layout pass that follows the scale change.
        ModuleHost.waitFor(50);
        TextureView surface = find(view(), TextureView.class);
        // Compares the sizes as one string so a failure shows both dimensions.
        assertEquals(width + "x" + height, surface.getMeasuredWidth() + "x" + surface.getMeasuredHeight());
    }
}
