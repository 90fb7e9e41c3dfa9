/*
 * Reads a story XML asset into Page objects keyed by NarratorBoss.StoryPage. The constructor opens
 * the asset through AssetXmlParserContainer, runs parseIt over every pull event and then closes
 * the container. All parsing therefore happens at construction, and getStoryPage only looks up
 * results. Each div's id names its page, and the text inside the div is handed to Page.parsePage.
 */
package net.selvalix.elf.narrator

import android.content.Context
import android.util.Log
import net.selvalix.elf.svg.AssetXmlParserContainer
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.EnumMap

class StoryXmlParser(context: Context?, storyFileName: String?) {

    private var story: MutableMap<NarratorBoss.StoryPage, Page>? = null
    private var page: Page? = null
    private var paragraph: Paragraph? = null

    init {
        var xct: AssetXmlParserContainer? = null
        try {
            // Both constructor arguments must be non-null; the !! operators throw otherwise.
            xct = AssetXmlParserContainer(context!!)
            val xrp = xct.getParser(storyFileName!!)
            try {
                xrp!!.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }
            story = EnumMap(NarratorBoss.StoryPage::class.java)
            parseIt(xrp)
        }
        finally {
            xct!!.close()
        }
    }

    private fun parseIt(xrp: XmlPullParser?) {
        try {
            var event = xrp!!.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        when (xrp.name) {
                            "div" -> {
                                val id = xrp.getAttributeValue(null, "id")
                                // Set even when the id matches no StoryPage, so that div's text is
                                // still parsed but never stored.
                                page = Page(id)
                                try {
                                    val storyPage = NarratorBoss.StoryPage.valueOf(id)
                                    story!!.put(storyPage, page!!)
                                } catch (e: IllegalArgumentException) {
                                    Log.i(storyXml.java.simpleName, "unknown StoryPage:'$id'")
                                }
                            }
                        }
                    }
                    // Closing any div clears the current page, so text after it is ignored until
                    // the next div opens.
                    XmlPullParser.END_TAG -> {
                        when (xrp.name) {
                            "div" -> page = null
                        }
                    }
                    XmlPullParser.TEXT -> {
                        page?.parsePage(xrp.text)
                    }
                }

                event = xrp.next()
            }
        } catch (e: IOException) {
            Log.e("Exception", "Unable to parse the story", e)
            // Errors are logged and rethrown, so they escape the constructor.
            throw e
        } catch (e: XmlPullParserException) {
            Log.e("Exception", "Unable to parse the story", e)
            throw e
        }
    }

    /**
     * Returns null for a StoryPage that no div declared.
     */
    fun getStoryPage(storyPage: NarratorBoss.StoryPage?): Page? {
        return story!![storyPage]
    }
}
