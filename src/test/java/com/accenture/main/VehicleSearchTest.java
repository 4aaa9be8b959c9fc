/*
 * Checks the vehicle map screen for each role. open() logs in, taps the search entry on the role's
 * home and builds VehicleSearchActivity from the started intent. map() reads the private aMap
 * field by reflection so markers, circles and polygons can be counted. pick() walks the VIN search
 * list the way a user does and hands its result back to the map screen with receiveResult, after
 * which the test inspects the map again.
 */
package com.accenture.main;

import static com.accenture.main.StartAndLoginTest.dialog;
import static com.accenture.main.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.accenture.main.presentation.view.activity.VehicleSearchActivity;
import com.accenture.main.presentation.view.activity.VehicleSearchListActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Vehicles on the map for the first dealer, fences for auditors only, one vehicle found by VIN, the no-GPS notice. */
@RunWith(AppTestRunner.class)
public class VehicleSearchTest {

    @Test public void auditorSeesDealerFencesVehiclesAndFindsOneByVin() throws Exception {
        VehicleSearchActivity search = open("auditor1", "Audit#2024", com.accenture.auditor.presentation.view.activity.HomeActivity.class);
        AMap map = map(search);
        await(() -> map.getMarkers().size() == 5);   // 2 warehouses, 3 of the 4 vehicles have a position
        // For an auditor, one circle and one polygon are drawn as dealer fences. The visible arrow
        // and the dealer name show that a dealer choice is offered.
        assertEquals(1, map.getCircles().size());
        assertEquals(1, map.getPolygons().size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_vs_arrow).getVisibility());
        assertEquals("Beijing North Motors", ((TextView) search.findViewById(R.id.tv_vs_address)).getText().toString());

        // "ZZZ" is tried first and matches nothing, then "00002" selects one vehicle.
        pick(search, "00002", "ZZZ");
        assertEquals(3, map.getMarkers().size());   // the warehouses and the vehicle found
        // Index 2 is the vehicle, after the two warehouse markers. Its coordinates are compared
        // with a 1e-9 tolerance.
        LatLng at = map.getMarkers().get(2).getPosition();
        assertEquals(39.909, at.latitude, 1e-9);
        assertEquals(116.398, at.longitude, 1e-9);
        // The input shows the full VIN of the picked row, not the typed fragment.
        assertEquals("LBV8W3100PMA00002", ((EditText) search.findViewById(R.id.et_vs_input)).getText().toString());

        pick(search, "00004", null);   // no position
        await(() -> dialog(search, "VehicleNoGpsDialog"));
        // The title bar stays visible while the no-GPS dialog is up.
        assertEquals(View.VISIBLE, search.findViewById(R.id.cl_vs_title_bar).getVisibility());
    }

    @Test public void dealerSeesNoFencesAndNoDealerChoice() throws Exception {
        VehicleSearchActivity search = open("dealer1", "Dealer#2024", com.accenture.dealer.presentation.view.activity.HomeActivity.class);
        AMap map = map(search);
        await(() -> map.getMarkers().size() == 5);
        // A dealer gets no fence shapes at all, and the arrow for choosing a dealer is gone.
        assertEquals(0, map.getCircles().size() + map.getPolygons().size());
        assertEquals(View.GONE, search.findViewById(R.id.iv_vs_arrow).getVisibility());
    }

    /** Home → "search vehicle" → the map screen. */
    private static VehicleSearchActivity open(String name, String password, Class<? extends Activity> home) throws Exception {
        Activity h = TestSupport.home(name, password, home);
        h.findViewById(R.id.ll_search_vehicle).performClick();
        Intent intent = await(() -> Shadows.shadowOf(h).getNextStartedActivity());
        // The screen is started by an action string, which is checked before the activity is built
        // from that intent.
        assertEquals("com.accenture.main.SEARCH_VEHICLE", intent.getAction());
        return Robolectric.buildActivity(VehicleSearchActivity.class, intent).setup().get();
    }

    private static AMap map(VehicleSearchActivity search) throws Exception {
        java.lang.reflect.Field f = VehicleSearchActivity.class.getDeclaredField("aMap");
        f.setAccessible(true);
        return (AMap) f.get(search);
    }

    /** Opens the VIN search list, first tries {@code miss} (no row, the empty text), then picks the one row for {@code vin}. */
    private static void pick(VehicleSearchActivity search, String vin, String miss) throws Exception {
        search.findViewById(R.id.iv_vs_search).performClick();
        // The list is started for a result, and the same intent later keys receiveResult.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(search).getNextStartedActivityForResult();
        VehicleSearchListActivity list = Robolectric.buildActivity(VehicleSearchListActivity.class, started.intent).setup().get();
        EditText input = list.findViewById(R.id.et_vs_search_input);
        RecyclerView rows = list.findViewById(R.id.rv_vs_search);
        if (miss != null) {
            input.setText(miss);
            // A miss shows the empty-address text and leaves the adapter with no items.
            assertEquals(View.VISIBLE, list.findViewById(R.id.tv_rs_address_null).getVisibility());
            assertEquals(0, rows.getAdapter().getItemCount());
        }
        input.setText(vin);
        // The adapter count changes as soon as the text is set, but the row view exists only after
        // layout, hence the await.
        assertEquals(1, rows.getAdapter().getItemCount());
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.tv_rs_address_item).performClick();
        // Tapping the row finishes the list. Its result code is then delivered to the map screen
        // by hand, with no data intent.
        await(list::isFinishing);
        Shadows.shadowOf(search).receiveResult(started.intent, Shadows.shadowOf(list).getResultCode(), null);
    }
}
