/*
 * Knows where the PHP app's files live and creates them before boot; PHPBridge.boot calls prepare
 * first.
 */
package com.meltetro.mobile.bridge

import android.content.Context
import java.io.File

/**
 * The PHP (Laravel) app's environment on the device: its storage and its start URL.
 */
object LaravelEnvironment {
    private const val START_URL = "/"

    // Laravel's storage tree, relative to the app's "storage" directory.
    private val STORAGE_DIRS = listOf(
        "persisted_data/storage/app",
        "persisted_data/storage/framework/cache",
        "persisted_data/storage/framework/sessions",
        "persisted_data/storage/framework/views",
        "persisted_data/storage/logs",
    )

    fun storageDir(context: Context): File = context.getDir("storage", Context.MODE_PRIVATE)

    /** Creates the storage dirs the PHP app writes to, the one that keeps a dead session's output included. */
    fun prepare(context: Context) {
        val storage = storageDir(context)
        // mkdirs creates missing parents and leaves existing dirs alone, so calling prepare on
        // every boot changes nothing the second time.
        STORAGE_DIRS.forEach { File(storage, it).mkdirs() }
        File(storage, NativeSession.CRASH_OUTPUT_PATH).parentFile?.mkdirs()
    }

    /**
     * The context is unused; every call returns "/".
     */
    fun getStartURL(context: Context): String = START_URL
}
