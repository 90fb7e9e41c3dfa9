/*
 * Runs a two-page birthdate gate inside an existing activity layout. On the input page the year
 * and day are typed, and the month and day can be picked from overlay grids. The confirmation page
 * restates the chosen date. Every text change and every picker click ends in updateYearAndMonth,
 * which rebuilds currentYearAndMonthAndDay through getCurrentBirthdate and colours the continue
 * button. Nothing is shown until start is called, and continue and cancel act according to
 * currentPage. Results leave only through ResultCallback, and the month comes only from
 * selectedMonth, never from the month field's text.
 */
package net.selvalix.common.agegateactivity

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.selvalix.common.StringFormatUtils
import net.selvalix.common.VU
import net.selvalix.elf.menuactivity.Qt
import net.selvalix.farm.R

/**
 * Every view is looked up once during construction, so the activity's layout holding these ids
 * must already be set before this object is built.
 */
internal class AgeGateUiBoss @SuppressLint("ClickableViewAccessibility")
constructor(private val activity: AppCompatActivity, private val resultCallback: ResultCallback) {

    /**
     * onFinished receives the date the confirmation page re-validated; onCancelled is called after
     * cancel on the input page has hidden the root layout.
     */
    internal interface ResultCallback {
        fun onFinished(yearAndMonthAndDay: YearAndMonthAndDay)
        fun onCancelled()
    }

    enum class Page {
        INPUT, CONFIRMATION
    }

    private var page: Page? = null
    private val yearEditTextView: EditText
    private val monthEditTextView: EditText
    private val dayEditTextView: EditText
    private val yearTextView: View
    private val titleTextView: TextView
    private val cancelButton: TextView
    private val continueButton: TextView
    private val footerContainer: View
    private val confirmationTextView: TextView
    private val questionMarkImageView: View
    private val overlayContainer: View
    private val overlayTitleTextView: TextView
    private val overlayDayPickingLayout: View
    private val overlayMonthPickingLayout: View
    private val inputMethodManager: InputMethodManager
    private val simpleDateFormat: SimpleDateFormat

    /**
     * Set only by selectMonth or loadYearAndMonth; while it is null, getCurrentBirthdate returns
     * null whatever the fields contain.
     */
    private var selectedMonth: Month? = null
    private var selectedDay: Day? = null
    /**
     * Non-null while an overlay is open; it blocks opening a second one and is cleared by the top
     * strip, back or hideOverlay.
     */
    private var currentOverlayDialog: Overlay? = null
    /**
     * Null until start shows a page; until then continue, cancel and back do nothing.
     */
    private var currentPage: Page? = null
    /**
     * Cached result of the last validation; it decides whether the input page may advance and
     * supplies the confirmation text.
     */
    private var currentYearAndMonthAndDay: YearAndMonthAndDay? = null

    internal enum class Overlay {
        MONTH, DAY
    }

    init {
        // Strict parsing rejects dates that do not exist, such as a 30th of February; this is the
        // only month-length check, since the day is only bounded to 1–31.
        this.simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        this.simpleDateFormat.isLenient = false

        yearEditTextView = activity.findViewById(R.id.yearEditTextView)
        yearEditTextView.isEnabled = true

        // The watchers also fire on programmatic setText, so loadYearAndMonth, selectDay and
        // selectMonth re-validate through them as well.
        yearEditTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateYearAndMonth()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        monthEditTextView = activity.findViewById(R.id.monthEditTextView)
        monthEditTextView.isEnabled = true

        monthEditTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateYearAndMonth()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Tapping the month field opens the month grid; a month only counts once picked there,
        // because validation reads selectedMonth and not this text.
        monthEditTextView.setOnClickListener { showOverlayDialog(Overlay.MONTH) }

        dayEditTextView = activity.findViewById(R.id.dayEditTextView)
        dayEditTextView.isEnabled = true

        dayEditTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateYearAndMonth()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // The day can be typed or picked; validation reads the field's text either way.
        dayEditTextView.setOnClickListener { showOverlayDialog(Overlay.DAY) }

        yearTextView = activity.findViewById(R.id.yearTextView)
        yearTextView.isEnabled = true

        titleTextView = activity.findViewById(R.id.titleTextView)

        cancelButton = activity.findViewById(R.id.cancelButton)
        cancelButton.setOnClickListener { onCancelButtonClicked() }

        continueButton = activity.findViewById(R.id.continueButton)
        continueButton.setOnClickListener { onContinueButtonClicked() }

        this.footerContainer = activity.findViewById(R.id.footerLayout)
        val layoutParams = this.footerContainer.layoutParams
        layoutParams.height = activity.resources.getDimensionPixelSize(R.dimen.agegate__dialog_buttons__height)
        this.footerContainer.layoutParams = layoutParams

        confirmationTextView = activity.findViewById(R.id.confirmationTextView)

        questionMarkImageView = activity.findViewById(R.id.questionMarkImageView)
        questionMarkImageView.setOnClickListener { onQuestionMarkClicked() }

        overlayContainer = activity.findViewById(R.id.overlayContainer)
        overlayTitleTextView = activity.findViewById(R.id.overlayTitleTextView)

        overlayDayPickingLayout = activity.findViewById(R.id.overlayDayPickingLayout)
        overlayMonthPickingLayout = activity.findViewById(R.id.overlayMonthPickingLayout)

        wireUpMonthButtons()
        wireUpDayButtons()

        inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * With a saved date, the fields are filled first so the watchers have set
     * currentYearAndMonthAndDay before the confirmation page formats it.
     */
    fun start(yamFromSettings: YearAndMonthAndDay?) {
        if (yamFromSettings != null) {
            loadYearAndMonth(yamFromSettings)
            showPage(Page.CONFIRMATION)
        } else {
            showPage(Page.INPUT)
        }
    }

    /**
     * The month is restored as a selection and as the month field's text; setting the texts fires
     * the text watchers, which re-run validation.
     */
    private fun loadYearAndMonth(yam: YearAndMonthAndDay) {
        // selectedMonth is set before any setText so that each watcher run sees a month. After the
        // year is set the day may still be stale, and the last setText gives the final result.
        selectedMonth = yam.month
        monthEditTextView.setText(yam.month.getTranslatedString())
        yearEditTextView.setText(yam.year.toString())
        dayEditTextView.setText(yam.day.toString())
    }

    /**
     * Returns early while an overlay is open. Otherwise it hides the keyboard so it cannot cover
     * the grid, hides both grids, shows only the requested one, and records it last. A null
     * argument shows the container with no grid and leaves the state null.
     */
    private fun showOverlayDialog(overlayDialog: Overlay?) {
        if (currentOverlayDialog != null) {
            return
        }

        hideSoftwareKeyboard()
        VU.show(overlayContainer)
        VU.gone(overlayDayPickingLayout)
        VU.gone(overlayMonthPickingLayout)

        // Intentionally does nothing.
        overlayContainer.setOnClickListener {
        }

        // Picking a value leaves the overlay open; only this strip or back closes it, both by
        // hiding the container and clearing the state.
        overlayContainer.findViewById<View>(R.id.pickerOverlayTop).setOnClickListener {
            overlayContainer.visibility = View.GONE
            currentOverlayDialog = null
        }

        when (overlayDialog) {
            Overlay.DAY -> {
                overlayTitleTextView.setText(R.string.agegate__overlay__pick_day)
                VU.show(overlayDayPickingLayout)
            }
            Overlay.MONTH -> {
                overlayTitleTextView.setText(R.string.agegate__overlay__pick_month)
                VU.show(overlayMonthPickingLayout)
            }
            else -> {}
        }

        currentOverlayDialog = overlayDialog
    }

    private fun onQuestionMarkClicked() {
        Qt.alert(activity, R.string.agegate__more_info__text)
    }

    /**
     * The same button advances on the input page and confirms on the confirmation page.
     */
    private fun onContinueButtonClicked() {
        when (currentPage) {
            AgeGateUiBoss.Page.INPUT -> checkAndMaybeSwitchToConfirmationPage()
            AgeGateUiBoss.Page.CONFIRMATION -> confirmAndFinish()
            else -> {}
        }
    }

    /**
     * Recomputes the date from the live fields rather than trusting the cache; if they no longer
     * form a valid date, a plain Exception propagates to the click handler.
     */
    private fun confirmAndFinish() {
        val currentBirthdate: YearAndMonthAndDay? = getCurrentBirthdate()
        if (currentBirthdate == null) {
            throw Exception("currentBirthdate was null.")
        } else {
            resultCallback.onFinished(currentBirthdate)
        }
    }

    /**
     * The cached result decides this, so a gray button still responds but only shows the alert.
     */
    private fun checkAndMaybeSwitchToConfirmationPage() {
        if (currentYearAndMonthAndDay != null) {
            showPage(Page.CONFIRMATION)
        } else {
            Qt.alert(activity, R.string.agegate__alert__please_enter_correct_data)
        }
    }

    /**
     * The root layout is hidden before the caller is told, so the gate disappears even if the
     * callback does nothing visible.
     */
    private fun abortAgeGate() {
        val view = activity.findViewById<View>(R.id.rootFrameLayout)
        view.visibility = View.GONE
        resultCallback.onCancelled()
    }

    /**
     * Cancel leaves the gate from the input page but means "correct it" on the confirmation page.
     */
    private fun onCancelButtonClicked() {
        when(currentPage) {
            AgeGateUiBoss.Page.INPUT -> abortAgeGate()
            AgeGateUiBoss.Page.CONFIRMATION -> backToInputPage()
            else -> {}
        }
    }

    private fun backToInputPage() {
        showPage(Page.INPUT)
    }

    /**
     * Both pages are hidden first so exactly one is visible. Returning to input re-runs validation
     * and re-highlights the month grid from selectedMonth. The confirmation branch sets a green
     * button unconditionally.
     */
    private fun showPage(page: Page) {
        val inputPageLayout = activity.findViewById<View>(R.id.contentContainerInputPage)
        val confirmPageLayout = activity.findViewById<View>(R.id.contentContainerConfirmPage)

        VU.gone(inputPageLayout)
        VU.gone(confirmPageLayout)

        if (page == Page.INPUT) {
            VU.show(inputPageLayout)
            alignQuestionMarkImageFor(inputPageLayout)
            titleTextView.setText(R.string.agegate__input_page__title)
            cancelButton.setText(android.R.string.cancel)
            continueButton.setText(R.string.agegate__input_page__next_button_label)
            updateYearAndMonth()
            updateMonthDisplay(selectedMonth)
        } else if (page == Page.CONFIRMATION) {
            VU.show(confirmPageLayout)
            alignQuestionMarkImageFor(confirmPageLayout)
            titleTextView.setText(R.string.agegate__confirmation_page__title)
            cancelButton.setText(R.string.agegate__confirmation_page__correct_it_button)
            continueButton.setBackgroundResource(R.drawable.green_button)
            continueButton.setText(R.string.agegate__confirmation_page__confirm_button)
            confirmationTextView.text = formatConfirmationText(currentYearAndMonthAndDay)
        }

        currentPage = page
    }

    private fun alignQuestionMarkImageFor(view: View) {
        // Aligns the question mark with the bottom of the given page layout.
        val layoutParams = questionMarkImageView.layoutParams as RelativeLayout.LayoutParams
        // addRule replaces any earlier anchor for ALIGN_BOTTOM, so switching pages moves the icon
        // rather than stacking rules.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, view.id)
        layoutParams.rightMargin = view.resources.getDimensionPixelOffset(R.dimen.agegate__questionmark__right_margin)
        layoutParams.bottomMargin = view.resources.getDimensionPixelOffset(R.dimen.agegate__questionmark__bottom_margin)
        questionMarkImageView.layoutParams = layoutParams
    }

    private fun formatConfirmationText(currentYearAndMonthAndDay: YearAndMonthAndDay?): Spannable {
        val replacements = HashMap<String, String>()
        val template = activity.resources.getString(R.string.agegate__confirmation_page__text_to_confirm)
        val month = currentYearAndMonthAndDay?.month?.getTranslatedString() ?: throw NullPointerException()
        replacements["day"] = currentYearAndMonthAndDay?.day.toString()
        replacements["month"] = month
        replacements["year"] = currentYearAndMonthAndDay?.year.toString()
        return StringFormatUtils.formatTemplateWithReplacements(template, replacements, 1.0f)
    }

    /**
     * Only recolours the button and refreshes the cache; continue stays clickable either way.
     */
    private fun updateYearAndMonth() {
        currentYearAndMonthAndDay = getCurrentBirthdate()
        if (currentYearAndMonthAndDay != null) {
            continueButton.setBackgroundResource(R.drawable.green_button)
        } else {
            continueButton.setBackgroundResource(R.drawable.gray_button)
        }
    }

    /**
     * Needs a picked month, then checks the day and year, builds a year-MM-dd string, parses it
     * strictly and rejects any date after now. If the current year is Y, only years Y−110 through
     * Y pass, and the -1 error values fail these bounds. The parsed date falls at midnight, so
     * today's date is not after now and is accepted.
     */
    private fun getCurrentBirthdate(): YearAndMonthAndDay? {
        if (selectedMonth != null) {
            val yearToValidate = yearEditTextView.text.toString()
            val year = parseAndValidateYear(yearToValidate)
            val dayToValidate = dayEditTextView.text.toString()
            val day = parseAndValidateDay(dayToValidate)
            val now = Calendar.getInstance()
            val currentYear = now.get(Calendar.YEAR)
            if (day < 0 || day > 31 || year < currentYear - 110 || year > currentYear) {
                return null
            } else {
                val constructedString = year.toString() + '-' + selectedMonth!!.twoDigitString + '-' + YearAndMonthAndDay.zeroPadTwoDigits(day)
                try {
                    val parsedDate = simpleDateFormat.parse(constructedString)
                    val cal = Calendar.getInstance(Locale.US)
                    cal.time = parsedDate
                    val isAfterNow = cal.after(now)
                    if (isAfterNow) {
                        return null;
                    } else {
                        return YearAndMonthAndDay(year, selectedMonth!!, day)
                    }
                } catch (pe: ParseException) {
                    return null
                }
            }
        } else {
            return null
        }
    }

    private fun parseAndValidateDay(dayText: String): Int {
        // Accepts one or two digits forming a day from 1 to 31; anything else gives -1.
        if (dayText == null) {
            return -1
        }

        try {
            // Only one or two characters are accepted, so a three-character value such as "031"
            // fails even though it names day 31.
            if (dayText.length < 1 || dayText.length > 2) {
                return -1
            } else {
                // Any exception from the helper or from toInt is caught below and also gives -1.
                val asTwoDigitString = YearAndMonthAndDay.stripLeadingZeroFrom2DigitString(dayText)
                val parsed = asTwoDigitString.toInt()
                if (parsed < 1 || parsed > 31) {
                    return -1
                } else {
                    return parsed
                }
            }
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Empty, non-numeric or Int-overflowing text throws in toInt and gives -1, which the range
     * check in getCurrentBirthdate then rejects.
     */
    private fun parseAndValidateYear(yearText: String): Int {
        try {
            return yearText.toInt()
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Each Day constant's resourceId must exist in the layout; tapping one selects that day.
     */
    private fun wireUpDayButtons() {
        for (loopDay in Day.values()) {
            val dayTextView = activity.findViewById<TextView>(loopDay.resourceId)
            dayTextView.setOnClickListener { selectDay(loopDay) }
        }
    }

    /**
     * Validation reads the day field, not selectedDay, so writing dayIndex into the field is what
     * makes the pick count.
     */
    private fun selectDay(clickedDay: Day) {
        selectedDay = clickedDay
        updateDayDisplay(clickedDay)
        dayEditTextView.setText(clickedDay.dayIndex.toString())
        updateYearAndMonth()
    }

    /**
     * Exactly the selected button is green. Padding is zeroed after each background change so the
     * drawables' own padding is not kept.
     */
    private fun updateDayDisplay(selectedDay: Day) {
        for (loopDay in Day.values()) {
            val dayTextView = activity.findViewById<View>(loopDay.resourceId)

            if (loopDay === selectedDay) {
                dayTextView.setBackgroundResource(R.drawable.green_minibutton)
            } else {
                dayTextView.setBackgroundResource(R.drawable.gray_minibutton)
            }
            dayTextView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * The grid labels use the same translated strings that selectMonth later writes into the month
     * field.
     */
    private fun wireUpMonthButtons() {
        for (loopMonth in Month.values()) {
            val monthTextView = activity.findViewById<TextView>(loopMonth.resourceId)
            monthTextView.setOnClickListener { selectMonth(loopMonth) }

            monthTextView.text = loopMonth.getTranslatedString()
        }
    }

    /**
     * selectedMonth is assigned before setText so the watcher's validation already sees the new
     * month.
     */
    private fun selectMonth(clickedMonth: Month) {
        selectedMonth = clickedMonth
        updateMonthDisplay(clickedMonth)
        monthEditTextView.setText(clickedMonth.getTranslatedString())
        updateYearAndMonth()
    }

    /**
     * A null month leaves every button gray.
     */
    private fun updateMonthDisplay(selectedMonth: Month?) {
        for (loopMonth in Month.values()) {
            val monthTextView = activity.findViewById<View>(loopMonth.resourceId)

            if (loopMonth === selectedMonth) {
                monthTextView.setBackgroundResource(R.drawable.green_minibutton)
            } else {
                monthTextView.setBackgroundResource(R.drawable.gray_minibutton)
            }
            monthTextView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * The confirmation page is checked before the overlay. Returning false leaves back handling to
     * the caller.
     */
    fun onBackPressed(): Boolean {
        if (currentPage == Page.CONFIRMATION) {
            showPage(Page.INPUT)
            return true
        } else if (currentOverlayDialog != null) {
            hideOverlay(currentOverlayDialog!!)
            return true
        } else {
            return false;
        }
    }

    /**
     * The argument is not consulted; whichever overlay is open is hidden.
     */
    private fun hideOverlay(overlayDialog: Overlay) {
        currentOverlayDialog = null
        VU.gone(overlayContainer)
    }

    private fun hideSoftwareKeyboard() {
        // The overlay container's window token identifies the window whose keyboard is hidden;
        // flag 0 requests no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(overlayContainer.windowToken, 0)
    }
}
