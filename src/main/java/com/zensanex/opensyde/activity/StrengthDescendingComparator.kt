package com.zensanex.opensyde.activity

/**
 * Sorting scan result in descending order by their signal strength.
 */
class StrengthDescendingComparator : Comparator<BLEDevice> {
    override fun compare(o1: BLEDevice?, o2: BLEDevice?): Int {
        // Swapped operands put higher strength first; a null device throws.
        return compareValues(o2!!.strength, o1!!.strength)
    }
}
