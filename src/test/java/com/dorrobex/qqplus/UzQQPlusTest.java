/*
 * Drives UzQQPlus through ModuleHost, which calls its jsmethod_ methods and records each callback
 * as a line that starts with the module's simple name and the method. Login answers are checked
 * against the token held in the static UzQQPlus.TENCENT, and @After clears it so each test starts
 * without a session.
 */
package com.dorrobex.qqplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvera.xinwen.ModuleHost;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UzQQPlusTest {

    private static final String MODULE = "com.dorrobex.qqplus.UzQQPlus";
    /**
     * The host makes the module once and keeps it, so host.lines indices follow the order of the
     * calls.
     */
    private final ModuleHost host = new ModuleHost();

    @After
    public void forgetTencent() {
        UzQQPlus.TENCENT = null;
    }

    @Test
    public void loginAnswersTokenOpenIdAndUnionidOrTheRefusal() throws Exception {
        // TENCENT is null before this call, and the test then reads its token, so login is
        // expected to leave an instance there.
        host.call(MODULE, "login", new JSONObject());
        String line = host.lines.get(0);
        assertTrue(line, line.startsWith("UzQQPlus login success "));
        JSONObject ret = new JSONObject(line.substring("UzQQPlus login success ".length()));
        assertEquals(UzQQPlus.TENCENT.getQQToken().getAccessToken(), ret.getString("accessToken"));
        assertEquals(UzQQPlus.TENCENT.getQQToken().getOpenId(), ret.getString("openId"));
        assertTrue(ret.getString("unionid").startsWith("UID_"));

        // An instance with an empty app id must make login answer an error instead of a token.
        UzQQPlus.TENCENT = Tencent.createInstance("", null);
        host.call(MODULE, "login", new JSONObject());
        assertEquals("UzQQPlus login error {\"status\":false} {\"msg\":\"empty app id\"}", host.lines.get(1));
    }

    @Test
    public void shareAnswersSuccessOrTheErrorWithItsCode() throws Exception {
        host.call(MODULE, "share", new JSONObject().put("title", "t").put("summary", "s")
                .put("targetUrl", "https://example.com/news/1").put("imageUrl", "widget://image/share.png"));
        host.call(MODULE, "share", new JSONObject().put("title", "t"));
        assertEquals("UzQQPlus share success {\"status\":true}", host.lines.get(0));
        assertEquals("UzQQPlus share error {\"status\":false} {\"msg\":\"targetUrl is empty\",\"code\":-6}",
                host.lines.get(1));
    }
}
