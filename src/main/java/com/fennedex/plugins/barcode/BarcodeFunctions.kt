/*
 * Exposes two bridge functions for the Google Play services barcode scanner. Prepare asks Play
 * services to install the scanner module ahead of use. Scan opens the scanner and reports the
 * outcome later through NativeActionCoordinator events, not through its return value. Both post
 * their Play services calls to the activity's UI thread and return at once, so callers get only an
 * acknowledgement and must listen for the scanned or cancelled event.
 */
package com.fennedex.plugins.barcode

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.meltetro.mobile.bridge.BridgeFunction
import com.meltetro.mobile.bridge.BridgeResponse
import com.meltetro.mobile.utils.NativeActionCoordinator
import org.json.JSONObject

object BarcodeFunctions {
    /**
     * Every scan outcome goes out under one of these two event names. A user cancel and a scanner
     * failure both use CANCELLED and differ only in the payload's reason field.
     */
    private const val SCANNED = "Hader\\Barcode\\Events\\BarcodeScanned"
    private const val CANCELLED = "Hader\\Barcode\\Events\\BarcodeCancelled"

    /**
     * Requests installation of the on-demand Google scanner module in the background.
     * Fire-and-forget: the result is only logged.
     */
    class Prepare(private val activity: FragmentActivity) : BridgeFunction {
        /**
         * Ignores parameters.
         */
        override fun execute(parameters: Map<String, Any?>): Map<String, Any?> {
            // Posted to the UI thread, so execute returns before the install request is even made.
            activity.runOnUiThread {
                val moduleRequest = ModuleInstallRequest.newBuilder()
                    .addApi(GmsBarcodeScanning.getClient(activity))
                    .build()
                ModuleInstall.getClient(activity).installModules(moduleRequest)
                    .addOnSuccessListener { r ->
                        Log.i("HaderBarcode", "scanner ready: already=${r.areModulesAlreadyInstalled()}")
                    }
                    .addOnFailureListener { e ->
                        Log.w("HaderBarcode", "scanner not fetched yet", e)
                    }
            }
            // Returns requested=true whether the install later succeeds or fails, because the
            // result is only logged.
            return BridgeResponse.success(mapOf("requested" to true))
        }
    }

    /**
     * Scans a barcode with the Google ML Kit code scanner UI and dispatches the
     * result as a scanned or cancelled event.
     */
    class Scan(private val activity: FragmentActivity) : BridgeFunction {
        override fun execute(parameters: Map<String, Any?>): Map<String, Any?> {
            // Restricts the scanner to these eleven formats, so it does not report codes in any
            // other format.
            val options = GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_ITF,
                    Barcode.FORMAT_CODABAR,
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_DATA_MATRIX,
                )
                .enableAutoZoom()
                .build()

            // The scan result arrives later through exactly one of the listeners below, after
            // execute has already returned.
            activity.runOnUiThread {
                GmsBarcodeScanning.getClient(activity, options).startScan()
                    .addOnSuccessListener { barcode ->
                        val payload = JSONObject()
                            .put("code", barcode.rawValue ?: "")
                            .put("format", barcode.format.toString())
                        NativeActionCoordinator.dispatchEvent(activity, SCANNED, payload.toString())
                    }
                    .addOnCanceledListener {
                        // Fires when the user dismisses the scanner.
                        NativeActionCoordinator.dispatchEvent(
                            activity, CANCELLED, JSONObject().put("reason", "cancelled").toString(),
                        )
                    }
                    .addOnFailureListener { e ->
                        Log.w("HaderBarcode", "scan failed", e)
                        // Failures are sent as a cancel with reason unavailable, so listeners need
                        // only handle two events. Detail is empty when the exception has no
                        // message.
                        NativeActionCoordinator.dispatchEvent(
                            activity, CANCELLED,
                            JSONObject()
                                .put("reason", "unavailable")
                                .put("detail", e.message ?: "")
                                .toString(),
                        )
                    }
            }
            // started=true only means the scan was queued, not that the scanner opened.
            return BridgeResponse.success(mapOf("started" to true))
        }
    }
}
