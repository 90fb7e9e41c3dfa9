package selvalix.farmfreegoogleplay

/*
 * Set this to true if you want to launch the video player.
 * Set to false if you don't want to launch the video player
 *
 */
const val SHOULD_LAUNCH_VIDEOPLAYER = false
