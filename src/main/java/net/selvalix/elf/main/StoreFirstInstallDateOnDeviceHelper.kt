/*
 * Stores one timestamp as text in a hidden folder on external storage and reads it back as a
 * Calendar. getTheDateFile finds the file, creating the folder and a .nomedia marker the first
 * time. The read and write paths both go through getTheDateFile and share the single dateFormat,
 * so what is written parses back. Writing is gated by DO_WRITE_JOURNEY_START_DATE and never
 * replaces a date that still parses. I/O and parse errors are printed and become null or a skipped
 * write.
 */
package net.selvalix.elf.main

import android.os.Environment

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.selvalix.common.StringUtils

class StoreFirstInstallDateOnDeviceHelper {

    private val dateFormat: SimpleDateFormat

    init {
        // The pattern keeps milliseconds and a numeric zone offset, and Locale.US keeps the digits
        // and separators fixed whatever the device locale.
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
    }

    /**
     * Returns null when storage isn't mounted, the folder can't be made, the file is absent, or
     * its content isn't exactly one parseable line.
     */
    fun getPreviousJourneyStartDate(): Calendar? {
        val theDateFile = getTheDateFile()

        if (theDateFile != null && theDateFile.exists()) {
            val calendar: Calendar?
            calendar = readDateFromFile(theDateFile)
            return calendar
        }

        return null
    }

    fun maybeWriteNewJourneyStartDate(calendar: Calendar) {

        // The flag is declared false, so as shown this returns before touching storage.
        if (!DO_WRITE_JOURNEY_START_DATE) {
            return
        }


        // Resist over-writing the old `journey start date` file
        // if there is ambiguity about what date is already stored.

        val theDateFile = getTheDateFile()

        val fileExists = theDateFile != null && theDateFile.exists()

        if (fileExists) {
            val previousCalendar = readDateFromFile(theDateFile!!)
            val previousDateExists = previousCalendar != null

            // A file that holds a valid date is left alone; only unreadable or malformed content
            // is deleted and written again.
            if (!previousDateExists) {
                theDateFile.delete()

                writeCurrentDateToFile(calendar, theDateFile)
            }
        } else {
            // theDateFile can be null here when storage is unmounted; the !! in
            // writeCurrentDateToFile then throws inside its try and is only printed.
            writeCurrentDateToFile(calendar, theDateFile)
        }
    }

    private fun tryToCreateFileThatTellsAndroidToNotCrawlTheDirectory(directory: File) {
        // Try to tell Android to not search this directory:
        val notMediaFile = File(directory, ".nomedia")

        try {
            notMediaFile.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun writeCurrentDateToFile(calendar: Calendar, dateFile: File?) {
        val dateText = dateFormat.format(calendar.time)
        var writer: FileWriter? = null

        try {
            writer = FileWriter(dateFile!!)

            writer.write(dateText)
            writer.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (writer != null) {
                    writer.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private fun getTheDateFile(): File? {
        val externalDeviceIsMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        var dateFile: File? = null

        if (!externalDeviceIsMounted) {
            return null
        }


        val root = Environment.getExternalStorageDirectory()
        val directory = File(root.toString() + "/" + ".selvalix" + "/" + "net.selvalix.farm")

        // mkdirs returns true only when it creates the folder now, so the marker is tried once; an
        // existing folder makes it return false, which is why isDirectory is checked below.
        val successfullyCreatedDirectory = directory.mkdirs()

        if (successfullyCreatedDirectory) {
            tryToCreateFileThatTellsAndroidToNotCrawlTheDirectory(directory)
        }


        if (directory.isDirectory) {
            dateFile = File(directory, ".mmry")
        }

        return dateFile
    }

    private fun readDateFromFile(dateFile: File): Calendar? {
        var inputStream: InputStream? = null
        var aCalendar: Calendar? = null
        val dateExtractedFromNamedFile: Date?

        try {
            inputStream = FileInputStream(dateFile)

            val lines = StringUtils.loadLinesFromInputStream(inputStream)

            // Empty files and files with more than one line give null.
            if (lines.size == 1) {
                val dateText = lines[0]

                dateExtractedFromNamedFile = parseDateAndReturnNullIfFailed(dateText)

                if (dateExtractedFromNamedFile != null) {
                    aCalendar = Calendar.getInstance()
                    aCalendar!!.time = dateExtractedFromNamedFile
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return aCalendar
    }

    private fun parseDateAndReturnNullIfFailed(dateString: String): Date? {
        var theDate: Date? = null

        try {
            theDate = dateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return theDate
    }

}
