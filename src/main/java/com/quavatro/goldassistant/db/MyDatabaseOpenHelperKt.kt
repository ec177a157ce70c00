/*
 * Gives any Context the shared helper, always passing its application context.
 */
package com.quavatro.goldassistant.db

import android.content.Context

val Context.database:MyDatabaseOpenHelper
get() = MyDatabaseOpenHelper.getInstance(applicationContext)
