/*
 * Loads one page of chat messages through the view model's repository and publishes its loading,
 * loaded or error state under the given key. After a successful load, a rating request in the page
 * or the first message decides the follow-up action. The onLoaded callback then gets the full
 * list, while the published Loaded state leaves out "request_rating" messages. A failure either
 * dismisses the chat or publishes an error, and the finally block clears the loading-more flag
 * either way.
 */
package app.chat

import app.chat.event.ChatEvent
import app.chat.message.Message
import app.errors.shouldDismissChat
import com.synevik.library.repository.models.LoadingState

internal class LoadMessagesPageLambda(
    private val chatViewModel: ChatViewModel,
    private val showState: Boolean,
    private val key: String,
    private val chatId: Int,
    private val limit: Int,
    private val offset: Int,
    private val lastMessageId: Long?,
    private val onLoaded: ((Int, List<Message>) -> Unit)
) {

    suspend operator fun invoke() {

        this@LoadMessagesPageLambda.chatViewModel.setMessagesStateFor(
            this@LoadMessagesPageLambda.showState,
            LoadingState.Loading(this@LoadMessagesPageLambda.key)
        )

        try {
            // The page index is integer division of offset by limit: offset 40 with limit 20 asks
            // for page 2, and offset 30 also gives page 1. A zero limit throws inside the try and
            // ends as an error state or a dismissal.
            val page = this@LoadMessagesPageLambda.chatViewModel.chatRepository.loadMessagesPage(
                this@LoadMessagesPageLambda.chatId,
                this@LoadMessagesPageLambda.limit,
                this@LoadMessagesPageLambda.offset / this@LoadMessagesPageLambda.limit,
                this@LoadMessagesPageLambda.lastMessageId,
                this@LoadMessagesPageLambda.chatViewModel.isChatOpened
            )
            val messageList = page.messages

            // A page the view model accepts for a rating request schedules the waiting notice and
            // skips handling of the first message.
            if (this@LoadMessagesPageLambda.chatViewModel.canRequestRatingFor(page)) {
                this@LoadMessagesPageLambda.chatViewModel.scheduleWaitingNoticeFor()
            } else {
                this@LoadMessagesPageLambda.chatViewModel.handleMessageFor(messageList.firstOrNull())
            }

            // The callback gets the unfiltered list, so rating-request messages still reach it.
            this@LoadMessagesPageLambda.onLoaded(
                this@LoadMessagesPageLambda.offset,
                messageList
            )

            this@LoadMessagesPageLambda.chatViewModel.setMessagesStateFor(
                this@LoadMessagesPageLambda.showState,
                LoadingState.Loaded(
                    messageList.filterNot { it.text == "request_rating" },
                    this@LoadMessagesPageLambda.key
                )
            )
        } catch (e: Exception) {

            e.printStackTrace()

            // A dismissing error clears the stored last chat id before the Dismiss event is
            // posted. Any other error is shown with its localized message, which may be null.
            if (e.shouldDismissChat()) {
                this@LoadMessagesPageLambda.chatViewModel.chatRepository.clearLastChatId()
                this@LoadMessagesPageLambda.chatViewModel.viewState.postValue(
                    ChatEvent.Dismiss
                )
            } else this@LoadMessagesPageLambda.chatViewModel.setMessagesStateFor(
                this@LoadMessagesPageLambda.showState,
                LoadingState.Error(
                    this@LoadMessagesPageLambda.key,
                    e.localizedMessage
                )
            )

        } finally {
            // Runs on success and on failure, so a failed page still resets the loading-more flag.
            this@LoadMessagesPageLambda.chatViewModel.setLoadingMore(false)
        }
    }
}
