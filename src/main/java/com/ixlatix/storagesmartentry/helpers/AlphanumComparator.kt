package com.ixlatix.storagesmartentry.helpers

import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices

/**
 * Orders units by name the way people read numbers: "A2" before "A10". Runs of digits compare by
 * value, everything else by character, ignoring case.
 */
class AlphanumComparator : Comparator<SEUnitandDevices> {

    override fun compare(first: SEUnitandDevices, second: SEUnitandDevices): Int {
        return compare(first.unit.name, second.unit.name)
    }

    private fun compare(a: String, b: String): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            val chunkA = chunk(a, i)
            val chunkB = chunk(b, j)
            i += chunkA.length
            j += chunkB.length
            val result = if (chunkA[0].isDigit() && chunkB[0].isDigit()) {
                val numberA = chunkA.trimStart('0')
                val numberB = chunkB.trimStart('0')
                if (numberA.length != numberB.length) numberA.length - numberB.length else numberA.compareTo(numberB)
            } else {
                chunkA.compareTo(chunkB, ignoreCase = true)
            }
            if (result != 0) return result
        }
        return (a.length - i) - (b.length - j)
    }

    // The run of digits, or of other characters, that starts at index.
    private fun chunk(text: String, index: Int): String {
        val digits = text[index].isDigit()
        var end = index
        while (end < text.length && text[end].isDigit() == digits) end++
        return text.substring(index, end)
    }
}
