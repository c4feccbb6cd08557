/*
 * Keeps a local SQLite table of newsstands and reports which one is current. When the table is
 * empty, getCurrentNewsstand fills it from CalnovoSdk in one transaction and marks the first
 * returned newsstand as current. It then reads back the single row flagged current.
 */
package c.i.b.c.b.d.c

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.sdk.Newsstand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface NewsstandsDatabaseRepository {
  suspend fun getCurrentNewsstand(): Newsstand
}

class NewsstandsDatabaseRepositoryImpl(context: Context) :
  SQLiteOpenHelper(context, "newsstands.db", null, 1), NewsstandsDatabaseRepository {

  override fun onCreate(db: SQLiteDatabase) {
    // current works as a 0/1 flag and defaults to 0.
    db.execSQL("CREATE TABLE newsstands (id INTEGER PRIMARY KEY, name TEXT NOT NULL, current INTEGER NOT NULL DEFAULT 0)")
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

  override suspend fun getCurrentNewsstand(): Newsstand = withContext(Dispatchers.IO) {
    // Seeding happens only when the table has no rows, so later calls go straight to the query and
    // keep the first seeded set.
    if (DatabaseUtils.queryNumEntries(readableDatabase, "newsstands") == 0L) {
      val db = writableDatabase
      // The transaction makes seeding all-or-nothing. If the SDK call throws, endTransaction runs
      // without setTransactionSuccessful, the inserts roll back, and the next call seeds again.
      db.beginTransaction()
      try {
        CalnovoSdk.getNewsstands().forEachIndexed { index, newsstand ->
          db.insert("newsstands", null, ContentValues().apply {
            put("id", newsstand.id)
            put("name", newsstand.name)
            // Only index 0 gets 1, so seeding marks at most one row current.
            put("current", if (index == 0) 1 else 0)
          })
        }
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    }
    readableDatabase.query("newsstands", arrayOf("id", "name"), "current = ?", arrayOf("1"), null, null, null).use {
      // If the SDK returned no newsstands, no row is current and this throws
      // IllegalStateException.
      check(it.moveToFirst()) { "No newsstand is marked current" }
      Newsstand(it.getInt(0), it.getString(1))
    }
  }
}
