/*
 * Signs a user in through the server and the login screen, records three models for that user with
 * one repeated, then opens the device-history screen. The grid must show each model once, in the
 * order first recorded.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryActivityTest {

    @Test
    public void listsRecordedModels() throws Exception {
        // The uid from sign-in identifies whose models are recorded.
        String uid = TestServer.signIn("devices@example.com", "pw", "Owner").getString("uid");
        for (String model : new String[]{"HOVER-1 H1", "HOVER-1 Spark", "HOVER-1 H1"}) {
            TestServer.post("user.php", "method", "recordModel", "uid", uid, "model", model);
        }
        DeviceHistoryActivity a = Robolectric.setupActivity(DeviceHistoryActivity.class);
        GridView grid = a.findViewById(R.id.grid_view);
        // A non-null adapter is taken as the sign that the list has arrived from the server.
        Wait.until(() -> grid.getAdapter() != null);
        // Three records with one duplicate give two cells, with H1 ahead of Spark.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("HOVER-1 H1", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        assertEquals("HOVER-1 Spark", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
    }
}
