package events

/** Posted on EventBus when the QR-code payment page closes. */
class ClosePageEvent
