package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.user.AccountPasswordActivity;
import com.ellavia.hover1.utils.CheckAppUpdataUtils;
import com.ellavia.hover1.utils.MultipartEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.HoverServer;

/** The rules the account and ranking jobs rest on: the upload body, medals by rank, version order. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @Test
    public void uploadBodyHasTokenAndFilePartsWithBoundaryAaB03x() throws Exception {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("tok", "upfile", "1.png", new ByteArrayInputStream(new byte[]{1, 2}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertEquals("--AaB03x\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\ntok\r\n"
                + "--AaB03x\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"1.png\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\u0001\u0002\r\n--AaB03x--\r\n", out.toString("ISO-8859-1"));
        assertEquals(out.size(), entity.getContentLength());
    }

    @Test
    public void onlyTheFirstThreeRanksGetMedals() throws Exception {
        for (int i = 1; i <= 4; i++) {
            MyRankingActivityTest.ride(TestServer.signIn("rank" + i + "@test.example", "pw", "R" + i), i, i * 1000);
        }
        MyRankingActivity a = Robolectric.setupActivity(MyRankingActivity.class);
        ListView list = MyRankingActivityTest.listed(a, R.id.ranking_speed_lv);
        int[] medals = {R.mipmap.no_one, R.mipmap.no_two, R.mipmap.no_three, R.mipmap.no_ohter};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String[] row = MyRankingActivityTest.row(list, i).split("\\|");
            assertEquals(String.valueOf(i + 1), row[2]);
            assertEquals(String.valueOf(medals[Math.min(i, 3)]), row[3]);
        }
        assertTrue(list.getAdapter().getCount() >= 4);
    }

    @Test
    public void storeVersionIsComparedByNumber() throws Exception {
        Activity a = Robolectric.setupActivity(AccountPasswordActivity.class);
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.9";
        CheckAppUpdataUtils.checkUpdate(a, "http://127.0.0.1:" + HoverServer.start(0, "1.10") + "/store/apps/details?id=x");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
