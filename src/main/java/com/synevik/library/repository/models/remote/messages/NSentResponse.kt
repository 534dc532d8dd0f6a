/*
 * Holds the single message under "data"; outside code cannot set it.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName

class NSentResponse {

    @SerializedName("data")
    var data: NMessage? = null
        private set
}
