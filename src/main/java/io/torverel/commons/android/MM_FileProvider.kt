package io.torverel.commons.android

import android.content.Context

import androidx.core.content.FileProvider

/**
 * The library's own FileProvider, declared in the manifest with the authority from
 * [getAuthority] and the paths in res/xml/file_paths (internal files and app-specific external
 * files). A subclass keeps it apart from any other FileProvider the app declares.
 */
class MM_FileProvider : FileProvider() {

    companion object {
        /**
         * For example "com.example.app.mm_fileprovider". It must match the provider's
         * android:authorities in the manifest.
         */
        @JvmStatic
        fun getAuthority(context: Context): String {
            return "${context.packageName}.mm_fileprovider"
        }
    }
}
