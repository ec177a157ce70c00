// Stand-in for Anko SQLite (org.jetbrains.anko.db), written for this project: the open helper, table DDL,
// insert / select / update / delete builders and the class parser the app calls. Values are always bound as '?' parameters.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens the database for the outermost [use] and closes it when the last running [use] ends. */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(ctx, name, factory, version) {
    private var users = 0

    @Synchronized
    private fun acquire(): SQLiteDatabase {
        val db = writableDatabase
        users++
        return db
    }

    @Synchronized
    private fun release() {
        if (--users == 0) close()
    }

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = acquire()
        try {
            return db.f()
        } finally {
            release()
        }
    }
}

class SqlType(val sql: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$sql ${modifier.sql}")
}

class SqlTypeModifier(val sql: String)

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val UNIQUE = SqlTypeModifier("UNIQUE")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(${columns.joinToString { "`${it.first}` ${it.second.sql}" }})")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

private fun contentValuesOf(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((key, value) in values) {
        when (value) {
            null -> putNull(key)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is String -> put(key, value)
            else -> throw IllegalArgumentException("Column $key: unsupported value type ${value.javaClass.name}")
        }
    }
}

private val placeholder = Regex("""\{(\w+)\}""")

/** Turns "a = {name}" into "a = ?" and the matching argument list, in placeholder order. */
private fun bindNamed(where: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val byName = args.toMap()
    val bound = ArrayList<String>()
    val sql = placeholder.replace(where) {
        bound.add(byName[it.groupValues[1]]?.toString()
            ?: throw IllegalArgumentException("No value for {${it.groupValues[1]}}"))
        "?"
    }
    return sql to bound.toTypedArray()
}

/** Returns the new row id, or -1 on failure. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, contentValuesOf(values))

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        bindNamed(select, args).let { selection = it.first; selectionArgs = it.second }
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, null, selection, selectionArgs, null, null, null).use { it.f() }

    fun <T : Any> parseList(parser: RowParser<T>): List<T> = exec { parseList(parser) }
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, tableName, values)

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        bindNamed(select, args).let { selection = it.first; selectionArgs = it.second }
        return this
    }

    /** Returns the number of rows changed. */
    fun exec(): Int = db.update(tableName, contentValuesOf(values), selection, selectionArgs)
}

/** Deletes the rows matching [whereClause] (all rows when it is empty); returns the number deleted. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    if (whereClause.isEmpty()) return delete(tableName, null, null)
    val (sql, bound) = bindNamed(whereClause, args)
    return delete(tableName, sql, bound)
}

interface RowParser<T> {
    fun parseRow(columns: Array<Any?>): T
}

/** Builds T through its constructor taking one argument per column, in column order; SQLite integers go to Int parameters as Int. */
class ClassParser<T>(private val clazz: Class<T>) : RowParser<T> {
    override fun parseRow(columns: Array<Any?>): T {
        val constructor = clazz.declaredConstructors.firstOrNull { !it.isSynthetic && it.parameterTypes.size == columns.size }
            ?: throw IllegalArgumentException("${clazz.name} has no constructor with ${columns.size} parameters")
        val types = constructor.parameterTypes
        val args = Array(columns.size) { i ->
            val value = columns[i]
            if (value is Long && (types[i] == Int::class.javaPrimitiveType || types[i] == Int::class.javaObjectType)) value.toInt() else value
        }
        constructor.isAccessible = true
        return clazz.cast(constructor.newInstance(*args))
    }
}

inline fun <reified T : Any> classParser(): RowParser<T> = ClassParser(T::class.java)

/** Reads every row left in the cursor; returns a java.util.ArrayList. */
fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(Array(columnCount) { i ->
            when (getType(i)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> getString(i)
            }
        }))
    }
    return list
}
