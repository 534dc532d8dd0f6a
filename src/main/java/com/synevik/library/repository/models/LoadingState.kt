/*
 * Models a load as Loading, Loaded with data, or Error, each with an optional tag. The covariant T
 * lets Loading and Error, typed Nothing, fit any LoadingState<T>.
 */
package com.synevik.library.repository.models

import app.error.AppException

sealed class LoadingState<out T>(val tag: String? = null) {

    class Loading(tag: String? = null) : LoadingState<Nothing>(tag)

    class Loaded<T>(val data: T, tag: String? = null) : LoadingState<T>(tag)

    class Error : LoadingState<Nothing> {
        private var message: String? = null
        private var exception: AppException? = null

        constructor(tag: String? = null, message: String?) : super(tag) {
            this.message = message
        }

        constructor(e: AppException, tag: String?) : super(tag) {
            exception = e
        }
    }

}
