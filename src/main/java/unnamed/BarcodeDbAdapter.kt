/*
 * Stores scanned barcodes in one SQLite table, where the raw text value serves as the lookup key,
 * alongside a PNG rendering of each code. open() must run before any other method because it
 * assigns the lateinit database, and close() releases the helper. insertBarcode renders an image
 * through BarcodeRenderer, compresses it with bitmapToBytes and writes a row. getBarcodes reads
 * every row back into BarcodeRecord objects. The remaining methods find, update or delete rows by
 * raw value, and cleanHistory prunes rows by age. The nested DbHelper creates the table and, when
 * the version changes, drops and recreates it.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.os.Bundle

import java.io.ByteArrayOutputStream

class BarcodeDbAdapter(private val context: Context) {

    private val dbHelper: DbHelper = DbHelper(context)

    /**
     * Reading this before open() has run throws UninitializedPropertyAccessException, so every
     * query method depends on open() having been called first.
     */
    lateinit var database: SQLiteDatabase

    companion object {
        val tableName: String = "tblbarcode"
        private val idColumn = "_id"
        private val valueColumn = "value"
        private val favColumn = "fav"
        private val noteColumn = "note"
        private val rawColumn = "raw"
        private val displayColumn = "display"
        private val typeColumn = "type"
        private val formatColumn = "format"
        private val timeColumn = "time"
        /**
         * Pixel sizes that insertBarcode uses to choose the rendered image dimensions.
         */
        private val smallSize = 120
        private val largeSize = 1080
        private val logTag = "DbAdapter"
        val databaseName = "qrdb"
        val databaseVersion = 1

        /**
         * The fav column is read back as an int and compared with 1, and the time column holds
         * epoch milliseconds from System.currentTimeMillis.
         */
        val createTableSql = "CREATE TABLE " + tableName + "(" +
                idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                valueColumn + " BLOB, " +
                rawColumn + " VARCHAR, " +
                displayColumn + " VARCHAR, " +
                favColumn + " BIT, " +
                noteColumn + " VARCHAR, " +
                typeColumn + " INT, " +
                formatColumn + " INT, " +
                timeColumn + " INT)"
    }

    /**
     * Fetching writableDatabase may trigger DbHelper.onCreate or onUpgrade on first use. Returning
     * this lets callers chain open() with the constructor.
     */
    fun open(): BarcodeDbAdapter {
        database = dbHelper.writableDatabase
        return this
    }

    fun close() {
        dbHelper.close()
    }

    /**
     * Returns -1 for a duplicate raw value, a missing barcode or raw value, a null bitmap or an
     * encoding failure.
     */
    fun insertBarcode(barcodeModel: BarcodeRecord): Long {
        val checkStatement = "SELECT " + favColumn + " FROM " + tableName +
                " WHERE " + rawColumn + "=?"

        AppLogger.log(logTag, "insert check sql: " + checkStatement)

        val rawValue = barcodeModel.rawValue

        // A null raw value is bound as the empty string. Any existing row with the same raw text
        // makes the insert return -1 without writing.
        val cursor = database.rawQuery(checkStatement, arrayOf(rawValue ?: ""))

        var exists = false
        if (cursor.moveToFirst()) {
            exists = true
        }

        cursor.close()
        if (exists) {
            return -1
        }

        val contentValues = ContentValues()
        // The duplicate check above uses the record's own rawValue, but the raw column stores
        // barcode.rawValue, read at the text assignment below.
        barcodeModel.barcode ?: return -1
        val format = barcodeModel.format
        // square images for formats 16 and 256, a wide strip otherwise
        var width = smallSize
        val height: Int
        // Worked sizes: format 16 gives 1080x1080 and format 256 gives 120x120. Any other format
        // gives 120 wide by 120*9/32, which integer division turns into 33 high.
        when (format) {
            16 -> {
                width = largeSize
                height = width
            }
            256 -> {
                height = width
            }
            else -> {
                height = width * 9 / 32
            }
        }

        val text = barcodeModel.barcode!!.rawValue ?: return -1
        // The format label has its spaces replaced by underscores before it is passed to the
        // renderer, along with an empty Bundle.
        val renderer = BarcodeRenderer(text, Bundle(), 7, BarcodeFormatLabels.label(format).replace(" ", "_"), width, height)
        try {
            val imageBytes = bitmapToBytes(renderer.render())
            if (imageBytes == null) {
                return -1
            }
            contentValues.put(valueColumn, imageBytes)
            contentValues.put(favColumn, barcodeModel.isFavorite)
            contentValues.put(noteColumn, barcodeModel.note)
            contentValues.put(displayColumn, barcodeModel.barcode!!.displayValue)

            contentValues.put(rawColumn, text)
            contentValues.put(typeColumn, barcodeModel.type)
            contentValues.put(formatColumn, barcodeModel.format)
            contentValues.put(timeColumn, System.currentTimeMillis())
            // Returns the new row id, or -1 if SQLite rejects the insert.
            return database.insert(tableName, null, contentValues)
        } catch (ex: BarcodeException) {
            ex.printStackTrace()
        }

        return -1
    }

    fun getBarcodes(): List<BarcodeRecord> {
        val arrayList = ArrayList<BarcodeRecord>()
        // With no selection and no ordering, every row comes back in whatever order SQLite yields.
        val cursor = this.database.query(tableName, arrayOf(idColumn, valueColumn, rawColumn, displayColumn, favColumn,
                noteColumn, typeColumn, formatColumn, timeColumn), null, null, null, null, null, null)

        if (cursor.moveToFirst()) {
            do {
                val barcodeModel = BarcodeRecord()
                barcodeModel.format = cursor.getInt(cursor.getColumnIndex(formatColumn))
                barcodeModel.image = cursor.getBlob(cursor.getColumnIndex(valueColumn))
                barcodeModel.rawValue = cursor.getString(cursor.getColumnIndex(rawColumn))

                var displayValue = cursor.getString(cursor.getColumnIndex(displayColumn))
                val rawValue = barcodeModel.rawValue
                // display values of raw values containing the marker go through the codec
                if (rawValue != null && rawValue.contains(AppConstants.ENCODED_NAME_MARKER)) {
                    val displayBytes = displayValue.toByteArray(Charsets.UTF_8)
                    // If decoding returns null, the stored display value is kept unchanged.
                    val decoded = QuotedPrintableDecoder.decode(displayBytes)
                    decoded?.let {
                        displayValue = String(decoded, Charsets.UTF_8)
                    }
                }

                barcodeModel.displayValue = displayValue
                // Only a stored value of exactly 1 counts as a favourite.
                barcodeModel.isFavorite = cursor.getInt(cursor.getColumnIndex(favColumn)) == 1
                barcodeModel.note = cursor.getString(cursor.getColumnIndex(noteColumn))
                barcodeModel.type = cursor.getInt(cursor.getColumnIndex(typeColumn))
                barcodeModel.time = cursor.getLong(cursor.getColumnIndex(timeColumn))
                arrayList.add(barcodeModel)
            } while (cursor.moveToNext())
        }

        cursor.close()
        return arrayList
    }

    fun cleanHistory(maxAge: Long): Boolean {
        // With maxAge set to 0, every row whose time is earlier than this millisecond matches and
        // is deleted.
        val currentTime = System.currentTimeMillis()
        AppLogger.log(logTag, "CleanHistoryItem; dayInMiliseconds: $maxAge, today: $currentTime")
        // Deletes rows whose age in milliseconds exceeds maxAge, measured against the time column's
        // epoch millis. For example, maxAge = 86400000 removes entries stored more than a day ago.
        // Returns true only if at least one row went.
        return database.delete(tableName, (currentTime.toString() + " - " + timeColumn + " > " + maxAge), null) > 0
    }

    /**
     * Returns false for null or empty input. Otherwise returns true when at least one row has
     * exactly this raw value.
     */
    fun hasRawValue(rawValue: String?): Boolean {
        if (rawValue != null) {
            if (rawValue.isNotEmpty()) {
                var found = false
                val cursor = database.query(tableName, arrayOf(rawColumn), "$rawColumn=?",
                        arrayOf(rawValue), null, null, null, null)
                if (cursor.moveToFirst()) {
                    found = true
                }
                cursor.close()
                return found
            }
        }
        return false
    }

    fun updateNote(rawValue: String?, note: String?): Boolean {
        if (rawValue != null && note != null) {
            // trims characters up to and including ' ' from both ends
            var end = note.length - 1
            var start = 0
            var startFound = 0

            // Trace for note "  hi ": start advances from 0 to 2, where 'h' sets startFound. End
            // then steps from 4 to 3, stopping at 'i', so subSequence(2, 4) yields "hi". An
            // all-blank note drives start past end and yields an empty string.
            while (start <= end) {
                val index = if (startFound == 0) start else end
                val isSpace = if (note[index] <= ' ') 1 else 0
                if (startFound == 0) {
                    if (isSpace == 0) {
                        startFound = 1
                    } else {
                        ++start
                    }
                } else {
                    if (isSpace == 0) {
                        break
                    }
                    --end
                }
            }

            val trimmedNote = note.subSequence(start, end + 1).toString()

            // A blank note is rejected, so this method cannot clear an existing note.
            if (trimmedNote.isEmpty()) return false

            val sql = "UPDATE $tableName SET $noteColumn = ? WHERE $rawColumn=?"

            return try {
                // Updates every row with this raw value. It returns true even when no row matched.
                database.execSQL(sql, arrayOf<Any>(trimmedNote, rawValue))
                true
            } catch (e: java.lang.Exception) {
                false
            }
        }
        return false
    }

    fun updateFavorite(isFavorite: Boolean, rawValue: String?): Boolean {
        return try {
            val contentValues = ContentValues()
            contentValues.put(favColumn, if (isFavorite) 1 else 0)
            // Returns true whenever no exception is thrown, whatever number of rows actually
            // changed.
            this.database.update(tableName, contentValues, "$rawColumn=?", arrayOf(rawValue))
            true
        } catch (exception: java.lang.Exception) {
            false
        }
    }

    fun isFavorite(rawValue: String?): Boolean {
        if (rawValue == null || rawValue.isEmpty()) return false

        // The fav value is bound as the string "1" and matches rows written by insertBarcode or
        // updateFavorite with a true flag.
        val cursor = database.query(tableName, arrayOf(favColumn), "$rawColumn=? AND $favColumn=?",
                arrayOf(rawValue, "1"), null, null, null, null)
        val found = cursor.moveToFirst()
        cursor.close()
        return found
    }

    fun deleteByRaw(rawValue: String?): Boolean {
        if (rawValue == null || rawValue.isEmpty()) return false

        AppLogger.log(logTag, rawValue)
        // Removes every row with this raw value. The result is true only if at least one row went.
        val deleted = database.delete(tableName, "$rawColumn=?", arrayOf(rawValue)) > 0
        AppLogger.log(logTag, "deleted= $deleted")
        return deleted
    }

    fun bitmapToBytes(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null) {
            return null
        }
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality argument of 80.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Opens the database under databaseName and databaseVersion and owns the table's schema
     * lifecycle.
     */
    private class DbHelper(context: Context) : SQLiteOpenHelper(context, BarcodeDbAdapter.databaseName, null, BarcodeDbAdapter.databaseVersion) {

        override fun onCreate(db: SQLiteDatabase) {
            try {
                db.execSQL(BarcodeDbAdapter.createTableSql)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Any version change drops the table, discarding every stored barcode before the empty
            // table is recreated.
            db.execSQL("DROP TABLE IF EXISTS " + BarcodeDbAdapter.tableName)
            this.onCreate(db)
        }
    }
}
