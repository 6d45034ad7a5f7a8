/*
 * Keeps a character's bio items in three mutable lists, one per CharacterBioClass. add puts an
 * item in its list in place. The lookups join the lists as opinions, ownership, property, so the
 * first match in that order wins.
 */
package com.torvavo.moko.components.character

data class CharacterBio(
    val opinions: MutableList<CharacterBioItem> = mutableListOf(),
    val ownership: MutableList<CharacterBioItem> = mutableListOf(),
    val property: MutableList<CharacterBioItem> = mutableListOf()
) {

    companion object {
        fun empty(): CharacterBio = CharacterBio()
    }

    /**
     * Changes this bio and returns it, so calls chain, e.g. empty().add(a, x).add(b, y).
     */
    fun add(parent: CharacterBioClass, item: CharacterBioItem): CharacterBio {
        when (parent) {
            CharacterBioClass.Opinion -> opinions.add(item)
            CharacterBioClass.Ownership -> ownership.add(item)
            CharacterBioClass.Property -> property.add(item)
        }
        return this
    }

    fun find(key: String): CharacterBioItem? =
        (opinions + ownership + property).firstOrNull { it.key == key }

    /**
     * Drops entries with sentiment at or below zero before matching, so a key whose first entry is
     * 0.0 still yields a later positive entry's value.
     */
    fun findPositive(key: String): String? = (opinions + ownership + property)
        .filter { it.sentiment > 0.0 }
        .firstOrNull { it.key == key }
        ?.value

    fun getEntity(key: String, value: String): CharacterBioItem? =
        (opinions + ownership + property)
            .firstOrNull { it.key == key && value == it.value }

    fun has(key: String): Boolean = !none(key)

    fun hasEntity(key: String, value: String): Boolean =
        (opinions + ownership + property)
            .any { it.key == key && value == it.value }

    fun none(key: String): Boolean = (opinions + property + ownership).none { it.key == key }
}
