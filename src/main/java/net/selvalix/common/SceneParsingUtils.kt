/*
 * Keys images by filenameWithoutExtension; among duplicate keys the later image wins.
 */
package net.selvalix.common

import net.selvalix.elf.svg.Image

fun List<Image>.toMapByFilename(): Map<String, Image> = map { image -> image.filenameWithoutExtension to image }.toMap()
