/*
 * Tests how a broadcast receiver turns a result broadcast into a call on its login or its share
 * callback. Each case goes through receive: it clears the recorded lines, sets fresh recording
 * contexts on the one shared receiver, delivers the intent and joins what was recorded. The static
 * UzQQPlus.TENCENT changes whether a login answer carries a unionid, so the @After method clears
 * it after each test.
 */
package com.dorrobex.qqplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {

    private final List<String> lines = new ArrayList<>();
    /**
     * One receiver serves every receive call in a test, and its callbacks are replaced each time.
     */
    private final CallbackReceiver receiver = new CallbackReceiver(null, null);

    @After
    public void forgetTencent() {
        UzQQPlus.TENCENT = null;
    }

    /** Delivers one result to fresh login and share callbacks; returns what they were sent. */
    private String receive(Intent intent) {
        // lines is a field, so it must be cleared here or earlier answers would show up in this
        // result.
        lines.clear();
        receiver.setLoginCallBack(recorder("login"));
        receiver.setShareCallBack(recorder("share"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        // An empty string means no callback fired; two joined lines would mean two callbacks
        // fired.
        return String.join("\n", lines);
    }

    private UZModuleContext recorder(String name) {
        // A null err marks success, so a share failure reads e.g. "share error {"status":false}
        // {"code":-1}".
        return new UZModuleContext(null, null, (ret, err) ->
                lines.add(name + (err == null ? " success " + ret : " error " + ret + " " + err)));
    }

    private static Intent result(int resultCode) {
        return new Intent(QQConstants.ACTION).putExtra("resultCode", resultCode);
    }

    @Test
    public void eachResultCodeReachesItsCallback() {
        assertEquals("login success {\"status\":true,\"accessToken\":\"t\",\"openId\":\"o\",\"unionid\":\"u\"}",
                receive(result(QQConstants.LOGIN_SUCCESS).putExtra("token", "t").putExtra("openId", "o")
                        .putExtra("unionid", "u")));
        assertEquals("login error {\"status\":false} {\"msg\":\"denied\"}",
                receive(result(QQConstants.LOGIN_ERROR).putExtra("msg", "denied")));
        assertEquals("share success {\"status\":true}", receive(result(QQConstants.SHARE_SUCCESS)));
        // A cancelled share is expected to answer exactly like a successful one.
        assertEquals("share success {\"status\":true}", receive(result(QQConstants.SHARE_CANCEL)));
        assertEquals("share error {\"status\":false} {\"msg\":\"busy\",\"code\":-6}",
                receive(result(QQConstants.SHARE_ERROR).putExtra("code", -6).putExtra("msg", "busy")));
        // With no code extra, the error is expected to carry code -1 and no msg.
        assertEquals("share error {\"status\":false} {\"code\":-1}", receive(result(QQConstants.SHARE_ERROR)));
    }

    @Test
    public void missingOrUnknownResultCodeAnswersNothing() {
        assertEquals("", receive(new Intent(QQConstants.ACTION).putExtra("msg", "x")));
        // 99 stands for a result code the receiver does not handle, so no callback should fire.
        assertEquals("", receive(result(99)));
    }

    @Test
    public void loginWithoutUnionidFetchesItFromAValidSessionElseAnswersWithoutIt() {
        Intent intent = result(QQConstants.LOGIN_SUCCESS).putExtra("token", "t").putExtra("openId", "o");
        String noUnionid = "login success {\"status\":true,\"accessToken\":\"t\",\"openId\":\"o\"}";
        // With TENCENT null, the answer leaves out unionid.
        assertEquals(noUnionid, receive(intent));

        UzQQPlus.TENCENT = Tencent.createInstance("1", null);
        // An instance that has not logged in still gives no unionid.
        assertEquals(noUnionid, receive(intent));

        // After a login the unionid is fetched, and its value is not fixed, so a pattern is
        // matched: "UID_" then word characters.
        UzQQPlus.TENCENT.login(null, "all", new DefaultUiListener());
        String line = receive(intent);
        assertTrue(line, line.matches(
                "login success \\{\"status\":true,\"accessToken\":\"t\",\"openId\":\"o\",\"unionid\":\"UID_\\w+\"}"));
    }
}
