package app.callbacks

import app.documents.Document
import app.documents.FileType

interface OnGroupsLoadedListener {
    /**
     * Each file type maps to its list of loaded documents.
     */
    fun onGroupsLoaded(groups: Map<FileType, List<Document>>)
}
