package com.torvavo.moko.android.service.commands

// User commands
class HideMoko(
) : MokoCommand()
