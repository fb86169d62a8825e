/*
 * Tests how a manager adds hardware: gateways and devices found by a scanned code, and controllers
 * heard over Bluetooth through SimulatedLocks. The scanner paths skip the camera by calling the
 * scanner's own detection handler with a built barcode, then follow the screens it starts with
 * shadowOf(...).nextStartedActivity: the gateway form, the add-lock form and its upload queue, or
 * the keypad setup form. Success is judged by the records on the fake server and by the local
 * queue in the database. SimulatedLocks is cleared before and after each test, because the devices
 * it holds are shared by all tests.
 */
package com.ixlatix.storagesmartentry.ui.qrscanner

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.util.SparseArray
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.ui.more.ScanLockActivity
import org.junit.Assert.assertTrue
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.more.AddGatewayActivity
import com.ixlatix.storagesmartentry.ui.units.AddLockActivity
import com.ixlatix.storagesmartentry.ui.units.SetupKeypadActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest
import com.ixlatix.storagesmartentry.views.FormCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddingHardwareTest {
    @get:Rule val session = TestSession()

    /** Hands a code to the scanner's own detection handler, as the camera's detector would. */
    private fun scan(scanner: ScanQrActivity, format: Int, code: String) {
        // The display value and the raw value are set to the same text.
        val barcode = Barcode().apply { this.format = format; displayValue = code; rawValue = code }
        val items = SparseArray<Barcode>().apply { put(0, barcode) }
        // DetectorProcessor is an inner class of the scanner, so it is built through the activity;
        // the detections carry no frame data.
        scanner.DetectorProcessor().receiveDetections(Detector.Detections(items, null, true))
    }

    /**
     * bulkUpload is false unless a test asks for the queue mode.
     */
    private fun openScanner(scanType: String, bulkUpload: Boolean = false): ScanQrActivity {
        val main = session.login("manager@example.com", "5678")
        // the intent More -> "Add gateway" and the "+" menu send
        val intent = Intent(main, ScanQrActivity::class.java).putExtra("scanType", scanType).putExtra("bulkUpload", bulkUpload)
        return session.start(intent) as ScanQrActivity
    }

    private fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()

    @Test fun addGatewayByItsDataMatrix() {
        val scanner = openScanner("gateway")
        // A Data Matrix holding only the serial is enough to open the gateway form.
        scan(scanner, Barcode.DATA_MATRIX, "GW-0050")
        val add = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as AddGatewayActivity
        // The scanned serial is carried into the form.
        assertEquals("GW-0050", add.findViewById<android.widget.TextView>(R.id.serial).text.toString())
        val save = add.findViewById<Button>(R.id.save_button)
        add.findViewById<EditText>(R.id.name_text).setText("Back gate gateway")
        assertFalse(save.isEnabled)   // comments still empty
        add.findViewById<EditText>(R.id.comments_text).setText("On the pole by the back gate")
        save.performClick()
        // A successful save goes back to MainActivity.
        val next = session.await { shadowOf(add).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The server record is found by the scanned serial and must carry the typed name.
        val gateway = session.server.find("gateways", "serial", "GW-0050")!!
        assertEquals("Back gate gateway", gateway.get("gatewayName").asString)
    }

    @Test fun addGatewayWhoseSerialIsTakenShowsTheError() {
        val scanner = openScanner("gateway")
        // a QR code with the serial first, of a gateway the site already has
        scan(scanner, Barcode.QR_CODE, "{\"SN\":\"GW-0001\",\"mac\":\"x\"}")
        val add = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as AddGatewayActivity
        add.findViewById<EditText>(R.id.name_text).setText("Second office gateway")
        add.findViewById<EditText>(R.id.comments_text).setText("Duplicate")
        add.findViewById<Button>(R.id.save_button).performClick()
        // Saving a serial the site already has shows an error dialog.
        session.await { lastDialog()?.takeIf { it.isShowing } }
        // On that error no screen is started.
        assertNull(shadowOf(add).nextStartedActivity)
        // The server still holds exactly one gateway with that serial.
        assertEquals(1, session.server.objects("gateways").count { it.get("serial").asString == "GW-0001" })
    }

    @Test fun addDevicesByQrCodeToTheQueueAndUploadThem() {
        val scanner = openScanner("unit", bulkUpload = true)
        // The first field of the semicolon-separated code becomes the mac extra of the add-lock
        // intent.
        scan(scanner, Barcode.QR_CODE, "AA:BB:CC:00:00:48;3E;X")
        val addIntent = session.await { shadowOf(scanner).nextStartedActivity }
        assertEquals("AA:BB:CC:00:00:48", addIntent.getStringExtra("mac"))
        val add = session.start(addIntent) as AddLockActivity
        // error path: nothing typed yet
        add.findViewById<Button>(R.id.save_btn).performClick()
        val missing = session.await { lastDialog()?.takeIf { it.isShowing } }
        // The dialog's message must be the missing-field text.
        assertEquals(add.getString(R.string.missing_field), missing.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        // Dismissed before the form is filled in.
        missing.dismiss()

        add.findViewById<EditText>(R.id.name_edit_text).setText("B48")
        add.findViewById<Button>(R.id.save_btn).performClick()
        // In bulk mode the save opens the queue screen instead of uploading.
        val queueIntent = session.await { shadowOf(add).nextStartedActivity }
        assertEquals(QRLocksActivity::class.java.name, queueIntent.component!!.className)
        // One row is now queued in the local database.
        assertEquals(1, session.result<Int> { DatabaseHelper(session.app).qrLockCount(it) })

        val queue = session.start(queueIntent) as QRLocksActivity
        val list = queue.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { list.adapter?.itemCount?.takeIf { it == 1 } }

        // the queued item gets a zone from the zone picker, kept when the user goes back
        UnitsJobsTest.layout(list)
        // The first queued row opens its detail screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = session.start(shadowOf(queue).nextStartedActivity) as QRLockDetailActivity
        // pickFirstZone selects a zone through the zone field and returns its uuid.
        val zoneUUID = UnitsJobsTest.pickFirstZone(session, detail, detail.findViewById(R.id.zone_edit_text))
        detail.onBackPressed()
        // After Back, the single stored queue entry must hold the picked zone.
        session.await { session.result<Array<QRLock>?> { DatabaseHelper(session.app).allQrLocks(it) }?.singleOrNull()?.takeIf { it.zoneUUID == zoneUUID } }

        queue.findViewById<android.view.View>(R.id.upload_button).performClick()
        // Upload asks for confirmation through an AppCompat dialog.
        val confirm = session.await { lastDialog() as? androidx.appcompat.app.AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the upload the server holds the lock by its mac, named as typed.
        val lock = session.await { session.server.find("locks", "mac", "AA:BB:CC:00:00:48") }
        assertEquals("B48", lock.get("name").asString)
        val unit = session.server.find("units", "uuid", lock.get("unitUUID").asString)!!
        // The new lock's unit is placed in exactly the picked zone.
        assertEquals(zoneUUID, unit.getAsJsonArray("zoneUUIDs").single().asString)
        session.await { queue.isFinishing.takeIf { it } }
        // The queue is emptied locally once the upload ends.
        assertEquals(0, session.result<Int> { DatabaseHelper(session.app).qrLockCount(it) })
    }

    @Test fun addKeypadByItsQrCode() {
        val scanner = openScanner("unit")
        // A JSON QR code with a hardware version opens the keypad setup form, not the add-lock
        // form.
        scan(scanner, Barcode.QR_CODE, "{\"mac\":\"AA:BB:CC:00:00:49\",\"hwVersion\":\"4K\",\"SN\":\"KP-49\"}")
        val setup = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as SetupKeypadActivity
        val list = setup.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { list.adapter?.itemCount?.takeIf { it > 0 } }
        // measure(0, 0) passes UNSPECIFIED specs; the 1000x10000 layout is tall enough for
        // position 8 to get a view holder, else !! below fails.
        list.measure(0, 0); list.layout(0, 0, 1000, 10000)
        // The save button sits in the row at adapter position 8.
        val save = list.findViewHolderForAdapterPosition(8)!!.itemView.findViewById<Button>(R.id.button)
        // error path: Save stays off while the keypad has no name
        save.performClick()
        // Without a name the tap starts nothing.
        assertNull(shadowOf(setup).nextStartedActivity)

        (list.findViewHolderForAdapterPosition(2) as FormCell).editText.setText("Front gate keypad")
        save.performClick()
        val next = session.await { shadowOf(setup).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // the form closes, so Back cannot save the keypad twice
        assertTrue(setup.isFinishing)
        val keypad = session.server.find("locks", "mac", "AA:BB:CC:00:00:49")!!
        assertEquals("Front gate keypad", keypad.get("name").asString)
        // The new keypad's server record carries a serial.
        assertNotNull(keypad.get("serial"))
    }

    /**
     * Removes any simulated devices left from an earlier test before this one starts.
     */
    @org.junit.Before fun nothingInRange() = SimulatedLocks.clear()

    /**
     * Clears again after each test so that no device stays in range for the next one.
     */
    @org.junit.After fun outOfRange() = SimulatedLocks.clear()

    /** The scanner's rows (laid out) by the name they show. */
    private fun deviceRows(list: RecyclerView): List<String> {
        // Lays out the list at 1000x4000 and reads each row's name in screen order.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.name_view).text.toString() }
    }

    /**
     * indexOf gives the child index of the matching name, or -1, which becomes null, so the wait
     * retries until the row shows.
     */
    private fun deviceRow(list: RecyclerView, name: String): android.view.View = session.await {
        deviceRows(list).indexOf(name).takeIf { it >= 0 }?.let { list.getChildAt(it) }
    }

    /** The manager's "+" menu -> "Add unit controller": the Bluetooth scanner in add mode. */
    private fun openAddScanner(): ScanLockActivity {
        val main = session.login("manager@example.com", "5678") as MainActivity
        // The "+" menu item opens a fragment tagged "add", whose view is awaited.
        shadowOf(main).clickMenuItem(R.id.action_add)
        val menu = session.await { main.supportFragmentManager.findFragmentByTag("add")?.view }
        // This entry of the menu opens the Bluetooth scanner in add mode.
        menu.findViewById<android.view.View>(R.id.top_add_layout).performClick()
        return session.start(session.await { shadowOf(main).nextStartedActivity }) as ScanLockActivity
    }

    /** J47: a new controller heard over Bluetooth is named, placed and queued for upload. */
    @Test fun addUnitControllerFoundByBluetoothScan() {
        // The second value is the signal strength; the lock scanner test below shows a higher
        // value sorted first.
        SimulatedLocks.inRange("AA:BB:CC:00:00:47", -50, "2E")
        val scan = openAddScanner()
        // The scanner's row is named by the device's mac.
        deviceRow(scan.findViewById(R.id.recycler_view), "AA:BB:CC:00:00:47").performClick()
        val add = session.start(session.await { shadowOf(scan).nextStartedActivity }) as AddLockActivity
        add.findViewById<EditText>(R.id.name_edit_text).setText("A113")
        // The location field opens a picker for a result.
        add.findViewById<android.view.View>(R.id.location_edit_text).performClick()
        val pick = shadowOf(add).nextStartedActivityForResult
        val picker = session.start(pick.intent)
        // The picker's row is found with the row helper from the more package and its result is
        // forwarded to the form by hand.
        com.ixlatix.storagesmartentry.ui.more.row(picker, picker.getString(R.string.indoor)).performClick()
        shadowOf(add).receiveResult(pick.intent, android.app.Activity.RESULT_OK, shadowOf(picker).resultIntent)
        add.findViewById<Button>(R.id.save_btn).performClick()
        assertEquals(QRLocksActivity::class.java.name, session.await { shadowOf(add).nextStartedActivity }.component!!.className)
        // Saving queues the controller locally instead of uploading it, with the mac, name and
        // location as entered.
        val queued = session.result<Array<QRLock>?> { DatabaseHelper(session.app).allQrLocks(it) }!!.single()
        assertEquals("AA:BB:CC:00:00:47", queued.mac)
        assertEquals("A113", queued.unitName)
        assertEquals("indoor", queued.installLocation)
    }

    /** J47 error path: a keypad heard over Bluetooth is refused (it is added through its QR code). */
    @Test fun keypadFoundByBluetoothScanIsRefused() {
        SimulatedLocks.inRange("AA:BB:CC:00:00:4C", -50, "4K")
        val scan = openAddScanner()
        deviceRow(scan.findViewById(R.id.recycler_view), "AA:BB:CC:00:00:4C").performClick()
        // Waits for a showing dialog whose message is exactly the text that keypads must be added
        // through their QR code.
        val refused = session.await { lastDialog()?.takeIf { it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == scan.getString(R.string.keypad_must_be_added_through_qr_code) } }
        assertNotNull(refused)
        // No form is opened for the refused device.
        assertNull(shadowOf(scan).nextStartedActivity)
    }

    /** J51: the lock scanner (More -> Lock scanner) lists what is in range; sorting puts the strongest signal first. */
    @Test fun lockScannerListsDevicesBySignal() {
        // Two devices in range, with -85 and -50 as their signals.
        SimulatedLocks.inRange("AA:BB:CC:00:00:51", -85, "2E")
        SimulatedLocks.inRange("D0:00:00:00:01:02", -50, "2E")
        val main = session.login("manager@example.com", "5678")
        com.ixlatix.storagesmartentry.ui.more.moreRow(session, main, "Lock scanner").performClick()
        val scan = session.start(shadowOf(main).nextStartedActivity)
        val list = scan.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until both devices have rows.
        session.await { deviceRows(list).takeIf { it.size == 2 } }
        scan.findViewById<android.view.View>(R.id.sort_button).performClick()
        val rows = deviceRows(list)
        // After sorting, the -50 device comes first, since -50 is greater than -85; its row only
        // has to contain the mac, and the row text is the failure message.
        assertTrue(rows[0], rows[0].contains("D0:00:00:00:01:02"))
        assertEquals("AA:BB:CC:00:00:51", rows[1])
        // a tap does nothing in this mode
        list.getChildAt(0).performClick()
        assertNull(shadowOf(scan).nextStartedActivity)
    }
}
