/*
 * Tracks one attempt at typing a question's digits. Each entered digit is appended and every slot
 * is redrawn through inputUpdate. When the count of entered digits equals the question's size,
 * onCompleted reports whether they match.
 */
package net.selvalix.elf.newagegate

class Round(
    val question: Question,
    var inputUpdate: (FourItems, TypedDigitDisplayState) -> Unit,
    val onCompleted: (Result) -> Unit
) {
    enum class Result {
        Success,
        Failure
    }

    private val enteredDigits = mutableListOf<Digit>()

    /**
     * Draws the starting state before any input, so the first slot already blinks.
     */
    init {
        updateInputUi()
    }

    fun onDigitEntered(digit: Digit) {
        enteredDigits.add(digit)
        updateInputUi()
        if(enteredDigits.size == question.digits.size) {
            onCompleted(
                if(enteredDigits matches question.digits.values)
                    Result.Success
                else
                    Result.Failure
            )
        }
    }

    private fun updateInputUi() {
        question.digits.forEachIndexed { item, _ ->
            val index = item.toIntIndex()
            // For example, with two digits entered, slots 0 and 1 show them, slot 2 blinks and
            // slot 3 stays hidden.
            val displayState = when {
                index <= enteredDigits.lastIndex -> TypedDigitDisplayState.Entered(enteredDigits[index])
                index == enteredDigits.size -> TypedDigitDisplayState.Blinking
                else -> TypedDigitDisplayState.Invisible
            }
            inputUpdate(item, displayState)
        }
    }
}
