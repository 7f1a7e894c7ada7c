package ru.welnonia.phashcalc

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Example: compares the two image files named by -Done= and -Dtwo= under Robolectric (see README.md).
// Its name does not end in Test, so the plain test run leaves it out.
@RunWith(RobolectricTestRunner::class)
class CompareExample {

    @Test
    fun compare() {
        // Unset properties come back as null, which is passed on as is.
        val one = System.getProperty("one")
        val two = System.getProperty("two")
        val calc = pHashCalc()

        // Loading comes first; the getters below read what it decoded.
        println("loadSourceFile: ${calc.loadSourceFile(one, two)}")
        println("$one: average pixel ${calc.getAveragePixelOne()}, hash ${calc.getHashOne()}")
        println("$two: average pixel ${calc.getAveragePixelTwo()}, hash ${calc.getHashTwo()}")
        // Similarity is asked for only when checkCondition holds.
        if (calc.checkCondition())
            println("similarity: ${calc.calculateIdentical()}")
        println("validJPEGStruct($one): ${calc.validJPEGStruct(one)}")
        println("validJPEGStruct($two): ${calc.validJPEGStruct(two)}")
    }
}
