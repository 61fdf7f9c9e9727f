// Stand-in for the barcode that Google's code scanner (a device service) reports: its raw value
// and its format.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?, val format: Int) {
    companion object {
        /**
         * ML Kit's values are bit flags, with FORMAT_QR_CODE being 256; these count from 1.
         */
        const val FORMAT_EAN_13 = 1
        const val FORMAT_EAN_8 = 2
        const val FORMAT_UPC_A = 3
        const val FORMAT_UPC_E = 4
        const val FORMAT_CODE_128 = 5
        const val FORMAT_CODE_39 = 6
        const val FORMAT_CODE_93 = 7
        const val FORMAT_ITF = 8
        const val FORMAT_CODABAR = 9
        const val FORMAT_QR_CODE = 10
        const val FORMAT_DATA_MATRIX = 11
    }
}
