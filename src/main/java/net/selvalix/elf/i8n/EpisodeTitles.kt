/*
 * Maps an episode identifier to the Android string resource ID of that episode's title, with one
 * method for each of nine language suffixes. Each method is a single when over the nullable
 * Episode.Id with the same 35 branches, TRIP000 through TRIP017 and FARM001 through FARM017. The
 * methods differ only in the suffix of the resource name they return. An id with no branch, and
 * null, yields -1 instead of a resource ID. No state is kept, so the methods can be called in any
 * order. The caller picks the method for the wanted language and should resolve the returned Int
 * only after checking it against -1.
 */
package net.selvalix.elf.i8n

import kotlin.jvm.JvmStatic
import net.selvalix.farm.R
import net.selvalix.farm.bedroomactivity.Episode

/**
 * Being a Kotlin object, this is a single shared instance with no fields. All nine methods read
 * only their argument and the R.string constants that the Android build generates from the app's
 * string resources.
 */
object EpisodeTitles {

    @JvmStatic
    fun getTitleEn(id: Episode.Id?): Int {
        // Returns the __en resource for the given id. The subject is nullable and an else branch
        // is present, so this when still compiles if Episode.Id gains new constants. Any such
        // constant maps to -1 without warning until a branch is added here and in the eight
        // sibling methods.
        return when (id) {
            // TRIP numbering starts at 000, so there are eighteen TRIP branches, TRIP000 through
            // TRIP017. For example, getTitleEn(Episode.Id.TRIP003) matches the fourth branch and
            // returns R.string.episode_title__trip003__en.
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__en
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__en
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__en
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__en
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__en
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__en
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__en
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__en
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__en
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__en
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__en
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__en
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__en
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__en
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__en
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__en
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__en
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__en
            // FARM numbering starts at 001, which gives seventeen FARM branches. There is no
            // FARM000 branch here or in any sibling method. A constant with that name would
            // therefore fall through to -1 like any other unlisted id.
            Episode.Id.FARM001 -> R.string.episode_title__farm001__en
            Episode.Id.FARM002 -> R.string.episode_title__farm002__en
            Episode.Id.FARM003 -> R.string.episode_title__farm003__en
            Episode.Id.FARM004 -> R.string.episode_title__farm004__en
            Episode.Id.FARM005 -> R.string.episode_title__farm005__en
            Episode.Id.FARM006 -> R.string.episode_title__farm006__en
            Episode.Id.FARM007 -> R.string.episode_title__farm007__en
            Episode.Id.FARM008 -> R.string.episode_title__farm008__en
            Episode.Id.FARM009 -> R.string.episode_title__farm009__en
            Episode.Id.FARM010 -> R.string.episode_title__farm010__en
            Episode.Id.FARM011 -> R.string.episode_title__farm011__en
            Episode.Id.FARM012 -> R.string.episode_title__farm012__en
            Episode.Id.FARM013 -> R.string.episode_title__farm013__en
            Episode.Id.FARM014 -> R.string.episode_title__farm014__en
            Episode.Id.FARM015 -> R.string.episode_title__farm015__en
            Episode.Id.FARM016 -> R.string.episode_title__farm016__en
            // This is the last mapped id. The else below catches null and any constant not listed
            // above. Callers must test the result for -1 before handing it to Context.getString or
            // a similar lookup, because Android resource lookups throw Resources.NotFoundException
            // for an ID that has no resource behind it.
            Episode.Id.FARM017 -> R.string.episode_title__farm017__en
            else -> -1
        }
    }

    /**
     * Same mapping as getTitleEn, but with the __de suffix. Nothing in the code ties the nine
     * branch lists together. A branch missing from one method shows up only as -1 for that one
     * language, while the other eight still return a title.
     */
    @JvmStatic
    fun getTitleDe(id: Episode.Id?): Int {
        // Example: getTitleDe(Episode.Id.FARM005) passes the eighteen TRIP branches and the first
        // four FARM branches, then returns R.string.episode_title__farm005__de. getTitleDe(null)
        // matches no enum branch and returns -1.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__de
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__de
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__de
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__de
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__de
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__de
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__de
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__de
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__de
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__de
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__de
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__de
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__de
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__de
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__de
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__de
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__de
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__de
            // Each constant appears exactly once, so the order of branches never changes the
            // result. The TRIP block comes before the FARM block here only to match the layout of
            // the other methods.
            Episode.Id.FARM001 -> R.string.episode_title__farm001__de
            Episode.Id.FARM002 -> R.string.episode_title__farm002__de
            Episode.Id.FARM003 -> R.string.episode_title__farm003__de
            Episode.Id.FARM004 -> R.string.episode_title__farm004__de
            Episode.Id.FARM005 -> R.string.episode_title__farm005__de
            Episode.Id.FARM006 -> R.string.episode_title__farm006__de
            Episode.Id.FARM007 -> R.string.episode_title__farm007__de
            Episode.Id.FARM008 -> R.string.episode_title__farm008__de
            Episode.Id.FARM009 -> R.string.episode_title__farm009__de
            Episode.Id.FARM010 -> R.string.episode_title__farm010__de
            Episode.Id.FARM011 -> R.string.episode_title__farm011__de
            Episode.Id.FARM012 -> R.string.episode_title__farm012__de
            Episode.Id.FARM013 -> R.string.episode_title__farm013__de
            Episode.Id.FARM014 -> R.string.episode_title__farm014__de
            Episode.Id.FARM015 -> R.string.episode_title__farm015__de
            Episode.Id.FARM016 -> R.string.episode_title__farm016__de
            Episode.Id.FARM017 -> R.string.episode_title__farm017__de
            else -> -1
        }
    }

    /**
     * Returns the resource with the __fr suffix. The language is decided only by which of the nine
     * methods the caller invokes. The id itself carries no language, so choosing a method by
     * locale has to happen in the calling code.
     */
    @JvmStatic
    fun getTitleFr(id: Episode.Id?): Int {
        // For an id that has a branch, the resource name is built from the lowercased constant
        // name plus the suffix. For example, TRIP010 gives episode_title__trip010__fr. Follow the
        // same pattern when adding a resource so the new branch compiles.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__fr
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__fr
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__fr
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__fr
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__fr
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__fr
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__fr
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__fr
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__fr
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__fr
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__fr
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__fr
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__fr
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__fr
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__fr
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__fr
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__fr
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__fr
            Episode.Id.FARM001 -> R.string.episode_title__farm001__fr
            Episode.Id.FARM002 -> R.string.episode_title__farm002__fr
            Episode.Id.FARM003 -> R.string.episode_title__farm003__fr
            Episode.Id.FARM004 -> R.string.episode_title__farm004__fr
            Episode.Id.FARM005 -> R.string.episode_title__farm005__fr
            Episode.Id.FARM006 -> R.string.episode_title__farm006__fr
            Episode.Id.FARM007 -> R.string.episode_title__farm007__fr
            Episode.Id.FARM008 -> R.string.episode_title__farm008__fr
            Episode.Id.FARM009 -> R.string.episode_title__farm009__fr
            Episode.Id.FARM010 -> R.string.episode_title__farm010__fr
            Episode.Id.FARM011 -> R.string.episode_title__farm011__fr
            Episode.Id.FARM012 -> R.string.episode_title__farm012__fr
            Episode.Id.FARM013 -> R.string.episode_title__farm013__fr
            Episode.Id.FARM014 -> R.string.episode_title__farm014__fr
            Episode.Id.FARM015 -> R.string.episode_title__farm015__fr
            Episode.Id.FARM016 -> R.string.episode_title__farm016__fr
            // FARM017 is the highest id mapped in every method. Eighteen TRIP branches plus
            // seventeen FARM branches make 35 resources per language, or 315 across the nine
            // methods.
            Episode.Id.FARM017 -> R.string.episode_title__farm017__fr
            else -> -1
        }
    }

    /**
     * Returns the resource with the __es suffix, using the same branch list and the same -1
     * fallback as the other methods.
     */
    @JvmStatic
    fun getTitleEs(id: Episode.Id?): Int {
        // The return type is a plain Int, not Int?, so a missing title is signalled by the -1
        // sentinel rather than by null. Kotlin callers therefore get no help from the compiler in
        // remembering to check for it.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__es
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__es
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__es
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__es
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__es
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__es
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__es
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__es
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__es
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__es
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__es
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__es
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__es
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__es
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__es
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__es
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__es
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__es
            // FARM001 is the first farm entry. An id such as FARM001 is resolved by enum identity,
            // not by its name or ordinal. Renaming or reordering Episode.Id constants therefore
            // breaks compilation here rather than silently shifting titles.
            Episode.Id.FARM001 -> R.string.episode_title__farm001__es
            Episode.Id.FARM002 -> R.string.episode_title__farm002__es
            Episode.Id.FARM003 -> R.string.episode_title__farm003__es
            Episode.Id.FARM004 -> R.string.episode_title__farm004__es
            Episode.Id.FARM005 -> R.string.episode_title__farm005__es
            Episode.Id.FARM006 -> R.string.episode_title__farm006__es
            Episode.Id.FARM007 -> R.string.episode_title__farm007__es
            Episode.Id.FARM008 -> R.string.episode_title__farm008__es
            Episode.Id.FARM009 -> R.string.episode_title__farm009__es
            Episode.Id.FARM010 -> R.string.episode_title__farm010__es
            Episode.Id.FARM011 -> R.string.episode_title__farm011__es
            Episode.Id.FARM012 -> R.string.episode_title__farm012__es
            Episode.Id.FARM013 -> R.string.episode_title__farm013__es
            Episode.Id.FARM014 -> R.string.episode_title__farm014__es
            Episode.Id.FARM015 -> R.string.episode_title__farm015__es
            Episode.Id.FARM016 -> R.string.episode_title__farm016__es
            Episode.Id.FARM017 -> R.string.episode_title__farm017__es
            else -> -1
        }
    }

    /**
     * Returns the resource with the __pt suffix. The mapping and the fallback are the same as in
     * getTitleEn.
     */
    @JvmStatic
    fun getTitlePt(id: Episode.Id?): Int {
        // Example: getTitlePt(Episode.Id.TRIP000) hits the first branch and returns
        // R.string.episode_title__trip000__pt. An id outside both ranges, or null, returns -1.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__pt
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__pt
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__pt
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__pt
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__pt
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__pt
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__pt
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__pt
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__pt
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__pt
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__pt
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__pt
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__pt
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__pt
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__pt
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__pt
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__pt
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__pt
            Episode.Id.FARM001 -> R.string.episode_title__farm001__pt
            Episode.Id.FARM002 -> R.string.episode_title__farm002__pt
            Episode.Id.FARM003 -> R.string.episode_title__farm003__pt
            Episode.Id.FARM004 -> R.string.episode_title__farm004__pt
            Episode.Id.FARM005 -> R.string.episode_title__farm005__pt
            Episode.Id.FARM006 -> R.string.episode_title__farm006__pt
            Episode.Id.FARM007 -> R.string.episode_title__farm007__pt
            Episode.Id.FARM008 -> R.string.episode_title__farm008__pt
            Episode.Id.FARM009 -> R.string.episode_title__farm009__pt
            Episode.Id.FARM010 -> R.string.episode_title__farm010__pt
            Episode.Id.FARM011 -> R.string.episode_title__farm011__pt
            Episode.Id.FARM012 -> R.string.episode_title__farm012__pt
            Episode.Id.FARM013 -> R.string.episode_title__farm013__pt
            Episode.Id.FARM014 -> R.string.episode_title__farm014__pt
            Episode.Id.FARM015 -> R.string.episode_title__farm015__pt
            Episode.Id.FARM016 -> R.string.episode_title__farm016__pt
            // Final __pt branch. Every method ends at FARM017 before the else, so the nine methods
            // stay easy to compare side by side when checking that they all cover the same ids.
            Episode.Id.FARM017 -> R.string.episode_title__farm017__pt
            else -> -1
        }
    }

    /**
     * Returns the resource with the __it suffix. Like the other methods, it does no lookup of its
     * own and needs no Context, so it can be called before any Activity exists.
     */
    @JvmStatic
    fun getTitleIt(id: Episode.Id?): Int {
        // The result is only an identifier. The text is fetched later by the caller through
        // Android resources, at which point a locale-qualified variant of the same resource name
        // may apply if the project defines one.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__it
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__it
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__it
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__it
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__it
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__it
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__it
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__it
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__it
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__it
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__it
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__it
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__it
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__it
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__it
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__it
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__it
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__it
            Episode.Id.FARM001 -> R.string.episode_title__farm001__it
            Episode.Id.FARM002 -> R.string.episode_title__farm002__it
            Episode.Id.FARM003 -> R.string.episode_title__farm003__it
            Episode.Id.FARM004 -> R.string.episode_title__farm004__it
            Episode.Id.FARM005 -> R.string.episode_title__farm005__it
            Episode.Id.FARM006 -> R.string.episode_title__farm006__it
            Episode.Id.FARM007 -> R.string.episode_title__farm007__it
            Episode.Id.FARM008 -> R.string.episode_title__farm008__it
            Episode.Id.FARM009 -> R.string.episode_title__farm009__it
            Episode.Id.FARM010 -> R.string.episode_title__farm010__it
            Episode.Id.FARM011 -> R.string.episode_title__farm011__it
            Episode.Id.FARM012 -> R.string.episode_title__farm012__it
            Episode.Id.FARM013 -> R.string.episode_title__farm013__it
            Episode.Id.FARM014 -> R.string.episode_title__farm014__it
            Episode.Id.FARM015 -> R.string.episode_title__farm015__it
            Episode.Id.FARM016 -> R.string.episode_title__farm016__it
            Episode.Id.FARM017 -> R.string.episode_title__farm017__it
            else -> -1
        }
    }

    /**
     * Returns the resource with the __ru suffix, using the same 35 branches and the -1 fallback
     * for null or unlisted ids.
     */
    @JvmStatic
    fun getTitleRu(id: Episode.Id?): Int {
        // Example: getTitleRu(Episode.Id.TRIP017) returns R.string.episode_title__trip017__ru, the
        // last of the eighteen TRIP entries.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__ru
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__ru
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__ru
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__ru
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__ru
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__ru
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__ru
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__ru
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__ru
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__ru
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__ru
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__ru
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__ru
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__ru
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__ru
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__ru
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__ru
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__ru
            Episode.Id.FARM001 -> R.string.episode_title__farm001__ru
            Episode.Id.FARM002 -> R.string.episode_title__farm002__ru
            Episode.Id.FARM003 -> R.string.episode_title__farm003__ru
            Episode.Id.FARM004 -> R.string.episode_title__farm004__ru
            Episode.Id.FARM005 -> R.string.episode_title__farm005__ru
            Episode.Id.FARM006 -> R.string.episode_title__farm006__ru
            Episode.Id.FARM007 -> R.string.episode_title__farm007__ru
            Episode.Id.FARM008 -> R.string.episode_title__farm008__ru
            Episode.Id.FARM009 -> R.string.episode_title__farm009__ru
            Episode.Id.FARM010 -> R.string.episode_title__farm010__ru
            Episode.Id.FARM011 -> R.string.episode_title__farm011__ru
            Episode.Id.FARM012 -> R.string.episode_title__farm012__ru
            Episode.Id.FARM013 -> R.string.episode_title__farm013__ru
            Episode.Id.FARM014 -> R.string.episode_title__farm014__ru
            Episode.Id.FARM015 -> R.string.episode_title__farm015__ru
            Episode.Id.FARM016 -> R.string.episode_title__farm016__ru
            Episode.Id.FARM017 -> R.string.episode_title__farm017__ru
            else -> -1
        }
    }

    /**
     * Returns the resource with the __ko suffix, with the same branches and the same -1 fallback.
     */
    @JvmStatic
    fun getTitleKo(id: Episode.Id?): Int {
        // Example: getTitleKo(Episode.Id.FARM012) skips all TRIP branches and eleven FARM
        // branches, then returns R.string.episode_title__farm012__ko.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__ko
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__ko
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__ko
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__ko
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__ko
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__ko
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__ko
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__ko
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__ko
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__ko
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__ko
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__ko
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__ko
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__ko
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__ko
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__ko
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__ko
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__ko
            Episode.Id.FARM001 -> R.string.episode_title__farm001__ko
            Episode.Id.FARM002 -> R.string.episode_title__farm002__ko
            Episode.Id.FARM003 -> R.string.episode_title__farm003__ko
            Episode.Id.FARM004 -> R.string.episode_title__farm004__ko
            Episode.Id.FARM005 -> R.string.episode_title__farm005__ko
            Episode.Id.FARM006 -> R.string.episode_title__farm006__ko
            Episode.Id.FARM007 -> R.string.episode_title__farm007__ko
            Episode.Id.FARM008 -> R.string.episode_title__farm008__ko
            Episode.Id.FARM009 -> R.string.episode_title__farm009__ko
            Episode.Id.FARM010 -> R.string.episode_title__farm010__ko
            Episode.Id.FARM011 -> R.string.episode_title__farm011__ko
            Episode.Id.FARM012 -> R.string.episode_title__farm012__ko
            Episode.Id.FARM013 -> R.string.episode_title__farm013__ko
            Episode.Id.FARM014 -> R.string.episode_title__farm014__ko
            Episode.Id.FARM015 -> R.string.episode_title__farm015__ko
            Episode.Id.FARM016 -> R.string.episode_title__farm016__ko
            Episode.Id.FARM017 -> R.string.episode_title__farm017__ko
            else -> -1
        }
    }

    /**
     * Last of the nine methods. It returns the resource with the __jp suffix, which is the
     * spelling used both in these resource names and in the method name.
     */
    @JvmStatic
    fun getTitleJp(id: Episode.Id?): Int {
        // Passing null here, as in every sibling method, is allowed because the parameter is
        // Episode.Id?. The call does not throw; it returns -1.
        return when (id) {
            Episode.Id.TRIP000 -> R.string.episode_title__trip000__jp
            Episode.Id.TRIP001 -> R.string.episode_title__trip001__jp
            Episode.Id.TRIP002 -> R.string.episode_title__trip002__jp
            Episode.Id.TRIP003 -> R.string.episode_title__trip003__jp
            Episode.Id.TRIP004 -> R.string.episode_title__trip004__jp
            Episode.Id.TRIP005 -> R.string.episode_title__trip005__jp
            Episode.Id.TRIP006 -> R.string.episode_title__trip006__jp
            Episode.Id.TRIP007 -> R.string.episode_title__trip007__jp
            Episode.Id.TRIP008 -> R.string.episode_title__trip008__jp
            Episode.Id.TRIP009 -> R.string.episode_title__trip009__jp
            Episode.Id.TRIP010 -> R.string.episode_title__trip010__jp
            Episode.Id.TRIP011 -> R.string.episode_title__trip011__jp
            Episode.Id.TRIP012 -> R.string.episode_title__trip012__jp
            Episode.Id.TRIP013 -> R.string.episode_title__trip013__jp
            Episode.Id.TRIP014 -> R.string.episode_title__trip014__jp
            Episode.Id.TRIP015 -> R.string.episode_title__trip015__jp
            Episode.Id.TRIP016 -> R.string.episode_title__trip016__jp
            Episode.Id.TRIP017 -> R.string.episode_title__trip017__jp
            Episode.Id.FARM001 -> R.string.episode_title__farm001__jp
            Episode.Id.FARM002 -> R.string.episode_title__farm002__jp
            Episode.Id.FARM003 -> R.string.episode_title__farm003__jp
            Episode.Id.FARM004 -> R.string.episode_title__farm004__jp
            Episode.Id.FARM005 -> R.string.episode_title__farm005__jp
            Episode.Id.FARM006 -> R.string.episode_title__farm006__jp
            Episode.Id.FARM007 -> R.string.episode_title__farm007__jp
            Episode.Id.FARM008 -> R.string.episode_title__farm008__jp
            Episode.Id.FARM009 -> R.string.episode_title__farm009__jp
            Episode.Id.FARM010 -> R.string.episode_title__farm010__jp
            Episode.Id.FARM011 -> R.string.episode_title__farm011__jp
            Episode.Id.FARM012 -> R.string.episode_title__farm012__jp
            Episode.Id.FARM013 -> R.string.episode_title__farm013__jp
            Episode.Id.FARM014 -> R.string.episode_title__farm014__jp
            Episode.Id.FARM015 -> R.string.episode_title__farm015__jp
            Episode.Id.FARM016 -> R.string.episode_title__farm016__jp
            // Final branch of the file. A new episode needs a branch here and at the same place in
            // each other method, plus a string resource for every one of the nine suffixes.
            // Otherwise the build fails on the missing R.string field.
            Episode.Id.FARM017 -> R.string.episode_title__farm017__jp
            else -> -1
        }
    }

}
