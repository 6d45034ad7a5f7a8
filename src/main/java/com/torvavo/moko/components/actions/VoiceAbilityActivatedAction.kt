/*
 * Declares an Action named "VoiceAbilityActivatedAction" with no payload, built fresh at each use.
 */
package com.torvavo.moko.components.actions

class VoiceAbilityActivatedAction : Action("VoiceAbilityActivatedAction")
