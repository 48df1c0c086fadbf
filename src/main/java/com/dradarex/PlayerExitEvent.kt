package com.dradarex

/** Posted when a player opened without a list position closes. */
class PlayerExitEvent
