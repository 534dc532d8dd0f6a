/*
 * Screen states that KbViewModel picks while loading knowledge-base categories.
 */
package app.kb2

sealed class KbState {
    object Loading : KbState()
    object Content : KbState()
    object Empty : KbState()
    object Failure : KbState()
}
