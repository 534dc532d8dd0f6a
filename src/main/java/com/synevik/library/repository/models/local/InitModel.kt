/*
 * Registration of organization, id and secret, compared field by field.
 */
package com.synevik.library.repository.models.local

data class InitModel(
        val organization: String,
        val id: Int,
        val secret: String
)
