/*
 * Names the three bio lists an item can be added to.
 */
package com.torvavo.moko.components.character

enum class CharacterBioClass {
    Opinion,
    Property,
    Ownership
}
