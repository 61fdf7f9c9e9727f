// Stand-in for Google's code scanner, a device service. Its "camera" is the image file named by
// the system property "barcode.image", decoded with ZXing and reported only in the formats the
// options ask for: no image set is the user cancelling, an image that can't be read a failure.
package com.google.mlkit.vision.codescanner

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO

class GmsBarcodeScannerOptions private constructor(val formats: Set<Int>) {
    class Builder {
        private var formats = emptySet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = setOf(format) + moreFormats.toSet() }

        /**
         * Auto-zoom is ignored here; Google's scanner uses it to zoom the camera toward a small
         * code.
         */
        fun enableAutoZoom() = this

        fun build() = GmsBarcodeScannerOptions(formats)
    }
}

object GmsBarcodeScanning {
    /**
     * The context is unused here; Google's client needs it to open the scanner screen.
     */
    fun getClient(context: Context, options: GmsBarcodeScannerOptions = GmsBarcodeScannerOptions.Builder().build()) =
        GmsBarcodeScanner(options)
}

class GmsBarcodeScanner internal constructor(private val options: GmsBarcodeScannerOptions) {
    fun startScan(): Task<Barcode> {
        val path = System.getProperty("barcode.image") ?: return Tasks.forCanceled()
        return try {
            val image = ImageIO.read(File(path)) ?: throw IOException("Not an image: $path")
            val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            val formats = FORMATS.filterKeys { options.formats.isEmpty() || it in options.formats }
            val result = MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))),
                mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.values.toList(), DecodeHintType.TRY_HARDER to true),
            )
            Tasks.forResult(Barcode(result.text, formats.entries.first { it.value == result.barcodeFormat }.key))
        } catch (e: ReaderException) {
            Tasks.forException(IOException("No barcode of the asked formats in $path"))
        } catch (e: IOException) {
            Tasks.forException(e)
        }
    }

    private companion object {
        val FORMATS = mapOf(
            Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
            Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
            Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
            Barcode.FORMAT_ITF to BarcodeFormat.ITF,
            Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
            Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
        )
    }
}
