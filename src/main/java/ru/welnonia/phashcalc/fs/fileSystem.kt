/*
 * Checks whether a nullable path names an existing regular file, with null counting as not found,
 * and creates single directories while reporting whether one was made.
 */
package ru.welnonia.phashcalc.fs

import java.io.File

class fileSystem {

    fun isFileExists (file: File) = file.isFile

    fun checkFileFound(nameFile: String?) : Boolean {

        var res: Boolean

        if (nameFile != null){

            res = isFileExists(File(nameFile))
        } else {
            res = false
        }

        return res
    }

    fun createDir(fileName: String) : Boolean {

        val file = File(fileName)

        // mkdir returns false if the directory already exists or its parent is missing, and it
        // creates no parents.
        val isCreated: Boolean = file.mkdir()
        if(isCreated){
            println("Directory created successfully")
            return true
        }
        return false
    }
}
