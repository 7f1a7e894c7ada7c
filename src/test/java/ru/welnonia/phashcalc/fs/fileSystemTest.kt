/*
 * Checks two fileSystem methods against a JUnit TemporaryFolder, which the rule creates fresh
 * before each test and deletes after it.
 */
package ru.welnonia.phashcalc.fs

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class fileSystemTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun checkFileFoundOnlyForAnExistingFile() {
        val fs = fileSystem()
        assertTrue(fs.checkFileFound(folder.newFile("a.png").path))
        assertFalse(fs.checkFileFound(null))
        // The folder's own root exists but is a directory, and checkFileFound must still return
        // false for it.
        assertFalse(fs.checkFileFound(folder.root.path))
        assertFalse(fs.checkFileFound(folder.root.path + "/missing.png"))
    }

    @Test
    fun createDirOnlyForANewFolder() {
        val fs = fileSystem()
        val dir = folder.root.path + "/new"
        assertTrue(fs.createDir(dir))
        // The second call on the same path must return false because the folder already exists.
        assertFalse(fs.createDir(dir))
    }
}
