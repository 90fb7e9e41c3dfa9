/*
 * Runs a narrator box that shows one story page as a sequence of paragraphs, with left and right
 * arrows and an exit icon. The constructor picks the story XML from the start page's StoryFile and
 * the language, builds the parser once, and loads that page's paragraphs. show() then places the
 * box, renders the first paragraph and makes it visible. Clicks step through the paragraphs;
 * closing hides the box and reports the current page to the registered callback. showForPuzzle
 * swaps the page using the same parser, and success-frame calls are passed straight to
 * SuccessFrameBoss.
 */
package net.selvalix.elf.narrator

import android.content.Context
import android.view.View
import android.widget.TextView
import java.util.Locale
import net.selvalix.common.StyledSpannableStringBuilder
import net.selvalix.elf.i8n.Language
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.farm.R

/**
 * Registers itself as the click listener for the text, both arrows and the exit icon, so onClick
 * handles all four views.
 */
class NarratorBoss(
    activity: MetricsActivity,
    pageId: StoryPage,
    successFrameListener: () -> Unit)
    : View.OnClickListener {
    /**
     * Each constant holds the base name of a localized story XML; getSvgFilename instead
     * lowercases the enum name, so FARMPAINT gives "farmpaint".
     */
    enum class StoryFile(private val storyPageFilename: String) {
        JOURNEY("journey"),
        BARNYARD("barnyard"),
        EASTER("easter"),
        FARMPAINT("farmpaint"),
        ;
        fun getSvgFilename(): String {
            return name.lowercase(Locale.US)
        }
        /**
         * A non-null override wins; otherwise the device language is used, and only on that path
         * is DEFAULT replaced by ENGLISH. With no override and a device language that parses to
         * DEFAULT, BARNYARD gives "barnyard_" + ENGLISH.la2 + ".xml".
         */
        fun getStoryPageFileName(la2Override: String?): String {
            val language = Language.parseFromLa2(Locale.getDefault().language)
            val defaultLang = if (language == Language.DEFAULT) Language.ENGLISH
                else language
            val lang = if (null == la2Override) defaultLang
                else Language.parseFromLa2(la2Override)
            return "${storyPageFilename}_${lang.la2}.xml"
        }
    }

    enum class NarratorDisplaySide { LEFT, RIGHT }

    /**
     * Each page names the StoryFile whose XML must contain it; the narrator side defaults to RIGHT
     * when it is not given.
     */
    enum class StoryPage(
        val storyFile: StoryFile,
        val narratorDisplaySide: NarratorDisplaySide = NarratorDisplaySide.RIGHT
    ) {
        BEDROOM(StoryFile.JOURNEY),

        DREAM01(StoryFile.JOURNEY),
        DREAM02(StoryFile.JOURNEY),
        DREAM03(StoryFile.JOURNEY),
        DREAM04(StoryFile.JOURNEY),
        DREAM05(StoryFile.JOURNEY),
        DREAM06(StoryFile.JOURNEY),
        DREAM07(StoryFile.JOURNEY),

        JOURNEY(StoryFile.JOURNEY),
        JOURNEY__NOT_DAILY(StoryFile.JOURNEY),

        TRIP000_A_INTRO_APPLE_TREE(StoryFile.JOURNEY, NarratorDisplaySide.LEFT),
        TRIP000_B_ALL_APPLES_DROPPED(StoryFile.JOURNEY, NarratorDisplaySide.RIGHT),
        TRIP000_C_FEED_APPLES_TO_HORSE(StoryFile.JOURNEY),
        TRIP001(StoryFile.JOURNEY),
        TRIP001_B(StoryFile.JOURNEY),
        TRIP001_C(StoryFile.JOURNEY),
        TRIP002(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP002_B(StoryFile.JOURNEY),
        TRIP002_C(StoryFile.JOURNEY),
        TRIP003(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP003_B(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP004(StoryFile.JOURNEY),
        TRIP005(StoryFile.JOURNEY),
        TRIP006(StoryFile.JOURNEY),
        TRIP007(StoryFile.JOURNEY),
        TRIP008(StoryFile.JOURNEY),
        TRIP008_B(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP009(StoryFile.JOURNEY),
        TRIP010(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP011(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP011_B(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP012(StoryFile.JOURNEY),
        TRIP012_B(StoryFile.JOURNEY,NarratorDisplaySide.LEFT),
        TRIP013(StoryFile.JOURNEY),
        TRIP014(StoryFile.JOURNEY),
        TRIP014_B(StoryFile.JOURNEY, NarratorDisplaySide.LEFT),
        TRIP015(StoryFile.JOURNEY),
        TRIP016(StoryFile.JOURNEY),
        TRIP017(StoryFile.JOURNEY),
        TRIP017_B(StoryFile.JOURNEY),
        TRIP017_C(StoryFile.JOURNEY),
        TRIP017_D(StoryFile.JOURNEY, NarratorDisplaySide.LEFT),
        TRIP017_E(StoryFile.JOURNEY),
        TRIP017_F(StoryFile.JOURNEY, NarratorDisplaySide.LEFT),

        BARNYARD(StoryFile.BARNYARD),
        FARM001_A_ALL_STILL_SILENT(StoryFile.BARNYARD),
        FARM001_B_BEFORE_ROOSTER_ANIM(StoryFile.BARNYARD,NarratorDisplaySide.LEFT),
        FARM001_C_ROSALIE_TALKS_TO_ELVES(StoryFile.BARNYARD),
        FARM001_D_LET_S_GO_TO_THE_STABLE(StoryFile.BARNYARD),
        FARM001_E_ROSALIE_EXPLAINS_MILKING(StoryFile.BARNYARD),
        FARM001_F_MILKING_DONE(StoryFile.BARNYARD,NarratorDisplaySide.LEFT),
        FARM002_A_FIND_SWITCH(StoryFile.BARNYARD,NarratorDisplaySide.LEFT),
        FARM002_B_AFTER_LIGHT(StoryFile.BARNYARD),
        FARM003_A_BREAD_INTRO(StoryFile.BARNYARD),
        FARM003_B_ROSA_GETS_PEEL(StoryFile.BARNYARD),
        FARM004_A_PUT_BLANKET(StoryFile.BARNYARD,NarratorDisplaySide.LEFT),
        FARM004_B_PUT_PLATES_AND_BREAD(StoryFile.BARNYARD),
        FARM005_A_ROSALIE_IS_SAD(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM005_B_ELVES_PULL_WEEDS(StoryFile.BARNYARD),
        FARM005_C_SOWING(StoryFile.BARNYARD),
        FARM005_D_CROW(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM006_A_ROSA_SEES_CROWS(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM006_B_ELFINA_POINTS(StoryFile.BARNYARD),
        FARM007_A_CUT_GRASS(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM007_B_LOAD_ON_WAGON(StoryFile.BARNYARD,),
        FARM008_A_INTRO(StoryFile.BARNYARD),
        FARM008_B_CLICK_TO_MOO(StoryFile.BARNYARD),
        FARM009_A_RABBIT(StoryFile.BARNYARD),
        FARM009_B_MOVE_RABBIT(StoryFile.BARNYARD),
        FARM009_C_PUT_BACK_AND_CARROT(StoryFile.BARNYARD),
        FARM010_A_SHEEP(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM010_B_WORK(StoryFile.BARNYARD),
        FARM010_C_MISSING_SHEEP_NOTICED(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM010_D_ROSALIE_SHOWS_HOLE(StoryFile.BARNYARD),
        FARM011_A_FENCE_REPAIR(StoryFile.BARNYARD),
        FARM011_B_START_WORK(StoryFile.BARNYARD),
        FARM012_A_TALK_TO_HORSE(StoryFile.BARNYARD),
        FARM012_B_GROOM_THE_HORSE(StoryFile.BARNYARD),
        FARM013_A_RIDING(StoryFile.BARNYARD),
        FARM013_B_MOLE_WAVING(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM013_C_MOLE_TALKS(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM013_D_MOLE_HINTS(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM014_A_ARRIVED_AT_WINDMILL(StoryFile.BARNYARD),
        FARM014_B_USE_TELESCOPE(StoryFile.BARNYARD),
        FARM014_C_FOUND_SHEEP(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM015_A_ARRIVED_AT_BRIDGE(StoryFile.BARNYARD),
        FARM015_B_SHEEP_ON_OTHER_SIDE(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM015_C_AFTER_LIGHTNING(StoryFile.BARNYARD),
        FARM015_D_AT_TREE(StoryFile.BARNYARD),
        FARM015_E_ELFINA_TRIES(StoryFile.BARNYARD),
        FARM015_F_STUFF_DROPPED(StoryFile.BARNYARD),
        FARM016_A_INTRO(StoryFile.BARNYARD),
        FARM016_B_NO_IDEA(StoryFile.BARNYARD),
        FARM016_C_THEY_HEAR_MOLE(StoryFile.BARNYARD),
        FARM016_D_MOLE_TALKS(StoryFile.BARNYARD),
        FARM016_E_MOLE_DIGGS(StoryFile.BARNYARD),
        FARM017_A_SAD_SHEEP(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM017_B_ARRIVAL(StoryFile.BARNYARD),
        FARM017_C_MOLE_WAVES_GOODBYE(StoryFile.BARNYARD),
        FARM017_D_DRAG_SHEEP(StoryFile.BARNYARD),
        FARM017_E_GRAS(StoryFile.BARNYARD),
        FARM017_F_FAKE_END(StoryFile.BARNYARD),
        FARM017_G_RAZOR(StoryFile.BARNYARD),
        FARM017_H_END_END(StoryFile.BARNYARD),
        FARM_FINAL__GOOGLE(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        FARM_FINAL__AMAZON(StoryFile.BARNYARD, NarratorDisplaySide.LEFT),
        EASTER_MENU(StoryFile.EASTER, NarratorDisplaySide.LEFT),
        EASTER000_A_ELVES_ENTER_WORKSHOP(StoryFile.EASTER, NarratorDisplaySide.LEFT),
        EASTER001_A_OPEN_CANVAS(StoryFile.EASTER, NarratorDisplaySide.RIGHT),
        EASTER002_A_MAKE_PUPPETS(StoryFile.EASTER, NarratorDisplaySide.LEFT),
        EASTER003_A_PUMP_THE_COSTUME(StoryFile.EASTER, NarratorDisplaySide.RIGHT),
        EASTER004_A_PAINT_EGGS(StoryFile.EASTER, NarratorDisplaySide.RIGHT),
        EASTER005_A_BUILD_CAMERA(StoryFile.EASTER, NarratorDisplaySide.LEFT),
        EASTER006_A_SEE_THE_PICTURE(StoryFile.EASTER, NarratorDisplaySide.LEFT),
        FARMPAINT_MENU(StoryFile.FARMPAINT, NarratorDisplaySide.LEFT);
    }

    /**
     * Resource ids of the three controls, looked up inside the narrator container.
     */
    enum class Views(val resourceId: Int) {
        ARROW_LEFT(R.id.leftArrowView),
        ARROW_RIGHT(R.id.rightArrowView),
        EXIT(R.id.exitView),
    }

    /**
     * Called from closeNarratorWindow with the page that was loaded at the time of closing.
     */
    fun interface OnStoryPageClosedCallback {
        fun onStoryPageClosed(storyPage: StoryPage)
    }

    /**
     * Replaced as a whole by showPage and read by updateParagraph; it is never edited one item at
     * a time.
     */
    private val paragraphs: MutableList<Paragraph> = mutableListOf()
    /**
     * Forwards the success-frame event to the listener passed to the constructor.
     */
    private val successFrameBoss = SuccessFrameBoss(activity) { successFrameListener() }

    /**
     * show() hides one of these placeholders and keeps the other as invisible space, which decides
     * the box's side.
     */
    private val leftPlaceHolder: View = activity.findViewById(R.id.leftPlaceHolder)
    private val rightPlaceHolder: View = activity.findViewById(R.id.rightPlaceHolder)
    private val parser: StoryXmlParser
    private var storyCallbackReceiver: OnStoryPageClosedCallback? = null
    private val container: View = activity.findViewById(R.id.narratorContainer)
    private val narratorTextView: TextView = container.findViewById(R.id.narratorTextView)
    private val arrowLeft: View = container.findViewById(Views.ARROW_LEFT.resourceId)
    private val arrowRight: View = container.findViewById(Views.ARROW_RIGHT.resourceId)
    private val exitView: View = container.findViewById(Views.EXIT.resourceId)
    /**
     * Index into paragraphs. showPage and show reset it to 0, and the arrows move it by one.
     * Because an arrow is shown only when a neighbour exists, clicks on visible views keep it in
     * range.
     */
    var currentParagraphIndex: Int = 0
        private set
    /**
     * Set from the page in showPage and used as the default argument of show().
     */
    private var narratorDisplaySide: NarratorDisplaySide? = null

    var pageId: StoryPage? = null
        private set

    /**
     * parser must be assigned before showPage runs, because showPage reads it. It is built from
     * the start page's StoryFile only.
     */
    init {
        narratorTextView.setOnClickListener(this)
        arrowRight.setOnClickListener(this)
        arrowLeft.setOnClickListener(this)
        exitView.setOnClickListener(this)

        val poemFileName = getPoemFileName(activity.applicationContext, pageId.storyFile)
        parser = StoryXmlParser(activity.applicationContext, poemFileName)
        showPage(pageId)
    }

    fun showSuccessFrame() { successFrameBoss.showSuccessFrame() }
    fun showSuccessFrameForSharing() { successFrameBoss.showSuccessFrameForSharing() }

    /**
     * Loads the data only and renders nothing; show() must follow. pageId is set before the
     * lookup, so it holds the requested page even when the lookup fails. A page that is missing,
     * or has null paragraphs, throws a RuntimeException and leaves the old paragraphs in place.
     */
    private fun showPage(pageId: StoryPage) {
        MetricsActivity.logScreenView("StoryPage/${pageId.name}")
        this.pageId = pageId
        val storyPage = parser.getStoryPage(pageId)
        if(null != storyPage) {
            val paragraphs = storyPage.paragraphs
            if (null != paragraphs) {
                this.paragraphs.clear()
                this.paragraphs.addAll(paragraphs)
                this.currentParagraphIndex = 0
                this.narratorDisplaySide = pageId.narratorDisplaySide
                return
            }
        }
        throw RuntimeException("Error opening storypage: StoryPage/${pageId.name}")
    }

    /**
     * The override from Settings may be null, and then the device locale decides the file.
     */
    private fun getPoemFileName(context: Context, storyFile: StoryFile): String {
        val language = Settings(context).getLanguageOverride()
        return storyFile.getStoryPageFileName(language)
    }

    /**
     * With three paragraphs, index 0 gives hasMore 3 > 1 true: the right arrow is visible, the
     * left arrow is gone because old is -1, and exit is gone. Index 2 gives 3 > 3 false, so the
     * right arrow is gone, exit is visible and the left arrow is visible. Exit and the right arrow
     * are never visible together.
     */
    private fun updateParagraph(theNewIndex: Int) {
        val paragraphs: List<Paragraph> = this.paragraphs
        val old = theNewIndex-1
        val hasMore = paragraphs.size > theNewIndex + 1
        arrowRight.visibility = if (hasMore) View.VISIBLE else View.GONE
        arrowLeft.visibility = if (old > -1) View.VISIBLE else View.GONE
        // Close icon
        exitView.visibility = if (!hasMore) View.VISIBLE else View.GONE
        val builder = StyledSpannableStringBuilder()
        // An index past the end, or an empty list, still updates the arrows but leaves the
        // previous text on screen.
        if(theNewIndex < paragraphs.size) {
            val paragraph = paragraphs[theNewIndex]
            var firstLine = true
            // Lines are joined with newlines. Any line type other than REGULAR_LINE is drawn at
            // 0.75 of the normal size.
            for((s, lineType) in paragraph.lines ) {
                if( !firstLine) { builder.append("\n") }
                if( lineType == LineType.REGULAR_LINE) {
                    builder.append(s)
                }
                else {
                    builder.appendScaled(s, 0.75f)
                }
                firstLine = false
            }
            narratorTextView.text = builder
        }
    }

    /**
     * Tapping the text advances one paragraph, or closes the box when the right arrow is hidden,
     * which marks the last paragraph.
     */
    override fun onClick(v: View) {
        if(v == narratorTextView) {
            // last page
            if (arrowRight.visibility != View.VISIBLE) {
                closeNarratorWindow()
            } else {
                arrowRightClicked()
            }
        }
        else if (v == arrowLeft) { arrowLeftClicked() }
        else if (v == arrowRight) { arrowRightClicked() }
        else if (v == exitView) { closeNarratorWindow() }

    }

    /**
     * Hides the container without resetting the index. The callback fires only when both a
     * receiver and a page are set.
     */
    private fun closeNarratorWindow() {
        container.visibility = View.GONE
        val storyPage = pageId
        val receiver = storyCallbackReceiver
        if(null != receiver && null != storyPage) {
            receiver.onStoryPageClosed(storyPage)
        }
    }

    /**
     * No lower-bound check is made here; the left arrow is shown only when index - 1 > -1.
     */
    private fun arrowLeftClicked() {
        currentParagraphIndex -= 1
        this.updateParagraph(currentParagraphIndex)

    }

    /**
     * No upper-bound check is made here; the right arrow and text taps advance only while hasMore
     * was true.
     */
    private fun arrowRightClicked() {
        currentParagraphIndex += 1
        this.updateParagraph(currentParagraphIndex)
    }

    /**
     * Truncates to 25 characters before replacing newlines, so each newline counts as one of the
     * 25. Then "..." is appended.
     */
    fun getStartOfCurrentText(): String {
        val text = narratorTextView.text
        return text?.take(25).toString().replace("\n"," ") + "..."
    }

    @JvmOverloads
    fun show(displaySide: NarratorDisplaySide? = narratorDisplaySide) {
        narratorDisplaySide = displaySide
        // The placeholder set to INVISIBLE still takes up layout space, while the GONE one takes
        // none. A null side is handled as RIGHT.
        if (narratorDisplaySide == NarratorDisplaySide.LEFT) {
            leftPlaceHolder.visibility = View.GONE
            rightPlaceHolder.visibility = View.INVISIBLE
        } else { // RIGHT or not set
            leftPlaceHolder.visibility = View.INVISIBLE
            rightPlaceHolder.visibility = View.GONE
        }
        // Every show restarts at the first paragraph, even if the box was closed part way through.
        currentParagraphIndex = 0
        this.updateParagraph(currentParagraphIndex)

        container.visibility = View.VISIBLE
    }

    /**
     * Closing by this route also notifies the callback receiver.
     */
    fun hideStoryPage() {
        closeNarratorWindow()
    }

    /**
     * Passing null stops the callbacks.
     */
    fun setClosedCallbackReceiver(storyCallbackReceiver: OnStoryPageClosedCallback?) {
        this.storyCallbackReceiver = storyCallbackReceiver
    }

    /**
     * showPage sets narratorDisplaySide from the new page, so the default argument of show() uses
     * that page's side. The page is looked up in the parser built from the constructor's
     * StoryFile.
     */
    fun showForPuzzle(pageId: StoryPage) {
        showPage(pageId)
        show()
    }
}
