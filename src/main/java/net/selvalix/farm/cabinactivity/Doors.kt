package net.selvalix.farm.cabinactivity

import java.util.UUID

import net.selvalix.farm.bedroomactivity.Episode

/**
 * One DoorsTable row: its row id and uuid, and the episode with its stored state.
 */
class Doors private constructor(val rowId: Long, val uuid: UUID?, val episode: Episode) {

    companion object {
        /**
         * Builds the row from its columns; null when the name or state is missing. An unknown
         * name or state throws, as in DoorsTable.getEpisodes.
         */
        fun fromUriAndName(state: String?, name: String?, rowId: Long, uuid: UUID?): Doors? {
            // Both checks run before parsing, so a row missing either column gives null instead of
            // throwing.
            if (state == null || name == null) return null
            // parseTag accepts any case: "trip003" and "TRIP003" give the same id.
            val episode = Episode.fromId(Episode.Id.parseTag(name))
            episode.state = Episode.State.parse(state)
            return Doors(rowId, uuid, episode)
        }
    }
}
