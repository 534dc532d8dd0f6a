/*
 * Declares a read and write contract for a single nullable domain string.
 */
package app.domain

interface DomainStore {
    fun getDomain(): String?
    fun saveDomain(value: String?)
}
