/*
 * Keeps the screen type and config in a ViewModel so they survive recreation of the owning
 * fragment.
 */
package io.torverel.email.collection.ui

import androidx.lifecycle.ViewModel
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType

class EmailCollectionDialogViewModel : ViewModel() {
    var uiType: MM_EmailCollectionUiType? = null
    var config: MM_EmailCollectionConfig? = null

    /**
     * Only non-null arguments overwrite the stored values, so a call with nulls keeps the earlier
     * values.
     */
    fun init(
        uiType: MM_EmailCollectionUiType?,
        config: MM_EmailCollectionConfig?,
    ) {
        if (uiType != null) {
            this.uiType = uiType
        }
        if (config != null) {
            this.config = config
        }
    }
}
