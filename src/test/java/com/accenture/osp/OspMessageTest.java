/*
 * Tests the osp message centre. In one test, a warning listed in the first tab loses its red dots
 * once it is read. In the other, a push-style intent selects a tab and opens that tab's first
 * message. After the detail screen opens a message, the test waits for the backend's redPoint
 * reply to show no unread warning. Only then does it pause and resume the centre, so the refreshed
 * dots can reflect the read state.
 */
package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.server;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.next;
import static com.accenture.osp.OspSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.accenture.backend.Backend;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.MsgCenterActivity;
import com.accenture.osp.presentation.view.activity.MsgDetailActivity;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The message centre: warning and reminder tabs, reading a message, and the push-open extras. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OspMessageTest {

    @Test public void warningTabListsMessagesAndReadingOneClearsItsDot() throws Exception {
        HomeActivity home = OspHomeTest.ospHome();
        home.findViewById(R.id.ll_message).performClick();
        // The centre is built from the intent the home started. Its controller is kept so that the
        // test can pause and resume it later.
        ActivityController<MsgCenterActivity> c = Robolectric.buildActivity(MsgCenterActivity.class, await(() -> shadowOf(home).getNextStartedActivity())).setup();
        MsgCenterActivity centre = c.get();
        await(() -> shows(centre, "RFID 未绑定"));
        // Tab 0 is the warning tab. Its dot lives in the tab's custom view, not in the tab itself.
        View tabDot = ((TabLayout) centre.findViewById(R.id.tl_mc_tabs)).getTabAt(0).getCustomView().findViewById(R.id.iv_tab_red_pointer);
        await(() -> tabDot.getVisibility() == View.VISIBLE);
        row(centre, "RFID 未绑定").performClick();
        MsgDetailActivity detail = next(centre, MsgDetailActivity.class);
        assertEquals("预警", ((TextView) detail.findViewById(R.id.tv_md_title)).getText().toString());
        assertEquals("门店有 2 台车辆尚未绑定文件 RFID。", ((TextView) detail.findViewById(R.id.tv_md_content)).getText().toString());
        await(() -> server("message/redPoint", "{}").getAsJsonObject("body").get("warningStatus").getAsInt() == 0);   // message/read has answered
        // This lifecycle round trip only follows the backend's confirmed read. The test then
        // relies on the resume to refresh both the tab dot and the row dot.
        c.pause().resume();   // back in the centre: no unread warning left
        await(() -> tabDot.getVisibility() == View.INVISIBLE && row(centre, "RFID 未绑定").findViewById(R.id.iv_msg_red_pointer).getVisibility() == View.INVISIBLE);
    }

    @Test public void pushOpenPicksTheTabAndOpensItsFirstMessage() throws Exception {
        OspHomeTest.ospHome();
        // The reminder is pushed before the centre is built, so it is already the first message of
        // tab 1.
        Backend.pushMessage(102, 0, "盘点提醒", "明天盘点，请准备钥匙");
        // tab_type 1 and isJump 3 are the push extras. The test checks that tab 1 is selected and
        // that its first message's detail opens.
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MsgCenterActivity.class).putExtra("tab_type", 1).putExtra("isJump", 3);
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, push).setup().get();
        assertEquals(1, ((TabLayout) centre.findViewById(R.id.tl_mc_tabs)).getSelectedTabPosition());
        MsgDetailActivity detail = next(centre, MsgDetailActivity.class);
        assertEquals("提醒", ((TextView) detail.findViewById(R.id.tv_md_title)).getText().toString());
        assertEquals("明天盘点，请准备钥匙", ((TextView) detail.findViewById(R.id.tv_md_content)).getText().toString());
    }
}
