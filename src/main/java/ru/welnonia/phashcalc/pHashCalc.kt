package ru.welnonia.phashcalc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import ru.welnonia.phashcalc.fs.fileSystem
import java.io.FileInputStream
import java.io.IOException

class pHashCalc {

    // JPEG marker codes (second byte after 0xFF)
    val StartOfImage: Byte = 0xD8.toByte()
    val ApplicationDefaultHeader: Byte = 0xE0.toByte()
    val QuantizationTable: Byte = 0xDB.toByte()
    val StartOfFrame: Byte = 0xC0.toByte()
    val DefaultHuffmanTable: Byte = 0xC4.toByte()
    val StartOfScan: Byte = 0xDA.toByte()
    val EndOfImage: Byte = 0xD9.toByte()

    private var sourceBitmapOne : Bitmap? = null
    private var sourceBitmapTwo : Bitmap? = null
    private var hashOne: String? = null
    private var hashTwo: String? = null
    private var averagePixel: Int = 0
    private var condition: Boolean = false
    private val matrixSize: Int = 8
    val fs: fileSystem = fileSystem()


    fun loadSourceFile (fileNameOne: String?, fileNameTwo: String?): Boolean {

        sourceBitmapOne = null
        sourceBitmapTwo = null
        if (fs.checkFileFound(fileNameOne))
            sourceBitmapOne = fileNameOne?.let { bmpToMatrixResize(it, matrixSize) }

        if (fs.checkFileFound(fileNameTwo))
            sourceBitmapTwo = fileNameTwo?.let { bmpToMatrixResize(it, matrixSize) }

        // Both bitmaps must decode for the later getters to return hashes; a missing or
        // undecodable file leaves no bitmap behind.
        condition = sourceBitmapOne != null && sourceBitmapTwo != null
        return condition
    }

    fun checkCondition(): Boolean {
        return condition
    }

    fun getHashOne (): String {
        return if (condition) hashOne.toString() else "File not found"
    }

    fun getHashTwo (): String {
        return if (condition) hashTwo.toString() else "File not found"
    }

    fun getAveragePixelOne (): String {
        if (condition) {
            // This also overwrites the shared averagePixel, so the value returned is the average
            // of the bitmap just hashed.
            hashOne = sourceBitmapOne?.let { generateHash(it) }
            return averagePixel.toString()
        } else
            return "File not found"
    }

    fun getAveragePixelTwo (): String {
        if (condition) {
            hashTwo = sourceBitmapTwo?.let { generateHash(it) }
            return averagePixel.toString()
        } else
            return "File not found"
    }

    fun validJPEGStruct (fileNameOne: String?): Boolean {
        if (fs.checkFileFound(fileNameOne)) {
            val jpegBytes = loadJpegtoByte(fileNameOne!!)
            return checkJpegArray(jpegBytes)
        }
        return false
    }

    fun calculateIdentical(): Int {

        // The greyscale step runs only here, so a hash taken through getAveragePixelOne or
        // getAveragePixelTwo comes from the colour bitmap.
        sourceBitmapOne = sourceBitmapOne?.let { bmpToGreyscaleFormat(it) }
        sourceBitmapTwo = sourceBitmapTwo?.let { bmpToGreyscaleFormat(it) }

        // Each hash is one '0'/'1' character per pixel, so an 8x8 bitmap gives 64 characters and
        // the score below falls between 36 and 100.
        hashOne = sourceBitmapOne?.let { generateHash(it) }
        hashTwo = sourceBitmapTwo?.let { generateHash(it) }

        // When both hashes have the same length the result is 100 minus the count of differing
        // characters; if the lengths differ the distance is -1 and the result is 101.
        return 100 - getHammingDistance(hashOne.toString(), hashTwo.toString())
    }


    private fun bmpToMatrixResize (fileName: String, size:Int): Bitmap? {
        var res: Bitmap? = null
        var originalBitmap = BitmapFactory.decodeFile(fileName)

        if (originalBitmap != null) {
            // The image is stretched to size by size without keeping its aspect ratio.
            res = Bitmap.createScaledBitmap(originalBitmap, size, size, true)
        }

        return res
    }


    private fun bmpToGreyscaleFormat (sourceBmp: Bitmap): Bitmap {

        var outBmpGreyscale: Bitmap
        var sizeHeight = sourceBmp.height
        var sizeWidth = sourceBmp.width

        // create output greyscale image
        outBmpGreyscale = Bitmap.createBitmap(sizeHeight, sizeWidth, Bitmap.Config.ARGB_8888)
        // create a canvas to paint onto the bitmap
        val c = Canvas(outBmpGreyscale)
        // create a paint to give the bitmap the colour of paint and set it to greyscale
        val paint = Paint()
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        // paint the bitmap on the canvas with the set paint
        c.drawBitmap(sourceBmp, 0f, 0f, paint)

        // return the desaturated (greyscaled) bitmap
        return outBmpGreyscale
    }

    private fun generateHash (sourceGreyscaleBmp: Bitmap): String {

        var totalPixVal = 0
        var i: Int = 0
        var j: Int = 0
        var sizeHeight = sourceGreyscaleBmp.height
        var sizeWidth = sourceGreyscaleBmp.width

        while (i < sizeWidth ) {
            j = 0
            while (j < sizeHeight ) {
                // get the current pixel as an int
                var currPixel = sourceGreyscaleBmp.getPixel(i, j) and 0xFF
                totalPixVal += currPixel
                j++
            }
            i++
        }

        // The divisor is matrixSize squared, not the bitmap's real size, so it matches only when
        // the bitmap is matrixSize by matrixSize; e.g. a total of 8000 over 64 pixels gives 125.
        val average = totalPixVal / (matrixSize * matrixSize)
        averagePixel = average

        var hash = ""
        i = 0
        while (i < sizeWidth ) {
            j = 0
            while (j < sizeHeight ) {
                // get the current pixel as an int
                var currPixel = sourceGreyscaleBmp.getPixel(i, j) and 0xFF

                // check if the current pixel is greater than or equal to the average
                hash += if (currPixel >= average)
                    "1"
                else
                    "0"
                j++
            }
            i++
        }

        // return the hash
        return hash

    }

    private fun getHammingDistance (one: String, two: String): Int {

        if (one.length != two.length) {
            return -1
        }

        var counter:Int = 0

        for (i in 0 until one.length) {
            if (one[i] != two[i]) {
                ++counter
            }
        }
        return counter
    }

    fun loadJpegtoByte (fileName: String): ByteArray {

        var fis: FileInputStream
        var byteArray = ByteArray(1)

        try {
            fis = FileInputStream(fileName)
            // When the file cannot be opened the one-byte placeholder is returned, which
            // checkJpegArray rejects. The stream is closed after reading, on errors too.
            fis.use {
                byteArray = ByteArray(fis.channel.size().toInt())
                fis.read(byteArray)
            }
        } catch (e: IOException) {
        }

        return byteArray
    }

    fun checkJpegArray (byteArray: ByteArray): Boolean {

        var jpeg: Int = 0
        var count: Int
        var startJPEGFile = false
        var arithmeticAverage = 0
        var counter = 0

        count = 0
        // The loop stops one byte before the end, so a marker's second byte can always be read
        // after count++.
        while (count < (byteArray.size - 1))  {
            if (byteArray[count] == 0xff.toByte()) {
                 if (startJPEGFile) {
                     // The 0xFF byte is counted here, and its marker byte is counted again at the
                     // shared step below.
                     arithmeticAverage = arithmeticAverage + Math.abs(byteArray[count].toInt())
                     counter++
                 }
                count++
                when (byteArray[count]) {
                    StartOfImage -> {
                        Log.e ("JPEG Struct", "Start of Image - ${count}")
                        jpeg++
                    }
                    ApplicationDefaultHeader -> {
                        if (jpeg > 0)
                        Log.e ("JPEG Struct", "Application Default Header - ${count}")
                    }
                    QuantizationTable -> {
                        if (jpeg > 0)
                        Log.e ("JPEG Struct", "Quantization Table - ${count}")
                    }
                    StartOfFrame -> {
                        if (jpeg > 0)
                        Log.e ("JPEG Struct", "Start of Frame - ${count}")
                    }
                    DefaultHuffmanTable -> {
                        Log.e ("JPEG Struct", "Define Huffman Table - ${count}")
                        jpeg++
                    }
                    StartOfScan -> {
                        Log.e ("JPEG Struct", "Start of Scan - ${count}")
                        jpeg++
                        startJPEGFile = true
                    }
                    EndOfImage -> {
                        jpeg++
                        Log.e ("JPEG Struct", "End of Image - ${count}")
                    }
                }

            }
            if (startJPEGFile) {
                arithmeticAverage = arithmeticAverage + Math.abs(byteArray[count].toInt())
                counter++
            }
            count++
        }

        // Only Start of Image, Huffman table, Start of Scan and End of Image markers add to jpeg,
        // so at least four such markers are needed.
        // A file with no Start of Scan marker is not JPEG.
        if (jpeg > 3 && startJPEGFile) {
            // Bytes are counted only after a Start of Scan marker, so counter is above zero here.
            arithmeticAverage = arithmeticAverage / counter
            Log.e ("JPEG Struct", "Arithmetic average (byte) - ${arithmeticAverage}")
            return true
        } else
        {
            Log.e("JPEG Struct", "This file is not JPEG(JPG)")
            return false
        }
    }
}
