package app.link

/** Where a screen recording takes its sound from. */
enum class AudioSource { MICROPHONE, APP_PLAYBACK }
