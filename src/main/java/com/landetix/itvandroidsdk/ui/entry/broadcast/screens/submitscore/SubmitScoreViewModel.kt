/*
 * Submits a broadcast competition's survey and then polls the payment backend until the entry's
 * transaction reaches a final status. submitSurvey posts the form inside a coroutine. If the
 * survey is accepted, it waits briefly and hands off to checkTransaction, which keeps polling with
 * the FREE payment method. A COMPLETED status logs analytics and lets openNextPage choose the next
 * page through navigationStream. Failures go through onError into stateStream, which carries
 * button and error state to the fragment.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens.submitscore

import androidx.lifecycle.MutableLiveData
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.TransactionStatus
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.data.model.request.TransactionStatusRequest
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel
import com.landetix.itvandroidsdk.ui.entry.optin.OptInInteractor
import com.landetix.itvandroidsdk.ui.utilities.BroadcastQuizSuccessPage
import com.landetix.itvandroidsdk.ui.utilities.OptInPage
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay

class SubmitScoreViewModel(
    private val itvCloud: ItvCloud,
    private val optInInteractor: OptInInteractor,
    private val userRepository: UserRepository,
    val cacheRepository: CacheRepository,
    dispatcher: CoroutineDispatcher,
) : BaseViewModel(dispatcher) {

    /**
     * Created on first access; each new ViewState replaces the previous one entirely, so fields
     * not set fall back to their defaults.
     */
    val stateStream: MutableLiveData<SubmitScoreFragment.ViewState> by lazy {
        MutableLiveData<SubmitScoreFragment.ViewState>()
    }

    /**
     * Sets exactly one of errorMessage or errorFields: field-level form errors go to errorFields,
     * anything else shows its message text. The main button is disabled in both cases.
     */
    private fun onError(error: CloudError) {
        val isFormError = error.hasFormErrors()
        stateStream.value = SubmitScoreFragment.ViewState(
            enableMainButton = false,
            errorMessage = if (!isFormError) error.messageText else null,
            errorFields = if (isFormError) error.formErrors else null,
        )
    }

    /**
     * Calls itself after each wait until the result is COMPLETED, FAILED or UNKNOWN. Any other
     * status, such as PENDING, adds another CHECK_DELAY_MS wait and a fresh request with the same
     * ids.
     */
    suspend fun checkTransaction(transactionId: String, competition: CompetitionDetails) {
        val checkRequest = TransactionStatusRequest(
            transactionId = transactionId,
            competitionId = competition.id,
            payMethod = PaymentMethod.FREE.key,
        )
        val statusResult = itvCloud.paymentApi.checkTransaction(
            checkRequest,
            userRepository.token,
        )
        with(statusResult) {
            when (result) {
                TransactionStatus.Result.COMPLETED -> {
                    ItvAnalytics.logBroadcastEntrySuccess(competition.id)
                    openNextPage(competition)
                }
                TransactionStatus.Result.FAILED,
                TransactionStatus.Result.UNKNOWN,
                -> onError(CloudError.GENERIC)
                // Transaction still being processed: poll again after a delay
                else -> {
                    delay(CHECK_DELAY_MS)
                    checkTransaction(transactionId, competition)
                }
            }
        }
    }

    /**
     * Any throwable from the opt-in check falls back to the success page, so a completed entry
     * always navigates somewhere.
     */
    suspend fun openNextPage(competition: CompetitionDetails) {
        try {
            if (optInInteractor.shouldShowOptIn(competition)) {
                navigationStream.value =
                    OptInPage(Competition.Type.BROADCAST, PageHost.Direction.FORWARD)
            } else {
                navigationStream.value = BroadcastQuizSuccessPage
            }
        } catch (e: Throwable) {
            navigationStream.value = BroadcastQuizSuccessPage
        }
    }

    fun submitSurvey(
        transactionId: String,
        deviceId: String,
        form: List<FormFieldPost<*>>,
        sponsorsForm: List<SponsorFormFieldModel>,
    ) {
        // Resets the state before the request, clearing errors left over from an earlier attempt.
        stateStream.value = SubmitScoreFragment.ViewState(
            enableMainButton = true,
        )
        launch(
            {
                // Broadcast details must already be cached before this runs; a null value throws
                // here.
                val competition = cacheRepository.broadcastCache.details!!
                val submitSurveyResponse = itvCloud.competitionsApi.postBroadcastSurvey(
                    competition.id,
                    transactionId,
                    userRepository.token,
                    deviceId,
                    form,
                    sponsorsForm,
                )
                with(submitSurveyResponse) {
                    // These four results count as an accepted survey; any other result shows the
                    // generic error and skips polling.
                    when (result) {
                        TransactionStatus.Result.COMPLETED,
                        TransactionStatus.Result.PENDING,
                        TransactionStatus.Result.ENTERED,
                        TransactionStatus.Result.ANSWERED_CORRECTLY,
                        -> {
                            delay(INITIAL_CHECK_DELAY_MS)
                            checkTransaction(transactionId, competition)
                        }
                        else -> onError(CloudError.GENERIC)
                    }
                }
            },
            {
                // Exceptions from the request are mapped into a CloudError so they reach the user
                // through the same onError path.
                onError(CloudError.fromThrowable(it))
            },
        )
    }

    companion object {
        /**
         * Example: an accepted survey whose status reads PENDING twice and then COMPLETED waits
         * 1,000 + 3,000 + 3,000 = 7,000 ms before navigating.
         */
        const val INITIAL_CHECK_DELAY_MS = 1_000L
        const val CHECK_DELAY_MS = 3_000L
    }
}
