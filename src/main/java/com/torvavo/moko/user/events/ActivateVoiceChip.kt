/*
 * User event with no data; each new instance gets its own timestamp.
 */
package com.torvavo.moko.user.events

class ActivateVoiceChip : UserEvent()
