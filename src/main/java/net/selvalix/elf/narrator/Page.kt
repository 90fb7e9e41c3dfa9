/*
 * Turns one page's story markup into ordered Paragraph objects. parsePage splits the text into
 * paragraphs at runs of three or more '='. It splits each paragraph into parts at runs of three or
 * more '-', then into lines. Lines are trimmed and dropped when empty, and a leading '$' makes a
 * small line. Every call appends to the same list.
 */
package net.selvalix.elf.narrator

class Page(val pageId: String) {
    var paragraphs: MutableList<Paragraph> = mutableListOf()

    fun add(paragraph: Paragraph) {
        paragraphs.add(paragraph)
    }

    fun parsePage(pageText: String) {
        pageText
            .split("={3,}".toRegex())
            .forEach { paragraphText ->
                val paragraph = Paragraph().also {
                    paragraphs.add(it)
                }

                // parts separated by "---" are joined with a blank line
                var isFirst = true
                paragraphText
                    .split("-{3,}".toRegex())
                    .forEach { partText ->
                        if (!isFirst) {
                            // Inserted between parts as a regular line holding one space; isFirst
                            // is already cleared by the first part's lines.
                            paragraph.addLine(" ")
                        }

                        partText
                            .split("\n")
                            .forEach { lineBeforeParsing ->
                                // strip leading and trailing whitespace and control characters
                                val line: String
                                var i = 0
                                var j = lineBeforeParsing.length - 1
                                var startFound = false
                                // Moves i past leading chars <= ' ', then j back over trailing
                                // ones. For example, "\t Hi " ends with i=2, j=3, giving "Hi", and
                                // an all-blank line ends with i=j+1, giving "".
                                while (i <= j) {
                                    val char = if (!startFound) lineBeforeParsing[i] else lineBeforeParsing[j]
                                    if (!startFound && char <= ' ') {
                                        i++
                                    } else if (!startFound) {
                                        startFound = true
                                    } else if (char > ' ') {
                                        break
                                    } else {
                                        j--
                                    }
                                }
                                line = lineBeforeParsing.subSequence(i, j + 1).toString()

                                if (line.isNotEmpty()) {
                                    if (line.startsWith("$")) {
                                        paragraph.addSmallLine(line.substring(1))
                                    } else {
                                        paragraph.addLine(line)
                                    }
                                }
                                isFirst = false
                            }
                    }
            }
    }
}
