/*
 * Builds two-tone 64x64 pictures with Robolectric's Bitmap, saves them to a temporary folder, and
 * checks pHashCalc against them. Tests that read results call loadSourceFile first;
 * validJPEGStruct is tested only by path.
 */
package ru.welnonia.phashcalc

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class pHashCalcTest {

    @get:Rule
    val folder = TemporaryFolder()

    // A 64x64 picture, black on one half and white on the other, saved as name in format.
    private fun halves(name: String, whiteLeft: Boolean, format: Bitmap.CompressFormat): String {
        val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        for (x in 0 until 64)
            for (y in 0 until 64)
                // With whiteLeft false, columns 0 to 31 are black and 32 to 63 are white; with
                // true, the halves swap.
                bmp.setPixel(x, y, if ((x < 32) == whiteLeft) Color.WHITE else Color.BLACK)
        val file = folder.newFile(name)
        // use closes the stream once compress returns or throws, so the file is finished before
        // its path is returned.
        file.outputStream().use { bmp.compress(format, 100, it) }
        return file.path
    }

    @Test
    fun samePictureScores100AndOppositeHalves36() {
        val one = halves("one.jpg", false, Bitmap.CompressFormat.JPEG)
        val same = halves("same.png", false, Bitmap.CompressFormat.PNG)
        val mirror = halves("mirror.png", true, Bitmap.CompressFormat.PNG)

        val calc = pHashCalc()
        assertTrue(calc.loadSourceFile(one, same))
        // A JPEG and a PNG of the same picture must still score 100.
        assertEquals(100, calc.calculateIdentical())
        assertTrue(calc.loadSourceFile(one, mirror))
        assertEquals(36, calc.calculateIdentical())
    }

    @Test
    fun averagePixelAndHashOfHalfBlackPicture() {
        val calc = pHashCalc()
        assertTrue(calc.loadSourceFile(halves("one.png", false, Bitmap.CompressFormat.PNG),
            halves("two.png", true, Bitmap.CompressFormat.PNG)))
        assertTrue(calc.checkCondition())
        // Half the pixels are 0 and half are 255, which average 127.5; the method returns this as
        // the string 127.
        assertEquals("127", calc.getAveragePixelOne())
        // Black on the left gives 32 zeros then 32 ones, and the mirrored picture gives the
        // reverse.
        assertEquals("0".repeat(32) + "1".repeat(32), calc.getHashOne())
        assertEquals("127", calc.getAveragePixelTwo())
        assertEquals("1".repeat(32) + "0".repeat(32), calc.getHashTwo())
    }

    @Test
    fun failedLoadLeavesNoBitmapBehind() {
        val one = halves("one.png", false, Bitmap.CompressFormat.PNG)
        val calc = pHashCalc()
        assertTrue(calc.loadSourceFile(one, one))
        // A failed second load must also clear what the first successful load left, so every
        // getter then reports the error text.
        assertFalse(calc.loadSourceFile(one, folder.root.path + "/missing.png"))
        assertFalse(calc.checkCondition())
        assertEquals("File not found", calc.getAveragePixelOne())
        assertEquals("File not found", calc.getAveragePixelTwo())
        assertEquals("File not found", calc.getHashOne())
        assertEquals("File not found", calc.getHashTwo())
        // An existing but empty file also fails, because it decodes to no image.
        assertFalse(calc.loadSourceFile(one, folder.newFile("not-an-image.png").path))
    }

    @Test
    fun validJPEGStructTellsJpegFromPngAndMissingFile() {
        val calc = pHashCalc()
        assertTrue(calc.validJPEGStruct(halves("one.jpg", false, Bitmap.CompressFormat.JPEG)))
        assertFalse(calc.validJPEGStruct(halves("one.png", false, Bitmap.CompressFormat.PNG)))
        assertFalse(calc.validJPEGStruct(folder.root.path + "/missing.jpg"))
    }

    @Test
    fun markersWithoutStartOfScanAreNotJpeg() {
        // The pixel bytes of a BMP filled with #00D8FF: FF D8 00, sixteen times.
        val file = folder.newFile("cyan.bmp")
        // FF D8 is the JPEG start-of-image marker, and it repeats here, but the start-of-scan pair
        // FF DA never appears, so validJPEGStruct must reject the file.
        file.writeBytes(ByteArray(48) { intArrayOf(0xFF, 0xD8, 0)[it % 3].toByte() })
        assertFalse(pHashCalc().validJPEGStruct(file.path))
    }
}
