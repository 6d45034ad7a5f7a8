/*
 * User event with no data; each new instance gets a fresh timestamp.
 */
package com.torvavo.moko.user.events

class IntroFinishedEvent: UserEvent()
