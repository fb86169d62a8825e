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
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.more.AddGatewayActivity
import com.ixlatix.storagesmartentry.ui.units.AddLockActivity
import com.ixlatix.storagesmartentry.ui.units.SetupKeypadActivity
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
        val barcode = Barcode().apply { this.format = format; displayValue = code; rawValue = code }
        val items = SparseArray<Barcode>().apply { put(0, barcode) }
        scanner.DetectorProcessor().receiveDetections(Detector.Detections(items, null, true))
    }

    private fun openScanner(scanType: String, bulkUpload: Boolean = false): ScanQrActivity {
        val main = session.login("manager@example.com", "5678")
        // the intent More -> "Add gateway" and the "+" menu send
        val intent = Intent(main, ScanQrActivity::class.java).putExtra("scanType", scanType).putExtra("bulkUpload", bulkUpload)
        return session.start(intent) as ScanQrActivity
    }

    private fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()

    @Test fun addGatewayByItsDataMatrix() {
        val scanner = openScanner("gateway")
        scan(scanner, Barcode.DATA_MATRIX, "GW-0050")
        val add = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as AddGatewayActivity
        assertEquals("GW-0050", add.findViewById<android.widget.TextView>(R.id.serial).text.toString())
        val save = add.findViewById<Button>(R.id.save_button)
        add.findViewById<EditText>(R.id.name_text).setText("Back gate gateway")
        assertFalse(save.isEnabled)   // comments still empty
        add.findViewById<EditText>(R.id.comments_text).setText("On the pole by the back gate")
        save.performClick()
        val next = session.await { shadowOf(add).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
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
        session.await { lastDialog()?.takeIf { it.isShowing } }
        assertNull(shadowOf(add).nextStartedActivity)
        assertEquals(1, session.server.objects("gateways").count { it.get("serial").asString == "GW-0001" })
    }

    @Test fun addDevicesByQrCodeToTheQueueAndUploadThem() {
        val scanner = openScanner("unit", bulkUpload = true)
        scan(scanner, Barcode.QR_CODE, "AA:BB:CC:00:00:48;3E;X")
        val addIntent = session.await { shadowOf(scanner).nextStartedActivity }
        assertEquals("AA:BB:CC:00:00:48", addIntent.getStringExtra("mac"))
        val add = session.start(addIntent) as AddLockActivity
        // error path: nothing typed yet
        add.findViewById<Button>(R.id.save_btn).performClick()
        val missing = session.await { lastDialog()?.takeIf { it.isShowing } }
        assertEquals(add.getString(R.string.missing_field), missing.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        missing.dismiss()

        add.findViewById<EditText>(R.id.name_edit_text).setText("B48")
        add.findViewById<Button>(R.id.save_btn).performClick()
        val queueIntent = session.await { shadowOf(add).nextStartedActivity }
        assertEquals(QRLocksActivity::class.java.name, queueIntent.component!!.className)
        assertEquals(1, session.result<Int> { DatabaseHelper(session.app).qrLockCount(it) })

        val queue = session.start(queueIntent) as QRLocksActivity
        val list = queue.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { list.adapter?.itemCount?.takeIf { it == 1 } }
        queue.findViewById<android.view.View>(R.id.upload_button).performClick()
        val confirm = session.await { lastDialog() as? androidx.appcompat.app.AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val lock = session.await { session.server.find("locks", "mac", "AA:BB:CC:00:00:48") }
        assertEquals("B48", lock.get("name").asString)
        session.await { queue.isFinishing.takeIf { it } }
        assertEquals(0, session.result<Int> { DatabaseHelper(session.app).qrLockCount(it) })
    }

    @Test fun addKeypadByItsQrCode() {
        val scanner = openScanner("unit")
        scan(scanner, Barcode.QR_CODE, "{\"mac\":\"AA:BB:CC:00:00:49\",\"hwVersion\":\"4K\",\"SN\":\"KP-49\"}")
        val setup = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as SetupKeypadActivity
        val list = setup.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { list.adapter?.itemCount?.takeIf { it > 0 } }
        list.measure(0, 0); list.layout(0, 0, 1000, 10000)
        val save = list.findViewHolderForAdapterPosition(8)!!.itemView.findViewById<Button>(R.id.button)
        // error path: Save stays off while the keypad has no name
        save.performClick()
        assertNull(shadowOf(setup).nextStartedActivity)

        (list.findViewHolderForAdapterPosition(2) as FormCell).editText.setText("Front gate keypad")
        save.performClick()
        val next = session.await { shadowOf(setup).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val keypad = session.server.find("locks", "mac", "AA:BB:CC:00:00:49")!!
        assertEquals("Front gate keypad", keypad.get("name").asString)
        assertNotNull(keypad.get("serial"))
    }
}
