/*
 * Stores one row per Episode.Id, matched by the id's enum name, holding that episode's state as
 * text. Each public method opens a handle from the shared AkalDatabase helper and closes it in a
 * finally block. getEpisodes reads every row into a map, gives every id without a row an UNTOUCHED
 * episode and writes those rows back. update rewrites one episode's state by name. Table creation
 * and seeding sit in the companion, so AkalDatabase.onCreate can run them on the database it is
 * given.
 */
package net.selvalix.elf.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import java.util.EnumMap
import java.util.UUID
import net.selvalix.common.SqlUtils
import net.selvalix.common.UuidUtils
import net.selvalix.farm.bedroomactivity.Episode
import net.selvalix.farm.cabinactivity.Doors

class DoorsTable(context: Context?) {
	/**
	 * Needs a non-null context; every DoorsTable shares the same helper instance.
	 */
	private val database: AkalDatabase? = AkalDatabase.getInstance(context!!)

	/**
	 * modifiedTime is named only in the create statement and is filled by its column default.
	 */
	object COLUMNS {
		const val ID: String = "id"
		const val UUID: String = "uuid"
		const val NAME: String = "name"
		const val STATE: String = "state"
	}

	fun clear() {
		var database: SQLiteDatabase? = null
		try {
			database = this.database!!.writableDatabase
			database.delete(TABLE_NAME, null, null)
		} finally {
			SqlUtils.close(database)
		}
	}

	/** True if the table has no doors in it at all */
	fun isEmpty(): Boolean {
		var database: SQLiteDatabase? = null
		try {
			database = this.database!!.readableDatabase
			val columns = arrayOf(COLUMNS.ID)
			var cursor: Cursor? = null
			try {
				cursor = database.query(TABLE_NAME, columns, null, null, null, null, null)
				return !cursor.moveToFirst()
			} finally {
				SqlUtils.close(cursor)
			}
		} finally {
			SqlUtils.close(database)
		}
	}

	/**
	 * Returns an episode for every Episode.Id: stored rows first, then UNTOUCHED for the rest. An
	 * SQLiteException while reading or inserting replaces the whole result with all ids UNTOUCHED.
	 */
	fun getEpisodes(): Map<Episode.Id, Episode> {
		// EnumMap iterates in the enum's declaration order, whatever order the rows come back in.
		var doors: MutableMap<Episode.Id, Episode> = EnumMap(Episode.Id::class.java)
		var database: SQLiteDatabase? = null
		val doorsToInsertIntoDb: MutableList<Episode> = ArrayList()

		try {
			database = this.database!!.readableDatabase
			val columns = arrayOf(COLUMNS.NAME, COLUMNS.STATE)
			var cursor: Cursor? = null
			try {
				cursor =
					database.query(TABLE_NAME, columns, null, null,
						null, null, null)

				// If two rows share a name, the later row's state wins because its map entry
				// overwrites the earlier one.
				while (cursor.moveToNext()) {
					val name = cursor.getString(0)
					val stateString = cursor.getString(1)
					val state = Episode.State.parse(stateString)
					val id = Episode.Id.parseTag(name)

					val door = Episode.fromId(id)
					door.setState(state)
					doors[id] = door
				}
				// Must run after the loop, so only ids with no row at all are queued. For example,
				// with rows for two of five ids, three UNTOUCHED episodes are queued.
				addDoorsThatWereNotInTheDbWithAClosedState(doors, doorsToInsertIntoDb)
			} finally {
				SqlUtils.close(cursor)
			}
			// Runs after the read cursor is closed and uses its own writable handle.
			insertMissingDoors(doorsToInsertIntoDb)
		} catch (e: SQLiteException) {
			e.printStackTrace()
			doors = makeFakeDoorsAfterCrash()
		} finally {
			SqlUtils.close(database)
		}
		return doors
	}

	private fun insertMissingDoors(doorsToInsertIntoDb: List<Episode>) {
		var database: SQLiteDatabase? = null
		try {
			database = this.database!!.writableDatabase
			for (door in doorsToInsertIntoDb) {
				insert(door, database)
			}
		} finally {
			SqlUtils.close(database)
		}
	}

	/**
	 * Changes both arguments. The same episode objects go into the map and the insert list, so the
	 * returned episodes match the rows that get written.
	 */
	private fun addDoorsThatWereNotInTheDbWithAClosedState(
		doors: MutableMap<Episode.Id, Episode>,
		doorsToInsertIntoDb: MutableList<Episode>
	) {
		for (id in Episode.Id.entries) {
			if (doors[id] == null) {
				val door = Episode.fromId(id)
				door.setState(Episode.State.UNTOUCHED)
				doors[id] = door
				doorsToInsertIntoDb.add(door)
			}
		}
	}

	/**
	 * Fallback used when SQLite fails; these UNTOUCHED values are not written to the table.
	 */
	private fun makeFakeDoorsAfterCrash(): MutableMap<Episode.Id, Episode> {
		val doors: MutableMap<Episode.Id, Episode> = EnumMap(Episode.Id::class.java)
		for (id in Episode.Id.entries) {
			val door = Episode.fromId(id)
			door.setState(Episode.State.UNTOUCHED)
			doors[id] = door
		}
		return doors
	}

	@Suppress("unused")
	fun getFile(uuid: UUID?): Doors? {
		var database: SQLiteDatabase? = null
		try {
			database = this.database!!.readableDatabase
			val columns = arrayOf(COLUMNS.ID, COLUMNS.NAME, COLUMNS.STATE)
			var cursor: Cursor? = null
			try {
				cursor = database.query(
					TABLE_NAME, columns,
					COLUMNS.UUID + " = " + UuidUtils.uuidToSqlLiteString(uuid!!), null, null, null, null
				)

				if (cursor.moveToNext()) {
					val id = cursor.getLong(0)
					val name = cursor.getString(1)
					val stateString = cursor.getString(2)

					val door = Doors.fromUriAndName(stateString, name, id, uuid)
					return door
				}
			} finally {
				SqlUtils.close(cursor)
			}
		} finally {
			SqlUtils.close(database)
		}
		return null
	}

	/**
	 * True only when exactly one row had the episode's name, so both a missing row and a
	 * duplicated row give false.
	 */
	fun update(door: Episode): Boolean {
		val db: SQLiteDatabase = database!!.writableDatabase
		try {
			return update(door, db)
		} finally {
			SqlUtils.close(db)
		}
	}

	companion object {
		const val TABLE_NAME: String = "DoorsTable"

		/**
		 * The id column is filled automatically; name and state hold enum names as text.
		 */
		private const val SQL_CREATE_TABLE =
			("CREATE TABLE " + TABLE_NAME + " ("
					+ COLUMNS.ID + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
					+ " " + COLUMNS.UUID + " BLOB, "
					+ " modifiedTime DATETIME DEFAULT CURRENT_TIMESTAMP, "
					+ " " + COLUMNS.NAME + " STRING, "
					+ " " + COLUMNS.STATE + " STRING"
					+ ") ")

		/**
		 * The table has to exist before insertInitialValues writes rows into it.
		 */
		fun createTableAndInitialize(database: SQLiteDatabase) {
			database.execSQL(SQL_CREATE_TABLE)
			insertInitialValues(database)
		}

		private fun insertInitialValues(database: SQLiteDatabase) {
			for (door in Episode.createDoorsWithInitialValue().values) {
				insert(door, database)
			}
		}

		/**
		 * Writes only the state; the row is matched by the id's enum name in the name column.
		 */
		private fun update(door: Episode, db: SQLiteDatabase): Boolean {
			val values = ContentValues(1)
			values.put(COLUMNS.STATE, door.getState().name)
			return db.update(
				TABLE_NAME, values,
				"${COLUMNS.NAME} = '${door.getId().name}'",
				null
			) == 1
		}

		/**
		 * Each call gets a fresh random uuid and no id. The only key is the autoincrement id, so
		 * replace always adds a new row here. Returns false when SQLite reports -1.
		 */
		private fun insert(door: Episode, db: SQLiteDatabase?): Boolean {
			val values = ContentValues(3)

			values.put(COLUMNS.NAME, door.getId().name)
			val uuid = UUID.randomUUID()
			values.put(COLUMNS.UUID, UuidUtils.uuidToSqlLiteString(uuid))
			values.put(COLUMNS.STATE, door.getState().name)

			return db!!.replace(TABLE_NAME, null, values) != -1L
		}
	}
}
