package app.metrix.core

/** The SDK's lifecycle, handed to the attribution manager; nothing reads it yet. */
class MetrixLifecycle
