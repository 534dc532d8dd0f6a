/*
 * Callback that receives loaded documents grouped by their file type.
 */
package app.callbacks

import models.Document
import models.FileType

interface OnGroupsLoadedListener {
    fun onGroupsLoaded(groups: Map<FileType, List<Document>>)
}
