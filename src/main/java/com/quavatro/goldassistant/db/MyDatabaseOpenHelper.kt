/*
 * Opens the app's SQLite database "MyDatabase" at schema version 1 through Anko's
 * ManagedSQLiteOpenHelper, with one Goods table. The companion holds a single shared helper that
 * getInstance builds on its first call, and the database extension property always reaches it
 * through that method.
 */
package com.quavatro.goldassistant.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class MyDatabaseOpenHelper(ctx: Context): ManagedSQLiteOpenHelper(ctx, "MyDatabase", null, 1) {
    companion object {
        /**
         * Null until getInstance first runs; every later call returns this same helper.
         */
        private var instance: MyDatabaseOpenHelper? = null

        @Synchronized
        fun getInstance(ctx: Context): MyDatabaseOpenHelper{
            if (instance == null) {
                // The application context is kept, so this long-lived helper never holds on to an
                // Activity.
                instance = MyDatabaseOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase){
        // Passing true adds IF NOT EXISTS, and an INTEGER PRIMARY KEY id serves as the SQLite
        // rowid.
        db.createTable("Goods", true, "id" to INTEGER + PRIMARY_KEY + UNIQUE,
                "goodsNum" to TEXT,
                "enterpriseName" to TEXT,
                "goodsName" to TEXT,
                "goodsCount" to INTEGER,
                "goodsImageUrl" to TEXT,
                "unitPrice" to INTEGER)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
           db.dropTable("Goods", true)
    }
}
