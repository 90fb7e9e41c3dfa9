package net.selvalix.farm.bedroomactivity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.selvalix.common.DateUtils;
import net.selvalix.elf.i8n.EpisodeTitles;
import net.selvalix.elf.i8n.Language;
import net.selvalix.elf.main.Settings;
import net.selvalix.elf.narrator.NarratorBoss.StoryPage;

/**
 * One episode and how far the player got in it. DoorsTable stores one row ("door") per Id.
 */
public class Episode {

    /**
     * The hub screen an episode returns to. The lower-case name is also the hub's asset folder.
     */
    public enum DoorParent {
        /**
         * Renaming a constant changes the asset folder of its hub and of every scene under it.
         */
        bedroom,
        journey,
        barnyard,
        easter
    }

    /**
     * Stored by name, so renaming a constant makes parse throw on older rows.
     */
    public enum State {
        UNTOUCHED,
        OPENED,
        COMPLETED;

        /**
         * Parses a stored State name; an unknown name throws.
         */
        @NonNull
        public static State parse(String s) {
            // valueOf throws IllegalArgumentException on an unknown name and NullPointerException
            // on null.
            return valueOf(s);
        }
    }

    /**
     * Every episode. The names are stored in the database and travel in URIs, so renaming one
     * loses its progress. TRIP000 to TRIP004 come first because DayActivity compares ordinals
     * with TRIP004's, and the farm ids follow the trip ids.
     */
    public enum Id {
        TRIP000(DoorParent.journey, StoryPage.TRIP000_A_INTRO_APPLE_TREE),
        /**
         * TRIP000B sits between TRIP000 and TRIP001 but has no hub button and is not in DAILY.
         */
        TRIP000B(DoorParent.journey, StoryPage.TRIP000_C_FEED_APPLES_TO_HORSE),
        TRIP001(DoorParent.journey, StoryPage.TRIP001),
        TRIP002(DoorParent.journey, StoryPage.TRIP002),
        TRIP003(DoorParent.journey, StoryPage.TRIP003),
        TRIP004(DoorParent.journey, StoryPage.TRIP004),
        TRIP005(DoorParent.journey, StoryPage.TRIP005),
        TRIP006(DoorParent.journey, StoryPage.TRIP006),
        TRIP007(DoorParent.journey, StoryPage.TRIP007),
        TRIP008(DoorParent.journey, StoryPage.TRIP008),
        TRIP009(DoorParent.journey, StoryPage.TRIP009),
        TRIP010(DoorParent.journey, StoryPage.TRIP010),
        TRIP011(DoorParent.journey, StoryPage.TRIP011),
        TRIP012(DoorParent.journey, StoryPage.TRIP012),
        TRIP013(DoorParent.journey, StoryPage.TRIP013),
        TRIP014(DoorParent.journey, StoryPage.TRIP014),
        TRIP015(DoorParent.journey, StoryPage.TRIP015),
        TRIP016(DoorParent.journey, StoryPage.TRIP016),
        TRIP017(DoorParent.journey, StoryPage.TRIP017),

        /**
         * Seventeen barnyard episodes: the hub places FARM017 at index 16, row 4, column 0.
         */
        FARM001(DoorParent.barnyard, StoryPage.FARM001_A_ALL_STILL_SILENT),
        FARM002(DoorParent.barnyard, StoryPage.FARM002_A_FIND_SWITCH),
        FARM003(DoorParent.barnyard, StoryPage.FARM003_A_BREAD_INTRO),
        FARM004(DoorParent.barnyard, StoryPage.FARM004_A_PUT_BLANKET),
        FARM005(DoorParent.barnyard, StoryPage.FARM005_A_ROSALIE_IS_SAD),
        FARM006(DoorParent.barnyard, StoryPage.FARM006_A_ROSA_SEES_CROWS),
        FARM007(DoorParent.barnyard, StoryPage.FARM007_A_CUT_GRASS),
        FARM008(DoorParent.barnyard, StoryPage.FARM008_A_INTRO),
        FARM009(DoorParent.barnyard, StoryPage.FARM009_A_RABBIT),
        FARM010(DoorParent.barnyard, StoryPage.FARM010_A_SHEEP),
        FARM011(DoorParent.barnyard, StoryPage.FARM011_A_FENCE_REPAIR),
        FARM012(DoorParent.barnyard, StoryPage.FARM012_A_TALK_TO_HORSE),
        FARM013(DoorParent.barnyard, StoryPage.FARM013_A_RIDING),
        FARM014(DoorParent.barnyard, StoryPage.FARM014_A_ARRIVED_AT_WINDMILL),
        FARM015(DoorParent.barnyard, StoryPage.FARM015_A_ARRIVED_AT_BRIDGE),
        FARM016(DoorParent.barnyard, StoryPage.FARM016_A_INTRO),
        FARM017(DoorParent.barnyard, StoryPage.FARM017_A_SAD_SHEEP),

        /**
         * The Easter hub shows EASTER002, EASTER003 and EASTER005 at indices 0 to 2.
         */
        EASTER002(DoorParent.easter, StoryPage.EASTER002_A_MAKE_PUPPETS),
        EASTER003(DoorParent.easter, StoryPage.EASTER003_A_PUMP_THE_COSTUME),
        EASTER005(DoorParent.easter, StoryPage.EASTER005_A_BUILD_CAMERA),

        /**
         * The bedroom hub shows DREAM02 at index 0 and DREAM05 at index 1.
         */
        DREAM02(DoorParent.bedroom, StoryPage.DREAM02),
        DREAM05(DoorParent.bedroom, StoryPage.DREAM05);

        /**
         * The episodes of the daily journey, one a day from the journey start. TRIP000B is left
         * out: it is only reached from TRIP000.
         */
        private static final Id[] DAILY = {
                TRIP000, TRIP001, TRIP002, TRIP003, TRIP004, TRIP005, TRIP006, TRIP007, TRIP008,
                TRIP009, TRIP010, TRIP011, TRIP012, TRIP013, TRIP014, TRIP015, TRIP016, TRIP017
        };

        private final DoorParent parent;
        private final StoryPage storyPage;

        Id(DoorParent parent, StoryPage storyPage) {
            this.parent = parent;
            this.storyPage = storyPage;
        }

        @NonNull
        public DoorParent getParent() {
            return parent;
        }

        /**
         * The scene's asset folder, "parent/lower-case-id", without a trailing slash.
         */
        @NonNull
        public String getSceneRootDir() {
            // TRIP003, whose parent is journey, gives "journey/trip003".
            return parent.name() + "/" + name().toLowerCase(Locale.US);
        }

        /**
         * The asset path of the scene SVG, inside the scene folder.
         */
        @NonNull
        public String getSvgFilename() {
            // TRIP003 gives "journey/trip003/trip003.svg".
            return getSceneRootDir() + "/" + name().toLowerCase(Locale.US) + ".svg";
        }

        /**
         * The narrator page shown when the episode opens.
         */
        @NonNull
        public StoryPage getStoryPage() {
            return storyPage;
        }

        /**
         * The title's string resource in the given language, or -1 if the episode has none.
         * DEFAULT and null give English.
         */
        public int getEpisodeTitle(@Nullable Language language) {
            if (language == null) {
                return EpisodeTitles.getTitleEn(this);
            }
            switch (language) {
                case GERMAN: return EpisodeTitles.getTitleDe(this);
                case FRENCH: return EpisodeTitles.getTitleFr(this);
                case SPANISH: return EpisodeTitles.getTitleEs(this);
                case PORTUGUESE: return EpisodeTitles.getTitlePt(this);
                case ITALIAN: return EpisodeTitles.getTitleIt(this);
                case RUSSIAN: return EpisodeTitles.getTitleRu(this);
                case KOREAN: return EpisodeTitles.getTitleKo(this);
                case JAPANESE: return EpisodeTitles.getTitleJp(this);
                default: return EpisodeTitles.getTitleEn(this);
            }
        }

        /**
         * Parses an id name in any case, such as a stored name or a door's tag; an unknown name
         * throws.
         */
        @NonNull
        public static Id parseTag(String tag) {
            // Locale.US keeps "i" as "I"; a Turkish default locale would turn it into a dotted
            // capital and no name would match.
            return valueOf(tag.toUpperCase(Locale.US));
        }

        /**
         * The daily episode of the given day, or null before the journey starts and after its
         * last day. Only the dates count, not the times.
         */
        @Nullable
        public static Id getEpisodeIdForDate(Calendar day, Calendar journeyStart) {
            // A clone, so add() below does not move the caller's journeyStart.
            Calendar date = (Calendar) journeyStart.clone();
            // Day n of the journey maps to DAILY[n]: start + 3 days gives TRIP003; start + 18 days
            // and later give null.
            for (Id id : DAILY) {
                if (DateUtils.INSTANCE.isSameDay(date, day)) {
                    return id;
                }
                // add() on DAY_OF_YEAR carries into the next year, so a journey across New Year
                // still counts days.
                date.add(Calendar.DAY_OF_YEAR, 1);
            }
            return null;
        }

        /**
         * A new Calendar on the journey's last day, the day of its last daily episode.
         */
        @NonNull
        public static Calendar getLastDayDate(Calendar journeyStart) {
            Calendar date = (Calendar) journeyStart.clone();
            // DAILY has 18 entries, so the last day is journeyStart + 17 days, at journeyStart's
            // time of day.
            date.add(Calendar.DAY_OF_YEAR, DAILY.length - 1);
            return date;
        }
    }

    private final Id id;
    private State state;

    private Episode(Id id, State state) {
        this.id = id;
        this.state = state;
    }

    /**
     * A new, UNTOUCHED episode.
     */
    @NonNull
    public static Episode fromId(Id id) {
        // Every episode starts UNTOUCHED; a stored state is set afterwards, as
        // Doors.fromUriAndName does.
        return new Episode(id, State.UNTOUCHED);
    }

    /**
     * One new, UNTOUCHED episode per Id: the rows of a new database.
     */
    @NonNull
    public static Map<Id, Episode> createDoorsWithInitialValue() {
        // EnumMap keeps the rows in Id order and holds exactly one per Id.
        Map<Id, Episode> doors = new EnumMap<>(Id.class);
        for (Id id : Id.values()) {
            doors.put(id, fromId(id));
        }
        return doors;
    }

    /**
     * True when today is a day of the journey, so it has a daily episode to remind of.
     */
    public static boolean getNotificationToShowToday(Context context) {
        Calendar journeyStart = new Settings(context).getJourneyStartDate();
        // Today is taken in the device's default time zone.
        return Id.getEpisodeIdForDate(Calendar.getInstance(), journeyStart) != null;
    }

    @NonNull
    public Id getId() {
        return id;
    }

    @NonNull
    public State getState() {
        return state;
    }

    public void setState(@NonNull State state) {
        this.state = state;
    }

    public boolean stateIs(State s) {
        return state == s;
    }
}
