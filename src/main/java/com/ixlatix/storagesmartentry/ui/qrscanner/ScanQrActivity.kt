/*
 * Scans camera frames for barcodes and opens a setup screen for a lock, keypad or gateway based on
 * what was decoded. onCreate reads launch extras that fix the scan type and what happens after a
 * hit, then builds the detector and camera source. The surface callback starts and stops the
 * camera as the preview appears and goes, asking for camera permission when needed;
 * onRequestPermissionsResult starts it once granted. DetectorProcessor picks a parser by scan type
 * and barcode format, and each parser that acts stops the camera on the UI thread before moving
 * on. Screens launched for a result use request codes 100 and 200, and onActivityResult passes
 * their OK results back to this screen's caller and finishes.
 */
package com.ixlatix.storagesmartentry.ui.qrscanner

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.ui.more.AddGatewayActivity
import com.ixlatix.storagesmartentry.ui.units.AddLockActivity
import com.ixlatix.storagesmartentry.ui.units.SetupKeypadActivity

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class ScanQrActivity : AppCompatActivity() {
    private lateinit var cameraPreview: SurfaceView
    private lateinit var barcodeDetector: BarcodeDetector
    private lateinit var cameraSource: CameraSource
    /**
     * When true, the bulk upload panel is shown and the flag is forwarded to AddLockActivity.
     */
    private var bulkUpload = false
    private lateinit var bulkUploadView: RelativeLayout
    private lateinit var unitCount: TextView
    private lateinit var nextButton: ImageView
    /**
     * Forwarded to AddLockActivity only when it is non-null.
     */
    private var unitName: String? = null
    private var fromHome = false
    /**
     * Chooses between startActivityForResult and startActivity for the gateway and keypad screens,
     * and is forwarded to them. Calls written as setResult(...) with arguments still reach
     * Activity.setResult, because this Boolean property cannot be invoked.
     */
    private var setResult = false
    /**
     * When true, a JSON lock code ends this screen and returns mac and hwVersion to the caller
     * instead of opening AddLockActivity.
     */
    private var setQRResult = false
    /**
     * Passed on only by the JSON lock branch of parseNewQRCode.
     */
    private var deviceCount = 0
    /**
     * Assigned only from the "scanType" extra in onCreate and read by setUpScanner and the
     * detector processor.
     */
    private lateinit var scanType: ScanType

    enum class ScanType {
        Gateway,
        Unit
    }

    companion object {
        /**
         * The same code is checked in onRequestPermissionsResult, so both sides must stay in sync.
         */
        const val RequestCameraPermissionsCode = 1001
        val TAG: String = ScanQrActivity::class.java.simpleName
    }

    // Read the launch options, then initialize the UI and configure the scanner.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            if (it.hasExtra("bulkUpload")) {
                bulkUpload = it.getBooleanExtra("bulkUpload", false)
            }
            if (it.hasExtra("unitName")) {
                unitName = it.getStringExtra("unitName")
            }
            if (it.hasExtra("fromHome")) {
                fromHome = it.getBooleanExtra("fromHome", false)
            }
            // These read with defaults that match the field defaults, so a missing extra changes
            // nothing.
            setResult = it.getBooleanExtra("setResult", false)
            setQRResult = it.getBooleanExtra("setQRResult", false)
            deviceCount = it.getIntExtra("deviceCount", 0)
            // Only "gateway" and "unit" are recognised; any other value leaves scanType
            // unassigned.
            when (it.getStringExtra("scanType")) {
                "gateway" -> scanType = ScanType.Gateway
                "unit" -> scanType = ScanType.Unit
                else -> {}
            }
        }
        // The order matters: the layout must be set before setViews looks up views, and
        // setUnitCount and setUpScanner use the views that setViews assigns.
        setContentView(R.layout.activity_scan_qr)
        setViews()
        setUnitCount()
        setUpScanner()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("KPAD", "GOT ACTIVITY RESULT, CODE == $requestCode")
        // Code 100 comes from the gateway launch in parseDataMatrix and code 200 from the keypad
        // launch in parseNewQRCode. For 200, the result is passed on only when the returned intent
        // is non-null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                200 -> {
                    if (data != null) {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request ended without an answer, so nothing is started.
        if (grantResults.isEmpty()) {
            return
        }
        if (requestCode == RequestCameraPermissionsCode &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // The camera is started here because surfaceCreated returned without starting it while
            // the permission request was pending. The permission is checked again before the
            // start.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            try {
                cameraSource.start(cameraPreview.holder)
            } catch (ie: IOException) {
                Log.e(TAG, "Exception", ie)
            }
        }
    }

    // Refresh the scanned lock count when returning to this screen.
    override fun onResume() {
        super.onResume()
        setUnitCount()
    }

    // Release the camera source, and with it its detector, when this screen is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        // cameraSource is assigned only in setUpScanner, so the guard skips release if onCreate
        // never got that far.
        if (::cameraSource.isInitialized) {
            cameraSource.release()
        }
    }

    private fun setViews() {
        cameraPreview = findViewById(R.id.camera_preview)
        bulkUploadView = findViewById(R.id.bulk_upload_view)
        unitCount = findViewById(R.id.unit_count)
        nextButton = findViewById(R.id.next_button)

        if (bulkUpload) {
            bulkUploadView.visibility = View.VISIBLE
        }

        nextButton.setOnClickListener {
            nextTapped()
        }
    }

    // Show the number of locks scanned so far.
    private fun setUnitCount() {
        // The count arrives in a callback and is written to the view through runOnUiThread,
        // whichever thread delivers it.
        DatabaseHelper(this).qrLockCount { result ->
            runOnUiThread {
                unitCount.text = result.toString()
            }
        }
    }

    // Move to the list of scanned locks.
    private fun nextTapped() {
        val intent = Intent(this, QRLocksActivity::class.java)
        startActivity(intent)
    }

    // Set up the barcode detector and camera source for the current scan type.
    private fun setUpScanner() {
        // The format flags are combined with a bitwise or. Gateway scans accept both formats
        // because receiveDetections handles data matrix and QR gateway codes differently.
        val type: Int = when (scanType) {
            ScanType.Gateway -> Barcode.DATA_MATRIX or Barcode.QR_CODE
            ScanType.Unit -> Barcode.QR_CODE
        }

        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(type)
            .build()

        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setAutoFocusEnabled(true)
            .setRequestedPreviewSize(640, 480)
            .build()

        // The camera starts only once the preview surface exists; see SurfaceHolderCallback.
        cameraPreview.holder.addCallback(SurfaceHolderCallback())
        barcodeDetector.setProcessor(DetectorProcessor())
    }

    // Starts and stops the camera source with the preview surface lifecycle.
    inner class SurfaceHolderCallback : SurfaceHolder.Callback {
        // Do nothing if the surface is changed.
        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int,
        ) {
        }

        // Start the camera source, requesting camera permission first if it is missing.
        override fun surfaceCreated(holder: SurfaceHolder) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    android.Manifest.permission.CAMERA,
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this@ScanQrActivity, arrayOf<String>(android.Manifest.permission.CAMERA),
                    RequestCameraPermissionsCode,
                )
                return
            }
            try {
                cameraSource.start(cameraPreview.holder)
            } catch (ie: IOException) {
                Log.e(TAG, "Exception", ie)
            }
        }

        // Stop the camera source when the surface is destroyed.
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // This only stops the camera. The camera source is released later in onDestroy.
            cameraSource.stop()
        }
    }

    // Handles detected barcodes and routes them to the matching setup screen.
    inner class DetectorProcessor : Detector.Processor<Barcode> {
        override fun release() {}

        override fun receiveDetections(detections: Detector.Detections<Barcode>) {
            val barcodes = detections.detectedItems
            // Frames with no barcode are common, so they simply return.
            if (barcodes.size() == 0) {
                return
            }
            // Only the first detected item is used, and any others in the same frame are ignored.
            val barcode = barcodes.valueAt(0)
            barcode?.let {
                when (scanType) {
                    ScanType.Unit -> parseQrCode(it.displayValue)
                    ScanType.Gateway -> {
                        // Formats other than data matrix and QR do nothing, and scanning
                        // continues.
                        when (it.format) {
                            Barcode.DATA_MATRIX -> parseDataMatrix(it.displayValue)
                            Barcode.QR_CODE -> handleGatewayQr(it.displayValue)
                        }
                    }
                }
            }
        }

        private fun parseNewQRCode(code: String) {
            // A payload that is not valid JSON returns before the camera is stopped, so the next
            // frame is still scanned.
            val qrJson = try {
                JSONObject(code)
            } catch (e: JSONException) {
                Log.e(TAG, "Exception", e)
                return
            }
            // A code passes if hwVersion is "4K" or if it has both mac and hwVersion. For example,
            // {"hwVersion":"4K","SN":"X"} passes, {"mac":"M","hwVersion":"3E"} passes, and
            // {"mac":"M"} is ignored without stopping the camera.
            if (qrJson.getOptionalString("hwVersion") != "4K" && !(qrJson.has("mac") && qrJson.has("hwVersion"))) {
                return
            }
            runOnUiThread {
                cameraSource.stop()
                // A "4K" hwVersion goes to keypad setup. That branch reads keys with
                // getOptionalString, while the lock branch uses getString; codes without "mac"
                // and "hwVersion" were skipped above.
                if (qrJson.getOptionalString("hwVersion") == "4K") {
                    val intent = Intent(this@ScanQrActivity, SetupKeypadActivity::class.java)
                    intent.putExtra("mac", qrJson.getOptionalString("mac"))
                    intent.putExtra("serial", qrJson.getOptionalString("SN"))
                    intent.putExtra("hwVersion", qrJson.getOptionalString("hwVersion"))
                    intent.putExtra("setResult", setResult)
                    if (setResult) {
                        // Request code 200 makes onActivityResult hand the keypad screen's result
                        // intent back to this screen's caller.
                        startActivityForResult(intent, 200)
                    } else {
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this@ScanQrActivity, AddLockActivity::class.java)
                    intent.putExtra("mac", qrJson.getString("mac"))
                    intent.putExtra("type", qrJson.getString("hwVersion"))
                    intent.putExtra("bulkUpload", bulkUpload)
                    intent.putExtra("fromHome", fromHome)
                    intent.putExtra("deviceCount", deviceCount)
                    unitName?.let { intent.putExtra("unitName", it) }

                    // In this mode AddLockActivity is not opened; the intent built above goes
                    // unused.
                    if (setQRResult) {
                        val resultIntent = Intent()
                        resultIntent.putExtra("mac", qrJson.getString("mac"))
                        resultIntent.putExtra("hwVersion", qrJson.getString("hwVersion"))
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    } else {
                        startActivity(intent)
                    }
                }
            }
        }

        // Find the serial number entry in a gateway QR code and handle it like a data matrix code.
        private fun handleGatewayQr(code: String) {
            // For example, {"SN": "AB 12","x":1} splits on commas into {"SN": "AB 12" and "x":1.
            // The first piece starts with {"SN, so its text after the last colon, "AB 12", loses
            // its spaces, quotes and braces and becomes AB12. Only a piece that begins with {"SN
            // matches, so the serial must be the first key.
            val codeArray = code.split(",")

            for (item: String in codeArray) {
                val breakItem = item.take(4)
                if (breakItem == "{\"SN") {
                    // Taking the last colon-separated part means a serial containing a colon keeps
                    // only its final segment.
                    val serial: String = item.split(":").lastOrNull() ?: continue
                    parseDataMatrix(serial.replace(" ", "").replace("\"", "").replace("}", ""))
                }
            }
        }

        // Process the QR code and determine the lock type.
        private fun parseQrCode(code: String) {
            Log.d(TAG, "QR CODE: $code")
            // Any payload containing a brace goes to the JSON parser. Other payloads are split on
            // semicolons, and the first field is used as the lock MAC; for example, AABBCC;rest
            // gives AABBCC.
            if (code.contains("{")) {
                parseNewQRCode(code)
            } else {
                val parts = code.split(";".toRegex())
                parts.firstOrNull()?.let { lockMac ->
                    runOnUiThread {
                        cameraSource.stop()
                        val intent = Intent(this@ScanQrActivity, AddLockActivity::class.java)
                        intent.putExtra("mac", lockMac)
                        // Non-JSON codes are always sent with type "3E". This path does not pass
                        // deviceCount and does not check setQRResult.
                        intent.putExtra("type", "3E")
                        intent.putExtra("bulkUpload", bulkUpload)
                        intent.putExtra("fromHome", fromHome)
                        unitName?.let { intent.putExtra("unitName", it) }
                        startActivity(intent)
                    }
                }
            }
        }

        /**
         * Launches the AddGatewayActivity with the given gateway serial number.
         *
         * @param code The decoded serial number.
         */
        private fun parseDataMatrix(code: String) {
            Log.d(TAG, "Parsing Data Matrix")
            runOnUiThread {
                // Stop the camera source to prevent further detections
                cameraSource.stop()

                // Create an intent to launch the AddGatewayActivity
                val intent = Intent(this@ScanQrActivity, AddGatewayActivity::class.java)

                // Put the serial number into the intent with the key "serial"
                intent.putExtra("serial", code)
                // The flag is forwarded, and with it set, request code 100 makes onActivityResult
                // finish this screen with RESULT_OK once the gateway screen returns OK.
                intent.putExtra("setResult", setResult)

                // Start the AddGatewayActivity with the intent
                if (setResult) {
                    startActivityForResult(intent, 100)
                } else {
                    startActivity(intent)
                }
            }
        }
    }
}
