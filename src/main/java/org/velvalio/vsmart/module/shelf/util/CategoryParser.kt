package org.velvalio.vsmart.module.shelf.util

/**
 * Reads a book's category from its title, the way the local sync does: a title of the form
 * "[Science] Biology 7" gives "Science"; a title without a "]" after some text, such as
 * "Biology 7" or "[Draft]", gives "Others".
 */
class CategoryParser {

    fun parse(title: String?): String {
        if (title != null) {
            val parts = title.split("]").dropLastWhile { it.isEmpty() }
            if (parts.size > 1) {
                return parts[0].replace("[", "")
            }
        }
        return "Others"
    }
}
