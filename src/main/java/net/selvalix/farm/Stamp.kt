package net.selvalix.farm

import net.selvalix.farm.bedroomactivity.Episode

/**
 * Names one stage: the screen and the episode it shows, if any.
 */
data class Stamp(val screenId: ScreenId, val episodeId: Episode.Id? = null)
