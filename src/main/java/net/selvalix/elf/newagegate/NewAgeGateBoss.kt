/*
 * Runs an age gate on an existing layout: each round shows a randomized question as digit words,
 * and the user answers by tapping digit buttons. Taps go to the current Round, which reports slot
 * display states through updateInput and its outcome through onRoundCompleted. A failed round is
 * replaced by a new random one. Success, the exit button or maybeExit end the gate through onEnded
 * and hide the layout. A repeating Handler tick makes slots tagged as Blinking flash.
 */
package net.selvalix.elf.newagegate

import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class NewAgeGateBoss(
    val rootView: RelativeLayout,

    digitButtons: Map<Digit, Button>,

    val typedDigits: SafeEnumMap<FourItems, TextView>,

    digitsToType: SafeEnumMap<FourItems, TextView>,

    exitButton: ImageView,

    val onEnded: (result: Result) -> Unit
) {

    enum class Result {
        Success,
        Failure
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the boss, and every blinking tick runs there.
     */
    private val handler = Handler()

    /**
     * Assigned in the third init block and in startANewRound; digit taps always go to whichever
     * round is stored here.
     */
    private var currentRound: Round

    init {
        rootView.setOnClickListener {
            onRootViewClicked()
        }

        digitButtons.forEach {
            val digit = it.key

            it.value.setOnClickListener {
                onDigitClicked(digit)
            }
        }
    }

    /**
     * Declared before the init that builds the first round, because Kotlin runs property
     * initializers and init blocks in order and updateQuestionUiFor reads this map there.
     */
    private val questionDigits: SafeEnumMap<FourItems, (Digit?) -> Unit> =
        digitsToType.map { textView ->
            { digit: Digit? ->
                if (digit != null) {
                    textView.setText(digit.toWord().id)
                } else {
                    textView.setText(0)
                }
            }
        }

    /**
     * Renders one slot and also stores the state under the BLINKING tag, which
     * maybeToggleBlinkingTextViews reads to decide which views flash.
     */
    private val digitInputUi =
        typedDigits.map { textView ->
            { displayState: TypedDigitDisplayState ->
                if (displayState == TypedDigitDisplayState.Invisible) {
                    textView.text = null
                    textView.alpha = 1f
                    textView.setTag(BLINKING, displayState)
                } else if (displayState == TypedDigitDisplayState.Blinking) {
                    textView.text = "?"
                    textView.visibility = View.VISIBLE
                    textView.setTag(BLINKING, displayState)
                } else if (displayState is TypedDigitDisplayState.Entered) {
                    textView.text = displayState.digit.toIntegerText()
                    textView.visibility = View.VISIBLE
                    textView.setTag(BLINKING, displayState)
                }
            }
        }

    init {
        exitButton.setOnClickListener {
            onAgeGateEnded(Result.Failure)
        }
    }

    /**
     * Must stay after the two map initializers above, or it would call into properties that are
     * still null.
     */
    init {
        Round(
            question = Question.createRandomized(),
            inputUpdate = ::updateInput,
            onCompleted = ::onRoundCompleted
        ).let {
            updateQuestionUiFor(it.question)
            currentRound = it
        }
        startTogglingHandler()
    }

    private fun stopTogglingHandler() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun startTogglingHandler() {
        // Each tick removes all pending callbacks before posting the next one. If init and show()
        // both started a chain, the two collapse into one after the first 600 ms tick.
        handler.postAfter(600) {
            maybeToggleBlinkingTextViews()
            handler.removeCallbacksAndMessages(null)
            startTogglingHandler()
        }
    }

    private fun maybeToggleBlinkingTextViews() {
        typedDigits.values.forEach {
            val isBlinking = it.getTag(BLINKING) is TypedDigitDisplayState.Blinking
            if (isBlinking) {
                // Only VISIBLE and INVISIBLE alternate; a GONE view is left as it is.
                when (it.visibility) {
                    View.VISIBLE -> it.visibility = View.INVISIBLE
                    View.INVISIBLE -> it.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * The callback runs before the layout is hidden and the tick is stopped.
     */
    private fun onAgeGateEnded(result: NewAgeGateBoss.Result) {
        onEnded.invoke(result)
        hide()
    }

    private fun onRoundCompleted(result: Round.Result) {
        logDebug {
            "result= $result"
        }
        when (result) {
            Round.Result.Success -> {
                onAgeGateEnded(Result.Success)
            }
            // A failed round is not reused: startANewRound draws a fresh random question.
            Round.Result.Failure -> startANewRound()
            else -> {}
        }
    }

    private fun updateInput(
        item: FourItems,
        displayState: TypedDigitDisplayState,
    ) {
        digitInputUi[item].invoke(displayState)
    }

    private fun startANewRound() {
        Question.createRandomized().let {
            Round(
                question = it,
                inputUpdate = ::updateInput,
                onCompleted = ::onRoundCompleted
            )
        }.let {
            updateQuestionUiFor(it.question)
            currentRound = it
        }
    }

    private fun updateQuestionUiFor(question: Question) {
        question.digits.forEachIndexed { index, digit ->
            questionDigits[index].invoke(digit)
        }
    }

    internal fun onDigitClicked(digit: Digit) {
        logDebug { "digit clicked : $digit" }
        currentRound.onDigitEntered(digit)
    }

    private fun onRootViewClicked() {

    }

    private fun doEndWithSuccess() {
        onEnded.invoke(Result.Success)
        hide()
    }

    fun show() {
        rootView.visibility = View.VISIBLE
        startANewRound()
        startTogglingHandler()
    }

    fun hide() {
        rootView.visibility = View.GONE
        // Stops the ticks while the gate is hidden; show() starts them again.
        stopTogglingHandler()
    }

    fun maybeExit(): Boolean {
        // Returns true when the gate was visible and has now ended as a Failure, and false when it
        // was already hidden and nothing happened.
        return if (rootView.visibility == View.VISIBLE) {
            onAgeGateEnded(Result.Failure)
            true
        } else {
            false
        }
    }
}
