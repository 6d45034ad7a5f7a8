/*
 * Lists the two genders a Character can have; Female is the default.
 */
package com.torvavo.moko.components.character

enum class Gender {
	Male,
	Female,
}
