package co.galbelor.app.ui.house.detail;

import static co.galbelor.app.ui.house.detail.HouseDetailJobsTest.openFirstHouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A property's floors: picking one, adding one, and the tour's start view on a picked floor. */
@RunWith(RobolectricTestRunner.class)
public class FloorJobsTest {

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows the list currently holds as children are searched, so a row has to be laid out
        // to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // With FIND_VIEWS_WITH_TEXT, the match is on text a view contains, ignoring case.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test and names the text that was looked for.
        throw new AssertionError("no row shows " + text);
    }

    private static void tap(RecyclerView list, String text) {
        // The click goes to the row's container view, not to the row itself.
        row(list, text).findViewById(R.id.container).performClick();
    }

    @Test
    public void aFloorAddedFromThePickerIsStoredLocallyAndShown() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        // The draft floor exists before launch, so the picker lists Ground floor.
        SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}");
        Activity detail = openFirstHouse(Launcher.launch());

        detail.findViewById(R.id.fh_floor_layout).performClick();
        Activity picker = Launcher.next();
        assertTrue(Launcher.visibleText(picker).contains("Ground floor"));
        picker.findViewById(R.id.add_layout).performClick();
        Activity add = Launcher.next();
        ((TextView) add.findViewById(R.id.input_text)).setText("Attic");
        add.findViewById(R.id.confirm_text_view).performClick();
        // Waits up to about 5 seconds (100 turns of 50 ms) for the add screen to finish after
        // confirming, idling the main looper on each turn.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(add.isFinishing());
        Launcher.returnResult(picker, add);
        assertTrue(picker.isFinishing());
        Launcher.returnResult(detail, picker);

        // The name is shown upper-cased: "Attic" appears as ATTIC.
        assertEquals("ATTIC", ((TextView) detail.findViewById(R.id.fh_floor_name)).getText().toString());
        assertTrue(detail.findViewById(R.id.fh_status).isShown());
        // The backend still counts one floor, the draft posted above; the added Attic stays in the
        // local store.
        assertEquals(1, standin.Backend.house(houseId).get("floors_count").getAsInt());
    }

    @Test
    public void theStartViewIsChosenOnAPickedFloorAndSaved() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        // Two floors with one view each: Kitchen on the ground floor and Terrace on the first
        // floor. Terrace's id is kept for the start-view check.
        long ground = SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        long first = SignedIn.api("POST", "floordraft/", "{\"name\":\"First floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        SignedIn.api("POST", "viewdraft/", "{\"name\":\"Kitchen\",\"floor_id\":" + ground + ",\"image\":\"s3://b/k.jpg\"}");
        long terrace = SignedIn.api("POST", "viewdraft/", "{\"name\":\"Terrace\",\"floor_id\":" + first + ",\"image\":\"s3://b/t.jpg\"}").get("id").getAsLong();
        Activity detail = openFirstHouse(Launcher.launch());

        detail.findViewById(R.id.fh_select_start).performClick();
        Activity start = Launcher.next();
        start.findViewById(R.id.floor_name_relative_layout).performClick();
        Activity picker = Launcher.next();
        // Picking a floor finishes the picker at once.
        tap(picker.findViewById(R.id.recycler_view), "First floor");
        assertTrue(picker.isFinishing());
        Launcher.returnResult(start, picker);
        assertEquals("FIRST FLOOR", ((TextView) start.findViewById(R.id.floor_name_text_view)).getText().toString());

        tap(start.findViewById(R.id.rv), "Terrace");
        Activity dialog = Launcher.next();
        // Checked before the dialog's button is pressed, so the start view is saved on the tap
        // itself.
        assertEquals(terrace, standin.Backend.house(houseId).get("start_view_id").getAsLong());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        Launcher.returnResult(start, dialog);
        assertTrue(start.isFinishing());
        Launcher.returnResult(detail, start);
        detail.findViewById(R.id.fh_floor_layout).performClick();
        picker = Launcher.next();
        // Selects First floor on the detail screen too, so its view list shows Terrace. Terrace's
        // origin mark then shows it as the start view.
        tap(picker.findViewById(R.id.recycler_view), "First floor");
        Launcher.returnResult(detail, picker);
        assertTrue(row(detail.findViewById(R.id.r_house_views_rv), "Terrace").findViewById(R.id.r_view_item_origin).isShown());
    }
}
