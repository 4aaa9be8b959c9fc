package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.home;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.accenture.backend.Backend;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The osp home (role 3): plans, safe-box entries, message red dot, sync, submit and the safe box. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OspHomeTest {

    static HomeActivity ospHome() throws InterruptedException {
        HomeActivity home = home("osp1", "Osp#2024", HomeActivity.class);
        await(() -> shows(home, "Shanghai East Auto inventory"));
        return home;
    }

    @Test public void homeShowsPlansSafeBoxEntriesAndRefreshesTheRedDotOnNewMessage() throws Exception {
        HomeActivity home = ospHome();
        await(() -> shows(home, "今天") && shows(home, "明天"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_open_safe).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bind_rfid).getVisibility());
        TextView dot = home.findViewById(R.id.iv_red_pointer);
        await(() -> dot.getVisibility() == View.VISIBLE && "1".contentEquals(dot.getText()));   // an unread warning
        Backend.pushMessage(102, 0, "盘点提醒", "明天盘点");
        home.sendBroadcast(new Intent("com.accenture.newmessage"));
        await(() -> "2".contentEquals(dot.getText()));   // warning + reminder
    }
}
