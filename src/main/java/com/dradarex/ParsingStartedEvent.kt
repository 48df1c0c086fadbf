package com.dradarex

/** Posted when a link starts being parsed: the downloading list scrolls to its top, where the new row is. */
class ParsingStartedEvent
