/*
 * Keeps one process-wide SQLite helper for the doors table. The first getInstance call creates it.
 * Creating the database builds and seeds the table through DoorsTable, and any version change
 * drops the table and rebuilds it, so stored states are reset on upgrade.
 */
package net.selvalix.elf.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AkalDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, CURRENT_VERSION) {


	override fun onCreate(database: SQLiteDatabase) {
		DoorsTable.createTableAndInitialize(database)
	}

	override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		database.execSQL("DROP TABLE IF EXISTS " + DoorsTable.TABLE_NAME)
		onCreate(database)
	}

	companion object {
		private const val DB_NAME = "AkalDatabase"
		private const val CURRENT_VERSION = 14

		private var singletonDatabase: AkalDatabase? = null

		@JvmStatic
		@Synchronized
		fun getInstance(context: Context): AkalDatabase? {
			// Synchronized, so concurrent first calls create only one helper; every later call
			// ignores the context passed in.
			if (singletonDatabase == null) {
				singletonDatabase = AkalDatabase(context)
			}
			return singletonDatabase
		}
	}


}
