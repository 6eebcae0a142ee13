package com.bratevio.BlueactioSmartKey.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.BlueactioSmartKey.DoorsActivity;
import com.bratevio.BlueactioSmartKey.Pantalla;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.door_list_fragment.DoorChangeLocalPassFragment;
import com.bratevio.BlueactioSmartKey.utils.CircleButton;
import com.bratevio.BlueactioSmartKey.utils.CircleView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.Servicios;
import stubs.StandInDoor;

/** Jobs B1 (start) to B6 (re-enter a door's PIN) of the BLE screens, with stand-in doors. */
@RunWith(RobolectricTestRunner.class)
public class DoorsTest {
    private final StandInDoor front = new StandInDoor("AA:00:00:00:00:01", "Front", "0001", "0001", "1234", "SN1");
    private final StandInDoor back = new StandInDoor("AA:00:00:00:00:02", "Back", "0001", "0002", "5678", "SN2");
    private final StandInDoor garage = new StandInDoor("AA:00:00:00:00:03", "Garage", "0002", "0001", null, "SN3");
    private final StandInDoor gate = new StandInDoor("AA:00:00:00:00:04", "Gate", "0002", "0002", "9999", "SN4").blacklisting();
    private DoorsActivity activity;

    @Before
    public void doorsInRange() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (StandInDoor door : new StandInDoor[]{front, back, garage, gate}) {
            door.enterRange();
        }
    }

    private static BlueactioSQLiteHelper db() {
        return new BlueactioSQLiteHelper(RuntimeEnvironment.getApplication());
    }

    /** Starts with the given doors stored: door, name, PIN, door, name, PIN, … */
    private void start(Object... stored) throws Exception {
        for (int i = 0; i < stored.length; i += 3) {
            StandInDoor door = (StandInDoor) stored[i];
            // SmartDoor takes minor before major, and the PIN goes to the helper beside the door,
            // not into it.
            db().addDoorToDatabase(new SmartDoor(door.mac, null, door.minor, door.major, (String) stored[i + 1]), (String) stored[i + 2]);
        }
        activity = Pantalla.lanzar(DoorsActivity.class);
        // 1200 ms covers the splash, after which the pager exists, as the first test shows.
        Pantalla.esperar(1200);
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Joins title and message with ': ', or gives null when no dialog has been shown.
        return d == null ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /**
     * Waits 40 ms after switching page, then returns the circleButton found by id, which the tests
     * use as that page's open button.
     */
    private CircleButton page(int i) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
        Pantalla.esperar(40);
        return (CircleButton) activity.findViewById(R.id.circleButton);
    }

    private String pinOf(String mac) {
        // Reads each stored PIN back through getPin with the activity. An unknown MAC gives the
        // marker "no door", which then shows in a failed assertion.
        for (SmartDoor d : db().getDoors()) {
            if (d.getMac().equals(mac)) {
                return d.getPin(activity);
            }
        }
        return "no door";
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startShowsTheSplashThenAPageAndADotPerDoor() throws Exception {
        db().addDoorToDatabase(new SmartDoor(front.mac, null, front.minor, front.major, "Front"), "1234");
        db().addDoorToDatabase(new SmartDoor(back.mac, null, back.minor, back.major, "Back"), "5678");
        activity = Pantalla.lanzar(DoorsActivity.class);
        // During the splash the header logo is gone and there is no pager. After 1200 ms the first
        // page shows Front, with one dot per stored door, and only the current dot is filled
        // blueactio_blue.
        assertEquals(View.GONE, activity.findViewById(R.id.header_logo_layout).getVisibility());
        assertNull(activity.findViewById(R.id.pager));
        Pantalla.esperar(1200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_logo_layout).getVisibility());
        assertEquals("Front", ((TextView) activity.findViewById(R.id.listedItemTitle)).getText().toString());
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.counterLinearLayout);
        int blue = activity.getResources().getColor(R.color.blueactio_blue);
        assertEquals(2, dots.getChildCount());
        assertEquals(blue, ((CircleView) dots.getChildAt(0)).getFillColor());
        page(1);
        assertEquals("Back", ((TextView) activity.findViewById(R.id.listedItemTitle)).getText().toString());
        assertEquals(blue, ((CircleView) dots.getChildAt(1)).getFillColor());
        assertFalse(blue == ((CircleView) dots.getChildAt(0)).getFillColor());

        activity.findViewById(R.id.info_floating_button).performClick();
        // The info dialog is titled with the app name and version 1.0, and the add button opens
        // the list of doors in range.
        assertEquals(text(R.string.app_name) + " - 1.0: " + text(R.string.app_info), dialog());
        activity.findViewById(R.id.add_door_footer_button).performClick();
        Pantalla.esperar(40);
        assertNotNull(activity.findViewById(R.id.listView));
    }

    @Test
    public void addListShowsTheDoorsInRangeAndEmptiesWhenTheyLeave() throws Exception {
        start();
        activity.findViewById(R.id.add_door_footer_button).performClick();
        Pantalla.esperar(40);
        // The list fills after Servicios.arrancarPedidos and 1500 ms. Rows read 'Door major-minor'
        // and are sorted so the check does not depend on the order rows arrive in.
        Servicios.arrancarPedidos();
        Pantalla.esperar(1500);
        ListView inRange = (ListView) activity.findViewById(R.id.listView);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < inRange.getCount(); i++) {
            rows.add(((TextView) inRange.getAdapter().getView(i, null, inRange)).getText().toString());
        }
        rows.sort(null);
        assertEquals("[Door 0001-0001, Door 0001-0002, Door 0002-0001, Door 0002-0002]", rows.toString());
        for (StandInDoor door : new StandInDoor[]{front, back, garage, gate}) {
            door.leaveRange();
        }
        // Once every door has left range, advancing the main looper 17 s empties the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(0, inRange.getCount());
    }

    private void addDoor(StandInDoor door, String pin) throws Exception {
        // Opens the add list only when it is not already shown, so the helper can run again after
        // a back-stack pop.
        if (activity.findViewById(R.id.listView) == null) {
            activity.findViewById(R.id.add_door_footer_button).performClick();
            Pantalla.esperar(40);
        }
        Servicios.arrancarPedidos();
        Pantalla.esperar(1500);
        ListView inRange = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < inRange.getCount(); i++) {
            View row = inRange.getAdapter().getView(i, null, inRange);
            // Rows are matched by their major-minor suffix (Front gives "0001-0001"), and the
            // matching row is clicked to reach the PIN entry.
            if (((TextView) row).getText().toString().endsWith(door.major + "-" + door.minor)) {
                inRange.performItemClick(row, i, i);
            }
        }
        Pantalla.esperar(40);
        type(R.id.currentPinTextField, pin);
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(300);
    }

    @Test
    public void addingADoorChecksItsPinOnTheDoor() throws Exception {
        start();
        // A wrong PIN shows door_invalid_passwd and stores nothing, and Gate with its own PIN
        // still gets the blacklisted dialog. After each one the test waits 2600 ms and pops one
        // back-stack entry before the next try.
        addDoor(front, "0000");
        assertEquals(text(R.string.door_invalid_passwd_title) + ": " + text(R.string.door_invalid_passwd_content), dialog());
        assertTrue(db().getDoors().isEmpty());
        Pantalla.esperar(2600);
        activity.getFragmentManager().popBackStackImmediate();
        addDoor(gate, "9999");
        assertEquals(text(R.string.blacklisted_title) + ": " + text(R.string.blacklisted_content), dialog());
        Pantalla.esperar(2600);
        activity.getFragmentManager().popBackStackImmediate();
        // With the right PIN the door is stored with 1234, and its page title reads the name plus
        // major-minor.
        addDoor(front, "1234");
        Pantalla.esperar(2700);
        assertEquals("1234", pinOf(front.mac));
        assertEquals("Front 0001-0001", ((TextView) activity.findViewById(R.id.listedItemTitle)).getText().toString());
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private String shownTitle() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void openingADoorAnswersByItsPinState() throws Exception {
        start(front, "Front", "1234", back, "Back", "0000", garage, "Garage", "1111");
        CircleButton open = page(0);
        open.performClick();
        Pantalla.esperar(200);
        // A successful open turns the button door_opened and counts one opening. About 2.7 s later
        // it is blue and clickable again.
        assertEquals(color(R.color.door_opened), open.getColor());
        assertTrue(open.isDoorOpen());
        assertEquals(1, front.openings());
        Pantalla.esperar(2700);
        assertEquals(color(R.color.blueactio_blue), open.getColor());
        assertTrue(open.isClickable());

        // With Front out of range, the same tap ends after 5600 ms in out_of_range_color and adds
        // no opening.
        front.leaveRange();
        open.performClick();
        Pantalla.esperar(5600);
        assertEquals(color(R.color.out_of_range_color), open.getColor());
        assertEquals(1, front.openings());

        // Garage's page asks for the serial number instead of a PIN, hides the save layout and
        // explains this in a dialog. Lowercase "sn3" is accepted for SN3, and 2468 becomes the PIN
        // both on the door and in the database.
        page(2).performClick();
        Pantalla.esperar(200);
        assertEquals(text(R.string.serial_number), ((TextView) activity.findViewById(R.id.currentPinTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.saveDoorLayout).getVisibility());
        assertEquals(text(R.string.serial_number) + ": " + text(R.string.serial_number_info), dialog());
        type(R.id.currentPinTextField, "sn3");
        type(R.id.newPinTextField, "2468");
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(2800);
        assertEquals("2468", garage.pin());
        assertEquals("2468", pinOf(garage.mac));
        assertNotNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void aDoorWhosePinChangedTakesItsNewPinAgain() throws Exception {
        // Back is stored with 0000 while its door holds 5678, so opening leads to the PIN screen
        // titled Back. A wrong PIN keeps 0000, and the right one replaces it and returns to the
        // pager.
        start(back, "Back", "0000");
        page(0).performClick();
        Pantalla.esperar(200);
        assertEquals("Back", shownTitle());
        type(R.id.currentPinTextField, "1111");
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(200);
        assertEquals(text(R.string.change_password) + ": " + text(R.string.change_password_wrong_pass), dialog());
        Pantalla.esperar(2600);
        assertEquals("0000", pinOf(back.mac));
        type(R.id.currentPinTextField, "5678");
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(200);
        assertEquals(text(R.string.change_password) + ": " + text(R.string.change_password_ok), dialog());
        assertEquals("5678", pinOf(back.mac));
        Pantalla.esperar(2600);
        assertNotNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void settingsRenameChangeThePinOnTheDoorAndDelete() throws Exception {
        start(front, "Front", "1234");
        page(0);
        activity.findViewById(R.id.door_settings).performClick();
        Pantalla.esperar(40);
        // On the settings screen the title field is editable, and saving writes the new name
        // straight away.
        type(R.id.title, "Main entrance");
        activity.findViewById(R.id.buttonSaveDoor).performClick();
        assertEquals("Main entrance", db().getDoors().get(0).getName());
        Pantalla.esperar(2600);

        // Changing the PIN needs the current one: 9999 is refused and the door keeps 1234, while
        // 1234 gives both the door and the database 4321.
        type(R.id.currentPinTextField, "9999");
        type(R.id.newPinTextField, "4321");
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(200);
        assertEquals(text(R.string.change_password) + ": " + text(R.string.change_password_wrong_pass), dialog());
        assertEquals("1234", front.pin());
        Pantalla.esperar(2600);
        type(R.id.currentPinTextField, "1234");
        activity.findViewById(R.id.changePinButton).performClick();
        Pantalla.esperar(200);
        assertEquals(text(R.string.change_password) + ": " + text(R.string.change_password_ok), dialog());
        assertEquals("4321", front.pin());
        assertEquals("4321", pinOf(front.mac));
        // Every log message is checked, and none may contain this fixed string.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("34333231"));
        }
        Pantalla.esperar(2600);

        // Delete asks for confirmation, and after the positive button the table is empty and the
        // pager is shown again.
        activity.findViewById(R.id.buttonDeleteDoor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantalla.esperar(40);
        assertTrue(db().getDoors().isEmpty());
        assertNotNull(activity.findViewById(R.id.pager));
    }

    @Test
    public void aDoorInAScreensArgumentsSurvivesAParcel() throws Exception {
        db().addDoorToDatabase(new SmartDoor(front.mac, null, front.minor, front.major, "Front"), "1234");
        // newInstance stores the door under "selection_door". The Bundle is written to a Parcel
        // and read back with SmartDoor's class loader, and the copy must keep MAC, minor, major
        // and name and still give 1234 from getPin.
        Bundle args = DoorChangeLocalPassFragment.newInstance(db().getDoors().get(0)).getArguments();
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SmartDoor door = parcel.readBundle(SmartDoor.class.getClassLoader()).getParcelable("selection_door");
        assertEquals(front.mac + " " + front.minor + " " + front.major + " Front", door.getMac() + " " + door.getAdb_minor() + " " + door.getAdb_mayor() + " " + door.getName());
        assertEquals("1234", door.getPin(RuntimeEnvironment.getApplication()));
    }
}
